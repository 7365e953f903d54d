/*
 * Extends the searchable contract with what a venue must supply for a map: coordinates,
 * rateability and a tag image.
 */
package com.allevan.android.goevent.goframework.search.venue;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.goframework.search.SearchableElementInterface;

public interface SearchableVenueInterface extends SearchableElementInterface {

	LatLng getSearchableLatLng();

	boolean getSearchableRateable();

	Drawable getSearchableTagImage(Context context);
}

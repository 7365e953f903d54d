/*
 * Adds map data to the searchable wrapper: position, whether the venue can be rated, and a tag
 * image. Each value is forwarded to the wrapped venue, so venues can be searched and placed on a
 * map.
 */
package com.allevan.android.goevent.goframework.search.venue;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.goframework.search.SearchableElement;

import java.io.Serializable;

public class SearchableVenue<T extends SearchableVenueInterface> extends SearchableElement<T> implements Serializable {

	public SearchableVenue(T venue) {
		super(venue);
	}

	public LatLng getPosition() {
		return element.getSearchableLatLng();
	}

	public boolean getIsRateable() {
		return element.getSearchableRateable();
	}

	public Drawable getTagImage(Context context) {
		return element.getSearchableTagImage(context);
	}
}

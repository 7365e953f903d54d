/*
 * Contract for anything that can be searched. Title, subtitle and description are non-null because
 * GoogleMapSearch lowercases and normalizes them directly.
 */
package com.allevan.android.goevent.goframework.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public interface SearchableElementInterface {

	String getSearchableId();

	@NonNull
	String getSearchableTitle();

	@NonNull
	String getSearchableSubtitle();

	@NonNull
	String getSearchableDescription();

	int getSearchableSortOrder();

	int getSearchableType();

	Drawable getSearchableImage(Context context);

	String getSearchableImageUrl();
}

/*
 * Wraps any SearchableElementInterface so search code handles one type. Each getter forwards
 * directly to the wrapped object. The class is Serializable, yet the element is stored as is, so
 * serialization succeeds only when the wrapped object is serializable too.
 */
package com.allevan.android.goevent.goframework.search;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class SearchableElement<T extends SearchableElementInterface> implements Serializable {

	protected T element;

	public SearchableElement(T element) {
		this.element = element;
	}

	public String getId() {
		return element.getSearchableId();
	}

	public String getTitle() {
		return element.getSearchableTitle();
	}

	public String getSubtitle() {
		return element.getSearchableSubtitle();
	}

	public String getDescription() {
		return element.getSearchableDescription();
	}

	public int getSortOrder() {
		return element.getSearchableSortOrder();
	}

	public int getType() {
		return element.getSearchableType();
	}

	public Drawable getImage(Context context) {
		return element.getSearchableImage(context);
	}

	public String getImageUrl() {
		return element.getSearchableImageUrl();
	}
}

/*
 * Text list item that also carries an optional drawable name, read by the item view when binding.
 * newView builds its cell from the details_link_list_item layout.
 */
package com.allevan.android.goevent.gcframework.widget.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.item.TextItem;
import greendroid.widget.itemview.ItemView;

public class LinkItem extends TextItem {

    public String drawableName;

    /**
     * The constructors chain down to the two-argument one, so a missing text or drawable name
     * stays null.
     */
    public LinkItem() {
        this(null);
    }

    public LinkItem(String text) {
        this(text, null);
    }

    public LinkItem(String text, String drawableName) {
        super(text);
        this.drawableName = drawableName;
    }

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return createCellFromXml(context, R.layout.details_link_list_item, parent);
	}
}

/*
 * Adds a divider row to a detail list. The item carries no data and newView only inflates the
 * separator cell layout, so instances are interchangeable.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOSeparatorItem extends Item {

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.details_separator_list_cell, parent);
    }

    // endregion Item

}

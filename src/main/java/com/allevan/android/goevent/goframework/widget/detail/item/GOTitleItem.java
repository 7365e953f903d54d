/*
 * Shows a title as a description row with its own layout. The text goes through the parent
 * constructor, so an enclosing <p>...</p> pair is stripped first.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.itemview.ItemView;

public class GOTitleItem extends GODescriptionItem {

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GOTitleItem(String text) {
        super(text);
    }

    // endregion Constructor

    // **********************************************************************************************
    // region DescriptionItem
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        // Only the layout differs from the parent; text handling is inherited unchanged.
        return createCellFromXml(context, R.layout.details_title_list_item, parent);
    }

    // endregion DescriptionItem

}

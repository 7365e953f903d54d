/*
 * Shows a photo credit as a description row with its own layout, reusing the parent's text
 * storage.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.itemview.ItemView;

public class GOPhotoCreditItem extends GODescriptionItem {

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GOPhotoCreditItem(String photoCreditString) {
        super("©" + " " + photoCreditString);
    }

    // endregion Constructor

    // **********************************************************************************************
    // region DescriptionItem
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        // Replaces the parent layout so the credit uses its own row design.
        return createCellFromXml(context, R.layout.details_photo_credit_list_item, parent);
    }

    // endregion DescriptionItem

}

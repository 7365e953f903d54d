/*
 * Carries an object type and id to a rating row and inflates the rating row layout. Unlike
 * GORateItem, it fetches no rating itself and only exposes the two values through its getters.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GORatingItem extends Item {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    private int type;
    private int objectId;

    // endregion Fields

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GORatingItem(int type, int objectId) {
        // Both values are stored as given, with no range or existence check.
        this.type = type;
        this.objectId = objectId;
    }

    // endregion Constructor

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        // Uses its own rating row layout, separate from the one GORateItem inflates.
        return createCellFromXml(context, R.layout.details_rating_list_item, parent);
    }

    // endregion Item

    // **********************************************************************************************
    // region Getters / Setters
    // **********************************************************************************************

    public int getType() {
        return type;
    }

    public int getObjectId() {
        return objectId;
    }

    // endregion Getters / Setters

}

/*
 * Pairs a tag title with an int color value for one tag row. It inflates the tag row layout and
 * exposes both values through getters.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOTagItem extends Item {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    private String tagTitle;
    /**
     * Stored as given; it is not checked or converted here.
     */
    private int tagColor;

    // endregion Fields

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GOTagItem(String tagTitle, int tagColor) {
        // Both values are fixed after construction, since the class has no setters.
        this.tagTitle = tagTitle;
        this.tagColor = tagColor;
    }

    // endregion Constructor

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.details_tag_list_item, parent);
    }

    // endregion Item

    // **********************************************************************************************
    // region Getters / Setters
    // **********************************************************************************************

    public int getTagColor() {
        return tagColor;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    // endregion Getters / Setters

}

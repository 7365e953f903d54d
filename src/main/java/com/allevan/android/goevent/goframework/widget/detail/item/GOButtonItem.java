/*
 * Holds the text, an optional image name and a click listener for one button row in a detail list.
 * newView inflates the button row layout, and GOButtonItemView reads the three values back through
 * the getters when it binds the row.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOButtonItem extends Item {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    String text;
    /**
     * The constructor's imgUrl is stored here unchanged. GOButtonItemView uses it as a design
     * drawable name, and null leaves the button without an icon.
     */
    String imageName;
    /**
     * GOButtonItemView passes this listener to the button's setOnClickListener each time a view is
     * bound to this item.
     */
    View.OnClickListener onClickListener;

    // endregion Fields

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GOButtonItem(String text, String imgUrl, View.OnClickListener onClickListener) {
        this.text = text;
        this.imageName = imgUrl;
        this.onClickListener = onClickListener;
    }

    // endregion Constructor

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.details_button_list_item, parent);
    }

    // endregion Item

    // **********************************************************************************************
    // region Public methods
    // **********************************************************************************************

    public String getText() {
        return text;
    }

    public String getImageName() {
        return imageName;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    // endregion Public methods

}

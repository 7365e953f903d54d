/*
 * Holds the fixed values for the header row of a detail screen: a title, an object type and id,
 * and a photo suffix. GODetailHeaderItemView reads them to show the title, load the detail image,
 * and look up or change the object's favorite state.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GODetailHeaderItem extends Item {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    private CharSequence title;
    /**
     * Type and id are passed together to the image and favorite managers, so as a pair they must
     * identify one object.
     */
    private int objectType;
    private int objectId;
    /**
     * Handed to the image manager along with type and id when the header image is loaded.
     */
    private String photoSuffix;

    // endregion Fields

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GODetailHeaderItem(CharSequence title, int objectType, int objectId, String photoSuffix) {
        this.title = title;
        this.objectType = objectType;
        this.objectId = objectId;
        this.photoSuffix = photoSuffix;
    }

    // endregion Constructor

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.details_header_list_item, parent);
    }

    // endregion Item

    // **********************************************************************************************
    // region Public methods
    // **********************************************************************************************

    public CharSequence getTitle() {
        return title;
    }

    public int getObjectType() {
        return objectType;
    }

    public String getPhotoSuffix() {
        return photoSuffix;
    }

    public int getObjectId() {
        return objectId;
    }

    // endregion Public methods

}

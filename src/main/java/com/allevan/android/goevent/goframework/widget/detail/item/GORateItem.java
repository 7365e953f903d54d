/*
 * Holds the state of a rating row for one object. On construction it fetches the stored rating
 * from the rating manager by object type and id. getRatingValue returns the larger of the stored
 * user rating and any value set from the UI. isSubmittedLocally reports whether a user rating
 * already existed when the item was built.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GORateItem extends Item {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    private Rating rating;
    private int type;
    private int objectId;
    private int ratingValue;
    private boolean submittedLocally;

    // endregion Fields

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GORateItem(Context context, int objectType, int objectId) {
        this.type = objectType;
        this.objectId = objectId;
        rating = GORatingManager.from(context).getRating(this.type, this.objectId);
        // This sentinel is lower than any int, so until setRatingValue is called, getRatingValue
        // returns the stored user rating.
        ratingValue = Integer.MIN_VALUE;

        // Computed once, here. Later changes to the stored rating do not update this flag.
        submittedLocally = rating.getUserRating() != 0;
    }

    // endregion Constructor

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.details_rate_list_item, parent);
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

    public int getRatingValue() {
        // Example: stored 3 and set 5 gives 5, while stored 3 and set 2 gives 3. A UI value below
        // the stored rating is never returned.
        return Math.max(rating.getUserRating(), ratingValue);
    }

    public void setRatingValue(int ratingValue) {
        this.ratingValue = ratingValue;
    }

    public boolean isSubmittedLocally() {
        return submittedLocally;
    }

    // endregion Getters / Setters

}

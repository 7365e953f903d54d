/*
 * Hosts a RatingView and points it at the type and object id of the bound rating item. The view is
 * looked up once in prepareItemView, which therefore has to run before setObject.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.widget.RatingView;
import com.allevan.android.goevent.goframework.widget.detail.item.GORatingItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GORatingItemView extends FrameLayout implements ItemView {

    RatingView ratingView;

    public GORatingItemView(Context context) {
        super(context);
    }

    public GORatingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GORatingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepareItemView() {
        ratingView = findViewById(R.id.detail_rating_view);
    }

    @Override
    public void setObject(Item object) {

        GORatingItem ratingRow = (GORatingItem)object;
        // Only the type and object id are handed over, and nothing else from the item is shown by
        // this view.
        ratingView.setRating(ratingRow.getType(), ratingRow.getObjectId());
    }
}

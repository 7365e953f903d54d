/*
 * An item view with no content. Both prepare and bind do nothing, so the row is blank space sized
 * only by its layout params or style.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOPaddingItemView extends View implements ItemView {
    public GOPaddingItemView(Context context) {
        super(context);
    }

    public GOPaddingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GOPaddingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // nothing
    }

    @Override
    public void prepareItemView() {
        // nothing
    }

    /**
     * The bound item is ignored, so any item type can be passed without a cast failure.
     */
    @Override
    public void setObject(Item object) {
        // nothing
    }
}

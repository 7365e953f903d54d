/*
 * Adds optional left and right accessory containers to the cell's content view, placed before and
 * after the children already there. Each container is inflated on first request and then holds one
 * caller-supplied view, centered vertically. The margin hooks report a visible container, so
 * updatePaddings gives the text layout spacing on that side.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allevan.android.goevent.R;

public class GOListViewCellAccessorized extends GOListViewCell {
    private ViewGroup leftAccessoryLayout;
    private ViewGroup rightAccessoryLayout;

    public GOListViewCellAccessorized(final Context context) {
        super(context);
    }

    public ViewGroup getLeftAccessoryLayout() {
        if (leftAccessoryLayout == null) {
            // Inflated with attachToRoot false so that its layout params come from the content
            // view, then inserted at index 0 so it sits before every existing child.
            leftAccessoryLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.go_listview_cell_accessory, mContentView, false);
            mContentView.addView(leftAccessoryLayout, 0);
            // Margins are recomputed now that a left accessory is present.
            updatePaddings();
        }

        return leftAccessoryLayout;
    }

    public ViewGroup getRightAccessoryLayout() {
        if (rightAccessoryLayout == null) {
            rightAccessoryLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.go_listview_cell_accessory, mContentView, false);
            // Appended at the current end of the content view, after every child present at this
            // moment.
            mContentView.addView(rightAccessoryLayout, mContentView.getChildCount());
            updatePaddings();
        }

        return rightAccessoryLayout;
    }

    public void setLeftAccessoryView(View accessoryView) {
        if (leftAccessoryLayout == null) {
            getLeftAccessoryLayout();
        }

        // Any earlier accessory is removed, so the container holds one view at a time; the cast
        // expects the container to give its children FrameLayout params.
        leftAccessoryLayout.removeAllViews();
        leftAccessoryLayout.addView(accessoryView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) accessoryView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        updatePaddings();
    }

    public void setRightAccessoryView(View accessoryView) {
        if (rightAccessoryLayout == null) {
            getRightAccessoryLayout();
        }

        rightAccessoryLayout.removeAllViews();
        rightAccessoryLayout.addView(accessoryView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) accessoryView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        updatePaddings();
    }


    @Override
    protected boolean shouldRightMargingOnTextLayout() {
        // Adds a right text margin whenever a right accessory container exists and is not GONE.
        return super.shouldRightMargingOnTextLayout() || (rightAccessoryLayout != null && rightAccessoryLayout.getVisibility() != View.GONE);
    }

    @Override
    protected boolean shouldLeftMargingOnTextLayout() {
        return super.shouldLeftMargingOnTextLayout() || (leftAccessoryLayout != null && leftAccessoryLayout.getVisibility() != View.GONE);
    }
}

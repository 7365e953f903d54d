/*
 * Binds a GOButtonItem to a button row. prepareItemView finds the button and styles its text
 * colors and rectangular background from the color manager. setObject then copies the item's text,
 * optional icon and click listener onto it. prepareItemView must run first, because setObject uses
 * the button field it sets.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOButtonItemView extends FrameLayout implements ItemView {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    private Button button;

    // endregion Fields

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GOButtonItemView(Context context) {
        super(context);
    }

    public GOButtonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GOButtonItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // endregion Constructor

    // **********************************************************************************************
    // region ItemView
    // **********************************************************************************************

    @Override
    public void prepareItemView() {
        button = findViewById(R.id.button);
        // A color state list is used, so pressed and other states take their text colors from the
        // color manager.
        button.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(button, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
    }

    @Override
    public void setObject(Item object) {
        // The cast is unchecked, so binding any other item type throws ClassCastException.
        GOButtonItem item = (GOButtonItem) object;
        button.setText(item.getText());
        // Starts as null, so a view reused for an item without an image has its previous icon
        // cleared.
        Drawable buttonImage = null;
        if (item.getImageName() != null) {
            buttonImage = GOImageManager.from(getContext()).getDesignDrawable(item.getImageName());
        }
        // Places the icon at the left edge at its intrinsic size and clears the top, right and
        // bottom drawables.
        button.setCompoundDrawablesWithIntrinsicBounds(buttonImage, null, null, null);
        // Replaces any listener left from a previously bound item.
        button.setOnClickListener(item.getOnClickListener());
    }

    // endregion ItemView
}

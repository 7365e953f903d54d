/*
 * A plain View drawn as a horizontal rule. prepareItemView paints it in the separator color, inset
 * on both sides, and binding an item changes nothing.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOSeparatorItemView extends View implements ItemView {
    public GOSeparatorItemView(Context context) {
        super(context);
    }

    public GOSeparatorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GOSeparatorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void prepareItemView() {
        // The InsetDrawable leaves cell_padding pixels unpainted at the left and right edges and
        // nothing above or below. The rule's thickness comes from the view's height, not from this
        // drawable.
        GCViewUtils.setBackground(this,
                new InsetDrawable(new ColorDrawable(GOColorManager.from(getContext()).getColor("list_cell_separator")),
                        getResources().getDimensionPixelSize(R.dimen.cell_padding), 0,
                        getResources().getDimensionPixelSize(R.dimen.cell_padding), 0));
    }

    @Override
    public void setObject(Item object) {
        // nothing
    }
}

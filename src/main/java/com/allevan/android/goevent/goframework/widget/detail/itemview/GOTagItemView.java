/*
 * Shows one tag as a colored bar beside its title. prepareItemView finds both views and sets the
 * text color once, and setObject only swaps the color and text, so it relies on prepareItemView
 * having run first.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTagItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOTagItemView extends LinearLayout implements ItemView {

    private View     tagView;
    private TextView tagTextView;

    public GOTagItemView(Context context) {
        super(context);
    }

    public GOTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareItemView() {
        tagView = findViewById(R.id.tag);

        // text
        tagTextView = findViewById(R.id.text);
        tagTextView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
    }

    @Override
    public void setObject(Item object) {
        // The tag color is applied as a raw color int on the bar's background, and the title
        // replaces any earlier text, so a reused row carries nothing over.
        GOTagItem tagItem = (GOTagItem) object;

        // tag
        tagView.setBackgroundColor(tagItem.getTagColor());

        // title
        tagTextView.setText(tagItem.getTagTitle());
    }
}

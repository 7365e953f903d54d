/*
 * A text view that shows a title item's text in the list-cell text color, which is set once when
 * the view is prepared.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOTitleItemView extends AppCompatTextView implements ItemView {

    public GOTitleItemView(Context context) {
        super(context);
    }

    public GOTitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GOTitleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepareItemView() {
        setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
    }

    @Override
    public void setObject(Item object) {

        // The cast throws if any other item type is bound. The text color is not reset here, so it
        // stays as prepareItemView left it.
        GOTitleItem titleItem = (GOTitleItem) object;

        setText(titleItem.text);
    }
}

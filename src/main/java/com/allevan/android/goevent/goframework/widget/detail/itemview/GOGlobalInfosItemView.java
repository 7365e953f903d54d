/*
 * Text view that shows a GOGlobalInfosItem as one line per info. prepareItemView sets the text
 * colour, and setObject joins the item's already filtered, non-empty infos with newlines.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.widget.detail.item.GOGlobalInfosItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * Shows the informations of a GOGlobalInfosItem, one per line.
 */
public class GOGlobalInfosItemView extends AppCompatTextView implements ItemView {

    public GOGlobalInfosItemView(Context context) {
        super(context);
    }

    public GOGlobalInfosItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GOGlobalInfosItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepareItemView() {
        // The colour is read from GOColorManager under the key "text" each time the view is
        // prepared, rather than from the XML style.
        setTextColor(GOColorManager.from(getContext()).getColor("text"));
    }

    @Override
    public void setObject(Item object) {
        // Any other Item type throws ClassCastException here.
        GOGlobalInfosItem infosItem = (GOGlobalInfosItem) object;
        // For example, infos "Rock" and "France" show as "Rock\nFrance". An item with no infos
        // leaves the view empty.
        setText(TextUtils.join("\n", infosItem.getInfos()));
    }
}

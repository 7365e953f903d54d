/*
 * Text view used as a list cell that shows a TextItem's text and, for a LinkItem, a left compound
 * drawable looked up by name. prepareItemView applies state-list colors to the text and background
 * to give the cell its pressed look. setObject fills the content for each item, and it clears the
 * drawable when there is none, so a view bound again to another item does not keep an earlier
 * item's icon.
 */
package com.allevan.android.goevent.gcframework.widget.itemview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.item.LinkItem;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;
import greendroid.widget.itemview.ItemView;

public class LinkItemView extends AppCompatTextView implements ItemView {

	public LinkItemView(Context context) {
		this(context, null);
	}

	public LinkItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinkItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void prepareItemView() {
		this.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_title", "list_cell_title_pressed", "list_cell_title_pressed"));
		GCViewUtils.setBackground(this, GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed", "list_cell_pressed"));
	}

	@Override
	public void setObject(Item item) {
        // Objects that are not a TextItem show an empty string instead of failing on the cast.
        this.setText((item instanceof TextItem) ? ((TextItem)item).text : "");
		// The instanceof test also guards the cast inside the branch, so only a LinkItem with a
		// non-null drawableName gets an icon.
		if (((item instanceof LinkItem) ? ((LinkItem) item).drawableName : null) != null) {
			this.setCompoundDrawablesWithIntrinsicBounds(
					GOImageManager.from(getContext()).getDesignDrawable(((LinkItem) item).drawableName),
					null, null, null
			);
		} else {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

}

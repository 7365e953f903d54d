/*
 * GridLayoutManager that derives fixed child heights from its own width and scrolls a requested
 * item to the top edge. The fragment relies on it to keep cells sized to the row and to put a
 * reloaded position at the start of the list.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DiscoverGridLayoutManager extends GridLayoutManager
{
	public DiscoverGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public DiscoverGridLayoutManager(Context context, int spanCount)
	{
		super(context, spanCount);
	}

	public DiscoverGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout)
	{
		super(context, spanCount, orientation, reverseLayout);
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs)
	{
		RecyclerView.LayoutParams lp = super.generateLayoutParams(c, attrs);
		if (lp.height < 0) {
			// match_parent / wrap_content heights are left untouched
			return lp;
		} else {
			// With width 1080 and spanCount 2, height is 1080/2 = 540, giving square cells; with a
			// single column the height is also half the width.
			if(getSpanCount() == 1)
			{
				lp.height = getWidth()/2;
			}
			else
			{
				lp.height = getWidth()/getSpanCount();
			}
			return lp;
		}
	}

	@Override
	public void scrollToPosition(int position)
	{
		// The offset of 0 aligns the item with the start edge, instead of the minimal scroll that
		// brings it into view.
		super.scrollToPositionWithOffset(position, 0);
	}
}

/*
 * Gives each adapter view type a grid span width: types 0, 2 and 8 take the full row (spanCount
 * columns), type 1 takes one column, and any other type gets a span of zero.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.support.v7.widget.GridLayoutManager;

public class DiscoverBaseSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
	private DiscoverAdapter adapter;
	private int spanCount;

	public DiscoverBaseSpanSizeLookup(DiscoverAdapter adapter, int spanCount) {

		this.adapter = adapter;
		this.spanCount = spanCount;
	}

	@Override
	public int getSpanSize(int position)
	{
		int type = adapter.getItemViewType(position);

		if (type == 2 || type == 0 || type == 8)
		{
			return spanCount;
		}

		if (type == 1)
		{
			return 1;
		}

		return 0;
	}
}

package com.allevan.android.goevent.gcframework.util;

import android.view.View;

/**
 * Told of every scroll of a GCScrollNotifier; the caller is the view that scrolled.
 */
public interface GCScrollListener
{
	/**
	 * The old values are the position before this scroll.
	 */
	void onScrollChanged(View caller, int scrollX, int scrollY, int oldscrollX, int oldscrollY);
}

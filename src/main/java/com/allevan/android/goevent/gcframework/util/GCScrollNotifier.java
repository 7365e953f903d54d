package com.allevan.android.goevent.gcframework.util;

/**
 * A scrollable view that GCScrollManager keeps in step with others: it reports its own scrolls to
 * the listener and moves to the positions the other views report.
 */
public interface GCScrollNotifier
{
	/**
	 * Replaces any listener set before.
	 */
	void setScrollListener(GCScrollListener listener);

	/**
	 * Scrolls this view to the position another view reported.
	 */
	void onSynchronizedScroll(int scrollX, int scrollY);
}

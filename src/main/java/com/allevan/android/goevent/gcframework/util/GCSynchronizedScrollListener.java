package com.allevan.android.goevent.gcframework.util;

/**
 * A view kept in step by GCScrollSynchronizer; it is told the position another view scrolled to.
 */
public interface GCSynchronizedScrollListener
{
	void onSynchronizedScroll(int scrollTo, int realScrollTo);
}

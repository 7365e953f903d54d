/*
 * Broadcasts a scroll position from one registered listener to all the others.
 */
package com.allevan.android.goevent.gcframework.util;

import java.util.ArrayList;

public class GCScrollSynchronizer
{
	// ===============================================================================
	// PRIVATE MEMBERS
	// ===============================================================================

	private ArrayList<GCSynchronizedScrollListener> listeners;

	// ===============================================================================
	// CONSTRUCTOR
	// ===============================================================================

	public GCScrollSynchronizer()
	{
		listeners = new ArrayList<GCSynchronizedScrollListener>();
	}

	// ===============================================================================
	// PUBLIC METHODS
	// ===============================================================================

	public void addViewToSynchronize(GCSynchronizedScrollListener listener)
	{
		// Listeners are kept in registration order, which is the order onScroll calls them in;
		// nothing is ever removed.
		listeners.add(listener);
	}

	/**
	 * Both values are passed unchanged to every listener except notifier, compared by reference. A
	 * listener registered twice is called twice, and a null notifier reaches all listeners.
	 */
	public void onScroll(int scrollTo, int realScrollTo, GCSynchronizedScrollListener notifier)
	{
		for (GCSynchronizedScrollListener l : listeners)
		{
			if (l != notifier)
			{
				l.onSynchronizedScroll(scrollTo, realScrollTo);
			}
		}
	}
}

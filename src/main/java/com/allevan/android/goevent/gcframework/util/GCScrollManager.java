/*
 * Keeps several scrollable clients in step. Each registered GCScrollNotifier reports its scroll
 * changes to this manager, and the new position is pushed to every other registered client through
 * onSynchronizedScroll. A dispatching flag shared across calls stops the scroll events caused by
 * those pushed updates from being broadcast again.
 */
package com.allevan.android.goevent.gcframework.util;

import android.view.View;

import java.util.ArrayList;

public class GCScrollManager implements GCScrollListener
{
	// ==================================================================================================
	// PRIVATE MEMBERS
	// ==================================================================================================

	private ArrayList<GCScrollNotifier> notifiers;

	/**
	 * True only while onScrollChanged is forwarding a position; both the unchanged path and the
	 * forwarding path reset it to false.
	 */
	private volatile boolean dispatching;

	// ==================================================================================================
	// CONSTRUCTOR
	// ==================================================================================================

	public GCScrollManager()
	{
		super();

		notifiers = new ArrayList<GCScrollNotifier>(4);
		dispatching = false;
	}

	// ==================================================================================================
	// PUBLIC METHODS
	// ==================================================================================================

	public void addScrollClient(GCScrollNotifier notifier)
	{
		notifiers.add(notifier);

		// Registering also makes this manager the notifier's scroll listener. A notifier added
		// twice sits in the list twice and receives each update twice.
		notifier.setScrollListener(this);
	}

	// ==================================================================================================
	// IMPLEMENTATION - GCScrollListener
	// ==================================================================================================

	@Override
	public void onScrollChanged(View caller, int scrollX, int scrollY, int oldscrollX, int oldscrollY)
	{
		if (dispatching)
		{
			// prevent loopback
			return;
		}

		dispatching = true;

		// An event with no change on either axis forwards nothing.
		if (scrollX == oldscrollX && scrollY == oldscrollY)
		{
			dispatching = false;
		}
		else
		{
			for (GCScrollNotifier client : notifiers)
			{
				// Compared by reference, so the source is skipped only when the View passed in is
				// the same object as the registered notifier.
				if (client != caller)
				{
					client.onSynchronizedScroll(scrollX, scrollY);
				}
			}
			dispatching = false;
		}
	}
}

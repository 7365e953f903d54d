package com.allevan.android.goevent.gcframework.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Simple base wrapper for a view's click listener, that filters out "double
 * clicks" happening within 400 ms of the previous accepted click.
 */
public abstract class GCSingleClickListener implements View.OnClickListener
{
	// ==================================================================================================
	// MEMBERS
	// ==================================================================================================

	/** The last time a click occurred **/
	private long lastClickTime = 0;

	// ==================================================================================================
	// IMPLEMENTATION - ON CLICK LISTENER
	// ==================================================================================================

	@Override
	public void onClick(View v)
	{
		// elapsedRealtime is monotonic, so changes to the wall clock cannot block clicks or let
		// extra clicks through.
		final long currentTime = SystemClock.elapsedRealtime();

		// The first click is always accepted, because lastClickTime starts at 0.
		if ((currentTime - lastClickTime) >= 400)
		{
			this.lastClickTime = currentTime;

			onSingleClick(v);
		}
	}

	// ==================================================================================================
	// ABSTRACT METHODS
	// ==================================================================================================

	public abstract void onSingleClick(View v);

}

/*
 * Clamps an int into the range min to max.
 */
package com.allevan.android.goevent.gcframework.util;

public class GCMathUtils
{
	// ==================================================================================================
	// CONSTRUCTOR
	// ==================================================================================================

	private GCMathUtils()
	{
	}

	// ==================================================================================================
	// PUBLIC STATIC METHODS
	// ==================================================================================================

	public final static int constrain(int value, int min, int max)
	{
		// Raises value to at least min, then lowers it to at most max. For example, constrain(15,
		// 0, 10) gives 10 and constrain(-3, 0, 10) gives 0; when min exceeds max, the result is
		// always max.
		return Math.min(max, Math.max(min, value));
	}
}

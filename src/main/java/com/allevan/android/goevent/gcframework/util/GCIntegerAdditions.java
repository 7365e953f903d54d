/*
 * Parses a decimal int and falls back to a caller-given default instead of throwing.
 */
package com.allevan.android.goevent.gcframework.util;

public class GCIntegerAdditions
{
	// ==================================================================================================
	// CONSTRUCTOR
	// ==================================================================================================

	private GCIntegerAdditions()
	{
	}

	// ==================================================================================================
	// PUBLIC STATIC METHODS
	// ==================================================================================================

	public static int parseInt(String candidate, int defaultValue)
	{
		// Any exception, whether from null, empty, non-numeric or out-of-range text, yields the
		// default: "42" gives 42, while "4x" and "2147483648" give defaultValue.
		try
		{
			return Integer.parseInt(candidate);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
}

/*
 * Holds the schedule version number, 16, as a constant.
 */
package com.allevan.android.goevent.derivation;

public interface Version {

	public static final int SCHEDULE = 16;
}

/*
 * Shared app-wide constants and small enums: unit conversion factors, reminder lead-time choices
 * built from Time's minute unit, the splash duration, and enums for schedule period, Discover sort
 * order, Facebook check-in mode and favorite mode.
 */
package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.goframework.util.Time;

public interface Constants {
	public static final boolean VENUE_IMAGE_ENABLED = true;
	public static final String PACKAGE_NAME = "com.allevan.summertime";
	public static final int DEFAULT_TAG_COLOR = 0x00000000;
	public static final String GENERIC_SEPARATOR = ",";
	public static final boolean FACEBOOK_PLACES_MODE = true;

	public static final float M_TO_YARDS = 1.09361F;
	public static final float KM_TO_MILES = 0.62137F;

    /**
     * The value -1 means no reminder, and it is kept as the first choice.
     */
    public static final long ALERT_TIME_BEFORE_NO_REMINDER = -1;
    public static final long[] ALERT_TIME_BEFORE_CHOICES = new long[]{
            ALERT_TIME_BEFORE_NO_REMINDER,
            5 * Time.GD_MINUTE,
            15 * Time.GD_MINUTE,
            30 * Time.GD_MINUTE,
            60 * Time.GD_MINUTE
    };
    /**
     * Index 2 picks 15 * Time.GD_MINUTE, so reordering ALERT_TIME_BEFORE_CHOICES changes the
     * default.
     */
    public static final long ALERT_TIME_BEFORE_CHOICE_DEFAULT =
            ALERT_TIME_BEFORE_CHOICES[2];

	/* Splashscreen duration */
    public static final long SPLASHSCREEN_DURATION =
            2 * Time.GD_SECOND;

	public enum GOSchedulePeriod {
		/**
		 * Unknown uses Integer.MIN_VALUE, so its value lies below Before's -1 and below every
		 * other period's value.
		 */
		Before(-1), During(0), After(1), Unknown(Integer.MIN_VALUE);

		private final int value;

		private GOSchedulePeriod(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	enum DiscoverSortMode {

		Random("random"), Alphabetical("alphabetical"), HeadlinersThenAlphabetical(
				"headliners_then_alphabetical"), HeadlinersThenRandom(
				"headliners_then_random");

		private String key;

		private DiscoverSortMode(String key) {
			this.key = key;
		}

		/**
		 * Scans the values linearly and compares each key with String.equals. A null key or an
		 * unmatched one, such as "newest", returns defaultMode.
		 */
		public static DiscoverSortMode fromString(String key,
				DiscoverSortMode defaultMode) {
			for (DiscoverSortMode sortMode : DiscoverSortMode.values()) {
				if (sortMode.key.equals(key)) {
					return sortMode;
				}
			}
			return defaultMode;
		}
	}

	@Deprecated
	public enum FacebookCheckinsMode {
		Disabled, Local, Distant
	}

	public enum FavoriteMode {
		Disabled, // The favorite module is disabled
		ArtistEvent, // Favorites are artists and events
		Show
		// Favorites are concrete shows
	}
}

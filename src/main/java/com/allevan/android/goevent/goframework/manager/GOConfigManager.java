package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This manager reads the values from the AppConfiguration table in the database.
 */
public class GOConfigManager implements GOManager {

	/**
	 * The first call creates the shared instance; later calls return it and ignore their context
	 * argument.
	 */
	private static GOConfigManager instance;
	public static GOConfigManager from(Context context) {
		if (instance == null) {
			instance = new GOConfigManager(context);
		}

		return instance;
	}

	private HashMap<String, String> values;

	public GOConfigManager(Context context) {
		loadConfiguration(context);
	}

	/**
	 * Rows with an empty key or value are skipped, so getString returns null for them.
	 */
	private void loadConfiguration(Context context) {

		final long start = System.currentTimeMillis();

		final HashMap<String, String> newValues = new HashMap<>();
		final Cursor configurationCursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
				"SELECT config_key, value FROM AppConfiguration");
		if (configurationCursor != null) {
			while (configurationCursor.moveToNext()) {
				final String key = configurationCursor.getString(0);
				final String value = configurationCursor.getString(1);

				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					newValues.put(key, value);
				}
			}

			configurationCursor.close();
		}

		// The map is swapped in only after it is fully built, so a reload replaces the old values
		// all at once.
		values = newValues;

	}

	/**
	 * Returns the Configuration Value corresponding to this key.
	 *
	 * @param key token important for the values
	 * @return The value or null if nothing is found.
	 */
	public String getString(String key) {
		return values.get(key);
	}

	/**
	 * Returns the Configuration Value corresponding to this key in a boolean.
	 *
	 * @param key token important for the values
	 * @return The value or false if nothing is found.
	 */
	public boolean getBoolean(String key) {
		// parseBoolean returns true only for "true", ignoring case, and returns false for null.
		boolean value = false;
		try {
			value = Boolean.parseBoolean(getString(key));

		} catch (Exception e) {
			value = false;
		}
		return value;
	}

	/**
	 * Returns the Configuration Value corresponding to this key in an int.
	 *
	 * @param key token important for the values
	 * @return The value or 0 if nothing is found.
	 */
	public int getInt(String key) {
		int value = 0;
		try {
			// A missing or non-numeric value gives 0.
			value = Integer.parseInt(getString(key));
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}

	/**
	 * Returns the Period of this day.
	 *
	 * @return Before, during or After the festival
	 */
	public Constants.GOSchedulePeriod getCurrentPeriod() {
		return getCurrentPeriod(0, 0);
	}

	/**
	 * Returns the Period of this day that is Golive Aware.
	 *
	 * @return Before, during or After the festival
	 */
	public Constants.GOSchedulePeriod getGoliveAwareCurrentPeriod() {
		return getCurrentPeriod();
	}

	/**
	 * Returns the Period of this day with additional days.
	 *
	 * @param addDateStart Number of Extra Days you want to see as Start of the festival
	 * @param addDateEnd Number of Extra Days you want to see as End of the festival
	 * @return Before, during or After the festival (moved)
	 */
	public Constants.GOSchedulePeriod getCurrentPeriod(int addDateStart, int addDateEnd) {

		// By default the end date is moved one day later. A festival configured to end on the 5th
		// still reads as During on the 6th.
		return getGenericCurrentPeriod(
				GCSQLiteUtils.dateFromSQLiteDate(getString("general_date_start")),
				GCSQLiteUtils.dateFromSQLiteDate(getString("general_date_end")),
				0 + addDateStart, 1 + addDateEnd);
	}

	/**
	 * Returns the Period of this day with additional days.
	 *
	 * @param configDateStart Start date of the festival
	 * @param configDateEnd End date of the festival
	 * @param addDateStart Number of Extra Days added to the start date
	 * @param addDateEnd Number of Extra Days added to the end date
	 * @return Before, during or After the festival (moved)
	 */
	public Constants.GOSchedulePeriod getGenericCurrentPeriod(final Date configDateStart, final Date configDateEnd,
													final int addDateStart, final int addDateEnd) {
		Constants.GOSchedulePeriod currentPeriod = Constants.GOSchedulePeriod.Unknown;
		// The current time passes through the SQLite date helper before it is compared. A null
		// result or a missing bound gives Unknown.
		final Date now = GCSQLiteUtils.dateToSQLiteDate(new Date());

		if (now == null || configDateStart == null || configDateEnd == null) {
			currentPeriod = Constants.GOSchedulePeriod.Unknown;
		} else {
			Date dateStart = configDateStart;
			if (addDateStart != 0) {
				dateStart = GCDateUtils.dateByAddingDays(dateStart, addDateStart);
			}
			Date dateEnd = configDateEnd;
			if (addDateEnd != 0) {
				dateEnd = GCDateUtils.dateByAddingDays(dateEnd, addDateEnd);
			}

			// Both bounds are inclusive: a date equal to the start or the end counts as During.
			if (now.before(dateStart)) {
				currentPeriod = Constants.GOSchedulePeriod.Before;
			} else if (now.after(dateEnd)) {
				currentPeriod = Constants.GOSchedulePeriod.After;
			} else {
				currentPeriod = Constants.GOSchedulePeriod.During;
			}
		}
		return currentPeriod;
	}

	/**
	 * Returns the value in Configuration without the ugly # and $.
	 *
	 * @param key token important for the values
	 * @return The value clean without the ugly # and $.
	 */
	public String getToken(String key) {
		String value = getString(key);
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		value = value.replace("#", "");
		value = value.replace("$", "");
		return value;
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();

		result.append("ConfigManager [\n");
		for (final Map.Entry<String, String> entry : values.entrySet()) {
			result.append(entry.getKey());
			result.append("=>");
			result.append(entry.getValue());
			result.append("\n");
		}
		result.append("]");

		return result.toString();
	}

	@Override
	public void flush(Context context) {
		loadConfiguration(context);
	}

	public ScheduleMode getScheduleMode() {

		// The list is a fixed literal whose first match is "shows", so this always returns
		// DAILY_LISTING.
		final String[] homeItems = TextUtils.split("discover,shows,artists,url/100001,maps,playlist,network,infos" , ",");

		for (String item : homeItems) {
			if (item.equals("shows") || item.equals("showsdaily")) {
				return ScheduleMode.DAILY_LISTING;
			}

			if (item.equals("showsfull")) {
				return ScheduleMode.FULL_LISTING;
			}
		}

		return ScheduleMode.DAILY_LISTING;
	}

	public enum ScheduleMode {
		DAILY_LISTING,
		FULL_LISTING
	}
}

/*
 * Keeps one reminder alarm per favorite item, set a chosen offset before the item starts, through
 * the system AlarmManager. The offset, in milliseconds, is read from the "goevent" preferences
 * when the singleton is built. A negative offset means reminders are off. addAll queries the
 * favorites' start date and time and schedules an alarm for each, while cancelAll removes alarms
 * for the current favorites through the same intent key. Changing the offset or calling flush runs
 * resetAll, so every alarm is rebuilt with the current offset.
 */
package com.allevan.android.goevent.goframework.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.provider.ScheduleContract;
import com.allevan.android.goevent.goframework.receiver.AlertReceiver;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;

import java.util.Date;
import java.util.Locale;

public class GOAlertManager 
	implements 
		GOManager
{
	// ------------------------------------------------------------------------------------------
	// Static Properties
	// ------------------------------------------------------------------------------------------
	
	private static GOAlertManager instance;

	// ------------------------------------------------------------------------------------------
	// Construction
	// ------------------------------------------------------------------------------------------
	
	private GOAlertManager(Context context)
	{
		// Only the application context is kept, so the singleton never holds on to an activity.
		this.context = context.getApplicationContext();
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		
		// If nothing is stored yet, the default choice applies.
		this.alertTimeBefore = prefs.getLong(
			GOUtils.getAlertTimeKey(),
			Constants.ALERT_TIME_BEFORE_CHOICE_DEFAULT);
	}
	
	/**
	 * Lazily built on first use; later calls ignore their context and return the same instance.
	 */
	public static GOAlertManager from(Context context)
	{
		if (instance == null)
		{
			instance = new GOAlertManager(context);
		}
		
		return instance;
	}

	// ------------------------------------------------------------------------------------------
	// Internal Properties
	// ------------------------------------------------------------------------------------------
	
	private Context context;
	private AlarmManager alarmManager;
	
	/**
	 * Offset in milliseconds that is subtracted from an item's start; a negative value disables
	 * scheduling in add and addAll.
	 */
	private long alertTimeBefore;
	
	// ------------------------------------------------------------------------------------------
	// Public Methods
	// ------------------------------------------------------------------------------------------
	
	public boolean areAlertsEnabled()
	{
		return true;
	}
	
	public long getAlertTimeBefore()
	{
		return alertTimeBefore;
	}
	
	/**
	 * Returns -1 when the stored offset matches none of the choices, for example after the choices
	 * list changes.
	 */
	public int getAlertTimeChoiceIndex()
	{
		for ( int i = 0; i < Constants.ALERT_TIME_BEFORE_CHOICES.length; ++i)
		{
			if ( Constants.ALERT_TIME_BEFORE_CHOICES[i] == alertTimeBefore)
				return i;
		}
		return -1;
	}
	
	/**
	 * Out-of-range indexes are ignored. The field must be updated before resetAll, because addAll
	 * reads it to compute each alarm time.
	 */
	public void setAlertTimeBeforeIndex(int index)
	{
		if ( index < 0 || index >= Constants.ALERT_TIME_BEFORE_CHOICES.length)
			return;
	
		long newAlertTimeBefore = Constants.ALERT_TIME_BEFORE_CHOICES[index];
		
		if ( newAlertTimeBefore != this.alertTimeBefore)
		{
			SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(GOUtils.getAlertTimeKey(), newAlertTimeBefore);
			// commit writes synchronously, so the new value is saved before the alarms are
			// rebuilt.
			editor.commit();
			
			this.alertTimeBefore = newAlertTimeBefore;
			
			resetAll();
			
			// Reported in minutes
			GOMetricsManager.from(context).sendEvent(
					"user_settings_reminder",
					"change",
					Long.toString(newAlertTimeBefore > 0 ? newAlertTimeBefore / 60000L : newAlertTimeBefore),
					null);
		}
	}
	
	/**
	 * Follows the same favorite-mode switch as addAll, so it cancels alarms for the same kinds of
	 * items that addAll schedules.
	 */
	public void cancelAll()
	{
		if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show)
		{
			cancelFavoriteShowAlerts();
		}
		else
		{
			cancelFavoriteEventAlerts();
		}
	}
	
	private void cancelFavoriteEventAlerts()
	{
		GOFavoriteManager manager = GOFavoriteManager.from(context);
		// The query matches the non-Show branch of addAll, so the same type and id pairs rebuild
		// the same intents. Only rows with both a start date and a start time are cancelled, since
		// only those got an alarm.
		String sql = String.format(Locale.US,
			"SELECT "
				+ "ShowsExtended.object_type AS FavType, "
				+ "ShowsExtended._id AS FavId, "
				+ "ShowsExtended.object_id AS Id, "
				+ "ShowsExtended.object_title AS Title, "
				+ "ShowsExtended.date_start AS DateStart, "
				+ "ShowsExtended.time_start AS TimeStart "
			+ "FROM ShowsExtended "
			+ "WHERE (ShowsExtended.object_type = %1$d "
				+ "AND ShowsExtended.object_id IN (%3$s)) "
			+ "OR (ShowsExtended.object_type = %2$d "
				+ "AND ShowsExtended.object_id IN (%4$s))",
			0,
			2,
			TextUtils.join(", ", manager.getEvents()),
			TextUtils.join(", ", manager.getArtists()));
		
		GOSQLiteProvider provider = GOSQLiteProvider.getInstance(context);
	
		Cursor cursor = GCSQLiteUtils.rawQuery(provider.getDatabase(), sql);
		if (cursor != null)
		{
			int eventShowType, eventShowId;
			Date eventShowDate;
			Date eventShowTime;
			while (cursor.moveToNext())
			{
				eventShowType = GCCursor.getInt(cursor, "FavType");
				eventShowId = GCCursor.getInt(cursor, "FavId");
				eventShowDate = GCCursor.getDate(cursor, "DateStart");
				eventShowTime = GCCursor.getTime(cursor, "TimeStart");
				
				if (eventShowDate != null && eventShowTime != null)
				{
					cancel(
						eventShowType,
						eventShowId);
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * Cancels by id alone, with no query. Entries that do not parse as integers are skipped.
	 */
	private void cancelFavoriteShowAlerts()
	{
		GOFavoriteManager favoriteManager = GOFavoriteManager.from(context);
		
		for (String perf : favoriteManager.getPerformances())
		{
			int performancePk = parseIntOrDefault(perf, -1);
			if (performancePk != -1)
			{
				cancel(
					3,
					performancePk
				);
			}
		}
		
        for (String show : favoriteManager.getShows())
		{
			int showPk = parseIntOrDefault(show, -1);
			if (showPk != -1)
			{
				cancel(
					1,
					showPk
				);
			}
		}
	}
	
	/**
	 * Cancellation works because buildAlertIntent yields an equal PendingIntent (same receiver and
	 * data URI) for the same type and id.
	 */
	public void cancel(int objectType, int objectId)
	{
		PendingIntent notificationIntent = buildAlertIntent(objectType, objectId);
		
		if ( notificationIntent != null)
			alarmManager.cancel(notificationIntent);
	}
	
	/**
	 * dateTimeStart is the alarm time itself, with the offset already subtracted, in epoch
	 * milliseconds.
	 */
	public void add(long dateTimeStart, int objectType, int objectId)
	{
		if ( alertTimeBefore < 0)
			return; // Disabled
		
		if ( dateTimeStart < System.currentTimeMillis())
			return; // Cannot schedule in the past
		
		PendingIntent notificationIntent = buildAlertIntent(objectType, objectId);
		
		if (notificationIntent != null)
		{
			// On Android M and later, setAndAllowWhileIdle lets the alarm fire while the device is
			// in Doze; earlier versions use plain set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dateTimeStart, notificationIntent);
			else
				alarmManager.set(AlarmManager.RTC_WAKEUP, dateTimeStart, notificationIntent);
		}
	}
	
	public void addAll()
	{
		if ( alertTimeBefore < 0)
			return; // Disabled
		
		GOFavoriteManager manager = GOFavoriteManager.from(context);
	
		// In Show mode, performances are labeled type 3 and joined to their artist, and shows keep
		// their own object_type. Otherwise events and artists are matched by type 0 and type 2.
		// Each row yields FavType, FavId and the start columns that addAlertsFromQuery reads.
		String sql = (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) ?
				String.format(Locale.US,
					"SELECT " 
						+ "FavType, " 
						+ "FavId, " 
						+ "Id, " 
						+ "Title, " 
						+ "DateStart, " 
						+ "TimeStart " 
					+ "FROM ( "
					
						+ "SELECT "
							+ "%1$d AS FavType, "
							+ "Performances._id AS FavId, "
							+ "Artists._id AS Id, "
							+ "Artists.title AS Title, "
							+ "Performances.date_start AS DateStart, "
							+ "Performances.time_start AS TimeStart "
						+ "FROM Performances, Artists "
						+ "WHERE Performances._id IN (%2$s) "
						+ "AND Artists._id = Performances.artist_id "
						
					+ "UNION ALL "
					
						+ "SELECT "
							+ "ShowsExtended.object_type AS FavType, "
							+ "ShowsExtended._id AS FavId, "
							+ "ShowsExtended.object_id AS Id, "
							+ "ShowsExtended.object_title AS Title, "
							+ "ShowsExtended.date_start AS DateStart, "
							+ "ShowsExtended.time_start AS TimeStart "
						+ "FROM ShowsExtended "
						+ "WHERE ShowsExtended._id IN (%3$s) "
						
					+ ")",
					3,
					TextUtils.join(", ", manager.getPerformances()),
					TextUtils.join(", ", manager.getShows()))
				: String.format(Locale.US,
					"SELECT " 
						+ "ShowsExtended.object_type AS FavType, "
						+ "ShowsExtended._id AS FavId, "
						+ "ShowsExtended.object_id AS Id, "
						+ "ShowsExtended.object_title AS Title, "
						+ "ShowsExtended.date_start AS DateStart, "
						+ "ShowsExtended.time_start AS TimeStart "
					+ "FROM ShowsExtended "
					+ "WHERE (ShowsExtended.object_type = %1$d "
					+ "AND ShowsExtended.object_id IN (%3$s)) "
					+ "OR (ShowsExtended.object_type = %2$d "
					+ "AND ShowsExtended.object_id IN (%4$s))",
					0,
					2,
					TextUtils.join(", ", manager.getEvents()),
					TextUtils.join(", ", manager.getArtists()));
	
		addAlertsFromQuery(sql);
	}
	
	/**
	 * Each row's date and time are combined and the offset is subtracted. For example, a start at
	 * 20:00 with an offset of 900000 ms gives an alarm at 19:45. Rows missing either value are
	 * skipped, and add drops times already past.
	 */
	private void addAlertsFromQuery(String query)
	{
		GOSQLiteProvider provider = GOSQLiteProvider.getInstance(context);
	
		Cursor cursor = GCSQLiteUtils.rawQuery(provider.getDatabase(), query);
		if (cursor != null)
		{
			int eventShowType, eventShowId;
			Date eventShowDate;
			Date eventShowTime;
			while (cursor.moveToNext())
			{
				eventShowType = GCCursor.getInt(cursor, "FavType");
				eventShowId = GCCursor.getInt(cursor, "FavId");
				eventShowDate = GCCursor.getDate(cursor, "DateStart");
				eventShowTime = GCCursor.getTime(cursor, "TimeStart");
				
				if (eventShowDate != null && eventShowTime != null)
				{
					add(
						GCDateUtils.datetimeWithDateAndTime(eventShowDate, eventShowTime).getTime() - alertTimeBefore,
						eventShowType,
						eventShowId);
				}
			}
			cursor.close();
		}
	}
	
	/**
	 * Cancel runs first, so alarms for items no longer scheduled by addAll do not linger.
	 */
	public void resetAll()
	{
		cancelAll();
		addAll();
	}
	
	// ------------------------------------------------------------------------------------------
	// Static Methods
	// ------------------------------------------------------------------------------------------
	
	public long[] getAlertTimeBeforeChoices()
	{
		return Constants.ALERT_TIME_BEFORE_CHOICES;
	}
	
	/**
	 * A negative offset gives the disabled text. Otherwise the offset is divided by Time.GD_HOUR
	 * (when at least one GD_HOUR) or by Time.GD_MINUTE, and rounded up. For example, one and a
	 * half GD_HOUR gives 2 in the hour-unit string.
	 */
	public static String getStringAlertTimeBefore(Context context, long alertTimeBefore)
	{
		if (alertTimeBefore < 0)
		{
			return GOTextManager.from(context).getString(
				51804);
		}
		else
		{
			long timeMin  = alertTimeBefore;
			int  timeUnit = 20009;
			
			if ( alertTimeBefore >= Time.GD_HOUR)
			{
				timeMin  = (long) Math.ceil((double)timeMin / Time.GD_HOUR);
				timeUnit = 20008;
			}
			else
			{
				timeMin  = (long) Math.ceil((double)timeMin / Time.GD_MINUTE);
			}
			return GOTextManager.from(context).getStringQuantity(timeUnit, (int)timeMin, (int)timeMin);
		}
	}
	
	/**
	 * Uses the same unit choice and rounding as getStringAlertTimeBefore, with the title inserted
	 * into the message. It has no branch for negative values.
	 */
	public static String getMessageAlertTimeBefore(Context context, String showTitle, long alertTimeBefore)
	{
		long timeMin  = alertTimeBefore;
		int  timeUnit = 20011;
		
		if ( alertTimeBefore >= Time.GD_HOUR)
		{
			timeMin  = (long) Math.ceil((double)timeMin / Time.GD_HOUR);
			timeUnit = 20010;
		}
		else
		{
			timeMin  = (long) Math.ceil((double)timeMin / Time.GD_MINUTE);
		}
		return GOTextManager.from(context).getStringQuantity(timeUnit, (int)timeMin, showTitle, (int)timeMin);
	}
	
	public static CharSequence[] getStringAlertTimeBeforeStrings(Context context)
	{
		long[] choices = Constants.ALERT_TIME_BEFORE_CHOICES;
		
		CharSequence[] strings = new CharSequence[choices.length];
		for ( int i = 0; i < choices.length; ++i)
		{
			strings[i] = GOAlertManager.getStringAlertTimeBefore(context, choices[i]);
		}
		return strings;
	}
	
	// ------------------------------------------------------------------------------------------
	// Internal Methods
	// ------------------------------------------------------------------------------------------
	
	private PendingIntent buildAlertIntent(int objectType, int objectId)
	{
		// Types 0 to 2 point at the Shows content URI and type 3 at Performances. Any other type
		// returns null, which callers treat as nothing to schedule or cancel.
		Uri alertDataUri = null;
		
		switch (objectType)
		{
			case 0:
			case 1:
			case 2:
				alertDataUri = ScheduleContract.Shows.CONTENT_URI;
				break;
			case 3:
				alertDataUri = ScheduleContract.Performances.CONTENT_URI;
				break;
			default:
				// Cannot refer to unknown object type
				return null;
		}
		
		Intent notificationIntent = new Intent(context, AlertReceiver.class);
		notificationIntent.setData(ContentUris.withAppendedId(alertDataUri, objectId));
		// The request code is always 0, so intents differ only by their data URI.
		// FLAG_UPDATE_CURRENT reuses the existing PendingIntent for a given item, so scheduling it
		// again replaces its earlier alarm.
		return PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	private static int parseIntOrDefault(String int32Text, int defaultValue)
	{
		try
		{
			return Integer.parseInt(int32Text);
		}
		catch (NumberFormatException nfe)
		{
			return defaultValue;
		}
	}

	@Override
	public void flush( Context context)
	{
		resetAll();
	}
}

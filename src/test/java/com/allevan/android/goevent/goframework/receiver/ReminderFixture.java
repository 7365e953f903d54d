/*
 * Shared setup for reminder tests. Before each test it resets the alert and notification managers
 * and inserts one show into the Shows table. After each test it deletes that show, removes the
 * favourite and resets the managers again. Subclasses add the favourite, look up the alarm with
 * reminderAlarm, then fire it with firedReminder to read the posted notifications.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** A favourite artist's show ahead, and the reminder's alarm and notification. */
public abstract class ReminderFixture {

    /**
     * Row id of the inserted show. reminderAlarm finds the alarm whose intent data ends with this
     * id.
     */
    static final int SHOW_ID = 900;
    Application app;
    long start;

    /** The managers are process singletons: each test makes them again for its own application. */
    static void freshManagers(Application app) throws Exception {
        for (Class<?> c : new Class<?>[] {GOAlertManager.class, GONotificationManager.class}) {
            // Clears the private static instance field by reflection. The next lookup then builds
            // each manager against the current application, not one held from an earlier test.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A show of artist 3 (Kilowatt) tomorrow at 20:00, so that its reminder is ahead. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshManagers(app);
        // Formats the day one day after now (now plus 86400000 ms), then parses that day at 20:00.
        // This makes start tomorrow at 20:00 local time, whatever the current hour.
        start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis() + 86400000L) + " 20:00").getTime();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start);
        // Inserts the show through the provider's database, with date and time stored in separate
        // columns. The fixed id 900 lets tearDown delete exactly this row.
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL(
                "INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {SHOW_ID, 2, 3, 1, day, day, "20:00:00", day, "21:00:00"});
    }

    @After
    public void tearDown() throws Exception {
        SQLiteDatabase db = GOSQLiteProvider.getInstance(app).getDatabase();
        db.execSQL("DELETE FROM Shows WHERE _id = ?", new Object[] {SHOW_ID});
        // Removes the favourite so the next test starts without it; the managers are then reset
        // once more.
        GOFavoriteManager.from(app).edit().removeArtist("Kilowatt", 3).commit();
        freshManagers(app);
    }

    protected static ShadowAlarmManager.ScheduledAlarm reminderAlarm(Application app) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Matches the alarm whose PendingIntent carries a saved intent with data ending in
            // /900.
            if (shadowOf(alarm.operation).getSavedIntent().getDataString().endsWith("/" + SHOW_ID)) {
                return alarm;
            }
        }
        // Returns null when no alarm is scheduled for the show.
        return null;
    }

    protected static List<Notification> firedReminder(Application app, ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // send runs the PendingIntent. Idling the main looper then lets the receiver, and anything
        // it posts, run before the notifications are read.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }
}

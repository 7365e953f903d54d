/*
 * Tests that marking an artist as favourite schedules a reminder alarm for that artist's show, and
 * that firing the alarm posts one notification. It uses the show and helpers set up in
 * ReminderFixture.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.app.Notification;

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A reminder for a favourite artist's show: its alarm, then its notification. */
@RunWith(RobolectricTestRunner.class)
public class AlertReceiverTest extends ReminderFixture {

    @Test
    public void reminderFiresBeforeTheShowAndPostsItsNotification() throws Exception {
        // Making artist 3 a favourite is what schedules the alarm for the fixture's show by that
        // artist.
        GOFavoriteManager.from(app).edit().addArtist("Kilowatt", 3).commit();

        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm(app);
        // 15 minutes before, the default choice
        assertEquals(start - 15 * 60000L, alarm.triggerAtTime);

        // Sends the alarm's PendingIntent and idles the looper; exactly one notification is
        // expected to be posted.
        List<Notification> posted = firedReminder(app, alarm);
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Kilowatt starts in"));
    }
}

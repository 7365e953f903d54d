/*
 * Works through the settings screen with a favourite artist in place: it switches notifications
 * off and then picks the first reminder option.
 */
package com.allevan.android.goevent.modules.base.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.support.v7.widget.SwitchCompat;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.receiver.ReminderFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Turning notifications off leaves reminders on (GONotificationManager still shows a reminder
 * unless the reminder choice is "no reminder"); choosing "no reminder" stops them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ReminderFixture {

    @Test
    public void notificationsOffKeepRemindersUntilNoReminderIsChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Adding a favourite artist, with id 3, is what gives the reminder alarm something to fire
        // for.
        GOFavoriteManager.from(app).edit().addArtist("Kilowatt", 3).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((SwitchCompat) settings.findViewById(R.id.settings_notifications_switch)).setChecked(false);
        // Idling the main looper runs the work that the switch change posts, before the alarm is
        // checked.
        ShadowLooper.idleMainLooper();
        // With notifications off, firing the reminder alarm still yields one reminder.
        assertEquals(1, firedReminder(app, reminderAlarm(app)).size());

        settings.findViewById(R.id.settings_reminder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0); // "No reminder"
        // The settings row shows the label of the chosen option.
        assertEquals("No reminder", ((android.widget.TextView) settings.findViewById(R.id.settings_reminder_value)).getText().toString());
        // After "No reminder" is chosen, reminderAlarm returns null.
        assertNull(reminderAlarm(app));
    }
}

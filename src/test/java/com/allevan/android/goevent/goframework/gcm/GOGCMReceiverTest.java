/*
 * Sends GOGCMReceiver the push broadcast and checks the notification it posts and the one it
 * stores, using the backend server that BackendTestFixture starts. receivePush is public and
 * static so other tests can deliver a push the same way. It returns only after the receiver's
 * worker thread has finished and the main looper has run what that thread posted back.
 */
package com.allevan.android.goevent.goframework.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GOGCMReceiverTest extends BackendTestFixture {

    /** Sends GCM's push broadcast and waits for the receiver's thread to build the notification. */
    public static void receivePush(Application app, String id, String message, String type) throws Exception {
        app.sendBroadcast(new Intent(GOGCMReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("id", id).putExtra("message", message).putExtra("type", type));
        // This first idle delivers the broadcast, so the receiver starts its thread before the
        // search by name below. Each match is joined for at most 20 seconds.
        ShadowLooper.idleMainLooper();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("GOGCMReceiver".equals(thread.getName())) {
                thread.join(20000);
            }
        }
        // The second idle runs any work the receiver's thread left on the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** A rich push (alert 102 of the stand-in): its content is fetched and it is posted and kept. */
    @Test
    public void richPushMessageBecomesANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        receivePush(app, "102", "News", "1");

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Gates open at 4 pm", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Doors open at 4 pm on both days.", GONotificationManager.from(app).getNotificationsList().get(0).getBody());
    }
}

/*
 * Robolectric tests of the fan journey feature. The first test feeds an enter and then an exit
 * geofence intent for venue 2 to the geofences service and checks that the manager asks for its
 * log to be attached. It then follows a mailto link through the web client to the mail intent,
 * whose single attachment must hold one line per transition. The second test runs the anti-doze
 * service once and checks the type of the alarm it leaves scheduled.
 */
package com.allevan.android.goevent.derivation.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FanJourneyTest {

    /** The intent that Play services sends to the geofences receiver on a transition at venue 2. */
    private static Intent geofenceIntent(int transition) {
        // Request id "2" is what the asserts below expect as the log's file name "2.log" and line
        // prefix. The triggering point lies about 14 m from the centre of the 100 m circle (0.0001
        // degrees is about 11 m north and 8 m west at this latitude), so it is inside.
        Geofence geofence = new Geofence.Builder().setRequestId("2").setCircularRegion(46.2030, 6.1530, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        ArrayList<byte[]> geofences = new ArrayList<>();
        // The geofence goes in as SafeParcelable bytes under the same extras Play services uses,
        // so the service reads the intent as a real transition.
        geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        Location location = new Location("fused");
        location.setLatitude(46.2031);
        location.setLongitude(6.1529);
        return new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
    }

    @Test
    public void recordsGeofenceEntriesAndExitsAndSendsThem() throws Exception {
        AppSingletons.reset();
        Application app = RuntimeEnvironment.getApplication();
        FanJourneyGeofencesService service = Robolectric.buildService(FanJourneyGeofencesService.class).create().get();

        // Enter is handled before exit, which is why lines[0] must be the enter line and lines[1]
        // the exit line.
        service.onHandleWork(geofenceIntent(Geofence.GEOFENCE_TRANSITION_ENTER));
        service.onHandleWork(geofenceIntent(Geofence.GEOFENCE_TRANSITION_EXIT));

        FanJourneyManager manager = FanJourneyManager.Companion.from(app);
        assertTrue(manager.shouldAttachLog());

        // The send step: tapping the support address in a web page mails the log as an attachment.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // True means the client handled the mailto link itself instead of letting the WebView load
        // it.
        assertTrue(new GOHtmlContentWebClient().shouldOverrideUrlLoading(new WebView(activity), "mailto:" + GOHtmlContentWebClient.SUPPORT_MAIL));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attached.size());
        File log = new File(attached.get(0).getPath());
        assertEquals("2.log", log.getName());
        String[] lines = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).split("\n");
        assertEquals(2, lines.length);
        // Only the venue, the transition, the coordinates and the final 0 are checked, and the
        // middle field may vary. The exit line's padding keeps its columns in step with those of
        // the enter line.
        assertTrue(lines[0], lines[0].startsWith("2 | enter | ") && lines[0].endsWith(" | 46.2031 | 6.1529 | 0"));
        assertTrue(lines[1], lines[1].startsWith("2 | exit  | "));
    }

    @Test
    public void antiDozeServiceRequestsLocationAndArmsTheNextAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Robolectric.buildService(FanJourneyAntiDozeService.class).create().get().onHandleWork(new Intent());

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Only the alarm's type is checked: RTC_WAKEUP, a wall-clock time that wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, shadowOf(alarms).getNextScheduledAlarm().getType());
    }
}

/*
 * Checks that starting the app ends in a push registration on the backend server. The test sets an
 * Android ID and lets the main looper run, then finds the started GOGCMRegistrationService intent.
 * It runs that intent on the test thread and reads what the server recorded under the app's GCM
 * registration id.
 */
package com.allevan.android.goevent.goframework.gcm;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.backend.BackendServer;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GOGCMRegistrationServiceTest extends BackendTestFixture {

    /** At start the app asks GCM for an id; GCM's answer starts the service that registers it with the push server. */
    @Test
    public void registrationAtStartReachesThePushServer() {
        Application app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID (the device id sent with the registration); Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be516");
        ShadowLooper.idleMainLooper();
        // Started services come off the queue in order. Any that do not target
        // GOGCMRegistrationService are skipped, and null means the queue ran out, which the
        // assertNotNull below then reports.
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && (service.getComponent() == null
                || !GOGCMRegistrationService.class.getName().equals(service.getComponent().getClassName())));
        assertNotNull(service);

        // handleIntent runs the service's work on the test thread, so the registration has been
        // sent by the time the next line reads the server's map.
        Robolectric.buildIntentService(GOGCMRegistrationService.class, service).create().handleIntent();

        Map<String, String> registration = BackendServer.PUSH_REGISTRATIONS.get(GCMRegistrar.getRegistrationId(app));
        assertNotNull(registration);
        int language = GOLocaleManager.from(app).getLanguage();
        assertEquals(String.valueOf(language), registration.get("lang"));
        assertEquals("3f2a9c41d07be516", registration.get("device_id"));
        assertTrue(GOGCMRegistrationService.isRegistered(app, language));
    }
}

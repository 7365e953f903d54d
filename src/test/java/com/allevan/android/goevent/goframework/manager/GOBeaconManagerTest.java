/*
 * Tests GOBeaconManager against the beacons_config in the app database, feeding sightings through
 * KontaktProximityManager.reportBeaconsInRange. setUp grants the Bluetooth permissions, turns on
 * the LE feature and writes a festival that runs today into AppConfiguration. It then flushes
 * GOConfigManager before monitoring starts. tearDown reports an empty range, stops monitoring and
 * writes the config back. The checks read the list stored by GONotificationManager.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.kontakt.sdk.android.manager.KontaktProximityManager;
import com.kontakt.sdk.android.manager.KontaktProximityManager.Beacon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Beacon regions from the bundled beacons_config, fed by the Kontakt stand-in's radio. */
@RunWith(RobolectricTestRunner.class)
public class GOBeaconManagerTest {

    private static final UUID PROXIMITY = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The festival runs today, with beacons on.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        setConfig("beacons_enabled", "true");
        setConfig("general_date_start", today);
        setConfig("general_date_end", today);
        // The flush has to come after the writes and before startMonitoring. Without it,
        // GOConfigManager keeps the values it read earlier.
        GOConfigManager.from(app).flush(app);
        GOBeaconManager.from(app).startMonitoring();
    }

    @After
    public void tearDown() {
        KontaktProximityManager.reportBeaconsInRange();
        GOBeaconManager.from(app).stopMonitoring();
        setConfig("beacons_enabled", "false");
        // These are the values the other tests expect; GODataManagersTest reads this start date
        // back from the configuration.
        setConfig("general_date_start", "2026-07-10");
        setConfig("general_date_end", "2026-07-12");
        GOConfigManager.from(app).flush(app);
    }

    private void setConfig(String key, String value) {
        GOSQLiteProvider.getInstance(app).getDatabase()
                .execSQL("UPDATE AppConfiguration SET value = ? WHERE config_key = ?", new Object[]{value, key});
    }

    private List<String> storedNotifications() {
        List<String> titles = new ArrayList<>();
        for (AbsNotification n : GONotificationManager.from(app).getNotificationsList()) {
            // Title and button URL are joined with "|" so that one contains() checks both. A
            // notification with no URL shows as "null".
            titles.add(n.getTitle() + "|" + n.getButtonUrl());
        }
        return titles;
    }

    @Test
    public void enteringRegionsNotifiesAndCarriesTheUrl() throws InterruptedException {
        KontaktProximityManager.reportBeaconsInRange(new Beacon(PROXIMITY, 1, 1));
        // Without the pause, two notifications made in the same millisecond would get the same
        // key, and one could replace the other.
        Thread.sleep(5); // the stored list is keyed by creation time in milliseconds
        // The first beacon is still in this second report. The asserts only need both
        // notifications stored, not a set count.
        KontaktProximityManager.reportBeaconsInRange(new Beacon(PROXIMITY, 1, 1), new Beacon(PROXIMITY, 1, 2));

        List<String> stored = storedNotifications();
        assertTrue(stored.toString(), stored.contains("Welcome to the Main Stage|null"));
        assertTrue(stored.toString(), stored.contains("Festival map|https://www.summertime.example/map"));
    }

    @Test
    public void triggerOutsideItsDatesDoesNothing() {
        int stored = GONotificationManager.from(app).getNotificationsList().size();

        // This beacon's trigger has dates that do not include today, so the stored list must keep
        // its size.
        KontaktProximityManager.reportBeaconsInRange(new Beacon(PROXIMITY, 1, 3));

        assertEquals(stored, GONotificationManager.from(app).getNotificationsList().size());
    }
}

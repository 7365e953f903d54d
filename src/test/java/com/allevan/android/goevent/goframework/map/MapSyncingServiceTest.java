/*
 * Checks that a map update downloads the site plan's overlay from the backend server and records
 * it. runMapUpdate copies what the app does: it calls GOMapManager.update, then runs the started
 * MapSyncingService intent on the test thread, so the download has finished when it returns. It is
 * public and static so other tests can use it.
 */
package com.allevan.android.goevent.goframework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
// The JDK's HttpsServer (the backend stand-in) and Robolectric's Conscrypt never finish a handshake.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapSyncingServiceTest extends BackendTestFixture {

    /** What the app's update does: GOMapManager starts MapSyncingService, which fetches the maps that have a newer overlay. */
    public static void runMapUpdate(Application app) {
        GOMapManager.from(app).update(true);
        // Under Robolectric, startService only records the intent. The service is built and run by
        // hand from the shadow's queue.
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        MapSyncingService service = Robolectric.buildService(MapSyncingService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    @Test
    public void downloadsTheSitePlanTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Map 2 starts with no overlay. After the update it has one with a minimum zoom of 15, a
        // tile at zoom 16 can be read, and no map is left to update.
        assertEquals(Boolean.FALSE, GOMapManager.from(app).getMaps().get(2).hasOverlay());

        runMapUpdate(app);

        assertTrue(BackendServer.REQUESTS.toString(), BackendServer.REQUESTS.toString().contains("/summertime/2018/maps/map-2.zip"));
        Map sitePlan = GOMapManager.from(app).getMaps().get(2);
        assertEquals(Boolean.TRUE, sitePlan.hasOverlay());
        assertEquals(15f, sitePlan.getOverlayMinZoomLevel(), 0);
        assertNotNull(GOMapManager.from(app).getTileBitmap(2, 16, 33887, 23262));
        assertTrue(GOMapManager.from(app).getMapsIdsToUpdate().isEmpty());
    }
}

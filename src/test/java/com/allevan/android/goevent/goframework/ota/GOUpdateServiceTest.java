/*
 * Runs the schedule update end to end against a local BackendServer. GOUpdateManager requests an
 * update, the intent it starts for GOUpdateService is captured and handled directly, and the full
 * shows list is then reloaded through ShowsFullListProvider to see which database it reads. The
 * server starts once per class and is reset before each test. AppSingletons is reset around the
 * tests so each one opens the database afresh. One test expects the newer version to be installed
 * while the older file stays until deleteDeprecatedDatabases runs; the other serves a broken
 * archive and expects the bundled version to remain.
 */
package com.allevan.android.goevent.goframework.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListProvider;
import com.allevan.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GOUpdateServiceTest {

    /**
     * Base location of the update files. The failure test puts a file under it to replace the
     * schedule archive the server would otherwise serve.
     */
    private static final String OTA = "https://storage.example/summertime/2018/latest/";

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
        AppSingletons.reset();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    /** The stand-in's data serves version 17, newer than the bundled 16. */
    @Before
    public void forgetPostedFiles() throws Exception {
        // Drops anything an earlier test posted, such as the broken archive, so each test sees the
        // server's own data.
        BackendServer.reset();
    }

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** What the app's update does: GOUpdateManager starts GOUpdateService, which runs its tasks. */
    private static void runUpdate(Application app) {
        GOUpdateManager.from(app).update(true);
        // update(true) only starts the service. Robolectric records the start instead of running
        // it, so the intent is taken from the shadow application and handled by hand.
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        GOUpdateService service = Robolectric.buildService(GOUpdateService.class, intent).create().get();
        // onHandleIntent runs the service's work on the test thread, so the download and install
        // are over by the time runUpdate returns.
        service.onHandleIntent(intent);
    }

    /** The show titles as the full shows list loads them. */
    static List<String> listedShows() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> titles = new ArrayList<>();
        // A one-element array lets the anonymous listener flag completion. Both the success and
        // the error callback set it, so the wait below ends either way.
        final boolean[] done = {false};
        ShowsFullListProvider provider = new ShowsFullListProvider(activity, new DataProvider.DataProviderListener() {
            @Override
            public void onDataLoaded(ArrayList<GOUtils.BaseType> items) {
                for (GOUtils.BaseType item : items) {
                    if (item instanceof GODatabaseHashMap) {
                        titles.add(((GODatabaseHashMap) item).get("Title"));
                    }
                }
                done[0] = true;
            }

            @Override
            public void onDataLoadedWithError() {
                done[0] = true;
            }
        });
        // Gives the provider an explicit sort order, index 0 with an empty label, before it runs.
        provider.setSortOrder(new GOSortOrderView.GOSortOrderItem(0, ""));
        provider.run();
        // Polls up to 250 times, 20 ms apart, which is about 5 seconds in all. Each pass idles the
        // main looper so that posted callbacks can reach the listener.
        for (int i = 0; i < 250 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // If neither callback arrived within the wait, the test fails here instead of returning a
        // partial list.
        assertTrue("the list loaded", done[0]);
        return titles;
    }

    @Test
    public void newerScheduleIsInstalledAndListedAndTheOldOneDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before the update, the bundled version 16 is in use, and the show that the newer
        // schedule adds is not listed.
        assertFalse(listedShows().contains("Late Addition"));
        // Build.getDatabaseName(0, 16) gives the file name for version 16. The File is kept so the
        // test can check later that it goes only when deletion is requested.
        File bundled = app.getDatabasePath(Build.getDatabaseName(0, 16));
        assertTrue(bundled.exists());

        runUpdate(app);

        // After the update the manager reports 17, and the file for 17 exists next to the old one.
        assertEquals(17, GOUpdateManager.from(app).getCurrentDatabaseVersion());
        assertTrue(app.getDatabasePath(Build.getDatabaseName(0, 17)).exists());
        List<String> shows = listedShows();
        // Eleven shows: one more than the ten the failure test expects from version 16.
        assertEquals(11, shows.size());
        assertTrue(shows.contains("Late Addition"));
        // The next start deletes the deprecated bundle version.
        assertTrue(bundled.exists());
        GOSQLiteProvider.getInstance(app).deleteDeprecatedDatabases();
        assertFalse(bundled.exists());
    }

    @Test
    public void failedDownloadKeepsTheCurrentDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the schedule archive with bytes that are not a zip, so the install step cannot
        // complete.
        BackendServer.put(OTA + "schedule.zip", "not a zip".getBytes(StandardCharsets.UTF_8));

        runUpdate(app);

        // The version stays 16 and no file for 17 is left behind, so a failed download does not
        // switch databases.
        assertEquals(16, GOUpdateManager.from(app).getCurrentDatabaseVersion());
        assertFalse(app.getDatabasePath(Build.getDatabaseName(0, 17)).exists());
        List<String> shows = listedShows();
        assertEquals(10, shows.size());
        assertFalse(shows.contains("Late Addition"));
    }
}

/*
 * Checks under Robolectric that the main screen's What's on popup lists a show running right now.
 * The helper rewrites the festival's start and end dates in the app's SQLite configuration to
 * today and inserts one show around the current moment. The test then launches the main screen,
 * taps the menu entry and searches the popup's texts. AppSingletons.reset runs before the class,
 * after each test and twice inside the helper, so managers built from old data never carry over
 * between steps or tests.
 */
package com.allevan.android.goevent.modules.base.whatson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.derivation.MainScreen;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhatsOnFragmentTest {

    /**
     * One minute in milliseconds; the int offsets are widened to long when multiplied by it, so
     * -30 gives a time 1,800,000 ms before now with no int overflow.
     */
    private static final long MINUTE = 60_000L;

    @BeforeClass
    public static void fresh() throws Exception {
        AppSingletons.reset();
    }

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** Moves the festival to today in the app's database and adds a show from start to end minutes from now. */
    private static void festivalToday(int showId, int artistId, int venueId, int startMinutes, int endMinutes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resetting before the provider is fetched drops singletons left by an earlier step, so
        // the updates go through a provider obtained for this run.
        AppSingletons.reset();
        SQLiteDatabase db = GOSQLiteProvider.getInstance(app).getDatabase();
        Date now = new Date();
        Date start = new Date(now.getTime() + startMinutes * MINUTE);
        Date end = new Date(now.getTime() + endMinutes * MINUTE);
        // Start and end are both set to today's date string, so the festival lasts this one day
        // and the current moment falls inside it.
        db.execSQL("UPDATE AppConfiguration SET value = ? WHERE config_key IN ('general_date_start', 'general_date_end')",
                new Object[] {GCSQLiteUtils.sqliteDateString(now)});
        // Date and time columns are filled separately from the same Date objects, and ref_date
        // takes the start day; with offsets -30 and 60 the show started half an hour ago and ends
        // in an hour.
        db.execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end) "
                + "VALUES (?, 2, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {showId, artistId, venueId, GCSQLiteUtils.sqliteDateString(start), GCSQLiteUtils.sqliteDateString(start),
                        GCSQLiteUtils.sqliteTimeString(start), GCSQLiteUtils.sqliteDateString(end), GCSQLiteUtils.sqliteTimeString(end)});
        // The configuration is read once: drop the managers so the app reads the moved dates.
        AppSingletons.reset();
    }

    private static String openWhatsOn() throws Exception {
        MainMobileActivity activity = MainScreen.launch();
        MainScreen.tap(activity.getWindow().getDecorView(), "What's on");
        View popup = activity.findViewById(R.id.popup_whatson);
        // The view four levels above the popup must be visible, so a popup that exists in the
        // layout but stays hidden fails here.
        assertEquals(View.VISIBLE, ((View) popup.getParent().getParent().getParent().getParent()).getVisibility());
        return FeatureScreens.texts(popup);
    }

    /** During the festival the menu bar's What's on button opens the popup with the show on stage now. */
    @Test
    public void popupListsTheShowOnStageNow() throws Exception {
        // Show 100 for artist 2 at venue 2, from 30 minutes ago to 60 minutes from now, so it is
        // on stage when the popup opens.
        festivalToday(100, 2, 2, -30, 60);

        String texts = openWhatsOn();

        // Each label is searched in brackets, the form in which the texts string holds it, and the
        // whole string is the failure message.
        assertTrue(texts, texts.contains("[On stage now]"));
        assertTrue(texts, texts.contains("[Mira Solis]"));
        assertTrue(texts, texts.contains("[Lake Stage]"));
    }
}

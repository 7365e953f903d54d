/*
 * Tests the managers that read the app database: locale, configuration and texts as bundled, the
 * festival period, the festival days and favourite edits with their queued sync actions. setUp
 * drops the singletons so each manager is built for this test's Application. periodFor writes the
 * dates straight into AppConfiguration, then flushes so the manager reads them again.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.allevan.android.goevent.derivation.Constants.GOSchedulePeriod;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.provider.UserDataContract;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GODataManagersTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void readsConfigurationAndTextsInCurrentLanguage() {
        GOLocaleManager locale = GOLocaleManager.from(app);
        assertEquals(0, locale.getLanguage());
        assertEquals("en", locale.getLocale().getLanguage());

        GOConfigManager config = GOConfigManager.from(app);
        assertEquals("2026-07-10", config.getString("general_date_start"));
        assertTrue(config.getBoolean("schedule_shows_on_more_than_one_venue"));
        assertEquals(3, config.getInt("object_rating_minimum"));

        GOTextManager texts = GOTextManager.from(app);
        assertEquals("All venues", texts.getString(51303));
        assertEquals("in 3 days", texts.getStringQuantity(20004, 3, 3));
        // An unknown text id gives empty text rather than null.
        assertEquals("", texts.getString(-42));
    }

    private static String day(int offset) {
        // offset is multiplied by a long, so a product such as -4 * 86400000 is computed in long
        // and cannot overflow an int.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private GOSchedulePeriod periodFor(String start, String end) {
        // One statement updates both rows. The CASE gives the first bound value to
        // general_date_start and the second to the other key the WHERE allows, general_date_end.
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL(
                "UPDATE AppConfiguration SET value = CASE config_key WHEN 'general_date_start' THEN ? ELSE ? END "
                        + "WHERE config_key IN ('general_date_start', 'general_date_end')", new Object[]{start, end});
        GOConfigManager.from(app).flush(app);
        return GOConfigManager.from(app).getCurrentPeriod();
    }

    /** Before, during (the end date counts one day more) and after the festival. */
    @Test
    public void tellsFestivalPeriod() {
        assertEquals(GOSchedulePeriod.Before, periodFor(day(1), day(3)));
        // With yesterday as the end date, today still falls in the extra day, so the period is
        // During. With the end two days ago, as on the next line, it is After.
        assertEquals(GOSchedulePeriod.During, periodFor(day(-3), day(-1)));
        assertEquals(GOSchedulePeriod.After, periodFor(day(-4), day(-2)));
    }

    /** The festival's days from the shows; a time after midnight belongs to the day before. */
    @Test
    public void listsFestivalDaysFromShows() {
        GODateManager dates = GODateManager.from(app);
        List<DateInfo> days = dates.getDates();
        assertEquals(3, days.size());
        assertEquals(GCSQLiteUtils.dateFromSQLiteDate("2026-07-10"), days.get(0).date);
        // The first day ends after midnight, so computeRealDate maps a 00:30 show to the first
        // day. getClosestDate maps a morning time to the second day.
        assertEquals(GCSQLiteUtils.datetimeFromSQLiteDate("2026-07-11 01:00:00"), days.get(0).endDateTime);
        assertEquals(days.get(0).date, dates.computeRealDate(GCSQLiteUtils.datetimeFromSQLiteDate("2026-07-11 00:30:00")));
        assertEquals(days.get(1).date, dates.getClosestDate(GCSQLiteUtils.datetimeFromSQLiteDate("2026-07-11 09:00:00")));

        // A flush (after an update) makes the next call query again; a list already handed out stays whole.
        dates.flush(app);
        assertEquals(3, days.size());
    }

    /** Favourites added, listed and removed; each change is queued in UserDataProvider for the account sync. */
    @Test
    public void addsListsAndRemovesFavourites() {
        GOFavoriteManager favorites = GOFavoriteManager.from(app);
        // One editor chains both additions and commit applies them together. The show and the
        // artist both have id 3 but are kept apart by type.
        favorites.edit().addShow("Mira Solis", 3).addArtist("Kilowatt", 3).commit();
        assertTrue(favorites.isFavoriteShow(3));
        assertTrue(favorites.isFavoriteArtist(3));
        assertEquals(1, favorites.getShows().size());
        // Reads the queued action for object 3 with type 1, the type of the show edit here. It
        // expects exactly one row.
        assertEquals(1, actionAdded(3, 1));

        favorites.edit().removeShow("Mira Solis", 3).commit();
        assertEquals(false, favorites.isFavoriteShow(3));
        assertTrue(favorites.isFavoriteArtist(3));
        // Removing the show sets that same row to added 0 rather than adding a second row, since
        // actionAdded asserts a count of one.
        assertEquals(0, actionAdded(3, 1));
    }

    private int actionAdded(int objectId, int type) {
        try (Cursor c = app.getContentResolver().query(UserDataContract.FavoriteActions.CONTENT_URI, new String[]{"added"},
                "object_id = ? AND type = ?", new String[]{"" + objectId, "" + type}, null)) {
            // try-with-resources closes the cursor even when this assertion fails.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}

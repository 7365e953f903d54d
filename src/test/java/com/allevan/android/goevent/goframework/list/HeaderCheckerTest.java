/*
 * Tests two list helpers. AlphaHeaderChecker computes a letter header for each row of a sorted
 * title column, read from the app's real tables. HourSmartIndexFinder picks the preferred scroll
 * position from date and time columns of hand-built cursors. setUp drops the singletons so that
 * GOSQLiteProvider opens its database for this test's Application.
 */
package com.allevan.android.goevent.goframework.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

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

@RunWith(RobolectricTestRunner.class)
public class HeaderCheckerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Letter headers over artist and venue titles: one per first letter, accents and non-letters folded. */
    @Test
    public void groupsByFirstLetter() {
        // The query unions two artists, every venue and two bound titles under the alias Title,
        // and sorts them. SQLite's default binary collation puts the title starting with a digit
        // first and the accented one last.
        Cursor c = GOSQLiteProvider.getInstance(app).getDatabase().rawQuery(
                "SELECT title AS Title FROM Artists WHERE _id IN (1, 4) UNION ALL SELECT title FROM Venues "
                        + "UNION ALL SELECT ? UNION ALL SELECT ? ORDER BY Title", new String[]{"\u00c9t\u00e9", "2 Many DJs"});
        AlphaHeaderChecker checker = new AlphaHeaderChecker(c, "Title");
        List<String> headers = new ArrayList<>();
        // A row in the same letter group as the row before it gets an empty header, as the second
        // F title does.
        while (c.moveToNext()) {
            headers.add(checker.computeHeader(app, c, new StringBuilder()).toString());
        }
        c.close();
        // 2 Many DJs, Amber Fields, Food Court, Forest Tent, Lake Stage, Main Stage, The Northern Lights, Été
        assertEquals(List.of("#", "A", "F", "", "L", "M", "T", "E"), headers);
    }

    /** The hour index lands on the first show of the current hour, or outside the list. */
    @Test
    public void findsFirstRowOfCurrentHour() {
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd", Locale.US), t = new SimpleDateFormat("HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis(), hour = 3600000L;
        MatrixCursor c = new MatrixCursor(new String[]{"ShowDateStart", "ShowTimeStart"});
        // Rows at one day ago, two hours ago, now, now again and three hours ahead. The first row
        // in the current hour is index 2, the first of the two "now" rows.
        for (long at : new long[]{now - 24 * hour, now - 2 * hour, now, now, now + 3 * hour}) {
            c.addRow(new Object[]{d.format(new Date(at)), t.format(new Date(at))});
        }
        assertEquals(2, new HourSmartIndexFinder(c, "ShowDateStart", "ShowTimeStart", new Date()).getPreferredPosition());

        MatrixCursor past = new MatrixCursor(new String[]{"ShowDateStart", "ShowTimeStart"});
        // A single show in the past gives POSITION_OUT_UPPER rather than a row index.
        past.addRow(new Object[]{"2026-07-10", "17:00:00"});
        assertEquals(SmartIndexFinder.POSITION_OUT_UPPER,
                new HourSmartIndexFinder(past, "ShowDateStart", "ShowTimeStart", new Date()).getPreferredPosition());
    }
}

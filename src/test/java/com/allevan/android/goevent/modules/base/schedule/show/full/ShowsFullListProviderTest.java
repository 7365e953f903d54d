/*
 * Drives ShowsFullListProvider without a screen. The load helper asks the provider for a loader
 * and runs the query on the test thread. It feeds the cursor back to the provider, which calls the
 * test's listener, and that listener collects the items. The test loads once unfiltered and checks
 * for one header per day. It then sets a tag on the same formatter and loads again to check the
 * filtered rows, their order, their headers and their tag colour.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.filtered.DateFilteredTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowsFullListProviderTest {

    private Application app;
    /**
     * The listener appends to this list; load clears it first, so it only holds the items from the
     * latest load.
     */
    private final List<GOUtils.BaseType> loaded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset runs before each test, so the test starts from a fresh state.
        AppSingletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * loadInBackground runs the query at once on the calling thread, so no looper or settling is
     * needed. The cursor is closed only after onLoadFinished has used it. The list is copied on
     * return because the next load clears the shared list.
     */
    private List<GOUtils.BaseType> load(ShowsFullListProvider provider) {
        loaded.clear();
        // The cast requires the provider's loader to be a GOSQLiteCursorLoader; the id 5 is only
        // passed through.
        GOSQLiteCursorLoader loader = (GOSQLiteCursorLoader) provider.onCreateLoader(5, null);
        Cursor cursor = loader.loadInBackground();
        provider.onLoadFinished(loader, cursor);
        cursor.close();
        return new ArrayList<>(loaded);
    }

    /**
     * Rows come back as GODatabaseHashMap, keyed by column name.
     */
    private static String field(GOUtils.BaseType item, String key) {
        return ((GODatabaseHashMap) item).get(key);
    }

    /** The full show list as the schedule screen loads it: tag filter, then one header per festival day. */
    @Test
    public void filtersByTagAndGroupsByDay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShowsFullListProvider provider = new ShowsFullListProvider(activity, new DataProvider.DataProviderListener() {
            public void onDataLoaded(ArrayList<GOUtils.BaseType> items) {
                loaded.addAll(items);
            }

            public void onDataLoadedWithError() {
            }
        });
        // The first sort order that the fragment offers is the one used here.
        provider.setSortOrder(new ShowsFullListFragment().getSortOrders(app)[0]);
        DateFilteredTagFormatter formatter = new DateFilteredTagFormatter(app, null, null, 1, 51301);
        provider.setTagFormatter(formatter);

        List<GOUtils.BaseType> all = load(provider);
        assertEquals(10, all.size());
        for (int i = 0; i < all.size(); i++) {
            // A row should have a header exactly when its RefDate differs from the row before it.
            // For example, dates A, A, B put headers on rows 0 and 2 only.
            boolean firstOfDay = i == 0 || !field(all.get(i), "RefDate").equals(field(all.get(i - 1), "RefDate"));
            assertEquals("row " + i, firstOfDay, ((GODatabaseHashMap) all.get(i)).getHeader() != null);
        }

        GOTagManager.Tag headliner = GOTagManager.from(app).getTag(1, 5);
        // The provider keeps this same formatter object, so changing its current tag filters the
        // next load.
        formatter.setCurrentTag(headliner);
        List<GOUtils.BaseType> headliners = load(provider);
        assertEquals(3, headliners.size());
        assertEquals("Mira Solis", field(headliners.get(0), "Title"));
        assertEquals("The Northern Lights", field(headliners.get(1), "Title"));
        assertEquals("Kilowatt", field(headliners.get(2), "Title"));
        // Headers are worked out again on the filtered rows: Kilowatt starts a header of its own
        // here.
        assertNotNull(((GODatabaseHashMap) headliners.get(2)).getHeader());
        // Rows of the filtered list carry the colour of the chosen tag.
        assertEquals(headliner.color, ((GODatabaseHashMap) headliners.get(0)).getTagColor());
    }
}

/*
 * Checks detail screens opened on their own through FeatureScreens.open, with the record id passed
 * in the arguments bundle. The artist test walks the list adapter, comparing each row's item with
 * the view the adapter returns for it. The venue test edits the venue row in the database first
 * and then checks that the screen still reaches the resumed state. AppSingletons.reset runs once
 * before the class and again after each test.
 */
package com.allevan.android.goevent.modules.base.schedule;

import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.widget.detail.item.GODetailHeaderItem;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GODetailHeaderItemView;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

    /**
     * JUnit runs this once, before the first test of the class, so the first test also starts from
     * a reset.
     */
    @BeforeClass
    public static void freshSingletons() throws Exception {
        AppSingletons.reset();
    }

    /**
     * This runs after every test, including the one that changes the Venues table.
     */
    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** Artist 1's detail: each of its items is shown in the view that the item makes. */
    @Test
    public void detailListShowsEachItemInItsOwnView() {
        Bundle args = new Bundle();
        // The bundle key carries the id of the record to show; here it selects artist 1.
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", 1);
        GOOneFragmentActivity activity = FeatureScreens.open(ArtistDetailFragment.class, args);
        // The screen's fragment sits in the R.id.fragment container, and its list uses the
        // standard android.R.id.list id.
        ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();

        // A count above 3 means the list holds more rows than a header alone.
        assertTrue(adapter.getCount() > 3);
        assertTrue(adapter.getItem(0) instanceof GODetailHeaderItem);
        // Passing null as the convert view makes the adapter build a fresh view, so the type check
        // sees what it creates and not a recycled view.
        assertTrue(adapter.getView(0, null, list) instanceof GODetailHeaderItemView);
        assertEquals("The Northern Lights", ((android.widget.TextView) adapter.getView(0, null, list).findViewById(R.id.detail_header_title)).getText().toString());
        for (int i = 0; i < adapter.getCount(); i++) {
            ItemView view = (ItemView) adapter.getView(i, null, list);
            // The classes are compared with ==, so the row view must be exactly the class that the
            // item's own newView builds, not a subclass or a parent class.
            assertTrue(((Item) adapter.getItem(i)).newView(activity, list).getClass() == view.getClass());
        }
    }

    /** A venue without a rating flag opens, as one that can't be rated. */
    @Test
    public void aVenueWithoutARatingFlagOpens() {
        // The update goes through the provider's own database before the screen opens, so the
        // fragment loads venue 1 with a NULL is_rateable.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .execSQL("UPDATE Venues SET is_rateable = NULL WHERE _id = ?", new Object[] {1});
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", 1);
        GOOneFragmentActivity activity = FeatureScreens.open(VenueDetailFragment.class, args);
        // The test only checks that the fragment reaches the resumed state, which shows that
        // loading the NULL flag did not stop the lifecycle.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment).isResumed());
    }
}

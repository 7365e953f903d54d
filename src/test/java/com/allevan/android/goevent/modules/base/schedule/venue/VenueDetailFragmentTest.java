/*
 * Opens the venue detail and the venue schedule screens on their own and checks the texts shown in
 * each window. The open helper opens a screen, waits for it to settle, and returns all of its
 * texts joined.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.os.Bundle;

import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VenueDetailFragmentTest {

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /**
     * The helper opens the screen and settles before reading, so the loaded data is in the texts
     * it returns.
     */
    private static String open(Class<? extends com.allevan.android.goevent.goframework.GOFragment> screen, Bundle args) throws Exception {
        GOOneFragmentActivity activity = FeatureScreens.open(screen, args);
        FeatureScreens.settle();
        return FeatureScreens.texts(activity.getWindow().getDecorView());
    }

    /** The Main Stage's page (description, its shows, its website, locate) and its schedule, as the venues list opens them. */
    @Test
    public void venueDetailAndVenueSchedule() throws Exception {
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", 1);
        // The type extra is passed next to the id, as when the venues list opens a venue.
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4);
        String detail = open(VenueDetailFragment.class, args);
        for (String text : new String[]{"[Main Stage]", "The big open-air stage", "[Mira Solis]", "[Kilowatt]", "[Official website]", "[Locate]"}) {
            assertTrue(text + " in " + detail, detail.contains(text));
        }
        // Neon Tide is a show at another venue, so the page lists only the Main Stage's shows.
        assertFalse(detail, detail.contains("[Neon Tide]"));

        args = new Bundle();
        args.putInt(VenueScheduleListFragment.EXTRA_VENUE_ID, 3);
        // The venue id 3 and the flag go under the schedule fragment's own keys, not under the
        // generic id key.
        args.putBoolean(VenueScheduleListFragment.EXTRA_HAS_DATA, true);
        String schedule = open(VenueScheduleListFragment.class, args);
        assertTrue(schedule, schedule.contains("[Kilowatt]") && schedule.contains("[Neon Tide]"));
        // Mira Solis is at another venue, so the schedule for venue 3 leaves it out.
        assertFalse(schedule, schedule.contains("[Mira Solis]"));
    }
}

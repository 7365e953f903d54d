/*
 * Checks the full shows list inside the main screen: the day headers, the show rows, and the venue
 * filter in the filter bar. The test starts the main activity from a launcher intent and swaps the
 * full list fragment in. It answers the venue picker's request with a result built by pick, which
 * marks one item of the filter list that the picker was given.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowsFullListFragmentTest {

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /**
     * Each of the 20 rounds sleeps 30 ms of real time, so work on other threads can post back to
     * the main looper. idleFor then runs what was posted, including tasks delayed by up to 500 ms.
     * In all that makes 600 ms of real time and 10 s of looper time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The full list in the main screen: every day under its header, and the venue filter of its filter bar. */
    @Test
    public void fullListWithDayHeadersAndVenueFilter() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup().get();
        settle();
        // The fragment goes into the running main activity, so the filter bar is the main screen's
        // own.
        activity.replaceFragment(ShowsFullListFragment.class, null);
        settle();

        String list = FeatureScreens.texts(activity.findViewById(android.R.id.list));
        // Each festival day has its own header text, and shows from all three days appear.
        for (String text : new String[]{"[Fri 10 July]", "[Sat 11 July]", "[Sun 12 July]", "[Opening Parade]", "[Neon Tide]", "[Fireworks]"}) {
            assertTrue(text + " in " + list, list.contains(text));
        }

        // Two filters, tags and venues: they sit in the filter bar, and the menu bar keeps its logo.
        ViewGroup filterBar = activity.findViewById(R.id.schedule_filter_bar);
        // The exact match fixes both the count and the order of the buttons: tags first, venues
        // second.
        assertEquals("[All tags][All venues]", FeatureScreens.texts(filterBar));
        // Child 1 is the venue button only because of that order.
        View venueButton = filterBar.getChildAt(1);
        venueButton.performClick();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker is a GOOneFragmentActivity told by EXTRA_CLASS which fragment to host.
        assertEquals(GOFilterPickerFragment.class, pickerIntent.getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
        // The picker screen is not run here; pick builds what it would return when "Lake Stage" is
        // tapped.
        shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, pick(pickerIntent, "Lake Stage"));
        settle();

        // The venue button now shows the chosen venue, while the tag button keeps its default.
        assertEquals("[All tags][Lake Stage]", FeatureScreens.texts(filterBar));
        list = FeatureScreens.texts(activity.findViewById(android.R.id.list));
        assertTrue(list, list.contains("[Amber Fields]") && list.contains("[Fireworks]"));
        // Kilowatt and Opening Parade are shows at other venues, so they drop out.
        assertFalse(list, list.contains("[Kilowatt]") || list.contains("[Opening Parade]"));
    }

    /** What the filter picker hands back when the item of that text is tapped (the picker screen itself is run in ArtistsListFragmentTest). */
    static Intent pick(Intent pickerIntent, String text) {
        // The filter list comes from the arguments bundle inside the request intent, so the result
        // carries the same list the picker was given.
        GOFilterList filters = (GOFilterList) pickerIntent.getBundleExtra("com.allevan.android.goevent.activity.EXTRA_ARGS")
                .getSerializable(GOFilterPickerFragment.ARGS_FILTER_LIST);
        // Null items are skipped. If several items have the text, the last one stays current; if
        // none has it, the current item is left as it was.
        for (GOFilterPickerItem item : filters.getItems()) {
            if (item != null && text.equals(item.getText())) {
                filters.setCurrentItem(item);
            }
        }
        // The result uses the same key as the arguments, with the changed list as its value.
        return new Intent().putExtra(GOFilterPickerFragment.ARGS_FILTER_LIST, filters);
    }
}

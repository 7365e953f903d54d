/*
 * Checks the daily shows screen. The test opens it by feature name and looks for a bundled venue.
 * It then taps a day in the date picker and checks that the list switches to that day. It also
 * taps the venue sort order and checks the grouping. The local withText helper does a depth-first
 * search for the view that shows a given text.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.widget.GODatePickerCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShowsDailyListFragmentTest {

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void listsTheBundledData() throws Exception {
        String shown = FeatureScreens.texts(FeatureScreens.open("showsdaily").getWindow().getDecorView());
        assertTrue(shown, shown.contains("Main Stage"));
    }

    /** A tap on a day of the date picker lists that day's shows. */
    @Test
    public void datePickerShowsTheTappedDay() throws Exception {
        GOOneFragmentActivity activity = FeatureScreens.open("showsdaily");
        // The date RecyclerView is given an exact 1080 by 200 size and laid out by hand. Until it
        // is laid out it has no child cells, and withText would find no "JUL 11" label.
        RecyclerView dates = activity.findViewById(R.id.dates_recyclerview);
        dates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        dates.layout(0, 0, 1080, 200);

        View cell = withText(dates, "JUL 11");
        // The search returns the label itself, so the loop climbs its parents until it reaches the
        // GODatePickerCell that the click is sent to.
        while (!(cell instanceof GODatePickerCell)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // Settling lets the list reload for the new day before it is read.
        FeatureScreens.settle();

        String list = FeatureScreens.texts(activity.findViewById(android.R.id.list));
        assertTrue(list, list.contains("Neon Tide"));
        // Opening Parade is on another day, so its absence shows that the list was replaced and
        // not extended.
        assertFalse(list, list.contains("Opening Parade"));
    }

    /** The venue sort order groups the day's shows under one header per venue. */
    @Test
    public void venueSortOrderGroupsByVenue() throws Exception {
        GOOneFragmentActivity activity = FeatureScreens.open("showsdaily");
        // The sort control is found by its visible label inside R.id.sort_view.
        withText(activity.findViewById(R.id.sort_view), "By venue").performClick();
        FeatureScreens.settle();

        String list = FeatureScreens.texts(activity.findViewById(android.R.id.list));
        // The Mira Solis row must come before the Blue Harbour row once the shows are grouped by
        // venue.
        assertTrue(list, list.indexOf("[Mira Solis]") < list.indexOf("[Blue Harbour]"));
        // Lake Stage appears as a whole text, which is one of the venue headers.
        assertTrue(list, list.contains("[Lake Stage]"));
    }

    /**
     * Depth-first and in child order, it returns the first TextView whose text equals the string
     * exactly; contentEquals also works for styled text that is not a String. It returns null when
     * no view in the tree matches.
     */
    static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Checks GODatePickerView on a real activity: with more than 12 dates, a left button opens a month
 * calendar in a popup whose day cells select a date, and a tapped date cell is invalidated so its
 * bar shows. Tests build dates with julyDays, show the picker through showPicker, which idles the
 * main looper so the list lays out, and find calendar cells with cellWithText. Shared app
 * singletons are reset after each test.
 */
package com.allevan.android.goevent.goframework.widget;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GODatePickerViewTest {

    @After
    public void dropSingletons() throws Exception {
        // Clears singletons built during the test so the next test starts without them.
        AppSingletons.reset();
    }

    /** More than 12 dates: the left button opens the month calendar, and a day picked there selects its date. */
    @Test
    public void monthCalendarPicksADate() {
        // Days 1 to 13 give 13 dates, index 0 being July 1.
        List<DateInfo> dates = julyDays(1, 13);
        // One-element arrays, so the anonymous listener can record the date and position it
        // receives.
        final Date[] picked = new Date[1];
        final int[] position = new int[1];
        GODatePickerView picker = showPicker(dates, new GODatePickerView.DatePickerSelectionListener() {
            public void onDateSelected(Date date, int p) {
            }

            public void onTimelineSelected(Date date) {
            }

            public void onMonthDateSelected(Date date, int p) {
                picked[0] = date;
                position[0] = p;
            }
        });

        View leftButton = picker.findViewById(R.id.left_button);
        assertEquals(View.VISIBLE, leftButton.getVisibility());
        leftButton.performClick();
        // The calendar is the popup window shown most recently.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        View calendar = popup.getContentView();
        // The calendar opens on July, the month of the dates.
        assertEquals("JULY", ((TextView) calendar.findViewById(com.allevan.android.calendar.R.id.calendar_title)).getText().toString());
        // The festival's own dates (10 to 12 July) bound the calendar: no month before or after.
        assertEquals(View.INVISIBLE, calendar.findViewById(com.allevan.android.calendar.R.id.buttonPrevious).getVisibility());
        // Day 11 is found by its label in the calendar table.
        View day11 = cellWithText((ViewGroup) calendar.findViewById(com.allevan.android.calendar.R.id.calendar_table), "11");
        assertNotNull(day11);
        day11.performClick();

        // Day 11 sits at index 10 in a list starting on day 1, so the listener gets that date and
        // position 10, the picker selects it, and the popup closes.
        assertEquals(dates.get(10).date, picked[0]);
        assertEquals(10, position[0]);
        assertEquals(dates.get(10).date, picker.getSelectedDate());
        assertTrue(!popup.isShowing());
    }

    /** A tapped date is redrawn at once, so its selection bar shows. */
    @Test
    public void aTappedDateIsRedrawnWithItsBar() {
        // Stays -1 unless a tap reports a position.
        final int[] position = {-1};
        // Days 10 to 12 give three cells; the second, index 1, is tapped.
        GODatePickerView picker = showPicker(julyDays(10, 12), new GODatePickerView.DatePickerSelectionListener() {
            public void onDateSelected(Date date, int p) {
                position[0] = p;
            }

            public void onTimelineSelected(Date date) {
            }

            public void onMonthDateSelected(Date date, int p) {
            }
        });

        View cell = ((ViewGroup) picker.findViewById(R.id.dates_recyclerview)).getChildAt(1);
        // The flag is cleared first, so only an invalidation caused by the click counts.
        shadowOf(cell).clearWasInvalidated();
        cell.performClick();

        assertEquals(1, position[0]);
        assertTrue(shadowOf(cell).wasInvalidated());
    }

    /** The days of July 2026 from first to last. */
    private static List<DateInfo> julyDays(int first, int last) {
        List<DateInfo> dates = new ArrayList<>();
        for (int day = first; day <= last; day++) {
            DateInfo info = new DateInfo();
            // GregorianCalendar months start at 0, so month 6 is July; each date falls at midnight
            // in the default time zone.
            info.date = new GregorianCalendar(2026, 6, day).getTime();
            dates.add(info);
        }
        return dates;
    }

    /** A picker shown on its own screen, holding the dates with the first one selected. */
    private static GODatePickerView showPicker(List<DateInfo> dates, GODatePickerView.DatePickerSelectionListener listener) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GODatePickerView picker = new GODatePickerView(activity);
        activity.setContentView(picker);
        // The first date is passed as the initial selection.
        picker.initDatePicker(dates, listener, dates.get(0).date);
        // Idling runs posted layout work, so the dates list has its child cells before a test
        // reads them.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static View cellWithText(ViewGroup table, String text) {
        // Rows are scanned from index 1, skipping row 0, and only Button cells count; the first
        // whose text equals the label is returned, or null if none matches.
        for (int r = 1; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell instanceof android.widget.Button && text.contentEquals(((TextView) cell).getText())) {
                    return cell;
                }
            }
        }
        return null;
    }
}

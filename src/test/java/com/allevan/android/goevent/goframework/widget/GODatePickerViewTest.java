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
        AppSingletons.reset();
    }

    /** More than 12 dates: the left button opens the month calendar, and a day picked there selects its date. */
    @Test
    public void monthCalendarPicksADate() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GODatePickerView picker = new GODatePickerView(activity);
        activity.setContentView(picker);
        List<DateInfo> dates = new ArrayList<>();
        for (int day = 1; day <= 13; day++) {
            DateInfo info = new DateInfo();
            info.date = new GregorianCalendar(2026, 6, day).getTime();
            dates.add(info);
        }
        final Date[] picked = new Date[1];
        final int[] position = new int[1];
        picker.initDatePicker(dates, new GODatePickerView.DatePickerSelectionListener() {
            public void onDateSelected(Date date, int p) {
            }

            public void onTimelineSelected(Date date) {
            }

            public void onMonthDateSelected(Date date, int p) {
                picked[0] = date;
                position[0] = p;
            }
        }, dates.get(0).date);
        ShadowLooper.idleMainLooper();

        View leftButton = picker.findViewById(R.id.left_button);
        assertEquals(View.VISIBLE, leftButton.getVisibility());
        leftButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        View calendar = popup.getContentView();
        assertEquals("JULY", ((TextView) calendar.findViewById(com.allevan.android.calendar.R.id.calendar_title)).getText().toString());
        // The festival's own dates (10 to 12 July) bound the calendar: no month before or after.
        assertEquals(View.INVISIBLE, calendar.findViewById(com.allevan.android.calendar.R.id.buttonPrevious).getVisibility());
        View day11 = cellWithText((ViewGroup) calendar.findViewById(com.allevan.android.calendar.R.id.calendar_table), "11");
        assertNotNull(day11);
        day11.performClick();

        assertEquals(dates.get(10).date, picked[0]);
        assertEquals(10, position[0]);
        assertEquals(dates.get(10).date, picker.getSelectedDate());
        assertTrue(!popup.isShowing());
    }

    /** A tapped date is redrawn at once, so its selection bar shows. */
    @Test
    public void aTappedDateIsRedrawnWithItsBar() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GODatePickerView picker = new GODatePickerView(activity);
        activity.setContentView(picker);
        List<DateInfo> dates = new ArrayList<>();
        for (int day = 10; day <= 12; day++) {
            DateInfo info = new DateInfo();
            info.date = new GregorianCalendar(2026, 6, day).getTime();
            dates.add(info);
        }
        final int[] position = {-1};
        picker.initDatePicker(dates, new GODatePickerView.DatePickerSelectionListener() {
            public void onDateSelected(Date date, int p) {
                position[0] = p;
            }

            public void onTimelineSelected(Date date) {
            }

            public void onMonthDateSelected(Date date, int p) {
            }
        }, dates.get(0).date);
        ShadowLooper.idleMainLooper();

        View cell = ((ViewGroup) picker.findViewById(R.id.dates_recyclerview)).getChildAt(1);
        shadowOf(cell).clearWasInvalidated();
        cell.performClick();

        assertEquals(1, position[0]);
        assertTrue(shadowOf(cell).wasInvalidated());
    }

    private static View cellWithText(ViewGroup table, String text) {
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

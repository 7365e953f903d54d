package com.allevan.android.calendar;

public final class R {

    public static final class style {
        public static final int Calendar_Cell_WeekHeader = 2131689647;
        public static final int AppTheme = 2131689478;
        public static final int Calendar_Header = 2131689648;
        public static final int Calendar_Row = 2131689649;
        public static final int Calendar_Cell = 2131689643;
        public static final int Calendar_Cell_DayHeader = 2131689644;
        public static final int Calendar_Cell_On = 2131689646;
        public static final int Calendar_Title = 2131689650;
        public static final int Calendar = 2131689642;
        public static final int Calendar_Cell_Off = 2131689645;
    }

    public static final class id {
        public static final int none = 2131296649;
        public static final int bottom = 2131296377;
        public static final int round = 2131296756;
        public static final int right = 2131296746;
        public static final int rect = 2131296745;
        public static final int top = 2131296860;
        public static final int calendar_header = 2131296403;
        public static final int calendar_table = 2131296404;
        public static final int calendar_title = 2131296405;
        public static final int left = 2131296607;
        public static final int buttonPrevious = 2131296399;
        public static final int buttonNext = 2131296397;
    }

    public static final class layout {
        public static final int month_calendar_cell_current = 2131427481;
        public static final int month_calendar_corner = 2131427484;
        public static final int month_calendar_cell_on = 2131427483;
        public static final int month_calendar_row = 2131427486;
        public static final int month_calendar = 2131427480;
        public static final int month_calendar_cell_off = 2131427482;
        public static final int month_calendar_day_header = 2131427485;
        public static final int month_calendar_week_header = 2131427487;
    }

    public static final class drawable {
        public static final int cal_arrow_previous = 2131165308;
        public static final int cell_background_selected = 2131165316;
        public static final int cell_color = 2131165317;
        public static final int cell_background = 2131165311;
        public static final int cell_background_normal = 2131165314;
        public static final int calendar_arrow_background = 2131165309;
        public static final int cell_background_focused_selected = 2131165313;
        public static final int cal_arrow_next = 2131165307;
        public static final int cell_background_focused = 2131165312;
        public static final int calendar_divider = 2131165310;
        public static final int cal_arrow_highlight = 2131165306;
        public static final int cell_background_pressed = 2131165315;
    }

    public static final class attr {
        /*
         Marker shape to draw extra information.
        <p>Attribute value should be one of the following:</p>
        <ul>
        <li>none</li>
        <li>rect</li>
        <li>round</li>
        </ul>
         @see #MonthCalendarView_markerShape
        */
        public static final int markerShape = 2130903419;
        /*
         Whether or not weeks should be displayed on the left of each day row.
        <p>May be a boolean value, such as "<code>true</code>" or
        "<code>false</code>".
        */
        public static final int showWeeks = 2130903483;
        public static final int monthCalendarViewDayHeaderCell_Style = 2130903427;
        public static final int monthCalendarViewRow_Style = 2130903430;
        public static final int monthCalendarViewHeaderTitle_Style = 2130903428;
        public static final int monthCalendarViewHeader_Style = 2130903429;
        public static final int monthCalendarViewCellOn_Style = 2130903426;
        public static final int monthCalendarViewCellCurrent_Style = 2130903424;
        /*
         Marker position on an item.
        <p>Attribute value should be one of the following:</p>
        <ul>
        <li>top</li>
        <li>bottom</li>
        <li>left</li>
        <li>right</li>
        <li>none</li>
        </ul>
        */
        public static final int markerPosition = 2130903418;
        public static final int monthCalendarViewWeekHeaderCell_Style = 2130903431;
        public static final int monthCalendarView_Style = 2130903432;
        public static final int monthCalendarViewCellOff_Style = 2130903425;
    }

    public static final class styleable {
        /*
           Attributes that can be used with a MonthCalendarView.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #MonthCalendarView_markerPosition com.allevan.android.calendar:markerPosition}</code></td><td> Marker position on an item.</td></tr>
          <tr><td><code>{@link #MonthCalendarView_markerShape com.allevan.android.calendar:markerShape}</code></td><td> Marker shape to draw extra information.</td></tr>
          <tr><td><code>{@link #MonthCalendarView_showWeeks com.allevan.android.calendar:showWeeks}</code></td><td> Whether or not weeks should be displayed on the left of each day row.</td></tr>
         </table>
         @see #MonthCalendarView_markerPosition
         @see #MonthCalendarView_markerShape
         @see #MonthCalendarView_showWeeks
        */
        public static final int[] MonthCalendarView = new int[] {
            /*
             Marker position on an item.
            <p>Attribute value should be one of the following:</p>
            <ul>
            <li>top</li>
            <li>bottom</li>
            <li>left</li>
            <li>right</li>
            <li>none</li>
            </ul>
            
            <p>This is a private attribute.</p>
            
             @attr name com.allevan.android.calendar:markerPosition
            */
            0x7f03017a,
            /*
             Marker shape to draw extra information.
            <p>Attribute value should be one of the following:</p>
            <ul>
            <li>none</li>
            <li>rect</li>
            <li>round</li>
            </ul>
            
            <p>This is a private attribute.</p>
            
             @attr name com.allevan.android.calendar:markerShape
            */
            0x7f03017b,
            /*
             Whether or not weeks should be displayed on the left of each day row.
            <p>May be a boolean value, such as "<code>true</code>" or
            "<code>false</code>".
            
            <p>This is a private attribute.</p>
            
             @attr name com.allevan.android.calendar:showWeeks
            */
            0x7f0301bb
        };
        /*
          This symbol is the offset where the {@link com.allevan.android.calendar.R.attr#markerPosition}
          attribute's value can be found in the {@link #MonthCalendarView} array.


          <p>Attribute value should be one of the following:</p>
        <ul>
        <li>top</li>
        <li>bottom</li>
        <li>left</li>
        <li>right</li>
        <li>none</li>
        </ul>

          <p>This is a private attribute.</p>

          @attr name com.allevan.android.calendar:markerPosition
          @see #MonthCalendarView
        */
        public static final int MonthCalendarView_markerPosition = 0;
        /*
          This symbol is the offset where the {@link com.allevan.android.calendar.R.attr#markerShape}
          attribute's value can be found in the {@link #MonthCalendarView} array.


          <p>Attribute value should be one of the following:</p>
        <ul>
        <li>none</li>
        <li>rect</li>
        <li>round</li>
        </ul>

          <p>This is a private attribute.</p>

          @attr name com.allevan.android.calendar:markerShape
          @see #MonthCalendarView
        */
        public static final int MonthCalendarView_markerShape = 1;
        /*
          This symbol is the offset where the {@link com.allevan.android.calendar.R.attr#showWeeks}
          attribute's value can be found in the {@link #MonthCalendarView} array.


          <p>May be a boolean value, such as "<code>true</code>" or
        "<code>false</code>".

          <p>This is a private attribute.</p>

          @attr name com.allevan.android.calendar:showWeeks
          @see #MonthCalendarView
        */
        public static final int MonthCalendarView_showWeeks = 2;
    }

}

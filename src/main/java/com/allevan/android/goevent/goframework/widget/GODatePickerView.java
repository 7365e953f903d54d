/*
 * Shows a horizontally scrolling row of date cells backed by a list of DateInfo, keeps one
 * selected position, and reports taps to a DatePickerSelectionListener. initDatePicker must be
 * called first: it resolves the selected index, sets up the left button and builds the adapter. If
 * the view has no width yet, onLayout later computes the fixed cell width and posts
 * adapterRefresher to attach the adapter. With more than 12 dates the left ImageSwitcher toggles a
 * PopupWindow holding a DatePickerCalendarView, whose day picks come back through onDatePick.
 * selectedPosition and disabledPositions are shared between this view and the adapter's view
 * holders, which read them when binding and clicking.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ViewSwitcher;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.view.calendar.DatePickerCalendarView;
import com.allevan.android.goevent.view.calendar.MonthCalendarView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal date picker; with more than 12 dates a left button opens a month calendar popup.
 */
public class GODatePickerView extends FrameLayout implements ViewSwitcher.ViewFactory, DatePickerCalendarView.OnCalendarClickListener<DateInfo> {

    /**
     * Callbacks to the host: onDateSelected for a tapped cell, onMonthDateSelected for a pick made
     * in the month popup, and onTimelineSelected for a left-button tap in Timetable mode.
     */
    public interface DatePickerSelectionListener {
        void onDateSelected(java.util.Date date, int position);
        void onTimelineSelected(java.util.Date date);
        void onMonthDateSelected(java.util.Date date, int position);
    }

    /**
     * Modes the left button can take; label is the drawable name handed to setLeftButtonDrawable.
     * A null mode means the button is hidden.
     */
    private enum DisplayMode {
        Timetable("scheduledatecontainer_timeline"),
        Month("scheduledatecontainer_month");

        String label;
        DisplayMode(String label) {
            this.label = label;
        }
    }
    /**
     * Null when there are 12 dates or fewer; computeCellWidth and the left-button listener branch
     * on it.
     */
    private DisplayMode mode;

    private RecyclerView recyclerView;
    private DatePickerAdapter adapter;

    /**
     * Index into dates of the highlighted cell, or RecyclerView.NO_POSITION once every date is
     * disabled; view holders compare against it while binding.
     */
    private int selectedPosition;
    private DatePickerSelectionListener listener;
    /**
     * Stays 0 until computeCellWidth runs; onLayout treats 0 as "not measured yet", and cells
     * created before then get WRAP_CONTENT width.
     */
    private int cellWidth = 0;
    private ImageSwitcher leftButton;
    private DatePickerCalendarView monthCalendar;
    private PopupWindow monthPopup;
    private List<DateInfo> dates;

    /**
     * Positions in dates shown greyed out in the row and left out of the month calendar; null
     * means none are disabled.
     */
    private List<Integer> disabledPositions;

    /**
     * Posted from onLayout so the adapter is attached after the current layout pass, once
     * cellWidth is set, then re-applies the selection so the selected cell is scrolled into view.
     */
    private Runnable adapterRefresher = new Runnable() {
        @Override
        public void run() {
            recyclerView.setAdapter(adapter);
            selectDateCell(selectedPosition);
        }
    };

    public GODatePickerView(Context context) {
        super(context);
        initViews();
    }

    public GODatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates go_date_picker into this FrameLayout and sets the RecyclerView up as a fixed-size
     * horizontal strip; with no item animator, notifyItemChanged swaps the selection highlight
     * without a crossfade.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.go_date_picker, this);
        recyclerView = findViewById(R.id.dates_recyclerview);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(null);
        setBackgroundColor(GOColorManager.from(getContext()).getColor("scheduledatecontainer_background"));
    }

    /**
     * If currentDate matches none of the infos, selectedPosition keeps its earlier value (0 on a
     * fresh instance).
     */
    public void initDatePicker(List<DateInfo> infos, DatePickerSelectionListener listener, java.util.Date currentDate) {

        this.dates = infos;
        if (currentDate != null) {
            int position = 0;
            for (DateInfo dateInfo: infos) {
                // Matching uses Date.equals, so only the exact same millisecond counts; the same
                // day at a different time is not found.
                if (dateInfo.date.equals(currentDate)) {
                    this.selectedPosition = position;
                    break;
                }
                position++;
            }
        }
        else {
            this.selectedPosition = 0;
        }
        this.listener = listener;

        // Runs after this.dates is assigned because initMonthView iterates dates.
        setupLeftButton(infos.size());

        adapter = new DatePickerAdapter(this.dates);
        // If the view is already measured, the adapter is attached now; otherwise onLayout does it
        // later through adapterRefresher.
        if (recyclerView.getWidth() > 0) {
            computeCellWidth();
            recyclerView.setAdapter(adapter);
            selectDateCell(this.selectedPosition);
        }
    }

    /**
     * Returns null before initDatePicker, or when selectedPosition is NO_POSITION or past the end
     * of the list.
     */
    public java.util.Date getSelectedDate() {
        if (adapter != null) {
            DateInfo dateInfo = adapter.getDateInfo(selectedPosition);
            if (dateInfo != null) {
                return dateInfo.date;
            }
        }
        return null;
    }

    public int getSelectedDatePosition() {
        return selectedPosition;
    }

    /**
     * No bounds check: a position outside dates throws, and a call before initDatePicker hits a
     * null list.
     */
    public DateInfo getDateAtPostion(int position) {
        return dates.get(position);
    }

    /**
     * Does nothing until setupLeftButton has looked up leftButton. The new image goes on the
     * switcher's hidden view, which is then shown, so with canAnimate the old icon fades out while
     * the new one fades in.
     */
    public void setLeftButtonDrawable(String drawable, boolean canAnimate) {

        if (leftButton != null) {

            if (canAnimate) {
                leftButton.setOutAnimation(getContext(), android.R.anim.fade_out);
                leftButton.setInAnimation(getContext(), android.R.anim.fade_in);
            }
            else {
                leftButton.setOutAnimation(null);
                leftButton.setInAnimation(null);
            }

            ImageView nextView = (ImageView) leftButton.getNextView();
            nextView.setImageDrawable(GOImageManager.from(getContext())
                    .getDesignColoredDrawable(drawable, "scheduledatecontainer_text", "scheduledatecontainer_text", "scheduledatecontainer_text_disabled", PorterDuff.Mode.SRC_IN));
            leftButton.showNext();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The cellWidth == 0 test limits this to layouts before a width has been computed, and
        // adapter != null waits for initDatePicker.
        if (changed && cellWidth == 0 && adapter != null) {
            computeCellWidth();
            recyclerView.post(adapterRefresher);
        }
    }

    /**
     * In Month mode the left button's current image width is subtracted, so the cells share only
     * the remaining width. Needs a non-null adapter, and in Month mode a looked-up leftButton.
     */
    private void computeCellWidth() {

        int availableWidth = mode == null ? getWidth() : getWidth() - leftButton.getCurrentView().getWidth();

        cellWidth = GCViewUtils.computeFixedCellWidthForScrollingView(adapter.getItemCount(), availableWidth,
                getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_width),
                getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_spacing), true);

    }

    /**
     * The threshold is strict: 13 dates give Month mode, 12 give a null mode and a hidden button.
     * initMonthView runs before leftButton is looked up.
     */
    private void setupLeftButton(int totalDatesCount) {

        if (totalDatesCount > 12) {
            mode = DisplayMode.Month;
            initMonthView();
        }
        else {
            mode = null;
        }

        leftButton = findViewById(R.id.left_button);
        // setFactory adds two child views, and a ViewSwitcher refuses more than two children, so
        // the factory is set only on the first initDatePicker call.
        if (leftButton.getChildCount() == 0) {
            leftButton.setFactory(this);
        }

        GCViewUtils.setBackground(leftButton, GOColorManager.from(getContext())
                .getStateListColorDrawable("transparent", "scheduledatecontainer_pressed_background", "transparent"));
        if (mode != null) {
            leftButton.setVisibility(VISIBLE);
            setLeftButtonDrawable(mode.label, false);
            leftButton.setOnClickListener(leftButtonClickListener);
        }
        else {
            leftButton.setVisibility(GONE);
        }
    }

    /**
     * Attached only when mode is non-null; in Month mode each tap toggles the popup.
     */
    private OnClickListener leftButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            java.util.Date selectedDate = selectedPosition != RecyclerView.NO_POSITION ? adapter.getDateInfo(selectedPosition).date : null;

            switch (mode) {
                case Timetable:
                    listener.onTimelineSelected(selectedDate);
                    break;
                case Month:
                    if (monthPopup.isShowing()) {
                        monthPopup.dismiss();
                    }
                    else {
                        // The popup drops below the left button; the calendar then moves to and
                        // highlights the selected date, and a metrics event records the opening.
                        monthPopup.showAsDropDown(leftButton);
                        java.util.Date date = adapter.getDateInfo(selectedPosition).date;
                        monthCalendar.setDate(date);
                        monthCalendar.setSelectedDate(date);
                        GOMetricsManager.from(getContext()).sendEvent("feature_month", "month_clic", null, null);
                    }
                    break;
            }
        }
    };

    /**
     * ViewFactory callback the ImageSwitcher uses to build its two image views, each sized to its
     * drawable.
     */
    @Override
    public View makeView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return imageView;
    }

    /**
     * Builds a new calendar and a new popup on each call, which is how disableDates drops disabled
     * days. The calendar's range comes from the general_date_start and general_date_end config
     * values.
     */
    public void initMonthView() {
        monthCalendar = (DatePickerCalendarView) LayoutInflater.from(getContext()).inflate(R.layout.go_month_calendar, null);
        monthCalendar.setConfigurationProvider(new MonthCalendarConfigProvider());
        monthCalendar.updateColors();

        monthCalendar.addListener(this);

        java.util.Date startDate = GCSQLiteUtils.dateFromSQLiteDate(GOConfigManager.from(getContext()).getString("general_date_start"));
        java.util.Date endDate = GCSQLiteUtils.dateFromSQLiteDate(GOConfigManager.from(getContext()).getString("general_date_end"));
        monthCalendar.setLimitDates(startDate, endDate);

        List<DatePickerCalendarView.EventDate> monthDates = new LinkedList<DatePickerCalendarView.EventDate>();
        for (DateInfo info: dates) {
            // Excludes disabled dates by index; indexOf returns the first equal element, so
            // duplicate DateInfo entries all take the first one's index.
            if (disabledPositions == null || !disabledPositions.contains(dates.indexOf(info))) {
                // The DateInfo is attached to each event, so onDatePick later receives it in its
                // events list and maps it back to a row position.
                monthDates.add(new DatePickerCalendarView.EventDate(info, info.date, info.date));
            }
        }
        monthCalendar.setEventDates(monthDates);

        // Focusable plus outside-touchable lets a tap outside close the popup. The white rectangle
        // is tinted with the picker's background colour through SRC_ATOP.
        monthPopup = new PopupWindow(monthCalendar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        monthPopup.setFocusable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setColorFilter(new PorterDuffColorFilter(GOColorManager.from(getContext()).getColor("scheduledatecontainer_background"), PorterDuff.Mode.SRC_ATOP));
        monthPopup.setBackgroundDrawable(bg);
        monthPopup.setOutsideTouchable(true);
    }

    /**
     * Month navigation in the popup needs no action here.
     */
    @Override
    public void onMonthChange(java.util.Date date) {

    }

    @Override
    public void onDatePick(Date date, List<DateInfo> events) {
        if (events != null && !events.isEmpty()) {

            // indexOfDate gives -1 when that DateInfo is not in the adapter's list.
            selectedPosition = adapter.indexOfDate(events.get(0));
            adapter.notifyDataSetChanged();
            selectDateCell(selectedPosition);

            listener.onMonthDateSelected(date, selectedPosition);

            monthPopup.dismiss();
        }
        else {
            monthCalendar.unselectAll();
        }
    }

    /**
     * Repaints the old cell, stores the new position, repaints that cell, and scrolls it into
     * view. The old cell is notified first; when it rebinds, selectedPosition already holds the
     * new index, so it draws as unselected.
     */
    public void selectDateCell(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = position;
            adapter.notifyItemChanged(selectedPosition);
            recyclerView.scrollToPosition(position);
        }
    }

    public void scrollToPosition(int positionToScroll) {
        recyclerView.scrollToPosition(positionToScroll);
    }

    /**
     * Ignored before initDatePicker. Rebuilds the month popup without the disabled days, then
     * enables or disables the left button and refreshes every cell.
     */
    public void disableDates(List<Integer> disabledPositions) {
        if (adapter != null) {
            this.disabledPositions = disabledPositions;

            if (dates != null) {
                initMonthView();

                // Equal sizes are read as "every date disabled": for example, 5 dates and 5
                // positions disable the left button and clear the selection to NO_POSITION.
                if (this.disabledPositions.size() == dates.size()) {
                    enableLeftButton(false);
                    this.selectedPosition = RecyclerView.NO_POSITION;
                    adapter.notifyItemChanged(selectedPosition);
                }
                else {
                    enableLeftButton(true);
                }
            }
            else {
                enableLeftButton(false);
                adapter.notifyItemChanged(selectedPosition);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A no-op before setupLeftButton has looked up the button.
     */
    public void enableLeftButton(boolean enabled) {
        if (this.leftButton != null) {
            this.leftButton.setEnabled(enabled);
        }
    }

    /**
     * Holds the same list reference passed to initDatePicker; cells read the outer
     * selectedPosition and disabledPositions whenever they are bound.
     */
    private class DatePickerAdapter extends RecyclerView.Adapter<DatePickerAdapter.ViewHolder> {

        private List<DateInfo> dates;

        public DatePickerAdapter(List<DateInfo> dates) {
            this.dates = dates;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GODatePickerCell datePickerCell = new GODatePickerCell(getContext());
            // Width is the computed cellWidth, or WRAP_CONTENT for cells created before it is
            // known; height comes from datepicker_date_cell_height.
            datePickerCell.setLayoutParams(new RecyclerView.LayoutParams(cellWidth > 0 ? cellWidth : (ViewGroup.LayoutParams.WRAP_CONTENT), (int) getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_height)));
            datePickerCell.setClickable(true);
            return new ViewHolder(datePickerCell);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setDateInfo(dates.get(position));
        }
        @Override
        public int getItemCount() {
            return dates.size();
        }

        public int indexOfDate(DateInfo date) {
            return dates.indexOf(date);
        }

        public DateInfo getDateInfo(int position) {
            return position != RecyclerView.NO_POSITION && position < dates.size() ? dates.get(position) : null;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ViewHolder(GODatePickerCell itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            /**
             * Selected and enabled states are re-derived from the outer fields on every bind, so
             * notifyItemChanged alone refreshes them. With disabledPositions null, the enabled
             * state is left untouched.
             */
            public void setDateInfo(DateInfo dateInfo) {
                ((GODatePickerCell) itemView).setDateInfo(dateInfo);
                itemView.setSelected(getAdapterPosition() == selectedPosition);
                if (disabledPositions != null) {
                    Boolean enabled = !disabledPositions.contains(getAdapterPosition());
                    itemView.setEnabled(enabled);
                }
            }

            /**
             * Marks the old cell for rebind, stores the tapped position, and marks this view
             * selected right away, then reports the date and position. Unlike selectDateCell, it
             * does not scroll.
             */
            @Override
            public void onClick(View view) {
                GODatePickerView.this.adapter.notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();
                view.setSelected(true);
                GODatePickerView.this.listener.onDateSelected(dates.get(selectedPosition).date, selectedPosition);
            }
        }
    }

    /**
     * Gives the month calendar its locale, fixed text sizes and paddings, and theme colours; each
     * colour is looked up through GOColorManager on every call.
     */
    class MonthCalendarConfigProvider implements MonthCalendarView.ConfigurationProvider {

        @Override
        public Locale getLocale() {
            return GOLocaleManager.from(getContext()).getLocale();
        }

        @Override
        public boolean getShouldCapitalizeMonth() {
            return true;
        }

        @Override
        public Float getTitleTextSize() {
            return 20f;
        }

        @Override
        public int getTitleTextColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public Float getCellTextSize() {
            return 15f;
        }

        @Override
        public int getCellBackgroundNormalColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_background");
        }

        @Override
        public int getCellTextNormalColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public int getCellBackgroundPressedColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_background");
        }

        @Override
        public int getCellTextPressedColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text_pressed");
        }


        @Override
        public int getCellBackgroundSelectedColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_background");
        }

        @Override
        public int getCellTextSelectedColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text_selected");
        }

        @Override
        public int getHeaderWeekTextColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public Float getHeaderDayTextSize() {
            return 15f;
        }

        @Override
        public int getHeaderDayTextColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public boolean getShouldDisplayOffDay() {
            return false;
        }

        @Override
        public int getCellOffTextColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public int getArrowPadding() {
            return 50;
        }

        @Override
        public int getCellBottomPadding() {  return 15;  }

        @Override
        public int getMarkerColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_text");
        }

        @Override
        public int getDividerColor() {
            return GOColorManager.from(getContext()).getColor("monthcontainer_separator");
        }

        /**
         * The previous and next arrows are built from named drawables and colour keys, so they
         * follow the theme colours.
         */
        @Override
        public Drawable getDrawablePrevious() {
            return new AutoColorDrawable(getContext(), "month_left_arrow", "monthcontainer_text_pressed", "monthcontainer_text");
        }

        @Override
        public Drawable getDrawableNext() {
            return new AutoColorDrawable(getContext(), "month_right_arrow", "monthcontainer_text_pressed", "monthcontainer_text");
        }

    }
}

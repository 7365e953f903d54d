/*
 * Draws one month as a header (previous/next arrows and title) above a table whose first row names
 * the weekdays and whose next six rows hold one cell per day. All colours, sizes, drawables and
 * the locale come from a ConfigurationProvider, which must be set before initView or updateColors
 * runs. The shown month lives in a MonthDisplayHelper. initView, setDate and the arrows change it,
 * and each change calls updateCalendar to rebuild the week rows. Subclasses override getCell and
 * the month-moving methods to add content and react to navigation, while optional min and max
 * dates hide the arrows at the limits.
 */
package com.allevan.android.goevent.view.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.calendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MonthCalendarView extends LinearLayout {

	/**
	 * The presentation app uses these method to get all the configuration information. 
	 *
	 */
	public interface ConfigurationProvider {
		public int getArrowPadding();
		public int getCellBackgroundNormalColor();
		public int getCellBackgroundPressedColor();
		public int getCellBackgroundSelectedColor();
		public int getCellBottomPadding();
		public int getCellOffTextColor();
		public int getCellTextNormalColor();
		public int getCellTextPressedColor();
		public int getCellTextSelectedColor();
		public Float getCellTextSize();
		public int getDividerColor();
		public Drawable getDrawableNext();
		public Drawable getDrawablePrevious();
		public int getHeaderDayTextColor();
		public Float getHeaderDayTextSize();
		public int getHeaderWeekTextColor();
		public Locale getLocale();
		public Float getTitleTextSize();
		public int getTitleTextColor();
		public boolean getShouldCapitalizeMonth();
		public boolean getShouldDisplayOffDay();
		public int getMarkerColor();
	}
	/**
	 * Read on every build; a null provider makes initView and updateCalendar fail.
	 */
	protected ConfigurationProvider mConfigurationProvider;
	
	protected Context mContext;
	protected ViewGroup mLayout;
	
	public static final boolean SHOW_WEEKS = true;

	/**
	 * When true, each row starts with an extra view (corner or week number), shifting cell child
	 * indexes by one.
	 */
	protected boolean mShowWeeks = SHOW_WEEKS;
	protected ViewGroup mTable;
	/**
	 * Captured once at construction; getCell compares against it to pick today's layout.
	 */
	private Date today;
	protected LayoutInflater mLayoutInflater;
	/**
	 * Null until initView or setDate creates it.
	 */
	protected MonthDisplayHelper mMonthHelper ;
	private ArrayList<ViewGroup> rows = new ArrayList<ViewGroup>();


	private Date minDate;

	private Date maxDate;

	public MonthCalendarView(Context context) {
		this(context, null);
	}

	public MonthCalendarView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;
		
		today = new Date();
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Without custom attributes, weeks are shown.
		if (attributeSet == null) {
			mShowWeeks = true;
		} else {
			TypedArray typedArray = getContext().obtainStyledAttributes(
					attributeSet, R.styleable.MonthCalendarView);

			mShowWeeks = typedArray.getBoolean(
					R.styleable.MonthCalendarView_showWeeks, SHOW_WEEKS);

			typedArray.recycle();
		}
	}

	/*
	 * Set the ConfigurationProvider that supplies colors, sizes and drawables.
	 */
	public void setConfigurationProvider(
			ConfigurationProvider configurationProvider) {
		mConfigurationProvider = configurationProvider;
	}

	public void updateColors() {
		// Also resets the shown month to the current one, since initView builds a fresh helper.
		initView();
	}

	protected void initView() {
		// Inflation attaches the layout to this view; the null check keeps repeated initView calls
		// from adding it twice.
		if (mLayout == null) {
			mLayout = (ViewGroup) mLayoutInflater.inflate(R.layout.month_calendar, this);
		}

		View header = findViewById(R.id.calendar_header);

		ImageButton button = header
				.findViewById(R.id.buttonPrevious);
		button.setImageDrawable(mConfigurationProvider.getDrawablePrevious());
		button.setPadding(mConfigurationProvider.getArrowPadding(),
				mConfigurationProvider.getArrowPadding(), 0,
				mConfigurationProvider.getArrowPadding());
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A null date marks arrow navigation.
				goToPreviousMonth(null);
			}
		});

		button = header.findViewById(R.id.buttonNext);
		button.setImageDrawable(mConfigurationProvider.getDrawableNext());
		button.setPadding(0, mConfigurationProvider.getArrowPadding(),
				mConfigurationProvider.getArrowPadding(),
				mConfigurationProvider.getArrowPadding());
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goToNextMonth(null);
			}
		});

		Calendar firstDayOfCurrentMonthDate = getFirstDayOfMonthDate();

		mMonthHelper = new MonthDisplayHelper(
				firstDayOfCurrentMonthDate.get(Calendar.YEAR),
				firstDayOfCurrentMonthDate.get(Calendar.MONTH),
				firstDayOfCurrentMonthDate.getFirstDayOfWeek());

		// Steps to a day with the week's first weekday so the header starts there. Example: the
		// 1st is a Wednesday (4) and weeks start on Monday (2), so -(4-2) = -2 days lands on
		// Monday. If the 1st is a Sunday (1) the step is +1, reaching Monday the 2nd; only the
		// weekday name is used, so either direction works.
		firstDayOfCurrentMonthDate.add(Calendar.DATE, -(mMonthHelper.getFirstDayOfMonth()-firstDayOfCurrentMonthDate.getFirstDayOfWeek()));

		mTable = findViewById(R.id.calendar_table);

		// Weekday header row, child 0 of the table; updateCalendar rebuilds only the children
		// after it.
		ViewGroup row = (ViewGroup) mLayoutInflater.inflate(R.layout.month_calendar_row, mTable, false);
		mTable.addView(row);

		if (mShowWeeks) {
			View corner = mLayoutInflater.inflate(R.layout.month_calendar_corner, row, false);
			row.addView(corner);
		}

		for (int i = 0; i < 7; i++) {
			TextView day = (TextView) mLayoutInflater.inflate(R.layout.month_calendar_day_header, row, false);
			day.setText(new SimpleDateFormat("EEEEE", getProvidedLocaleWithCountry()).format(firstDayOfCurrentMonthDate.getTime()));
			day.setTextColor(mConfigurationProvider.getHeaderDayTextColor());
			day.setTextSize(mConfigurationProvider.getHeaderDayTextSize());
			row.addView(day);
			firstDayOfCurrentMonthDate.add(Calendar.DATE, 1);
		}
		updateCalendar();
	}

	protected void updateCalendar() {
		View calendarTable = findViewById(R.id.calendar_table);

		GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.calendar_divider);
		gradientDrawable.setColor(mConfigurationProvider.getDividerColor());
		((LinearLayout) calendarTable).setDividerDrawable(gradientDrawable);

		// First of the shown month at local midnight, reused for the title, the limit check and,
		// advanced a week per row, the week numbers.
		Calendar monthCalendar = new GregorianCalendar(mMonthHelper.getYear(), mMonthHelper.getMonth(), 1);; 

		View header = findViewById(R.id.calendar_header);
		TextView title = header.findViewById(R.id.calendar_title);
		title.setTextColor(mConfigurationProvider.getTitleTextColor());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConfigurationProvider.getTitleTextSize());
		String monthTitle = new SimpleDateFormat("MMMM", getProvidedLocaleWithCountry()).format(monthCalendar.getTime());
		if (mConfigurationProvider.getShouldCapitalizeMonth()) {
			title.setText(monthTitle.toUpperCase());
		} else {
			title.setText(monthTitle);
		}
		// Arrow visibility changes only when a limit exists. Example: minDate is 1 March 00:00 and
		// March is shown, so the first day equals it and the previous arrow hides; the next arrow
		// hides once the last day reaches or passes maxDate.
		if(minDate != null || maxDate != null) {
			Calendar firstDayOfMonthDate = monthCalendar;
			Calendar lastDayOfMonthDate = new GregorianCalendar(mMonthHelper.getYear(), mMonthHelper.getMonth(), mMonthHelper.getNumberOfDaysInMonth());

			// A limit that is null leaves its arrow visible.
			if (minDate != null && (firstDayOfMonthDate.getTime().equals(minDate) || firstDayOfMonthDate.getTime().before(minDate))) {
				header.findViewById(R.id.buttonPrevious).setVisibility(View.INVISIBLE);
			} else {
				header.findViewById(R.id.buttonPrevious).setVisibility(View.VISIBLE);
			}
			if (maxDate != null && (lastDayOfMonthDate.getTime().equals(maxDate) || lastDayOfMonthDate.getTime().after(maxDate))) {
				header.findViewById(R.id.buttonNext).setVisibility(View.INVISIBLE);
			} else {
				header.findViewById(R.id.buttonNext).setVisibility(View.VISIBLE);
			}
		}

		ViewGroup viewGroup = (ViewGroup) calendarTable;

		// Keeps the weekday header and removes the week rows of the previous build.
		while (viewGroup.getChildAt(1) != null) {
			viewGroup.removeViewAt(1);
		}

		// Six rows fit any month because a month spans at most six calendar weeks; leftover cells
		// show days of the neighbouring months.
		for (int i = 0; i < 6; i++) {
			ViewGroup row = (ViewGroup) mLayoutInflater.inflate(R.layout.month_calendar_row, viewGroup, false);
			row.setPadding(0, 0, 0, mConfigurationProvider.getCellBottomPadding());
			viewGroup.addView(row);

			if (mShowWeeks) {
				TextView weekNumber = (TextView) mLayoutInflater.inflate(R.layout.month_calendar_week_header, row, false);
				weekNumber.setText(new SimpleDateFormat("w", getProvidedLocaleWithCountry()).format(monthCalendar.getTime()));
				weekNumber.setTextColor(mConfigurationProvider.getHeaderWeekTextColor());

				row.addView(weekNumber);
			}

			for (int j = 0; j < 7; j++) {
				View cell = getCell(i, j, row);

				row.addView(cell);
			}

			// Inserts at index i rather than replacing, so the newest build's rows sit at 0–5 and
			// rows from earlier builds remain after them.
			rows.add(i, row);
			monthCalendar.add(Calendar.WEEK_OF_MONTH, 1);
		}
	}

	protected View getCell(int row, int column, ViewGroup parent) {
		// Shown-month days get the current layout when they equal today's year, month and day,
		// else the on layout; Date.getYear counts from 1900, hence the +1900. Other months' days
		// use the off layout.
		Button button;

		// if within current month
		if (mMonthHelper.isWithinCurrentMonth(row, column)) {
			// is today?
			if (mMonthHelper.getMonth() == today.getMonth()
					&& mMonthHelper.getDayAt(row, column) == today.getDate()
					&& mMonthHelper.getYear() == today.getYear() + 1900) // TODO: remove
																			// that deprecation
																			// stuff
				button = (Button) mLayoutInflater
						.inflate(R.layout.month_calendar_cell_current, parent, false);
			else
				button = (Button) mLayoutInflater
						.inflate(R.layout.month_calendar_cell_on, parent, false);

			// The first matching state wins, so pressed beats selected and the wildcard covers
			// every other state; the background list below follows the same order.
			button.setTextColor(new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_pressed },
					new int[] { android.R.attr.state_selected },
					StateSet.WILD_CARD
			}, new int[] {
					mConfigurationProvider.getCellTextPressedColor(),
					mConfigurationProvider.getCellTextSelectedColor(),
					mConfigurationProvider.getCellTextNormalColor()
			}));

		} else {
			button = (Button) mLayoutInflater.inflate(R.layout.month_calendar_cell_off, parent, false);
			button.setTextColor(mConfigurationProvider.getCellOffTextColor());
			if (mConfigurationProvider.getShouldDisplayOffDay() == false) {
				// INVISIBLE keeps the cell's space, so columns stay aligned.
				button.setVisibility(View.INVISIBLE);
			}
		}

		// setup button with drawable states
		StateListDrawable stateList = new StateListDrawable();
		stateList.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(mConfigurationProvider.getCellBackgroundPressedColor()));
		stateList.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(mConfigurationProvider.getCellBackgroundSelectedColor()));
		stateList.addState(StateSet.WILD_CARD, new ColorDrawable(mConfigurationProvider.getCellBackgroundNormalColor()));

		button.setBackgroundDrawable(stateList);

		button.setText(new SimpleDateFormat("d", getProvidedLocaleWithCountry()).format(getDateForCell(row, column)));

		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, mConfigurationProvider.getCellTextSize());
		return button;
	}

	// Moves to previous month.
	protected void goToPreviousMonth(final Date date) {
		// The date is unused here; subclasses pass it to listeners.
		mMonthHelper.previousMonth();
		updateCalendar();
	}

	// Moves to next month.
	protected void goToNextMonth(final Date date) {
		mMonthHelper.nextMonth();
		updateCalendar();
	}


	private static Calendar getFirstDayOfMonthDate() {
		Calendar aCal = new GregorianCalendar();
		Calendar monthCal = new GregorianCalendar(aCal.get(Calendar.YEAR), 
				aCal.get(Calendar.MONTH),
				1);
		return monthCal;
	}

	@SuppressWarnings("deprecation")
	protected Date getDateForCell(int row, int column) {

		// Counts cells from the one holding the 1st. Example: with the 1st at row 0, column 3,
		// cell (0,0) has offset -3, three days before the 1st, and cell (2,4) has 14+4-3 = 15, the
		// 16th. Results are local midnight.
		Calendar monthCal = new GregorianCalendar(mMonthHelper.getYear(), mMonthHelper.getMonth(), 1); 
		
		int numOfOffCells = mMonthHelper.getColumnOf(1);
		int rowToMove = row * 7 + column;
		
		int offset = rowToMove - (mMonthHelper.getRowOf(1) * 7 + numOfOffCells);
			
		monthCal.add(Calendar.DATE, offset);
		return	monthCal.getTime();
	}

	public Date getFirstDayOfCurrentMonthDate() {
		return new GregorianCalendar(mMonthHelper.getYear(), mMonthHelper.getMonth(), 1).getTime();
	}

	@SuppressWarnings("deprecation")
	public void setDate(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);

		mMonthHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getFirstDayOfWeek());
		updateCalendar();
	}

	public void setLimitDates(Date min, Date max) {
		minDate = min;
		maxDate = max;

		// Shows min's month, so min must be non-null here; max may be null.
		setDate(minDate);
	}
	
	protected boolean dateIsInsideLimits(Date date) {
		// Both bounds are inclusive; a null bound does not restrict.
		return (minDate == null || !date.before(minDate)) && (maxDate == null || !date.after(maxDate));
	}

	private Locale getProvidedLocaleWithCountry() {
		Locale result = mConfigurationProvider.getLocale();
		// Fills a missing country from the device configuration, e.g. provider locale fr on a
		// device set to Canada becomes fr_CA.
		if (result.getCountry() == null || result.getCountry().isEmpty()) {
			result = new Locale(result.getLanguage(), getResources().getConfiguration().locale.getCountry());
		}
		return result;
	}

	protected ViewGroup getRowForIndex(int index) {
		// Indexes 0–5 reach the rows of the latest build.
		return rows.get(index);
	}
	
	protected ArrayList<ViewGroup> getRows() {
		return rows;
	}
}

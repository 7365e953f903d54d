/*
 * Extends the month grid with per-day event lists, optional event markers and click handling.
 * setEventDates expands each EventDate into every day it covers and stores the infos in a map
 * keyed by midnight Dates. getCell looks up each cell's date in that map, tags the button with the
 * list and tints a marker by whether the day has events. Clicking a day of the shown month selects
 * it and passes its list to each listener; clicking another month's day inside the limits moves
 * the grid and reports the month change. initView creates the map and listener list, so it must
 * run, via updateColors, before listeners or events are added.
 */
package com.allevan.android.goevent.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allevan.android.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DatePickerCalendarView<T> extends MonthCalendarView {

	public static interface OnCalendarClickListener<T> {
		/**
		 * called when a day is clicked.
		 */
		public void onDatePick(Date date, List<T> eventInfo);

		public void onMonthChange(Date date);
	}

	/**
	 * Event info with an inclusive day range; both ends are cut to local midnight so they match
	 * the cell dates and the map keys.
	 */
	public static class EventDate<T> {
		private T info;
		private Calendar startCalendar;
		private Calendar endCalendar;

		public EventDate(T info, Date startDate) {
			this(info, startDate, null);
		}

		public EventDate(T info, Date startDate, Date endDate) {
			// A null start, or a start day after the end day, throws IllegalArgumentException; a
			// null end makes a one-day event.
			if (startDate == null) {
				throw new IllegalArgumentException();
			}
			this.info = info;
			startCalendar = new GregorianCalendar();
			endCalendar = new GregorianCalendar();
			startCalendar.setTime(startDate);
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			// Milliseconds are cleared too, so two EventDates for the same day are equal.
			startCalendar.set(Calendar.SECOND, 0);
			startCalendar.set(Calendar.MILLISECOND, 0);
			endCalendar.setTime(endDate != null ? endDate : startDate);
			endCalendar.set(Calendar.HOUR_OF_DAY, 0);
			endCalendar.set(Calendar.MINUTE, 0);
			endCalendar.set(Calendar.SECOND, 0);
			endCalendar.set(Calendar.MILLISECOND, 0);
			if (startCalendar.after(endCalendar)) {
				throw new IllegalArgumentException();
			}
		}
		
		public boolean isOneDay() {
			return startCalendar.equals(endCalendar);
		}

		public Date getDate() {
			return startCalendar.getTime();
		}

		public Date getStartDate() {
			return startCalendar.getTime();
		}

		public Date getEndDate() {
			return endCalendar.getTime();
		}

		public T getInfo() {
			return info;
		}

		@Override
		public String toString() {
			return info.toString();
		}
	}

	// current marker position
	private int markerPosition;

	// current marker shape
	private int markerShape;

	// list of calendar listeners
	private List<OnCalendarClickListener<T>> listeners;

	/*
	 * Keys are every day covered by an event in the calendar, values are the list of all the events for the key day.
	 */
	private Map<Date, List<T>> eventsByDate;
	private int markerColor;

	public DatePickerCalendarView(Context context) {
		super(context);

		// Shape 0 means no marker; getCell draws an oval for 1 and a rectangle for any other
		// value.
		markerShape = 0;
		markerColor = android.R.color.white;
	}

	public DatePickerCalendarView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		TypedArray typedArray = getContext().obtainStyledAttributes(
				attributeSet, R.styleable.MonthCalendarView);

		markerShape = typedArray.getInteger(
				R.styleable.MonthCalendarView_markerShape, 0);
		// Selects the compound-drawable side: 0 bottom, 1 left, 2 top, 3 right; any other value
		// attaches no marker.
		markerPosition = typedArray.getInteger(
				R.styleable.MonthCalendarView_markerPosition, 0);
	}

	public void setMarkerColor(int markerColor) {
		this.markerColor = markerColor;
	}

	@Override
	protected void initView() {
		// Recreated on each initView, so a later updateColors call drops events and listeners
		// added before it.
		eventsByDate = new HashMap<Date, List<T>>();
		listeners = new LinkedList<DatePickerCalendarView.OnCalendarClickListener<T>>();
		// Both collections must exist first: super.initView ends in updateCalendar, which calls
		// getCell and so reads eventsByDate.
		super.initView();
		
	}

	/**
	 * add a listener for this month calendar.
	 */
	public void addListener(OnCalendarClickListener<T> listener) {
		listeners.add(listener);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected View getCell(int row, int column, ViewGroup parent) {
		Button button = (Button) super.getCell(row, column, parent);

		final Date date = getDateForCell(row, column);

		List<T> eventList = getEventsForDate(date);
		// The list, null for a day without events, travels with the button so the click handler
		// and setSelectedDate can read it back.
		button.setTag(eventList);

		ShapeDrawable shapeDrawable = null;
		if (markerShape != 0) {
			shapeDrawable = new ShapeDrawable(markerShape == 1 ? new OvalShape()
					: new RectShape());
			// setCompoundDrawables uses the drawable's own bounds, so a fixed 10×10 px box is set.
			shapeDrawable.setBounds(0, 0, 10, 10);
		}

		// Only other-month cells inside the limits navigate, backward when the date precedes the
		// shown month's first day, otherwise forward; shown-month cells and out-of-limit cells
		// select instead.
		if (!mMonthHelper.isWithinCurrentMonth(row, column) && dateIsInsideLimits(date)) {
			if (getDateForCell(row, column).before(
					getFirstDayOfCurrentMonthDate())) {
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goToPreviousMonth(date);
					}
				});
			} else {
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goToNextMonth(date);
					}
				});
			}
		} else {
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					unselectAll();
					v.setSelected(true);
					for (final OnCalendarClickListener<T> listener : listeners) {
						listener.onDatePick(date, (List<T>) v.getTag());
					}
				}
			});
		}

		if (shapeDrawable != null) {
			if (eventList == null || eventList.isEmpty()) {
				// A transparent marker still takes its space, so days with and without events keep
				// the same text position.
				shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
			} else {
				shapeDrawable.getPaint().setColor(
						mConfigurationProvider.getMarkerColor());
			}

			switch (markerPosition) {
			case 0:
				button.setCompoundDrawables(null, null, null, shapeDrawable);
				break;
			case 1:
				button.setCompoundDrawables(shapeDrawable, null, null, null);
				break;
			case 2:
				button.setCompoundDrawables(null, shapeDrawable, null, null);
				break;
			case 3:
				button.setCompoundDrawables(null, null, shapeDrawable, null);
				break;
			}

		}

		return button;
	}
	
	/*** DATA MANAGEMENT ***/
	
	private List<T> getEventsForDate(Date date) {
		// Matches only because keys and cell dates are both local-midnight Dates; returns null for
		// a day without events.
		return eventsByDate.get(date);
	}

	/**
	 * Add some dates to the calendar.
	 */
	public void setEventDates(List<EventDate<T>> eventDates) {
		// Adds to the existing data without clearing, so giving the same event twice lists it
		// twice per day. Example: an event from the 3rd to the 5th is appended to the lists of the
		// 3rd, 4th and 5th; cloning keeps the EventDate's own calendar from moving.
		for (EventDate<T> eventDate : eventDates) {
			Calendar newDate = (Calendar) eventDate.startCalendar.clone();
			while (!newDate.after(eventDate.endCalendar)) {
				List<T> eventList;
				if (!eventsByDate.containsKey(newDate.getTime())) {
					eventList = new LinkedList<T>();
					eventsByDate.put(newDate.getTime(), eventList);
				} else {
					eventList = eventsByDate.get(newDate.getTime());
				}
				eventList.add(eventDate.info);
				newDate.add(Calendar.DATE, 1);
			}
		}
		updateCalendar();
	}

	/**
	 * call this method to unselect every calendar day. (Will set the
	 * isSelected() method to false for every button.)
	 */
	public void unselectAll() {
		// Walks every child of every stored row, week-number views included.
		ArrayList<ViewGroup> rows = getRows();
		for (ViewGroup row : rows) {
			int itemCount = row.getChildCount();
			for (int i = 0; i < itemCount; i++) {
				row.getChildAt(i).setSelected(false);
			}
		}
	}
	
	/*** OVERRIDES MONTH CALENDAR VIEW ***/

	@Override
	protected void goToNextMonth(final Date date) {
		// The month moves first, so for an arrow click (null date) listeners get the first day of
		// the new month; a clicked off-month cell passes its own date.
		super.goToNextMonth(date);
		for (final OnCalendarClickListener<T> listener : listeners) {
			listener.onMonthChange(date == null ? getFirstDayOfCurrentMonthDate() : date);
		}
	}

	@Override
	protected void goToPreviousMonth(final Date date) {
		super.goToPreviousMonth(date);
		for (final OnCalendarClickListener<T> listener : listeners) {
			listener.onMonthChange(date == null ? getFirstDayOfCurrentMonthDate() : date);
		}
	}
	
	/*** ACTIONS ***/
	
	/**
	 * Selects the cell of the provided date in the displayed month and returns the list of all the events happening on this day.
	 */
	public List<T> setSelectedDate(Date date) {
		// Only the day of month is matched against the shown month and the grid is not moved, so a
		// date from another month selects the same day number here. Returns the cell's list, or
		// null when it has none.
		unselectAll();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		int week = mMonthHelper.getRowOf(calendar.get(Calendar.DAY_OF_MONTH));
		int day = mMonthHelper.getColumnOf(calendar.get(Calendar.DAY_OF_MONTH));
		ViewGroup weekView = getRowForIndex(week);
		// Skips the week-number view that starts each row when weeks are shown.
		View dayCell = weekView.getChildAt(day + (mShowWeeks ? 1 : 0));
		dayCell.setSelected(true);
		return (List<T>) dayCell.getTag();
	}
}

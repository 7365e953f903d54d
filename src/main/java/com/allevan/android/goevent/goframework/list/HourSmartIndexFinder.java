package com.allevan.android.goevent.goframework.list;

import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

/**
 * A SmartIndexFinder is a helper class to find the best position where some arbitrary object would fit in the DB
 *
 */
public class HourSmartIndexFinder extends SmartIndexFinder<Date> {
    
	/**
	 * Resolved once from the constructor's cursor and reused for any cursor passed to getValue,
	 * which must have the same column layout.
	 */
	private int 			dateColumnIndex;
	private int 			timeColumnIndex;
	
	/**
	 * Creates a SmartIndexFinder, which is by default observing data for the given cursor
	 */
	public HourSmartIndexFinder(Cursor c, String dateFormat, String timeFormat, Date target) {
		
		super(c, target);
		
		// Both column names must exist in the cursor or this throws IllegalArgumentException.
		dateColumnIndex = c.getColumnIndexOrThrow(dateFormat);
		timeColumnIndex = c.getColumnIndexOrThrow(timeFormat);
	}
	
	/**
	 * The date column and the time column combine into one instant: that day at that time.
	 */
	@Override
	protected Date getValue(Cursor c) {
		
		Date		date;
		Date		time;
		
		date = GCSQLiteUtils.dateFromSQLiteDate(c.getString(dateColumnIndex));
		// A row without a date yields null, which compare orders before any non-null value.
		if(date == null) return null;
		
		time = GCSQLiteUtils.timeFromSQLiteDate(c.getString(timeColumnIndex));
		// Missing time falls back to the date alone.
		if(time == null) return date;
		
		return GCDateUtils.datetimeWithDateAndTime(date, time);
	}
	
	@Override
	protected int compare(Date date1, Date date2) {

		if(date1 == null && date2 == null) return 0;
		else if(date1 == null) return -1;
		else if(date2 == null) return 1;

		// Values within the same hour compare equal, so the search lands on the first row of the
		// current hour.
		if(!GCDateUtils.isSameHour(date1, date2)) { // And only compare at HOUR precision
			// Across hours the order is exact, so a value at 10:55 sorts before one at 11:00,
			// while 10:05 and 10:55 compare equal.
			return date1.compareTo(date2);
		}

		return 0;
	}
	
	@Override
	protected Date getTarget() {
		
		// The target passed to the constructor is ignored; the search always uses the current
		// time, read each time the position is recomputed.
		return new Date();
	}
}

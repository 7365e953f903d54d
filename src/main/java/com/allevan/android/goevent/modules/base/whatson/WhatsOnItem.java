/*
 * Holds one show row parsed from the what's-on query, plus venue position and distance data, with
 * two comparisons used by the sorting in the parse task.
 */
package com.allevan.android.goevent.modules.base.whatson;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

public class WhatsOnItem {

	public int identifier;
	public int type;
	public String name;
	public Date datetimeStart;
	public Date timeStart;
	public Date datetimeEnd;
	public Date timeEnd;
	public boolean hasTimeEnd;
	public String photoSuffix;
	public String venueName;
	public int tagColor;
	
	public boolean areCoordinatesAccurate;
	public double venueLatitude;
	public double venueLongitude;
	
	public int distanceToUser;
	public String distanceText;

	public int compareByUserDistance(final WhatsOnItem object) {
		// Orders by distance ascending; items without distance keep 0 and come first.
		return new Integer(this.distanceToUser).compareTo(object.distanceToUser);
	}
	
	public int compareByDate(final WhatsOnItem object) {
		// Date and time are merged before comparing, because datetimeStart and timeStart are read
		// as separate values.
		Date date1 = GCDateUtils.datetimeWithDateAndTime(datetimeStart, timeStart);
		Date date2 = GCDateUtils.datetimeWithDateAndTime(object.datetimeStart, object.timeStart);
		return date1.compareTo(date2);
	}
}

/*
 * Supplies the SQL and the loader settings for the timeline's rows: shows joined to their venues,
 * ordered by venue and then by start time. createCursor hands the query to a cursor loader
 * together with the tag formatter and the flag from getTagFormatterInWhereCondition. The query
 * text carries a ##TAG_FILTER## marker placed right after the WHERE conditions.
 */
package com.allevan.android.goevent.modules.timeline;

import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.ArrayList;

public class TimelineProvider extends DataProvider {

	public TimelineProvider(FragmentActivity fragmentActivity,
			DataProvider.DataProviderListener dataProviderListener) {
		super(fragmentActivity, dataProviderListener);
	}

	@Override
	protected GOSQLiteCursorLoader createCursor() {
		return new GOSQLiteCursorLoader(context, getRequest(), tagFormatter,
				getTagFormatterInWhereCondition(), null);
	}

	@Override
	protected boolean loaderInfoIsValid() {
		// Loader information counts as valid only while an activity is held.
		return activity != null;
	}

	@Override
	public void onDataReady(ArrayList<GOUtils.BaseType> data) {
		super.onDataReady(data);
	}

	@Override
	public int getDefaultObjectType() {
		return -1;
	}

	@Override
	public int getLoaderId() {
		return LoaderId.LOADER_ID_TIMELINE;
	}

	@Override
	public String getRequest() {
		StringBuilder sb = new StringBuilder("SELECT ");
		sb.append("ShowsExtended._id           AS Id, ");
		sb.append("ShowsExtended.object_id     AS ObjectId, ");
		sb.append("ShowsExtended.object_type   AS ObjectType, ");
		sb.append("ShowsExtended.object_title         AS Title, ");
		sb.append("ShowsExtended.ref_date      AS RefDate, ");
		sb.append("Venues._id                  AS VenueId, ");
		sb.append("Venues.title                AS VenueTitle, ");
		sb.append("ShowsExtended.date_start    AS ShowDateStart, ");
		sb.append("ShowsExtended.time_start    AS ShowTimeStart, ");
		// A show without an end time ends 75 minutes after its start; DATE(DATETIME(...)) lets the
		// end date roll over, so a start at 23:30 ends at 00:45 on the next day.
		sb.append("CASE WHEN ShowsExtended.time_end IS NULL THEN ");
		sb.append("DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ");
		sb.append("ELSE ShowsExtended.date_end END AS ShowDateEnd, ");
		sb.append("CASE WHEN ShowsExtended.time_end IS NULL THEN ");
		sb.append("time(ShowsExtended.time_start, '+75 minutes') ");
		sb.append("ELSE ShowsExtended.time_end END AS ShowTimeEnd, ");
		sb.append("DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, ");
		sb.append("CASE WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ");
		sb.append("ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ");
		sb.append("ShowsExtended.time_end) END AS ShowDateTimeEnd, CASE WHEN ShowsExtended.time_end IS ");
		// ShowHasTimeEnd is 1 only when time_end is present, and TagType is the constant 1 on
		// every row.
		sb.append("NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, ShowsExtended.tags          AS Tags, 1                           ");
		sb.append("AS TagType, ShowsExtended.object_photo_suffix AS PhotoSuffix FROM ShowsExtended, Venues WHERE ShowsExtended.venue_id = Venues._id ");
		// Rows without a start date or time are excluded, since every derived start and end column
		// needs both.
		sb.append("AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ");
		// Any text put in place of the marker comes directly after the last condition, and the
		// space that follows keeps it apart from ORDER BY.
		sb.append("##TAG_FILTER##");
		sb.append(" ");
		// "sort_order IS NULL ASC" sorts venues that have a sort order before those without one,
		// because false sorts as 0.
		sb.append("ORDER BY Venues.sort_order IS NULL ASC, Venues.sort_order ASC, Venues.title COLLATE ");
		sb.append("LOCALIZED ASC, ShowsExtended.date_start, ShowsExtended.time_start, ");
		sb.append("Title COLLATE LOCALIZED ASC");

		return sb.toString();
	}

	@Override
	protected boolean getTagFormatterInWhereCondition() {
		return true;
	}

}

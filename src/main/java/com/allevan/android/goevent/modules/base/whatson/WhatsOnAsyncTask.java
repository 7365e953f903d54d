/*
 * Turns a query cursor into WhatsOnItem objects for AbstractCursorAsyncTask, reading show times,
 * object id and type, titles, photo suffix, tag color and optional venue coordinates from each
 * row, then sorting the list with compareByDate. The cursor is closed here, so callers must not
 * use it afterwards.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.AbstractCursorAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Asynchronous task.
 * Handles to transform data from a cursor to a List of WhatsOnItem sorted by date.
 * 
 */
public class WhatsOnAsyncTask extends AbstractCursorAsyncTask {
	/**
	 * Asked once per row for the tag color, with the cursor positioned on that row.
	 */
	private ListTagFormatter tagFormatter;


	public WhatsOnAsyncTask(Context context, ListTagFormatter tagFormatter, OnCompleteListener listener) {
		super(context, listener);
		this.tagFormatter = tagFormatter;
	}

	@Override
	protected List<WhatsOnItem> doPrepareItems(Context context, Cursor cursor) {
		// Created on the first row, so a null or empty cursor yields null rather than an empty
		// list.
		List<WhatsOnItem> items = null;

		while (null != cursor && cursor.moveToNext()) {
			if (null == items) {
				items = new ArrayList<WhatsOnItem>();
			}

			WhatsOnItem item = new WhatsOnItem();
			items.add(item);

			item.datetimeStart = GCCursor.getDatetime(cursor, "ShowDateTimeStart");
			item.timeStart = GCCursor.getTime(cursor, "ShowTimeStart");
			item.datetimeEnd = GCCursor.getDatetime(cursor, "ShowDateTimeEnd");
			item.timeEnd = GCCursor.getTime(cursor, "ShowTimeEnd");
			item.identifier = GCCursor.getInt(cursor, "ObjectId");
			item.type = GCCursor.getInt(cursor, "ObjectType");
			item.name = GCCursor.getString(cursor, "Title");
			item.venueName = GCCursor.getString(cursor, "VenueTitle");
			item.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
			// Only a stored 1 counts as true; 0 or any other value gives false.
			item.hasTimeEnd = (1 == GCCursor.getInt(cursor, "ShowHasTimeEnd"));

			item.tagColor = tagFormatter.getTagColorForCurrentItem(context, cursor);

			/* Venue */
			item.areCoordinatesAccurate = !GCCursor.isNull(cursor, "Latitude") && !GCCursor.isNull(cursor, "Longitude");
			// Both columns must be non-null; otherwise the venue coordinates keep their default
			// values.
			if (item.areCoordinatesAccurate) {
				item.venueLatitude = GCCursor.getDouble(cursor, "Latitude");
				item.venueLongitude = GCCursor.getDouble(cursor, "Longitude");
			}
		}

		if (null != cursor) {
			cursor.close();
		}

		if (null != items) {
			// Collections.sort is stable, so items with equal dates keep their cursor order.
			Collections.sort(items, new Comparator<WhatsOnItem>() {
				@Override
				public int compare(WhatsOnItem lhs, WhatsOnItem rhs) {
					return lhs.compareByDate(rhs);
				}
			});
		}

		return items;
	}
}

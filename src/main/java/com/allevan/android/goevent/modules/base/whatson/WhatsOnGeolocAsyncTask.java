/*
 * Turns what's-on cursor rows into WhatsOnItem objects in the background, optionally adding each
 * venue's distance from a given user position and a text in metric or US units. The base task runs
 * doPrepareItems on the cursor and delivers the resulting list to the OnCompleteListener. Items
 * are sorted by start date and, when distance sorting is on, then sorted again by distance.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.AbstractCursorAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WhatsOnGeolocAsyncTask extends AbstractCursorAsyncTask {

	/**
	 * The user position is read only when mSortByDistance is true.
	 */
	private boolean mSortByDistance;
	private double mUserLatitude;
	private double mUserLongitude;
	private ListTagFormatter mTagFormatter;

	public WhatsOnGeolocAsyncTask(final Context context, final ListTagFormatter tagFormatter, final boolean sortByDistance, final double latitude, final double longitude, final AbstractCursorAsyncTask.OnCompleteListener listener) {
		super(context, listener);
		mSortByDistance = sortByDistance;
		mUserLatitude = latitude;
		mUserLongitude = longitude;
		mTagFormatter = tagFormatter;
	}

	@Override
	protected List<WhatsOnItem> doPrepareItems(final Context context, final Cursor cursor) {
		List<WhatsOnItem> data = null;
		// Location.distanceBetween writes into this array and it is reused for every row; index 0
		// holds the distance in metres.
		final float[] distance = new float[2];
		final GOTextManager textManager = GOTextManager.from(context);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (data == null) {
					data = new ArrayList<WhatsOnItem>();
				}
				
				final WhatsOnItem item = new WhatsOnItem();
				data.add(item);
				
				// Date times
				item.datetimeStart = GCCursor.getDatetime(cursor, "ShowDateTimeStart");
				item.timeStart = GCCursor.getTime(cursor, "ShowTimeStart");
				item.datetimeEnd = GCCursor.getDatetime(cursor, "ShowDateTimeEnd");
				item.timeEnd = GCCursor.getTime(cursor, "ShowTimeEnd");
				// Identifier
				item.identifier = GCCursor.getInt(cursor, "ObjectId");
				// Object type
				item.type = GCCursor.getInt(cursor, "ObjectType");
				// Name
				item.name = GCCursor.getString(cursor, "Title");
				// Photo suffix
				item.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
				// Venue name
				item.venueName = GCCursor.getString(cursor, "VenueTitle");
				// Has end time
				item.hasTimeEnd = GCCursor.getInt(cursor, "ShowHasTimeEnd") == 1;
				// Color of the tag if the object has one
				item.tagColor = mTagFormatter.getTagColorForCurrentItem(context, cursor);
				// Position
				item.areCoordinatesAccurate = !GCCursor.isNull(cursor, "Latitude") && !GCCursor.isNull(cursor, "Longitude");
				if (item.areCoordinatesAccurate) {
					item.venueLatitude = GCCursor.getDouble(cursor, "Latitude");
					item.venueLongitude = GCCursor.getDouble(cursor, "Longitude");
					if (mSortByDistance) {
						// A default locale whose country is the US switches the distance text to
						// miles and yards.
						final boolean usDate = Locale.getDefault().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country());
						Location.distanceBetween(mUserLatitude, mUserLongitude, item.venueLatitude, item.venueLongitude, distance);
						item.distanceToUser = (int) distance[0];
						// Above 50 000 m a fixed text is used; above 1000 m the value is in km, or
						// miles via ×0.62137 (2500 m gives 2.5 km or about 1.55 miles); otherwise
						// metres, or yards via ×1.09361 rounded (800 m gives 875 yards).
						if (item.distanceToUser > 50000) {
							if (usDate) {								
								item.distanceText = textManager.getString(51705);
							} 
							else {
								item.distanceText = textManager.getString(51700);
							}
						}
						else if (item.distanceToUser > 1000) {
							if (usDate) {								
								item.distanceText = String
								.format(Locale.US, textManager.getString(51703), (float) item.distanceToUser / 1000 * (float) 0.62137);
							}
							else {
								item.distanceText = String
								.format(Locale.US, textManager.getString(51701), (float) item.distanceToUser / 1000);
							}
						}
						else {
							if (usDate) {
								item.distanceText = String.format(Locale.US, textManager.getString(51704), Math.round(item.distanceToUser * (float) 1.09361));
							}
							else {
								item.distanceText = String.format(Locale.US, textManager.getString(51702), item.distanceToUser);
							}
						}
					}
				}
			}
			cursor.close();
		}
		
		if (data != null) {	
			// Collections.sort is stable, so after the second sort items at equal distance keep
			// their date order.
			Collections.sort(data, new Comparator<WhatsOnItem>() {
				@Override
				public int compare(final WhatsOnItem item1, final WhatsOnItem item2) {
					return item1.compareByDate(item2);
				}
			});
			if (mSortByDistance) {
				Collections.sort(data, new Comparator<WhatsOnItem>() {
					@Override
					public int compare(final WhatsOnItem object1, final WhatsOnItem object2) {
						return object1.compareByUserDistance(object2);
					}
				});
			}
		}

		return data;
	}
}

/*
 * Builds the SQL for one day's shows: each ShowsExtended row whose ref_date equals the selected
 * date, joined to its venue, with columns aliased for the list and header code. setSelectedDate
 * must be called before run, since loaderInfoIsValid rejects loads while the date is null. The
 * ##TAG_FILTER## and ##SORT_ORDER## markers are left in the text for the AdDataProvider side to
 * fill.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.provider.LoaderId;

import java.util.Date;
import java.util.Locale;

/**
 * A DataProvider implementation class that loads the shows whose reference date is the selected day.
 */
public class ShowsDailyListProvider extends AdDataProvider {


    /**
     * Day whose shows are queried; null until the fragment sets it.
     */
    private Date selectedDate;

    public ShowsDailyListProvider(FragmentActivity activity, DataProvider.DataProviderListener listener) {
        super(activity, listener);
    }

    public void setSelectedDate(Date date) {
        selectedDate = date;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }


    @Override
    public String getRequest() {
        // The date goes through date(...) so that it compares with ref_date as a SQLite date;
        // Locale.US keeps the formatting independent of the device locale.
        final String refDateStr = GCSQLiteUtils.sqliteDateString(selectedDate);

        final String refDateCondition = String.format(Locale.US, "AND ShowsExtended.ref_date = date('%1$s')", refDateStr);

        // The day condition is inserted through %1$s right after the join test, which is why it
        // starts with AND. The ORDER BY always ends with the localized title, so shows with equal
        // sort keys come out in alphabetical order.
        return String.format(Locale.US,
                "SELECT " +
                        "ShowsExtended._id               AS Id, " +
                        "ShowsExtended.object_type       AS ObjectType, " +
                        "ShowsExtended.object_id         AS ObjectId, " +
                        "ShowsExtended.object_title             AS Title, " +
                        "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                        "Venues._id                      AS VenueId, " +
                        "Venues.title                    AS VenueTitle, " +
                        "ShowsExtended.date_start        AS ShowDateStart, " +
                        "ShowsExtended.time_start        AS ShowTimeStart, " +
                        "ShowsExtended.date_end          AS ShowDateEnd, " +
                        "ShowsExtended.time_end          AS ShowTimeEnd, " +
                        "ShowsExtended.ref_date          AS RefDate, " +
                        "ShowsExtended.tags              AS Tags " +
                        "FROM Venues, ShowsExtended " +
                        "WHERE ShowsExtended.venue_id = Venues._id %1$s " +
                        "##TAG_FILTER## " +
                        "ORDER BY ##SORT_ORDER## ShowsExtended.object_title COLLATE LOCALIZED ASC",
                refDateCondition
        );
    }

    @Override
    protected boolean loaderInfoIsValid() {
        // With a null date the request counts as invalid, whatever the base class's own checks
        // say.
        return (selectedDate != null) && super.loaderInfoIsValid();
    }

    @Override
    public int getDefaultObjectType() {
        return -1;
    }

    @Override
    public int getLoaderId() {
        return LoaderId.LOADER_ID_DAYS_SCHEDULE;
    }


    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    protected boolean getTagFormatterInWhereCondition() {
        return true; // the tag formatter will condition what schedules item to show or not...
    }


}

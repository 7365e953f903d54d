/*
 * Builds the SQL text for a full list of shows joined to their venues, which can be narrowed to a
 * single venue. setVenueFilter stores the filter and each getRequest call reads it, so it has to
 * be set before the request is built to take effect. The provider also reports a fixed default
 * object type of -1, the schedule loader id, and true for tag formatting in the WHERE condition.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.provider.LoaderId;

import java.util.Locale;

public class ShowsFullListProvider extends AdDataProvider {

    /**
     * Null means no venue restriction. Only its id is used, and it is spliced straight into the
     * WHERE clause.
     */
    private GOFilterPickerItem venueFilter;

    public ShowsFullListProvider(FragmentActivity activity, DataProvider.DataProviderListener listener) {
        super(activity, listener);
    }

    public void setVenueFilter(GOFilterPickerItem venueFilter) {
        this.venueFilter = venueFilter;
    }

    @Override
    public String getRequest() {
        // With a filter whose id is 12, this yields "AND Venues._id = 12". Locale.US keeps the
        // digits ASCII. With no filter, the clause is an empty string and %1$s leaves just a
        // blank.
        String filterWhereClause = venueFilter != null ?
                String.format(Locale.US,
                        "AND Venues._id = %1$d",
                        venueFilter.getId()) :
                "";
        // The ##TAG_FILTER## and ##SORT_ORDER## markers are not replaced here; they go out
        // verbatim in the returned string. The title sort with COLLATE LOCALIZED always comes last
        // in the ORDER BY, after the ##SORT_ORDER## marker.
        return String.format(Locale.US,
                "SELECT "
                        + "ShowsExtended._id               AS Id, "
                        + "ShowsExtended.object_type       AS ObjectType, "
                        + "ShowsExtended.object_id         AS ObjectId, "
                        + "ShowsExtended.object_title             AS Title, "
                        + "ShowsExtended.object_photo_suffix AS PhotoSuffix, "
                        + "Venues._id                      AS VenueId, "
                        + "Venues.title                    AS VenueTitle, "
                        + "ShowsExtended.date_start        AS ShowDateStart, "
                        + "ShowsExtended.time_start        AS ShowTimeStart, "
                        + "ShowsExtended.date_end          AS ShowDateEnd, "
                        + "ShowsExtended.time_end          AS ShowTimeEnd, "
                        + "ShowsExtended.ref_date          AS RefDate, "
                        + "ShowsExtended.tags              AS Tags "
                        + "FROM Venues, ShowsExtended "
                        + "WHERE ShowsExtended.venue_id = Venues._id "
                        + "%1$s "
                        + "##TAG_FILTER## "
                        + "ORDER BY "
                        + "##SORT_ORDER## "
                        + "ShowsExtended.object_title COLLATE LOCALIZED ASC",
                filterWhereClause);
    }

    @Override
    public int getDefaultObjectType() {
        return -1;
    }

    @Override
    public int getLoaderId() {
        return LoaderId.LOADER_ID_SCHEDULE;
    }

    @Override
    protected boolean getTagFormatterInWhereCondition() {
        return true;
    }
}

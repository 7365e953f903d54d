/*
 * Supplies the SQL that lists every show at one venue for the venue schedule fragment. Each row
 * joins the show columns with the venue's title, coordinates and pin fields, and adds a count of
 * all shows at the venue. The column aliases are the keys the fragment reads. The venue id is
 * fixed when the provider is constructed.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.AdDataProvider;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.provider.LoaderId;

import java.util.Locale;

/**
 * Fournisseur de données pour la liste des programmations d'un lieu.
 *
 * @see com.allevan.android.goevent.goframework.provider.AdDataProvider
 */
public class VenueScheduleListProvider extends AdDataProvider {

    /**
     * Written as an integer into the WHERE clause of getRequest.
     */
    private int venueId;

    /**
     * Constructeur.
     *
     * @param activity activity
     * @param listener listener
     * @param venueId  venue id
     */
    public VenueScheduleListProvider(FragmentActivity activity, final DataProvider.DataProviderListener listener,
                                     int venueId) {
        super(activity, listener);
        this.venueId = venueId;
    }

    // ===================================================================================================
    // Methods
    // =====================================================================================

    /*
     * (non-Javadoc)
     *
     * @see
     * com.allevan.android.goevent.goframework.provider.AdDataProvider#getRequest()
     */
    @Override
    public String getRequest() {
        // Locale.US keeps the digits ASCII, so venue 7 yields "WHERE Venues._id = 7". NbObjects
        // counts every Shows row of the venue, so it is the same on each row. Rows are ordered by
        // ref_date, date_start, time_start and time_end, then by title with localized collation.
        return String.format(Locale.US, "SELECT " +
                        "ShowsExtended.object_type                       AS ObjectType, " +
                        "ShowsExtended.object_id                         AS ObjectId, " +
                        "ShowsExtended.object_title                             AS Title, " +
                        "ShowsExtended.object_subtitle                          AS Subtitle, " +
                        "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                        "Venues.title                            AS VenueTitle, " +
                        "Venues.subtitle                         AS VenueSubtitle, " +
                        "Venues.gps_latitude                     AS Latitude, " +
                        "Venues.gps_longitude                    AS Longitude, " +
                        "Venues.pin_image                        AS PinImage, " +
                        "Venues.pin_color                        AS PinColor, " +
                        "Venues.is_rateable                      AS Rateable, " +
                        "ShowsExtended._id                               AS Id, " +
                        "ShowsExtended.ref_date                          AS ShowDateStart, " +
                        "ShowsExtended.time_start                        AS ShowTimeStart, " +
                        "ShowsExtended.date_end                          AS ShowDateEnd, " +
                        "ShowsExtended.time_end                          AS ShowTimeEnd, " +
                        "ShowsExtended.tags                              AS Tags, " +
                        "1                                               AS TagType, " +
                        "(SELECT COUNT(Shows._id) " +
                        "FROM Shows " +
                        "WHERE Venues._id = Shows.venue_id) " +
                        "AS NbObjects " +

                        "FROM Venues, ShowsExtended " +
                        "WHERE Venues._id = %1$d " +
                        "AND ShowsExtended.venue_id = Venues._id " +
                        "##TAG_FILTER## " +

                        "ORDER BY ShowsExtended.ref_date" +
                        ", ShowsExtended.date_start" +
                        ", ShowsExtended.time_start" +
                        ", ShowsExtended.time_end" +
                        ", ShowsExtended.object_title COLLATE LOCALIZED ASC",
                venueId);
    }

    @Override
    protected boolean getTagFormatterInWhereCondition() {
        // Returns true, which matches the ##TAG_FILTER## token placed right after the WHERE
        // conditions.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.allevan.android.goevent.goframework.provider.AdDataProvider#getLoaderId()
     */
    @Override
    public int getLoaderId() {
        // Each provider type has its own loader id; this one is the venue schedule id.
        return LoaderId.LOADER_ID_VENUE_SCHEDULE;
    }

    @Override
    public int getDefaultObjectType() {
        // Returns -1; every row carries its own ObjectType column.
        return -1;
    }

}

/*
 * Builds the detail screen for one venue as lists of display items, one list per component in the
 * venue component configuration. getComponentItems sends each component to a builder. The builders
 * read venue columns through getGeneralValue using the aliases selected in getGlobalRequest, so
 * renaming an alias there breaks the matching lookup here. The shows section runs its own query
 * for the venue's shows and turns each dated row into a clickable item. The locate section opens a
 * map screen, either for a known map or for the venue's raw coordinates.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GODescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOGlobalInfosItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOPaddingItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTagItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;
import com.allevan.android.goevent.modules.base.schedule.DetailFragment;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;

import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VenueDetailFragment extends DetailFragment {

    /**
     * The 4 passed here is the same value used as TagType in getGlobalRequest and given to the tag
     * formatter in createGlobalInfos.
     */
    public VenueDetailFragment() {
        super(4, false);
    }

    @Override
    protected DetailViewConfiguration.DetailComponent[] getComponents() {
        return DetailViewConfiguration.VENUE_COMPONENTS;
    }

    @Override
    protected ArrayList<Item> getComponentItems(
            final DetailViewConfiguration.DetailComponent component) {
        // Components not listed here fall to default and yield null. LOCATE also yields null when
        // it is hidden by its argument.
        switch (component) {
            case DESCRIPTION:
                return this.loadGeneralValues();
            case LINKS:
                return this.createHeaderItems();
            case SHARE:
                return this.createShareItems();
            case LOCATE:
                return this.createLocateItems();
            case SHOWS:
                return this.createShowsItems();
            case RATE:
                return this.createRate();
            case RATING:
                return this.createRating();
            default:
                return null;
        }
    }

    @Override
    protected ArrayList<Item> createGlobalInfos() {
        final ArrayList<Item> items = new ArrayList<>();

        // createPhotoCredit fills items directly. If it added anything, that counts as having a
        // photo, which changes both the padding test below and whether top padding is added at the
        // end.
        this.createPhotoCredit(items);
        boolean hasPhoto = items.size() > 0;


        //Tags
        final DetailViewFilteredFormatter lTagFormatter = new DetailViewFilteredFormatter(
                4, null
        );

        // Tags come from the venue's Tags column. Each becomes a coloured tag item, in the order
        // the formatter returns them.
        for (GOTagManager.Tag tag : lTagFormatter
                .getTags(getActivity(), getGeneralValue("Tags"))) {
            items.add(new GOTagItem(tag.name, tag.color));
        }


        /*
        * Global infos item
        */
        String globalInfos = this.getGeneralValue("Subtitle");

        if (!TextUtils.isEmpty(globalInfos)) {
            // Since && binds tighter than ||, padding goes in only when something besides the
            // photo credit entry already precedes the infos. Photo credit plus two tags gives size
            // 3 > 1, so padding is added. Photo credit alone gives size 1, so none is added. No
            // photo and one tag gives size 1 > 0, so padding is added.
            if (hasPhoto && items.size() > 1 || !hasPhoto && items.size() > 0) {
                items.add(new GOPaddingItem());
            }

            items.add(new GOGlobalInfosItem(globalInfos));
        }

        // Top padding is added here only when there is no photo.
        if (!hasPhoto) {
            this.addTopPadding(items);
        }


        return items;
    }

    private ArrayList<Item> loadGeneralValues() {
        final ArrayList<Item> items = new ArrayList<>();

        /*
         * Description
		 */
        String description = this.getGeneralValue("Description");

        // Only the &amp; entity is decoded; any other entity stays as written. replaceAll takes a
        // regex, but this pattern has no special characters.
        if (!TextUtils.isEmpty(description)) {
            description = description.replaceAll("&amp;", "&");

            items.add(new GODescriptionItem(description));
        }

        // Top padding is added even when there is no description, so the list is never left
        // without it.
        this.addTopPadding(items);
        return items;
    }

    private ArrayList<Item> createHeaderItems() {
        final ArrayList<Item> items = new ArrayList<>();

        this.createLinkItems(items);

        // Separators go in after the link items and before the top padding.
        this.addSeparators(items, true);
        this.addTopPadding(items);

        return items;
    }

    private ArrayList<Item> createShareItems() {
        final ArrayList<Item> items = new ArrayList<>();

        items.add(new GOButtonItem(
                GOTextManager.from(getActivity()).getString(114),
                "detail_button_share_android",
                mShareClickListener)
        );

        this.addTopPadding(items);

        return items;
    }

    private ArrayList<Item> createLocateItems() {
        // A true HIDE_LOCATE_ON_MAP argument suppresses the whole section by returning null rather
        // than an empty list.
        final Bundle args = this.getArguments();
        final boolean hideLocateOnMap = args.getBoolean(
                "com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false);
        if (hideLocateOnMap) {
            return null;
        }

        final ArrayList<Item> items = new ArrayList<>();

        // The Id column must hold an integer string; parseInt throws NumberFormatException
        // otherwise.
        final int venueId = Integer.parseInt(getGeneralValue("Id"));
        final Map map = GOMapManager.from(getContext()).getMapForVenueId(venueId);

        Intent intentLocate = null;
        final Bundle intentExtras = new Bundle();
        // A map containing the venue takes priority, and the map screen gets the map id plus the
        // venue to focus. Raw coordinates are used only when no map is found, and then both
        // Latitude and Longitude must be non-empty.
        if (map != null) {
            intentExtras.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
            intentExtras.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venueId);
        } else if (!TextUtils.isEmpty(getGeneralValue("Latitude"))
                && !TextUtils.isEmpty(getGeneralValue("Longitude"))) {
            // parseDouble throws if a coordinate is non-empty but not numeric.
            final double lat = Double.parseDouble(getGeneralValue("Latitude"));
            final double lon = Double.parseDouble(getGeneralValue("Longitude"));
            final String title = getGeneralValue("VenueTitle");
            final String subtitle = getGeneralValue("VenueSubtitle");
            final String photoSuffix = getGeneralValue("PhotoSuffix");
            final String pinImage = getGeneralValue("PinImage");
            final String pinColor = getGeneralValue("PinColor");
            // A null Rateable value counts as not rateable; the column is selected by getGlobalRequest.
            final boolean isRateable = "1".equals(getGeneralValue("Rateable"));

            // All the marker fields travel together as one serializable extra, with the title,
            // subtitle and pin values read from the global request's aliases.
            GOMarker.VenueInfos venueInfos = new GOMarker.VenueInfos(lat, lon, venueId,
                    title, subtitle, photoSuffix, pinImage, pinColor, isRateable
            );
            intentExtras.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venueInfos);
        }

        // An empty bundle means neither branch applied. In that case no intent is built and the
        // list ends up holding only padding.
        if (intentExtras.size() > 0) {
            intentLocate = FeatureHelper.createModalFragmentActivity(
                    getContext(), GoogleMapFragment.class, intentExtras);
        }

        // The locate button is added only when an intent exists.
        if (intentLocate != null) {
            final Intent intent = intentLocate;

            items.add(new GOButtonItem(
                    GOTextManager.from(getActivity()).getString(51540),
                    "detail_button_locate",
                    new View.OnClickListener() {
                        // The final local is copied into the listener's own field, and onClick
                        // starts it with the clicked view's context.
                        final Intent intentLocate = intent;

                        @Override
                        public void onClick(View v) {
                            v.getContext().startActivity(this.intentLocate);
                        }
                    }
            ));
        }

        this.addTopPadding(items);

        return items;
    }

    private ArrayList<Item> createShowsItems() {
        final ArrayList<Item> items = new ArrayList<>();
        // The same formatter instance is handed to sqliteRequestsFormat with the query and is
        // later asked for each row's tag colour.
        final ListFilteredTagFormatter tagFormatter = new ListFilteredTagFormatter(
                getActivity(),
                null,
                null,
                null,
                1,
                51301,
                false
        );

        // The venue id from getGoEventId is formatted in with Locale.US. ShowDateStart is taken
        // from ref_date, not date_start. Rows sort by ref_date first, then start date, start time,
        // end time and title. NbObjects counts the venue's rows in Shows, and TagType is a
        // constant 1 on every row.
        String query = String.format(Locale.US,
                "SELECT "
                        + "ShowsExtended.object_type                       AS ObjectType, "
                        + "ShowsExtended.object_id                         AS ObjectId, "
                        + "ShowsExtended.object_title                             AS Title, "
                        + "ShowsExtended.object_subtitle                          AS Subtitle, "
                        + "ShowsExtended.object_photo_suffix AS PhotoSuffix, "
                        + "Venues.title                            AS VenueTitle, "
                        + "Venues.subtitle                         AS VenueSubtitle, "
                        + "Venues.gps_latitude                     AS Latitude, "
                        + "Venues.gps_longitude                    AS Longitude, "
                        + "Venues.pin_image                        AS PinImage, "
                        + "Venues.pin_color                        AS PinColor, "
                        + "Venues.is_rateable                      AS Rateable, "
                        + "ShowsExtended._id                               AS Id, "
                        + "ShowsExtended.ref_date                          AS ShowDateStart, "
                        + "ShowsExtended.time_start                        AS ShowTimeStart, "
                        + "ShowsExtended.date_end                          AS ShowDateEnd, "
                        + "ShowsExtended.time_end                          AS ShowTimeEnd, "
                        + "ShowsExtended.tags                              AS Tags, "
                        + "1                                               AS TagType, "
                        + "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects "
                        + "FROM Venues, ShowsExtended "
                        + "WHERE Venues._id = %1$d "
                        + "AND ShowsExtended.venue_id = Venues._id "
                        + "##TAG_FILTER## "
                        + "ORDER BY "
                        + "ShowsExtended.ref_date, "
                        + "ShowsExtended.date_start, "
                        + "ShowsExtended.time_start, "
                        + "ShowsExtended.time_end, "
                        + "ShowsExtended.object_title COLLATE LOCALIZED ASC",
                getGoEventId());
        // The raw string still holds the ##TAG_FILTER## marker when it is handed to
        // sqliteRequestsFormat with the tag formatter, before the query is run.
        query = GCSQLiteUtils.sqliteRequestsFormat(query, tagFormatter, null);

        final Context context = getContext();
        // These locals are reused from row to row, but each kept row still gets its own new
        // GOItem.
        Date showDate = null;
        Date showTimeStart = null;
        Date showTimeEnd = null;
        int showObjectId = 0;
        int objectType = 0;
        String objectTitle = null;
        String photoSuffix = null;
        GOItem gcItem = null;
        int tagColor = 0;
        // A null cursor leaves items empty, so no section title is added below.
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(), query);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                showObjectId = GCCursor.getInt(cursor, "ObjectId");
                showDate = GCCursor.getDate(cursor, "ShowDateStart");
                // Rows with no ShowDateStart or with an ObjectId of 0 are skipped and produce no
                // item.
                if (showDate != null && showObjectId != 0) {
                    showTimeStart = GCCursor.getTime(cursor, "ShowTimeStart");
                    showTimeEnd = GCCursor.getTime(cursor, "ShowTimeEnd");

                    // The same date is passed as both start and end; only the start and end times
                    // differ.
                    final String subtitle = GCDateUtils.formatWith(
                            context,
                            showDate,
                            showTimeStart,
                            showDate,
                            showTimeEnd
                    );

                    objectType = GCCursor.getInt(cursor, "ObjectType");
                    objectTitle = GCCursor.getString(cursor, "Title");
                    photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
                    tagColor = tagFormatter.getTagColorForCurrentItem(
                            getActivity(),
                            cursor
                    );

                    gcItem = new GOItem();
                    // The tag holds the intent for this show's detail screen, built from the row's
                    // object type and object id.
                    gcItem.setTag(
                            GODetailsIntent.createFragmentIntent(
                                    getContext(),
                                    objectType,
                                    showObjectId
                            )
                    );
                    gcItem.title = objectTitle;
                    gcItem.setSubtitle(subtitle);
                    gcItem.setSubtitleIcon(1);
                    gcItem.objectId = showObjectId;
                    gcItem.objectType = objectType;
                    gcItem.photoSuffix = photoSuffix;
                    gcItem.tagColor = tagColor;
                    items.add(gcItem);
                }
            }

            // The cursor is closed after the loop, and only when the query returned one.
            cursor.close();
        }

        // The section title is inserted at index 0, ahead of the show items, and only if at least
        // one row was kept.
        if (items.size() > 0) {
            items.add(0, new GOTitleItem(GOTextManager.from(getActivity()).getString(51532)));
        }

        // Separators are added after the title is in place, then top padding.
        this.addSeparators(items, true);
        this.addTopPadding(items);

        return items;
    }

    @Override
    protected String getGlobalRequest() {
        // Title and Subtitle are each selected twice, the second time as VenueTitle and
        // VenueSubtitle, which createLocateItems reads for the marker. %1$d is not formatted here,
        // so the returned string still holds it.
        final String query = "SELECT "
                + "Venues._id             AS Id, "
                + "Venues.title            AS Title, "
                + "Venues.subtitle        AS Subtitle, "
                + "Venues.photo_credit    AS PhotoCredit, "
                + "Venues.photo_credit2    AS PhotoCredit2, "
                + "Venues.photo_suffix   AS PhotoSuffix, "
                + "Venues.photo_suffix2  AS PhotoSuffix2, "
                + "Venues.gps_latitude    AS Latitude, "
                + "Venues.gps_longitude   AS Longitude, "
                + "Venues.title            AS VenueTitle, "
                + "Venues.subtitle        AS VenueSubtitle, "
                + "Venues.description        AS Description, "
                + "Venues.link1            AS Link1, "
                + "Venues.link2            AS Link2, "
                + "Venues.link3            AS Link3, "
                + "Venues.link4            AS Link4, "
                + "Venues.link5            AS Link5, "
                + "Venues.link6            AS Link6, "
                + "Venues.generic1       AS Generic1, "
                + "Venues.generic2       AS Generic2, "
                + "Venues.generic3       AS Generic3, "
                + "Venues.generic4       AS Generic4, "
                + "Venues.generic5       AS Generic5, "
                + "Venues.generic6       AS Generic6, "
                + "Venues.tags         AS Tags, "
                + "Venues.pin_image     AS PinImage, "
                + "Venues.pin_color     AS PinColor, "
                + "Venues.is_rateable   AS Rateable, "
                + "4                   AS TagType "
                + "FROM Venues "
                + "WHERE Venues._id = %1$d";

        return query;
    }
}

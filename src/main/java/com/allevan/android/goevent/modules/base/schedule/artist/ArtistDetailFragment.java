/*
 * Builds the artist detail screen from database rows: the base detail fragment asks getComponents
 * for the artist's component list and then calls getComponentItems once per component to get that
 * component's rows. getGlobalRequest supplies the query for the artist's own fields, which
 * getGeneralValue then reads by alias. The shows and performances sections run their own SQL
 * against the shared GOSQLiteProvider database. Each section builder fills a fresh list and then
 * applies the base class's separator and padding helpers, always with top padding last, so each
 * section is laid out by itself.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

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
import com.allevan.android.goevent.goframework.tag.DetailViewTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;
import com.allevan.android.goevent.goframework.tag.basic.ListCellBasicTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.DetailViewFilteredFormatter;
import com.allevan.android.goevent.goframework.widget.detail.item.GOButtonItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GODescriptionItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOGlobalInfosItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOPaddingItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOShowItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTagItem;
import com.allevan.android.goevent.goframework.widget.detail.item.GOTitleItem;
import com.allevan.android.goevent.modules.base.schedule.DetailFragment;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;

import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ArtistDetailFragment extends DetailFragment {

    public ArtistDetailFragment() {
        // The value 2 matches the object type that ArtistsListProvider reports for artists and
        // that the list fragment passes as GOEVENT_TYPE when it opens this screen.
        super(2, true);
    }

    @Override
    protected DetailViewConfiguration.DetailComponent[] getComponents() {
        return DetailViewConfiguration.ARTIST_COMPONENTS;
    }

    @Override
    protected ArrayList<Item> getComponentItems(DetailViewConfiguration.DetailComponent component) {
        // Maps each component to its own builder; each call returns a new list, so sections never
        // share items.
        switch (component) {
            case LISTEN:
                return createHeaderItems();
            case LINKS:
                return buildLinkItems();
            case SHARE:
                return buildShareItems();
            case SHOWS:
                return buildShowItems();
            case PERFORMANCES:
                return buildPerformanceItems();
            case DESCRIPTION:
                return loadGeneralValues();
            case FRIENDS_FAVORITES:
                return createFriendsFavorites();

            // Any component outside these seven yields null rather than an empty list.
            default:
                return null;
        }
    }

    @Override
    protected ArrayList<Item> createGlobalInfos() {
        // Photo credit, then tags, then the subtitle, style and country header, with padding
        // between the tags and the header when needed.
        final ArrayList<Item> items = new ArrayList<Item>();

        createPhotoCredit(items);
        // Whether createPhotoCredit added anything is read from the list size before tags are
        // appended; the padding checks below depend on this value.
        boolean hasPhotoCredit = items.size() > 0;

        // tags
        {
            final DetailViewTagFormatter formatter = new DetailViewFilteredFormatter(2, null);

            // The tags column comes from the artist query and is turned into coloured tag items by
            // the filtered formatter.
            final String tagsDatabase = getGeneralValue("Tags");
            for (GOTagManager.Tag tag : formatter.getTags(getActivity(), tagsDatabase)) {
                items.add(new GOTagItem(tag.name, tag.color));
            }
        }

        final String subtitle = getGeneralValue("Subtitle");
        final String style = getGeneralValue("ArtistStyle");
        final String country = getGeneralValue("ArtistCountry");

        // The header is only built when at least one of the three values is non-empty.
        if (!TextUtils.isEmpty(subtitle) || !TextUtils.isEmpty(style) || !TextUtils.isEmpty(country)) {

            // Padding goes in only when tag items already sit before the header. Example: a photo
            // credit plus two tags gives size 3, which is more than 1, so padding is added; a
            // photo credit alone gives size 1, so none; no photo credit and no tags gives size 0,
            // so none.
            if ((hasPhotoCredit && items.size() > 1) || (!hasPhotoCredit && items.size() > 0)) {
                items.add(new GOPaddingItem());
            }

            final GOGlobalInfosItem header = new GOGlobalInfosItem(subtitle, style, country);
            items.add(header);
        }

        // Top padding is skipped when a photo credit leads the list.
        if (!hasPhotoCredit) {
            addTopPadding(items);
        }

        return items;
    }

    private ArrayList<Item> loadGeneralValues() {
        final ArrayList<Item> items = new ArrayList<Item>();

        final String description = getGeneralValue("Description");
        if (!TextUtils.isEmpty(description)) {
            // Only the "&amp;" entity is turned back into "&". Other escaped entities in the
            // description stay as they are.
            final GODescriptionItem descriptionItem = new GODescriptionItem(description.replaceAll("&amp;", "&"));
            items.add(descriptionItem);
        }

        // Top padding is applied even when the description is empty, so the section may hold
        // padding alone.
        addTopPadding(items);

        return items;
    }

    private ArrayList<Item> createHeaderItems() {
        final ArrayList<Item> items = new ArrayList<Item>();

        // The base class fills the list; separators and padding are then applied to whatever it
        // added.
        createListenItems(items);

        addSeparators(items, true);
        addTopPadding(items);

        return items;
    }

    private ArrayList<Item> buildLinkItems() {
        final ArrayList<Item> items = new ArrayList<Item>();

        // Same pattern as the listen section: the base class adds the link rows, then separators
        // and padding are applied.
        createLinkItems(items);

        addSeparators(items, true);
        addTopPadding(items);

        return items;
    }

    private ArrayList<Item> buildPerformanceItems() {
        // query
        final String request = String.format(
                Locale.US,
                "SELECT DISTINCT "
                        + "Shows.object_id       AS Id, "
                        + "Shows.ref_date AS ShowDateStart, "
                        + "Shows.time_start     AS ShowTimeStart, "
                        + "Shows.date_end       AS ShowDateEnd, "
                        + "Shows.time_end       AS ShowTimeEnd, "
                        + "Events.title          AS Title, "
                        + "Venues.title          AS VenueTitle, "
                        + "Venues.pin_image     AS PinImage, "
                        + "Venues.pin_color     AS PinColor, "
                        + "Venues.is_rateable   AS Rateable, "
                        + "Events.photo_suffix   AS PhotoSuffix, "
                        + "Shows.tags         AS Tags, "
                        + "1                          AS TagType "
                        + "FROM Performances, Shows, Events, Venues "
                        + "WHERE Performances.artist_id = %1$d "
                        + "AND Performances.show_id = Shows._id "
                        + "AND Shows.object_id = Events._id "
                        + "AND Shows.object_type = 0 "
                        + "AND Shows.venue_id = Venues._id "
                        + "ORDER BY Shows.date_start, Shows.time_start, Events.title COLLATE LOCALIZED ASC",
                getGoEventId()
        );

        final ArrayList<Item> items = new ArrayList<Item>();

        // cell tag formatter
        final ListCellTagFormatter tagFormatter = new ListCellBasicTagFormatter();
        // A null cursor leaves the list empty, so only the padding below is applied.
        final Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(), request);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final int id = GCCursor.getInt(cursor, "Id");
                // Rows whose Id reads as 0 are skipped.
                if (id != 0) {
                    final Date startDay = GCCursor.getDate(cursor, "ShowDateStart");
                    final Date startTime = GCCursor.getTime(cursor, "ShowTimeStart");
                    final Date endTime = GCCursor.getTime(cursor, "ShowTimeEnd");

                    // The time range is formatted with the start day used for both ends, so a
                    // show's end time is shown on its start day.
                    final String start = GCDateUtils.formatWith(getContext(), startDay, startTime, startDay, endTime);

                    final GOItem item = new GOItem();
                    // The row's tag holds a detail intent for the event with object type 0 and
                    // this row's Id.
                    item.setTag(GODetailsIntent.createFragmentIntent(getContext(), 0, GCCursor.getInt(cursor, "Id")));
                    item.title = GCCursor.getString(cursor, "Title");
                    item.setSubtitle(start);
                    item.setSubtitleIcon(1);
                    item.setSubtitle2(GCCursor.getString(cursor, "VenueTitle"));
                    item.setSubtitle2Icon(2);
                    item.objectId = GCCursor.getInt(cursor, "Id");
                    item.objectType = 0;
                    item.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
                    // The row colour is worked out from the current cursor row, which is why it is
                    // read before the next moveToNext.
                    item.tagColor = tagFormatter.getTagColorForCurrentItem(getActivity(), cursor);

                    items.add(item);
                }
            }

            cursor.close();
        }

        // add title if at least one item
        if (items.size() > 0) {
            // The title is inserted at index 0 only after all rows are in, and before separators
            // are added, so the separators also cover the title row.
            items.add(0, new GOTitleItem(GOTextManager.from(getActivity()).getString(51539)));
        }

        // separators
        addSeparators(items, true);
        // padding
        addTopPadding(items);

        return items;
    }

    private ArrayList<Item> buildShowItems() {
        // Lists the artist's own shows, meaning Shows rows whose object_id is this artist and
        // whose object type is 2. Argument 1 is the artist id and argument 2 is the type, so the
        // positional indexes in the format string must match this argument order. Shows without a
        // venue title or a start date are dropped in SQL, and ordering puts sort_order first.
        final String request = String.format(
                Locale.US,
                "SELECT DISTINCT "
                        + "Shows._id            AS ShowId, "
                        + "Venues.title         AS VenueTitle, "
                        + "Shows.price          AS ShowPrice, "
                        + "Shows.link_ticket    AS ShowLinkTicket, "
                        + "Shows.ref_date       AS RefDate, "
                        + "Shows.date_start     AS ShowDateStart, "
                        + "Shows.time_start     AS ShowTimeStart, "
                        + "Shows.date_end       AS ShowDateEnd, "
                        + "Shows.time_end       AS ShowTimeEnd, "
                        + "Venues.subtitle      AS VenueSubtitle, "
                        + "Venues.gps_latitude  AS Latitude, "
                        + "Venues.gps_longitude AS Longitude, "
                        + "Venues._id           AS VenueId, "
                        + "Venues.pin_image     AS PinImage, "
                        + "Venues.pin_color     AS PinColor, "
                        + "Venues.is_rateable   AS Rateable, "
                        + "Shows.tags           AS Tags "
                        + "FROM Shows, Venues, Artists "
                        + "WHERE Shows.object_type = %2$d "
                        + "AND Shows.object_id = %1$d "
                        + "AND Artists._id = Shows.object_id "
                        + "AND Shows.venue_id = Venues._id "
                        + "AND Venues.title IS NOT NULL "
                        + "AND Shows.date_start IS NOT NULL "
                        + "ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start",
                getGoEventId(),
                2
        );

        final ArrayList<Item> items = new ArrayList<Item>();

        final DetailViewTagFormatter formatter = new DetailViewFilteredFormatter(1, null);
        final Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(), request);
        if (cursor != null) {
            Bundle args;
            while (cursor.moveToNext()) {
                final int showId = GCCursor.getInt(cursor, "ShowId");
                final Date start = GCCursor.getDate(cursor, "RefDate");
                // Rows are also skipped when the show id reads as 0 or the reference date cannot
                // be read, since start is needed by the item.
                if (showId != 0 && start != null) {
                    final GOShowItem item = new GOShowItem();
                    item.startDate = start;
                    // Every show item takes the artist's own title from the general values, not a
                    // per-show title.
                    item.title = getGeneralValue("Title");
                    item.startTime = GCCursor.getTime(cursor, "ShowTimeStart");
                    item.endTime = GCCursor.getTime(cursor, "ShowTimeEnd");
                    item.venueTitle = GCCursor.getString(cursor, "VenueTitle");
                    item.price = GCCursor.getString(cursor, "ShowPrice");
                    item.showId = showId;
                    // tags
                    final String tagsDb = GCCursor.getString(cursor, "Tags");
                    // The tag list is copied into an array, and it is empty when the formatter
                    // returns no tags.
                    item.tags = formatter.getTags(getActivity(), tagsDb).toArray(new GOTagManager.Tag[0]);
                    item.ticketsUrl = GCCursor.getString(cursor, "ShowLinkTicket");

                    // locate
                    final int venueId = GCCursor.getInt(cursor, "VenueId");
                    // A venue that belongs to a known map is located on that map. If not, its raw
                    // coordinates are used, but only when both latitude and longitude are
                    // non-null.
                    final Map map = GOMapManager.from(getContext()).getMapForVenueId(venueId);

                    // A fresh Bundle is made for each row so that map or venue arguments from one
                    // show never leak into the next.
                    args = new Bundle();
                    if (map != null) {
                        args.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                        args.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venueId);
                    } else if (!GCCursor.isNull(cursor, "Latitude") && !GCCursor.isNull(cursor, "Longitude")) {
                        final double lat = GCCursor.getDouble(cursor, "Latitude");
                        final double lng = GCCursor.getDouble(cursor, "Longitude");
                        final String venueTitle = GCCursor.getString(cursor, "VenueTitle");
                        final String subtitle = GCCursor.getString(cursor, "VenueSubtitle");
                        final String pinImage = GCCursor.getString(cursor, "PinImage");
                        final String pinColor = GCCursor.getString(cursor, "PinColor");
                        final boolean rateable = GCCursor.getBoolean(cursor, "Rateable");

                        final GOMarker.VenueInfos venueInfos = new GOMarker.VenueInfos(lat, lng, venueId, venueTitle, subtitle, null, pinImage, pinColor, rateable);

                        args.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venueInfos);
                    }

                    // An empty bundle means neither locating route applied, so the item gets no
                    // locate intent.
                    if (args.size() > 0) {
                        item.locateIntent = FeatureHelper.createModalFragmentActivity(getContext(), GoogleMapFragment.class, args);
                    }

                    items.add(item);
                }
            }
            cursor.close();
        }

        // padding
        prepareShowForRightPadding(items);
        // separators
        addSeparators(items, false);
        addTopPadding(items);

        return items;
    }

    private ArrayList<Item> buildShareItems() {
        final ArrayList<Item> items = new ArrayList<Item>();

        // The button label comes from the text manager, and clicks go to the share listener
        // inherited from the base fragment.
        final GOButtonItem shareButtonItem = new GOButtonItem(
                GOTextManager.from(getActivity()).getString(114),
                "detail_button_share_android",
                mShareClickListener
        );
        items.add(shareButtonItem);

        addTopPadding(items);

        return items;
    }

    @Override
    protected String getGlobalRequest() {
        // The %1$d placeholder is left unformatted here, so the artist id has to be substituted
        // before this text is valid SQL. Each alias is a key later read through getGeneralValue,
        // such as "Tags", "Subtitle" and "Description".
        final String request = "SELECT "
                + "Artists._id            AS Id, "
                + "Artists.title           AS Title, "
                + "Artists.subtitle       AS Subtitle, "
                + "Artists.photo_credit   AS PhotoCredit, "
                + "Artists.photo_credit2  AS PhotoCredit2, "
                + "Artists.photo_suffix   AS PhotoSuffix, "
                + "Artists.photo_suffix2  AS PhotoSuffix2, "
                + "Artists.description     AS Description, "
                + "Artists.country         AS ArtistCountry, "
                + "Artists.style           AS ArtistStyle, "
                + "Artists.link1             AS Link1, "
                + "Artists.link2             AS Link2, "
                + "Artists.link3             AS Link3, "
                + "Artists.link4             AS Link4, "
                + "Artists.link5             AS Link5, "
                + "Artists.link6             AS Link6, "
                + "Artists.generic1       AS Generic1, "
                + "Artists.generic2       AS Generic2, "
                + "Artists.generic3       AS Generic3, "
                + "Artists.generic4       AS Generic4, "
                + "Artists.generic5       AS Generic5, "
                + "Artists.generic6       AS Generic6, "
                + "Artists.tags         AS Tags "
                + "FROM Artists WHERE Artists._id = %1$d";
        return request;
    }
}

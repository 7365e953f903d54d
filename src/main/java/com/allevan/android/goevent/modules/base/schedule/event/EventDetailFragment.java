/*
 * Builds the detail screen for one event from the local SQLite database. getGlobalRequest supplies
 * the single-row event query, and getGeneralValue reads that row's values by the column aliases it
 * defines, such as Description, Tags, Subtitle and Title. getComponentItems maps each
 * DetailComponent to a builder that returns its list of items. The speakers and shows builders run
 * their own queries keyed by getGoEventId and turn each cursor row into a list item. Most builders
 * end with addTopPadding, and several add separators just before it.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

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

/**
 * A fragment to show the event detail
 *
 */
public class EventDetailFragment extends DetailFragment
{


    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Constructor
     */
    public EventDetailFragment()
    {
        super(0, true);
    }


    // ===========================================================
    // Getters & Setters
    // ===========================================================

    @Override
    protected DetailViewConfiguration.DetailComponent[] getComponents()
    {
        return DetailViewConfiguration.EVENT_COMPONENTS;
    }

    @Override
    protected ArrayList<Item> getComponentItems(DetailViewConfiguration.DetailComponent aComponent)
    {
        // Starts as null, so a component not handled by the switch yields null rather than an
        // empty list.
        ArrayList<Item> items = null;

        switch (aComponent)
        {
            case DESCRIPTION:
                items = this.loadGeneralValues();
                break;

            case LISTEN:
                items = this.createHeaderItems();
                break;

            case LINKS:
                items = this.createLinksComponent();
                break;

            case SPEAKERS:
                items = this.createSpeakersComponent();
                break;

            case SHARE:
                items = this.createShareComponent();
                break;

            case SHOWS:
                items = this.createShowsComponent();
                break;

            case FRIENDS_FAVORITES:
                items = this.createFriendsFavorites();
                break;

        }

        return items;
    }


    /**
     * Builds the header block in this order: photo credit, one colored chip per tag, then the
     * subtitle.
     */
    @Override
    protected ArrayList<Item> createGlobalInfos()
    {
    	ArrayList<Item> items = new ArrayList<Item>();
    	
    	// Photo credit
    	this.createPhotoCredit(items);
        // Captured before any tag is added, so the later checks can tell whether anything follows
        // the credit.
        boolean hasCredits = items.size() > 0;

        // Tags
        DetailViewFilteredFormatter formatter = new DetailViewFilteredFormatter(0, null);

        // The raw Tags value of the event row goes through the filtered formatter, and each tag it
        // returns becomes one GOTagItem, in the returned order.
        for (GOTagManager.Tag tag : formatter.getTags(this.getActivity(), this.getGeneralValue("Tags")))
        {
            items.add(new GOTagItem(tag.name, tag.color));
        }

        // Subtitle
        String value = getGeneralValue("Subtitle");
        if (!TextUtils.isEmpty(value))
        {
            // Padding goes in only when tag items sit above the subtitle. If the credit added a
            // single item, then credit plus two tags gives size 3 > 1 and padding is added, while
            // credit alone gives 1 and none is. Without a credit, any tag at all (size > 0)
            // triggers it.
            if (hasCredits == true && items.size() > 1 || (hasCredits == false && items.size() > 0))
            {
                // Separate the subtitle from the items above
                items.add(new GOPaddingItem());
            }

            items.add(new GOGlobalInfosItem(value));
        }

        // If there is no photo credit, add a little space at the top
        if (!hasCredits)
        {
            // Top padding is added only when no credit was added.
            this.addTopPadding(items);
        }

    	return items;
    }

    private ArrayList<Item> loadGeneralValues()
    {
        ArrayList<Item> items = new ArrayList<Item>();

        // Description
        String description = this.getGeneralValue("Description");
        if (!TextUtils.isEmpty(description))
        {
            // Only the "&amp;" entity is turned back into "&", so "R&amp;B" becomes "R&B" and any
            // other entities stay as they are.
            description = description.replaceAll("&amp;", "&");
            items.add(new GODescriptionItem(description));
        }

        // Runs even when no description was added.
        this.addTopPadding(items);

        return items;
    }

    // Listen items
    private ArrayList<Item> createHeaderItems()
    {
        ArrayList<Item> items = new ArrayList<Item>();

        // Streaming items
        this.createListenItems(items);

        // Side menu separator
        this.addSeparators(items, true);

        this.addTopPadding(items);

        return items;
    }


    // Links to urls
    private ArrayList<Item> createLinksComponent()
    {
        ArrayList<Item> items = new ArrayList<Item>();

        // Links
        this.createLinkItems(items);

        // Side menu separator
        this.addSeparators(items, true);

        this.addTopPadding(items);

        return items;
    }

    // Links to speakers
    private ArrayList<Item> createSpeakersComponent()
    {
    	// Joins Shows to Performances to Artists for shows whose object_id is this event and whose
    	// object_type is 0. DISTINCT still keeps one row per distinct performance, so an artist
    	// with two performances appears twice. "sort_order IS NULL" evaluates to 0 for rows that
    	// have an order and 1 for rows that don't, so ordered artists come first. Rows then sort
    	// by date, timed before untimed, by time, and finally by localized title and subtitle.
    	final String request = "SELECT DISTINCT Artists._id        AS Id, " +
				                "Artists.title       AS Title, " +
				                "Artists.subtitle   AS Subtitle, " +
				                "Artists.photo_suffix   AS PhotoSuffix, " +
				                "Artists.tags       AS Tags, " +
				                "2                   AS TagType, " +
				                "Performances.date_start AS DateStart, " +
				                "Performances.time_start AS TimeStart, " +
				                "Performances.date_end   AS DateEnd, " +
				                "Performances.time_end   AS TimeEnd " +
				                "FROM Shows, Performances, Artists " +
				                "WHERE Shows.object_id = %1$d AND Shows.object_type = 0 AND Performances.show_id = Shows._id AND Artists._id = Performances.artist_id " +
				                "ORDER BY Artists.sort_order IS NULL, " +
				                "Artists.sort_order, " +
				                "Performances.date_start, " +
				                "Performances.time_start IS NULL, " +
				                "Performances.time_start, " +
				                "Title COLLATE LOCALIZED, " +
				                "Subtitle COLLATE LOCALIZED ASC";

        // Formatting with Locale.US keeps %d in ASCII digits whatever the device locale is.
        final String finalRequest = String.format(Locale.US, request, this.getGoEventId());

        
        ArrayList<Item> items = new ArrayList<Item>();
       
        final ListCellTagFormatter tagFormatter = new ListCellBasicTagFormatter();
       
        // A null cursor skips the loop, so the component holds no speaker items and no heading.
        final Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(this.getActivity()).getDatabase(), finalRequest);

        if (c != null)
		{
			while (c.moveToNext())
			{
				// Each row becomes a GOItem whose tag holds an intent to open the detail fragment
				// of type 2 for that artist id. The same id and type are also stored on the item.
				GOItem item = new GOItem();

				// Get values to display
				item.setTag(GODetailsIntent.createFragmentIntent(getContext(), 2, GCCursor.getInt(c, "Id")));
				item.title = GCCursor.getString(c, "Title");
				item.objectId = GCCursor.getInt(c, "Id");
				item.objectType = 2;
				item.photoSuffix = GCCursor.getString(c, "PhotoSuffix");
				// The formatter is given the cursor at its current row.
				item.tagColor = tagFormatter.getTagColorForCurrentItem(this.getActivity(), c);

				// Dates
				final Date dateStart = GCCursor.getDate(c, "DateStart");
                final Date startTime = GCCursor.getTime(c, "TimeStart");
                final Date dateEnd = GCCursor.getDate(c, "DateEnd");
                final Date endTime = GCCursor.getTime(c, "TimeEnd");

                // The subtitle is formatted from the performance's start and end dates and times.
                item.setSubtitle(GCDateUtils.formatWith(this.getContext(), dateStart, startTime, dateEnd, endTime, dateStart));

				items.add(item);
			}
			c.close();
		}

        // The heading is inserted at index 0 only when at least one speaker was found, so an empty
        // component gets no title.
        if (items.size() > 0)
        {
        	items.add(0, new GOTitleItem(GOTextManager.from(this.getActivity()).getString(51536)));
        }

        // Side menu separator
        this.addSeparators(items, true);

        this.addTopPadding(items);

    	return items;
    }

    // Links to shows
    private ArrayList<Item> createShowsComponent()
    {
        // Selects only shows of this event that have a venue with a title and a non-null start
        // date, ordered by show sort_order, then by start date and start time.
        final String request = "SELECT DISTINCT Shows._id            AS ShowId, " +
				                "Shows.ref_date       AS RefDate, " +
				                "Shows.date_start     AS ShowDateStart, " +
				                "Shows.time_start     AS ShowTimeStart, " +
				                "Shows.date_end       AS ShowDateEnd, " +
				                "Shows.time_end       AS ShowTimeEnd, " +
				                "Venues.title          AS VenueTitle, " +
				                "Shows.link_ticket    AS ShowLinkTicket, " +
				                "Shows.price          AS ShowPrice, " +
				                "Venues._id           AS VenueId, " +
				                "Venues.subtitle      AS VenueSubtitle, " +
				                "Venues.gps_latitude  AS Latitude, " +
				                "Venues.gps_longitude AS Longitude, " +
				                "Venues.pin_image     AS PinImage, " +
				                "Venues.pin_color     AS PinColor, " +
				                "Venues.is_rateable   AS Rateable, " +
				                "Shows.tags           AS Tags " +
				                "FROM Shows, Venues " +
				                "WHERE Shows.object_id = %1$d AND " +
				                "Shows.object_type = %2$d AND " +
				                "Shows.venue_id = Venues._id AND " +
				                "Venues.title IS NOT NULL AND " +
				                "Shows.date_start IS NOT NULL " +
				                "ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start ASC";

        // The second argument fills %2$d, the show object_type.
        final String finalRequest = String.format(Locale.US, request, this.getGoEventId(), 0);
        ArrayList<Item> items = new ArrayList<Item>();
        
        // Load tags to filter
        DetailViewTagFormatter formatter = new DetailViewFilteredFormatter(1, null);

        final Cursor c = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(this.getActivity()).getDatabase(), finalRequest);

        if (c != null)
		{
			while (c.moveToNext())
			{
				final int id = GCCursor.getInt(c, "ShowId");
				Date date = GCCursor.getDate(c, "RefDate");

				// A row is skipped when ShowId reads as 0 or RefDate is null. The item's startDate
				// is RefDate, not ShowDateStart.
				if (id != 0 && date != null)
				{
					GOShowItem item = new GOShowItem();
					
					// Get values to display
					item.startDate = date;
					// The title comes from the event's own row, so every show item carries the
					// event title.
					item.title = this.getGeneralValue("Title");
					item.startTime = GCCursor.getTime(c, "ShowTimeStart");
					item.endTime = GCCursor.getTime(c, "ShowTimeEnd");
					final String venueTitle = GCCursor.getString(c, "VenueTitle");	
					item.venueTitle = venueTitle;
					item.price = GCCursor.getString(c, "ShowPrice");
					item.showId = id;
					
					// Tags
					final String tagIds = GCCursor.getString(c, "Tags");
					// Passing a zero-length Tag array makes toArray return a Tag[] of the right
					// size.
					item.tags = formatter.getTags(this.getActivity(), tagIds).toArray(new GOTagManager.Tag[0]);

					// Ticket url
                    item.ticketsUrl = GCCursor.getString(c, "ShowLinkTicket");

					// Locate intent
					final int venueId = GCCursor.getInt(c, "VenueId");
					final Bundle bundle = new Bundle();
					// For locating the venue, an internal map for the venue takes precedence. GPS
					// coordinates are used only when no map exists and both latitude and longitude
					// are non-null.
					final Map map = GOMapManager.from(this.getContext()).getMapForVenueId(venueId);
					
					// Has internal map?
					if (map != null)
					{
						bundle.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
						bundle.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venueId);
					}
					else if (!GCCursor.isNull(c,"Latitude") && !GCCursor.isNull(c,"Longitude"))
					{
						// Can be geolocated?
						double latitude = GCCursor.getDouble(c, "Latitude");
						double longitude = GCCursor.getDouble(c, "Longitude");
						final String title = GCCursor.getString(c, "VenueTitle");
						final String subtitle = GCCursor.getString(c, "VenueSubtitle");
                        final String pinImage = GCCursor.getString(c, "PinImage");
                        final String pinColor = GCCursor.getString(c, "PinColor");
						final boolean isRateable = GCCursor.getBoolean(c, "Rateable");
						
						final GOMarker.VenueInfos venuesInfos = new GOMarker.VenueInfos(latitude, longitude, venueId, title, subtitle, null, pinImage, pinColor, isRateable);
						bundle.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venuesInfos);
					}

					// The bundle holds entries only when one of the two branches filled it. A
					// venue with neither a map nor coordinates gets no locateIntent.
					if (bundle.size() > 0)
					{
						item.locateIntent = FeatureHelper.createModalFragmentActivity(this.getContext(), GoogleMapFragment.class, bundle);
					}

					items.add(item);
				}
			}
			c.close();
		}

        this.prepareShowForRightPadding(items);

        // Side menu separator
        this.addSeparators(items, false);

        this.addTopPadding(items);

        return items;
    }

    // Social networks
    private ArrayList<Item> createShareComponent()
    {
        // A single share button whose label is text 114 and whose clicks go to
        // mShareClickListener.
        ArrayList<Item> items = new ArrayList<Item>();
        
        // Share link
        GOButtonItem item = new GOButtonItem(GOTextManager.from(this.getActivity()).getString(114), "detail_button_share_android", mShareClickListener);
        items.add(item);
        
        this.addTopPadding(items);

        return items;

    }

    @Override
    protected String getGlobalRequest()
    {
    	// Returns one event row by _id. The %1$d placeholder is left unformatted here, and the
    	// aliases are the names passed to getGeneralValue.
    	return "SELECT Events._id             AS Id, " +
	   	       "Events.title            AS Title, " +
	   	       "Events.subtitle        AS Subtitle, " +
	   	       "Events.photo_credit    AS PhotoCredit, " +
	   	       "Events.photo_credit2    AS PhotoCredit2, " +
	   	       "Events.photo_suffix   AS PhotoSuffix, " +
	   	       "Events.photo_suffix2  AS PhotoSuffix2, " +
	   	       "Events.description        AS Description, " +
	   	       "Events.link1            AS Link1, " +
	   	       "Events.link2            AS Link2, " +
	   	       "Events.link3            AS Link3, " +
	   	       "Events.link4            AS Link4, " +
	   	       "Events.link5            AS Link5, " +
	   	       "Events.link6            AS Link6, " +
	   	       "Events.generic1        AS Generic1, " +
	   	       "Events.generic2        AS Generic2, " +
	   	       "Events.generic3        AS Generic3, " +
	   	       "Events.generic4        AS Generic4, " +
	   	       "Events.generic5        AS Generic5, " +
	   	       "Events.generic6        AS Generic6, " +
	   	       "Events.tags         AS Tags " +
	   	       "FROM Events " +
	   	       "WHERE Events._id = %1$d";
    }

}

/*
 * Holds the SQLite statement text the app runs against its local event database, covering
 * configuration, tags, venues, shows, events, artists, discovery, search, reminders and
 * favourites. Each constant is either a full statement or a fragment. The %n$s and %n$d slots
 * follow java.util.Formatter syntax, so values are bound by position through String.format. The
 * ##TAG_FILTER## and ##SORT_ORDER## markers are ignored by Formatter, and plain text substitution
 * has to replace them before the statement is valid SQL. If a marker is replaced before
 * String.format runs, any % in the inserted text must be written as %%, or Formatter will treat it
 * as a slot. Where a fragment is inserted, its leading keyword (WHERE, AND or none) has to match
 * the slot it fills.
 */
package com.allevan.android.goevent;

/**
 * The class has only constants and no state or methods, so every value is shared and cannot
 * change.
 */
public final class Requests {
	
	public static final String NO_EXPRESSION = "";
	
	/**
	 * Returns one row per configuration entry as a key and value pair, with no filter or order.
	 */
	public final static String CONFIG_REQUEST = "SELECT config_key, value FROM AppConfiguration";
		
	/**
	 * Selects every tag row, including its object_type and the two visibility flags.
	 */
	public final static String TAG_REQUEST = "SELECT _id, external_id, object_type, title, color, is_visible_list, is_visible_page FROM Tags";
	
	/**
	 * Selects every venue tag row, including can_associate_shows and the separate list, page and
	 * map visibility flags.
	 */
	public final static String VENUE_TAG_REQUEST = "SELECT _id, external_id, title, color, can_associate_shows, image_suffix, is_visible_list, is_visible_page, is_visible_map FROM VenueTags";

	/**
	 * Names the VenueDistance alias selected in VENUES_LIST, so it can stand in for that query's
	 * ##SORT_ORDER## marker.
	 */
	public final static String VENUES_LIST_SORT_ORDER_DISTANCE = "VenueDistance";
	
	/**
	 * Carries its own WHERE keyword because VENUES_LIST's %3$s slot sits directly after FROM
	 * Venues.
	 */
	public final static String VENUES_LIST_WHERE_COORDINATES_NOT_NULL = "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL";
	
	/**
	 * Only %3$s is referenced, so String.format must receive at least three arguments, or
	 * Formatter throws MissingFormatArgumentException. NbObjects counts the Shows rows for each
	 * venue with a correlated subquery. DetailViewType is 0 when any of link1, link2, description
	 * or photo_suffix is present, and 1 otherwise. For example, a venue with only a description
	 * gets 0, and a venue with all four NULL gets 1. ##TAG_FILTER## follows the %3$s clause, so it
	 * needs WHERE when that slot adds nothing and AND otherwise.
	 */
	public final static String VENUES_LIST = "SELECT Venues._id"
			+ "                 AS Id, Venues.title"
			+ "             AS Title, Venues.subtitle"
			+ "         AS Subtitle, Venues.photo_suffix"
			+ " AS PhotoSuffix, Venues.gps_latitude"
			+ "     AS Latitude, Venues.gps_longitude"
			+ "    AS Longitude, Venues.pin_image"
			+ "     AS PinImage, Venues.pin_color"
			+ "     AS PinColor, Venues.is_rateable"
			+ " AS Rateable, (SELECT COUNT(Shows._id)"
			+ " FROM Shows"
			+ " WHERE Venues._id = Shows.venue_id)"
			+ " AS NbObjects, 0"
			+ "    AS VenueDistance, Venues.tags"
			+ " AS Tags, CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType"
			+ " FROM Venues %3$s"
			+ " ##TAG_FILTER##"
			+ " ORDER BY ##SORT_ORDER##";	

	/**
	 * Returns id, title and coordinates for every venue whose latitude and longitude are both
	 * non-NULL, with no ordering.
	 */
	public final static String USER_METRICS_VENUES_LIST = "SELECT Venues._id"
			+ "              AS Id, Venues.title"
			+ "            AS Title, Venues.gps_latitude"
			+ "     AS Latitude, Venues.gps_longitude"
			+ "    AS Longitude"
			+ " FROM Venues"
			+ " WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL";	

	/**
	 * The inner subquery lists the distinct object ids that pass %1$s, which sits right after FROM
	 * ShowsTags and so must start with WHERE or add nothing. The outer query then returns each
	 * distinct tag_id attached to those objects. %2$s follows an existing condition, so it must
	 * start with AND or add nothing.
	 */
	public final static String SHOWS_TAGS_LIST = "SELECT DISTINCT ShowsTags.tag_id FROM ShowsTags,"
			+ " (SELECT DISTINCT ShowsTags.object_id AS _id FROM ShowsTags %1$s) AS Shows"
			+ " WHERE ShowsTags.object_id = Shows._id %2$s";
	
	/**
	 * Starts with AND so it can follow SHOWS_LIST's join condition in the %1$s slot. SQLite's
	 * date() returns NULL for text it cannot parse, and the equality then matches no rows.
	 */
	public final static String SHOWS_DATE_FILTER = "AND ShowsExtended.ref_date = date('%1$s')";
	
	/**
	 * %1$d accepts only integral arguments. A String argument makes Formatter throw
	 * IllegalFormatConversionException.
	 */
	public final static String SHOWS_VENUE_FILTER = "AND Venues._id = %1$d";
	
	/**
	 * The trailing comma is required because SHOWS_LIST's ORDER BY continues with object_title
	 * right after ##SORT_ORDER##. Without the comma, the result would read "time_start
	 * ShowsExtended.object_title", which is a syntax error.
	 */
	public final static String SHOWS_LIST_SORT_ORDER_BY_VENUE = "Venues.sort_order, Venues.title COLLATE LOCALIZED, ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,";
	
	/**
	 * Also ends with a comma for the same reason. It orders only by show fields, so shows from
	 * different venues interleave by date and time.
	 */
	public final static String SHOWS_LIST_SORT_ORDER_BY_HOUR = "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,";
	
	/**
	 * Joins every ShowsExtended row to its venue. %1$s takes an AND-prefixed filter such as
	 * SHOWS_DATE_FILTER or SHOWS_VENUE_FILTER. ##TAG_FILTER## follows it and also needs an AND
	 * prefix. object_title is always the final sort key, so the ##SORT_ORDER## text only supplies
	 * the earlier keys and its trailing comma.
	 */
	public final static String SHOWS_LIST = "SELECT ShowsExtended._id"
			+ "               AS Id, ShowsExtended.object_type"
			+ "       AS ObjectType, ShowsExtended.object_id"
			+ "         AS ObjectId, ShowsExtended.object_title"
			+ "             AS Title, ShowsExtended.object_photo_suffix"
			+ " AS PhotoSuffix, Venues._id"
			+ "                      AS VenueId, Venues.title"
			+ "                    AS VenueTitle, ShowsExtended.date_start"
			+ "        AS ShowDateStart, ShowsExtended.time_start"
			+ "        AS ShowTimeStart, ShowsExtended.date_end"
			+ "          AS ShowDateEnd, ShowsExtended.time_end"
			+ "          AS ShowTimeEnd, ShowsExtended.ref_date"
			+ "          AS RefDate, ShowsExtended.tags"
			+ "              AS Tags"
			+ " FROM Venues, ShowsExtended"
			+ " WHERE ShowsExtended.venue_id = Venues._id"
			+ " %1$s ##TAG_FILTER##" //date filter <space> tags filter
			+ " ORDER BY ##SORT_ORDER## ShowsExtended.object_title COLLATE LOCALIZED ASC"; //+ Requests.SHOWS_LIST_SORT_ORDER_BY_VENUE/HOUR
			
	/**
	 * Same shape as SHOWS_TAGS_LIST, applied to ArtistsTags. %1$s needs a WHERE prefix because it
	 * follows FROM inside the subquery, and %2$s needs an AND prefix.
	 */
	public final static String ARTISTS_TAGS_LIST = "SELECT DISTINCT ArtistsTags.tag_id FROM ArtistsTags,"
			+ " (SELECT DISTINCT ArtistsTags.object_id AS _id FROM ArtistsTags %1$s) AS Artists"
			+ " WHERE ArtistsTags.object_id = Artists._id %2$s";
	
	/**
	 * ObjectType is the literal 2 for every row. ##TAG_FILTER## follows FROM directly and must
	 * start with WHERE. ##SORT_ORDER## must be filled, for example with
	 * OBJECTS_LIST_SORT_ORDER_HEADLINERS, because a bare ORDER BY is invalid SQL.
	 */
	public final static String ARTISTS_LIST = "SELECT Artists._id"
			+ " AS Id, Artists.title"
			+ " AS Title, Artists.subtitle"
			+ " AS Subtitle, 2"
			+ " AS ObjectType, Artists.photo_suffix"
			+ " AS PhotoSuffix, Artists.sort_order"
			+ " AS SortOrder, Artists.tags"
			+ " AS Tags"
			+ " FROM Artists"
			+ " ##TAG_FILTER##"
			+ " ORDER BY ##SORT_ORDER##"; //sort order
	
	/**
	 * Same shape as SHOWS_TAGS_LIST, applied to EventsTags, with the same WHERE and AND prefix
	 * rules for %1$s and %2$s.
	 */
	public final static String EVENTS_TAGS_LIST = "SELECT DISTINCT EventsTags.tag_id FROM EventsTags,"
			+ " (SELECT DISTINCT EventsTags.object_id AS _id FROM EventsTags %1$s) AS Events"
			+ " WHERE EventsTags.object_id = Events._id %2$s";
	
	/**
	 * Mirrors ARTISTS_LIST for events, with ObjectType fixed at 0 instead of 2.
	 */
	public final static String EVENTS_LIST = "SELECT Events._id"
			+ " AS Id, Events.title"
			+ " AS Title, Events.subtitle"
			+ " AS Subtitle, 0"
			+ " AS ObjectType, Events.photo_suffix"
			+ " AS PhotoSuffix, Events.sort_order"
			+ " AS SortOrder, Events.tags"
			+ " AS Tags"
			+ " FROM Events"
			+ " ##TAG_FILTER##"
			+ " ORDER BY ##SORT_ORDER##"; //sort order
	
	/**
	 * Takes three slots. %1$s filters the subquery and must start with WHERE; the LEFT JOIN lets
	 * it test Venues columns. %2$s is a comma-separated list of venue ids placed inside IN ( ).
	 * %3$s follows an existing condition and must start with AND. The result is each distinct
	 * tag_id on venues that pass all three.
	 */
	public final static String MAPS_TAGS_LIST = "SELECT DISTINCT VenuesTags.tag_id FROM VenuesTags,"
			+ " (SELECT DISTINCT VenuesTags.object_id AS _id FROM VenuesTags LEFT JOIN Venues ON  Venues._id = VenuesTags.object_id %1$s) AS Venues"//additional where restraint
			+ " WHERE VenuesTags.object_id IN (%2$s)"//venues id
			+ " AND VenuesTags.object_id = Venues._id %3$s";//additional where restraint
	
	/**
	 * Like MAPS_TAGS_LIST but without the id list, so %1$s is the WHERE-prefixed subquery filter
	 * and %2$s the AND-prefixed outer one.
	 */
	public final static String VENUES_TAGS_LIST = "SELECT DISTINCT VenuesTags.tag_id FROM VenuesTags,"
			+ "( SELECT DISTINCT VenuesTags.object_id AS _id FROM VenuesTags LEFT JOIN Venues ON  Venues._id = VenuesTags.object_id %1$s" + //additional where
			" ) AS Venues WHERE VenuesTags.object_id = Venues._id %2$s";//additional where
	
	/**
	 * Only %3$s is referenced, so the format call must pass at least three arguments.
	 * DetailViewType is 0 when any of photo_suffix, description, link1 or link2 is present.
	 * Otherwise it is 1 for a venue with can_associate_shows = 1, and -1 for any other. For
	 * example, a bare venue with can_associate_shows 0 gets -1. ##TAG_FILTER## follows the IN
	 * condition, so it needs an AND prefix.
	 */
	public final static String MAPS_LIST_VENUES = "SELECT Venues._id"
			+ "              AS Id, Venues.title"
			+ "            AS Title, Venues.subtitle"
			+ "         AS Subtitle, Venues.description"
			+ "      AS Description, Venues.sort_order"
			+ "       AS SortOrder, Venues.photo_suffix"
			+ "     AS PhotoSuffix, Venues.gps_latitude"
			+ "     AS Latitude, Venues.gps_longitude"
			+ "    AS Longitude, 0            AS VenueDistance, Venues.tags AS Tags, Venues.can_associate_shows AS Landmark, Venues.pin_image AS PinImage, Venues.pin_color AS PinColor, Venues.is_rateable AS Rateable,"
			+ " CASE WHEN Venues.photo_suffix IS NOT NULL OR Venues.description IS NOT NULL OR Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL"
			+ " THEN 0 ELSE CASE WHEN Venues.can_associate_shows = 1 THEN 1 ELSE -1 END END AS DetailViewType"
			+ " FROM Venues"
			+ " WHERE Venues._id IN (%3$s)"//venues ids
			+ " ##TAG_FILTER##"; //tags filter

	/**
	 * A bare condition with neither WHERE nor AND, so the text around the insertion point has to
	 * supply the keyword.
	 */
	public static final String MAPS_LIST_VENUES_WHERE_CAN_ASSOCIATE_SHOWS = "Venues.can_associate_shows = 1";
	
	/**
	 * Returns at most one row, for the venue id in %1$d. Title and subtitle each appear twice,
	 * under Title/VenueTitle and Subtitle/VenueSubtitle. TagType is the literal 4.
	 */
	public final static String VENUE_COMPLEX_GENERAL = "SELECT Venues._id"
			+ "             AS Id, Venues.title"
			+ "            AS Title, Venues.subtitle"
			+ "        AS Subtitle, Venues.photo_credit"
			+ "    AS PhotoCredit, Venues.photo_credit2"
			+ "    AS PhotoCredit2, Venues.photo_suffix"
			+ "   AS PhotoSuffix, Venues.photo_suffix2"
			+ "  AS PhotoSuffix2, Venues.gps_latitude"
			+ "    AS Latitude, Venues.gps_longitude"
			+ "   AS Longitude, Venues.title"
			+ "            AS VenueTitle, Venues.subtitle"
			+ "        AS VenueSubtitle, Venues.description"
			+ "        AS Description, Venues.link1"
			+ "            AS Link1, Venues.link2"
			+ "            AS Link2, Venues.link3"
			+ "            AS Link3, Venues.link4"
			+ "            AS Link4, Venues.link5"
			+ "            AS Link5, Venues.link6"
			+ "            AS Link6, Venues.generic1"
			+ "       AS Generic1, Venues.generic2"
			+ "       AS Generic2, Venues.generic3"
			+ "       AS Generic3, Venues.generic4"
			+ "       AS Generic4, Venues.generic5"
			+ "       AS Generic5, Venues.generic6"
			+ "       AS Generic6, Venues.tags"
			+ "         AS Tags, Venues.pin_image"
			+ "     AS PinImage, Venues.pin_color"
			+ "     AS PinColor, Venues.is_rateable"
			+ "   AS Rateable, 4"
			+ "                   AS TagType"
			+ " FROM Venues"
			+ " WHERE Venues._id = %1$d"; //id
	
	/**
	 * Lists every show at venue %1$d. ShowDateStart takes ref_date, not date_start. NbObjects is
	 * the same Shows count on every row of the result. ##TAG_FILTER## needs an AND prefix. The
	 * sort runs by ref_date, then start, then end time, then title, so shows sharing a reference
	 * date stay together.
	 */
	public final static String VENUE_SCHEDULE = "SELECT ShowsExtended.object_type"
			+ "                       AS ObjectType, ShowsExtended.object_id"
			+ "                         AS ObjectId, ShowsExtended.object_title"
			+ "                             AS Title, ShowsExtended.object_subtitle"
			+ "                          AS Subtitle, ShowsExtended.object_photo_suffix AS PhotoSuffix,"
			+ " Venues.title                            AS VenueTitle, Venues.subtitle"
			+ "                         AS VenueSubtitle, Venues.gps_latitude"
			+ "                     AS Latitude, Venues.gps_longitude"
			+ "                    AS Longitude, Venues.pin_image"
			+ "                        AS PinImage, Venues.pin_color"
			+ "                        AS PinColor, Venues.is_rateable"
			+ "                      AS Rateable, ShowsExtended._id"
			+ "                               AS Id, ShowsExtended.ref_date"
			+ "                          AS ShowDateStart, ShowsExtended.time_start"
			+ "                        AS ShowTimeStart, ShowsExtended.date_end"
			+ "                          AS ShowDateEnd, ShowsExtended.time_end"
			+ "                          AS ShowTimeEnd, ShowsExtended.tags"
			+ "                              AS Tags, 1"
			+ "                                               AS TagType, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects"
			+ " FROM Venues, ShowsExtended"
			+ " WHERE Venues._id = %1$d"
			+ " AND ShowsExtended.venue_id = Venues._id"
			+ " ##TAG_FILTER##"
			+ " ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end, ShowsExtended.object_title COLLATE LOCALIZED ASC";
	
	/**
	 * Returns at most one row, for event id %1$d, with the same link and generic columns as the
	 * venue and artist detail queries.
	 */
	public static final String EVENT_COMPLEX_GENERAL = "SELECT Events._id"
			+ "             AS Id, Events.title"
			+ "            AS Title, Events.subtitle"
			+ "        AS Subtitle, Events.photo_credit"
			+ "    AS PhotoCredit, Events.photo_credit2"
			+ "    AS PhotoCredit2, Events.photo_suffix"
			+ "   AS PhotoSuffix, Events.photo_suffix2"
			+ "  AS PhotoSuffix2, Events.description "
			+ "       AS Description, Events.link1"
			+ "            AS Link1, Events.link2"
			+ "            AS Link2, Events.link3"
			+ "            AS Link3, Events.link4"
			+ "            AS Link4, Events.link5"
			+ "            AS Link5, Events.link6"
			+ "            AS Link6, Events.generic1"
			+ "       AS Generic1, Events.generic2"
			+ "       AS Generic2, Events.generic3"
			+ "       AS Generic3, Events.generic4"
			+ "       AS Generic4, Events.generic5"
			+ "       AS Generic5, Events.generic6"
			+ "       AS Generic6, Events.tags"
			+ "         AS Tags"
			+ " FROM Events"
			+ " WHERE Events._id = %1$d"; //id
	
	/**
	 * Chains Shows whose object_id is %1$d to their Performances and then to Artists. DISTINCT
	 * covers the performance dates and times too, so an artist with two differently timed
	 * performances yields two rows. "sort_order IS NULL" evaluates to 0 or 1, so artists that have
	 * a sort order come first. For example, sort orders 3, NULL and 1 come out as 1, 3, NULL.
	 */
	public static final String EVENT_COMPLEX_PERFORMERS = "SELECT DISTINCT Artists._id "
			+ "       AS Id, Artists.title"
			+ "      AS Title, Artists.subtitle"
			+ "   AS Subtitle, Artists.photo_suffix"
			+ "  AS PhotoSuffix, Artists.tags"
			+ "      AS Tags, 2"
			+ "                  AS TagType, Performances.date_start"
			+ " AS DateStart, Performances.time_start"
			+ " AS TimeStart, Performances.date_end"
			+ "   AS DateEnd, Performances.time_end"
			+ "   AS TimeEnd"
			+ " FROM Shows, Performances, Artists"
			+ " WHERE Shows.object_id = %1$d"
			+ " AND Performances.show_id = Shows._id"
			+ " AND Artists._id = Performances.artist_id"
			+ " ORDER BY Artists.sort_order IS NULL, Artists.sort_order, Performances.date_start, Performances.time_start IS NULL, Performances.time_start, Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

	/**
	 * %1$d is the object id and %2$d its type, in that argument order. Shows without a venue title
	 * or a date_start are excluded, so every row can show where and when it happens.
	 */
	public final static String EVENT_COMPLEX_SCHEDULE = "SELECT DISTINCT Shows._id"
			+ "            AS ShowId, Shows.ref_date"
			+ "       AS RefDate, Shows.date_start"
			+ "     AS ShowDateStart, Shows.time_start"
			+ "     AS ShowTimeStart, Shows.date_end"
			+ "       AS ShowDateEnd, Shows.time_end"
			+ "       AS ShowTimeEnd, Venues.title "
			+ "         AS VenueTitle, Shows.link_ticket"
			+ "    AS ShowLinkTicket, Shows.price"
			+ "          AS ShowPrice, Venues._id"
			+ "           AS VenueId, Venues.subtitle"
			+ "      AS VenueSubtitle, Venues.gps_latitude"
			+ "  AS Latitude, Venues.gps_longitude"
			+ " AS Longitude, Venues.pin_image"
			+ "     AS PinImage, Venues.pin_color"
			+ "     AS PinColor, Venues.is_rateable"
			+ "   AS Rateable, Shows.tags"
			+ "           AS Tags"
			+ " FROM Shows, Venues"
			+ " WHERE Shows.object_id = %1$d" // object id
			+ " AND Shows.object_type = %2$d" // object type
			+ " AND Shows.venue_id = Venues._id"
			+ " AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL"
			+ " ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start ASC";
	
	/**
	 * Returns at most one row, for artist id %1$d, and adds the country and style columns that the
	 * event and venue detail queries lack.
	 */
	public final static String ARTIST_COMPLEX_GENERAL = "SELECT Artists._id"
			+ "            AS Id, Artists.title"
			+ "           AS Title, Artists.subtitle"
			+ "       AS Subtitle, Artists.photo_credit"
			+ "   AS PhotoCredit, Artists.photo_credit2"
			+ "  AS PhotoCredit2, Artists.photo_suffix"
			+ "  AS PhotoSuffix, Artists.photo_suffix2"
			+ " AS PhotoSuffix2, Artists.description "
			+ "    AS Description, Artists.country"
			+ "        AS ArtistCountry, Artists.style"
			+ "          AS ArtistStyle, Artists.link1"
			+ "            AS Link1, Artists.link2"
			+ "            AS Link2, Artists.link3"
			+ "            AS Link3, Artists.link4"
			+ "            AS Link4, Artists.link5"
			+ "            AS Link5, Artists.link6"
			+ "            AS Link6, Artists.generic1"
			+ "      AS Generic1, Artists.generic2"
			+ "      AS Generic2, Artists.generic3"
			+ "      AS Generic3, Artists.generic4"
			+ "      AS Generic4, Artists.generic5"
			+ "      AS Generic5, Artists.generic6"
			+ "      AS Generic6, Artists.tags"
			+ "        AS Tags"
			+ " FROM Artists"
			+ " WHERE Artists._id = %1$d"; //id
	
	/**
	 * %2$d appears first in the text but is still the second argument, so callers pass (id, type)
	 * in the same order as EVENT_COMPLEX_SCHEDULE. The join to Artists keeps only shows whose
	 * object_id names an existing artist row.
	 */
	public final static String ARTIST_COMPLEX_SCHEDULE = "SELECT DISTINCT Shows._id"
			+ "            AS ShowId, Venues.title"
			+ "         AS VenueTitle, Shows.price"
			+ "          AS ShowPrice, Shows.link_ticket"
			+ "    AS ShowLinkTicket, Shows.ref_date"
			+ "       AS RefDate, Shows.date_start"
			+ "     AS ShowDateStart, Shows.time_start"
			+ "     AS ShowTimeStart, Shows.date_end"
			+ "       AS ShowDateEnd, Shows.time_end"
			+ "       AS ShowTimeEnd, Venues.subtitle"
			+ "      AS VenueSubtitle, Venues.gps_latitude"
			+ "  AS Latitude, Venues.gps_longitude"
			+ " AS Longitude, Venues._id"
			+ "           AS VenueId, Venues.pin_image"
			+ "     AS PinImage, Venues.pin_color"
			+ "     AS PinColor, Venues.is_rateable"
			+ "   AS Rateable, Shows.tags"
			+ "           AS Tags"
			+ " FROM Shows, Venues, Artists"
			+ " WHERE Shows.object_type = %2$d" // object_type
			+ " AND Shows.object_id = %1$d" // object id
			+ " AND Artists._id = Shows.object_id"
			+ " AND Shows.venue_id = Venues._id"
			+ " AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL"
			+ " ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start";
	
	/**
	 * Finds events through the artist's Performances (%1$d) rather than through Shows.object_type.
	 * ShowDateStart takes ref_date. Ordering by start and then title keeps an artist's events in
	 * chronological order.
	 */
	public final static String ARTIST_COMPLEX_EVENTS = "SELECT DISTINCT Shows.object_id "
			+ "      AS Id, Shows.ref_date"
			+ " AS ShowDateStart, Shows.time_start"
			+ "     AS ShowTimeStart, Shows.date_end"
			+ "       AS ShowDateEnd, Shows.time_end"
			+ "       AS ShowTimeEnd, Events.title "
			+ "         AS Title, Venues.title"
			+ "          AS VenueTitle, Venues.pin_image"
			+ "     AS PinImage, Venues.pin_color"
			+ "     AS PinColor, Venues.is_rateable"
			+ "   AS Rateable, Events.photo_suffix"
			+ "   AS PhotoSuffix, Shows.tags"
			+ "         AS Tags, 1"
			+ "                          AS TagType"
			+ " FROM Performances, Shows, Events, Venues"
			+ " WHERE Performances.artist_id = %1$d"//artist id 
			+ " AND Performances.show_id = Shows._id"
			+ " AND Shows.object_id = Events._id"
			+ " AND Shows.venue_id = Venues._id"
			+ " ORDER BY Shows.date_start, Shows.time_start, Events.title COLLATE LOCALIZED ASC";
	
	/**
	 * Unions discoverable events (ObjectType and TagType 0) with discoverable artists (both 2),
	 * with Id and ObjectId both set to the row's own _id. %1$s is applied to the unioned derived
	 * table, so it must start with WHERE and use the outer aliases such as Tags or SortOrder.
	 * ##SORT_ORDER## likewise has to use those aliases, as the DISCOVER_SORT_ORDER constants do.
	 */
	public final static String DISCOVER_OFF = "SELECT ObjectType, ObjectId, Id, Title, Subtitle, PhotoSuffix, Link1, Link2, Link3, Link4, Link5, Link6, SortOrder, Tags, TagType"
			+ " FROM ("
			+ " SELECT 0                  "
			+ " AS ObjectType, Events._id"
			+ "         AS ObjectId, Events._id"
			+ "         AS Id, Events.title"
			+ "       AS Title, Events.subtitle"
			+ "    AS Subtitle, Events.photo_suffix"
			+ " AS PhotoSuffix, Events.link1"
			+ "       AS Link1, Events.link2"
			+ "       AS Link2, Events.link3"
			+ "       AS Link3, Events.link4"
			+ "       AS Link4, Events.link5"
			+ "       AS Link5, Events.link6"
			+ "       AS Link6, Events.sort_order"
			+ "  AS SortOrder, Events.tags"
			+ "        AS Tags, 0"
			+ "                  AS TagType"
			+ " FROM Events"
			+ " WHERE Events.discoverable = 1"
			+ " UNION ALL"
			+ " SELECT 2                   "
			+ " AS ObjectType, Artists._id"
			+ "          AS ObjectId, Artists._id"
			+ "          AS Id, Artists.title"
			+ "        AS Title, Artists.subtitle"
			+ "     AS Subtitle, Artists.photo_suffix"
			+ " AS PhotoSuffix, Artists.link1"
			+ "        AS Link1, Artists.link2"
			+ "        AS Link2, Artists.link3"
			+ "        AS Link3, Artists.link4"
			+ "        AS Link4, Artists.link5"
			+ "        AS Link5, Artists.link6"
			+ "        AS Link6, Artists.sort_order"
			+ "   AS SortOrder, Artists.tags"
			+ "         AS Tags, 2"
			+ "                    AS TagType"
			+ " FROM Artists"
			+ " WHERE Artists.discoverable = 1"
			+ " ) %1$s ORDER BY ##SORT_ORDER##";//where clause
	
	/**
	 * "SortOrder IS NULL ASC" puts rows that have a sort order ahead of those that don't, and the
	 * second key ranks them. For example, 5, NULL and 2 sort to 2, 5, NULL.
	 */
	public static final String OBJECTS_LIST_SORT_ORDER_HEADLINERS = "SortOrder IS NULL ASC, SortOrder ASC";
	/**
	 * Needs both the Title and Subtitle aliases, which ARTISTS_LIST, EVENTS_LIST and DISCOVER_OFF
	 * expose. COLLATE LOCALIZED is the locale-aware collation that Android registers on its SQLite
	 * databases.
	 */
	public static final String OBJECTS_LIST_SORT_ORDER_ALPHABETICAL = "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC";
	
	/**
	 * Classifies each discoverable show into OnAir with three caller-supplied numbers, compared
	 * against the moment in %4$s. %3$d means it has not started. %1$d means it is over, either
	 * because its end has passed or, with no time_end, because start plus 75 minutes has passed.
	 * %2$d means it is in progress. For example, with a 20:00 start and no end, 19:00 gives %3$d,
	 * 21:00 gives %2$d and 21:30 gives %1$d. %4$s is compared as text, so it must use DATETIME's
	 * "YYYY-MM-DD HH:MM:SS" layout. Sorting by OnAir first means the numbers the caller chooses
	 * decide which group leads.
	 */
	public final static String DISCOVER_DURING = "SELECT ShowsExtended._id"
			+ "           AS Id, ShowsExtended.object_type"
			+ "   AS ObjectType, ShowsExtended.object_id"
			+ "     AS ObjectId, ShowsExtended.object_title"
			+ "        AS Title, ShowsExtended.object_subtitle"
			+ "     AS Subtitle, ShowsExtended.object_photo_suffix"
			+ " AS PhotoSuffix, ShowsExtended.object_link1"
			+ "        AS Link1, ShowsExtended.object_link2"
			+ "        AS Link2, ShowsExtended.object_link3"
			+ "        AS Link3, ShowsExtended.object_link4"
			+ "        AS Link4, ShowsExtended.object_link5"
			+ "        AS Link5, ShowsExtended.object_link6"
			+ "        AS Link6, ShowsExtended.ref_date"
			+ "     AS DateStart, ShowsExtended.time_start"
			+ "   AS TimeStart, Venues.title"
			+ "        AS VenueTitle, ShowsExtended.tags"
			+ "         AS Tags, 1"
			+ "                          AS TagType,"
			+ " ( CASE WHEN '%4$s' < DATETIME(ShowsExtended.date_start, ShowsExtended.time_start)"
			+ " THEN %3$d"
			+ " WHEN ShowsExtended.date_end IS NOT NULL AND ShowsExtended.time_end IS NOT NULL AND '%4$s' > DATETIME(ShowsExtended.date_end, ShowsExtended.time_end)"
			+ " THEN %1$d"
			+ " WHEN ShowsExtended.time_end IS NULL AND '%4$s' > DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') THEN %1$d"
			+ " ELSE %2$d END )                   AS OnAir"
			+ " FROM ShowsExtended, Venues"
			+ " WHERE ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL AND Venues._id = ShowsExtended.venue_id"
			+ " AND ShowsExtended.object_discoverable = 1"
			+ " ORDER BY OnAir, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.object_title COLLATE LOCALIZED ASC";

	/**
	 * Headlined rows come first by SortOrder. RANDOM() then shuffles ties, including the whole
	 * block of rows with no sort order, and produces a different order on each execution.
	 */
	public final static String DISCOVER_SORT_ORDER_HEADLINERS_THEN_RANDOM = "SortOrder IS NULL ASC, SortOrder ASC, RANDOM()";
	/**
	 * Same headliner rule, with ties and the unranked rows ordered by title instead of shuffled.
	 */
	public final static String DISCOVER_SORT_ORDER_HEADLINERS_THEN_ALPHABETICAL = "SortOrder IS NULL ASC, SortOrder ASC, Title COLLATE LOCALIZED ASC";
	/**
	 * A fresh random order on every run, with no stable position for any row.
	 */
	public final static String DISCOVER_SORT_ORDER_RANDOM = "RANDOM()";
	/**
	 * Orders by title only, so rows with equal titles keep no defined relative order.
	 */
	public final static String DISCOVER_SORT_ORDER_ALPHABETICAL = "Title COLLATE LOCALIZED ASC";
	
	/**
	 * Takes the latest end moment over all shows, using start plus 75 minutes when time_end is
	 * NULL, the same default as DISCOVER_DURING. MAX skips NULL datetimes, and it yields a single
	 * NULL row when Shows is empty.
	 */
	public final static String DISCOVER_LAST_SHOW_DATETIME = "SELECT MAX(CASE WHEN Shows.time_end IS NULL THEN DATETIME(Shows.date_start, Shows.time_start, '+75 minutes') ELSE DATETIME(Shows.date_end, Shows.time_end) END) AS MaxDate"
			+ " FROM Shows";
	
	/**
	 * %1$s is a comma-separated list of artist ids inserted inside IN ( ).
	 */
	public final static String MUSIC_RECOMMENDER_FAVORITE_ARTISTS_NAMES = "SELECT Artists.title AS Title, Artists._id AS Id"
			+ " FROM Artists"
			+ " WHERE Artists._id IN (%1$s)"
			+ " ORDER BY Artists.sort_order";
	
	/**
	 * Resolves artists from show ids (%2$s) limited to object type %1$d. DISTINCT collapses
	 * several listed shows of one artist into a single row.
	 */
	public final static String MUSIC_RECOMMENDER_FAVORITE_ARTISTS_NAMES_RETROCOMPATIBLE = "SELECT DISTINCT Artists.title AS Title, Artists._id AS Id"
			+ " FROM Shows, Artists"
			+ " WHERE Shows.object_type = %1$d"
			+ " AND Shows._id IN (%2$s)"
			+ " AND Artists._id = Shows.object_id"
			+ " ORDER BY Artists.sort_order";
	
	/**
	 * The id goes in through %1$s as text, so it is placed into the SQL as written rather than
	 * checked as a number.
	 */
	public final static String MUSIC_RECOMMENDER_SUFFIX = "SELECT Artists.photo_suffix AS PhotoSuffix FROM Artists WHERE Artists._id = %1$s";
	
	/**
	 * Returns up to 50 random artist titles, or fewer if the table holds fewer rows.
	 */
	public final static String ARTISTS_NAMES = "SELECT Artists.title AS Title FROM Artists ORDER BY RANDOM() LIMIT 50";

	/**
	 * The show conditions sit in the LEFT OUTER JOIN's ON clause, so every venue with coordinates
	 * appears even when no show matches, with its show columns NULL. Moving those conditions into
	 * WHERE would drop such venues. %1$s is a date and %2$s a time. A venue with several matching
	 * shows yields one row per show, and ordering by VenueId and then start keeps each venue's
	 * rows together.
	 */
	public final static String AUGMENTED_REALITY = "SELECT Venues._id "
			+ "                                                     AS VenueId, Venues.title "
			+ "                                                   AS VenueTitle, Venues.gps_latitude "
			+ "                                            AS Latitude, Venues.gps_longitude "
			+ "                                           AS Longitude, 0 "
			+ "   AS VenueDistance, ShowsExtended.date_start "
			+ "                                       AS DateStart, ShowsExtended.time_start "
			+ "                                       AS TimeStart, ShowsExtended.date_end "
			+ "                                         AS DateEnd, ShowsExtended.time_end "
			+ "                                         AS TimeEnd, ShowsExtended.object_id "
			+ "                                        AS ObjectId, ShowsExtended.object_title "
			+ "                                     AS Title, ShowsExtended.object_type "
			+ "                                      AS ObjectType, ShowsExtended.object_photo_suffix AS PhotoSuffix"
			+ " FROM Venues LEFT OUTER JOIN ShowsExtended"
			+ " ON ShowsExtended.venue_id = Venues._id"
			+ " AND"
			+ " ( "
			        + "(ShowsExtended.date_end = '%1$s' AND (ShowsExtended.time_end >= '%2$s' OR ShowsExtended.time_end IS NULL)) "
			        + "OR (ShowsExtended.ref_date = '%1$s' AND (ShowsExtended.date_end = date('%1$s', '+3 hour') OR ShowsExtended.date_end IS NULL))"
			+ " )"
			+ " WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL"
			+ " ORDER BY VenueDistance, VenueId, DateStart, TimeStart";

	/**
	 * Looks a show up by its ShowsExtended row id in %1$d, but the returned Id column is the
	 * show's object_id, not that row id.
	 */
	public static final String REMINDER_REQUEST = "SELECT ShowsExtended.object_type"
			+ "          AS ObjectType, ShowsExtended.object_id"
			+ "            AS Id, ShowsExtended.object_title"
			+ "                AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix,"
			+ " ShowsExtended.date_start           AS DateStart, ShowsExtended.time_start           AS TimeStart"
			+ " FROM ShowsExtended"
			+ " WHERE ShowsExtended._id = %1$d";

	/**
	 * %1$s is a condition wrapped in parentheses, such as WHATSON_WHERE_NEXT or
	 * WHATSON_WHERE_DURING, and it refers to the ShowDateTimeStart and ShowDateTimeEnd aliases
	 * computed here. %2$s follows the ORDER BY and can add a tail such as WHATSON_LIMIT_NEXT. When
	 * time_end is NULL, the end is start plus 75 minutes and ShowHasTimeEnd is 0; for example, a
	 * 20:00 start gives ShowTimeEnd 21:15. ##TAG_FILTER## needs an AND prefix.
	 */
	public final static String WHATSON = "SELECT ShowsExtended.object_type"
			+ "                        AS ObjectType, ShowsExtended.object_id"
			+ "                          AS ObjectId, ShowsExtended.object_title"
			+ "                              AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.gps_latitude"
			+ "                              AS Latitude, Venues.gps_longitude"
			+ "                             AS Longitude, Venues.title"
			+ "                                     AS VenueTitle, Venues._id"
			+ "                                       AS VenueId, DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart,"
			+ " ShowsExtended.time_start                         AS ShowTimeStart, "
			+ "CASE "
			+ " WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')"
			+ " ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) "
			+ " END AS ShowDateTimeEnd, "
			+ "CASE "
			+ " WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') "
			+ " ELSE ShowsExtended.time_end "
			+ " END AS ShowTimeEnd, "
			+ "CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, "
			+ "ShowsExtended.tags                               AS Tags, 1                               AS TagType"
			+ " FROM ShowsExtended, Venues"
			+ " WHERE ( %1$s ) AND ShowsExtended.venue_id = Venues._id"
			+ " AND ShowsExtended.date_start IS NOT NULL"
			+ " AND ShowsExtended.time_start IS NOT NULL"
			+ " ##TAG_FILTER## ORDER BY ShowsExtended.date_start, ShowsExtended.time_start %2$s";

	/**
	 * Because WHATSON orders by start date and time, this keeps only the earliest show that passes
	 * the condition.
	 */
	public static final String WHATSON_LIMIT_NEXT = "LIMIT 1";
	/**
	 * A text comparison against DATETIME output, so %1$s must use the "YYYY-MM-DD HH:MM:SS" layout
	 * for the comparison to order correctly.
	 */
	public static final String WHATSON_WHERE_NEXT = "ShowDateTimeStart >= '%1$s'";
	/**
	 * Uses the single %1$s value three times and matches shows that start inside the next three
	 * hours, end inside them, or span the whole window. For example, at 20:00 a show running
	 * 18:00–20:30 passes the second test, 19:00–23:30 passes the third, and one starting at 23:30
	 * fails all three. WHATSON's parentheses keep these ORs from escaping its AND conditions.
	 */
	public static final String WHATSON_WHERE_DURING = "(ShowDateTimeStart >= '%1$s' AND ShowDateTimeStart <= DATETIME('%1$s', '+3 hour')) OR (ShowDateTimeEnd >= '%1$s' AND ShowDateTimeEnd <= DATETIME('%1$s', '+3 hour')) OR (ShowDateTimeStart <= '%1$s' AND ShowDateTimeEnd >= DATETIME('%1$s', '+3 hour'))";

	/**
	 * Groups shows by venue, with venues that have a sort order first, then by venue title, then
	 * by start. Missing end times are filled as start plus 75 minutes, and the date rolls forward
	 * when needed: a 23:00 start with no end gives ShowDateEnd the next day and ShowTimeEnd 00:15.
	 * ##TAG_FILTER## needs an AND prefix.
	 */
	public final static String TIMELINE = "SELECT ShowsExtended._id"
			+ "           AS Id, ShowsExtended.object_id"
			+ "     AS ObjectId, ShowsExtended.object_type"
			+ "   AS ObjectType, ShowsExtended.object_title        "
			+ " AS Title, ShowsExtended.ref_date     "
			+ " AS RefDate, Venues._id       "
			+ "           AS VenueId, Venues.title   "
			+ "             AS VenueTitle, ShowsExtended.date_start   "
			+ " AS ShowDateStart, ShowsExtended.time_start   "
			+ " AS ShowTimeStart, CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end "
			+ "END AS ShowDateEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN time(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS ShowTimeEnd, "
			+ "DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, CASE WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) END "
			+ "AS ShowDateTimeEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, ShowsExtended.tags         "
			+ " AS Tags, 1                          "
			+ " AS TagType, ShowsExtended.object_photo_suffix AS PhotoSuffix"
			+ " FROM ShowsExtended, Venues"
			+ " WHERE ShowsExtended.venue_id = Venues._id"
			+ " AND ShowsExtended.date_start IS NOT NULL"
			+ " AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER##" //tags restraint
			+ " ORDER BY Venues.sort_order IS NULL ASC, Venues.sort_order ASC, Venues.title COLLATE LOCALIZED ASC, ShowsExtended.date_start, ShowsExtended.time_start, Title COLLATE LOCALIZED ASC";

	/**
	 * After String.format, each %% becomes a literal %, so the pattern is '%term%' and matches the
	 * term anywhere in the title or subtitle. SQLite's LIKE ignores case only for ASCII letters.
	 * The one argument fills all four places.
	 */
	public final static String SEARCH_EVENTS = "SELECT Events._id    "
			+ "  AS Id, Events.title    "
			+ " AS Title, Events.subtitle"
			+ " AS Subtitle, Events.photo_suffix AS PhotoSuffix, 0 AS ObjectType"
			+ " FROM Events"
			+ " WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%'"
			+ " ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

	/**
	 * The same contains-match as SEARCH_EVENTS, over artists, with ObjectType fixed at 2.
	 */
	public final static String SEARCH_ARTISTS = "SELECT Artists._id     "
			+ " AS Id, Artists.title    "
			+ " AS Title, Artists.subtitle "
			+ "AS Subtitle, Artists.photo_suffix AS PhotoSuffix, 2 AS ObjectType"
			+ " FROM Artists "
			+ "WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' "
			+ "ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

	/**
	 * Runs both searches with one argument and merges them into a single title-ordered list.
	 * ObjectType (2 for artists, 0 for events) tells the two kinds apart.
	 */
	public final static String SEARCH_SHOWS = "SELECT Id, Title, Subtitle, PhotoSuffix, ObjectType FROM ("
			+ " SELECT Artists._id      "
			+ "AS Id, Artists.title     "
			+ "AS Title, Artists.subtitle "
			+ "AS Subtitle, Artists.photo_suffix"
			+ " AS PhotoSuffix, 2 AS ObjectType"
			+ " FROM Artists "
			+ "WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%'"
			+ " UNION ALL"
			+ " SELECT Events._id      "
			+ "AS Id, Events.title     "
			+ "AS Title, Events.subtitle"
			+ " AS Subtitle, Events.photo_suffix "
			+ "AS PhotoSuffix, 0 AS ObjectType"
			+ " FROM Events"
			+ " WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%'"
			+ " )"
			+ " ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC";

	/**
	 * Returns one row per ref_date between the two DATE bounds, both inclusive, in ascending
	 * order, with the earliest start and latest end that day. MAX skips shows whose end datetime
	 * is NULL, and a day where every show lacks one gets a NULL MaxDatetime. ##TAG_FILTER## needs
	 * an AND prefix and comes before GROUP BY.
	 */
	public final static String DATE_MANAGER = "SELECT Shows.ref_date"
			+ " AS RefDate, MIN(datetime(Shows.date_start, Shows.time_start))"
			+ " AS MinDatetime, MAX(datetime(Shows.date_end, Shows.time_end))"
			+ " AS MaxDatetime"
			+ " FROM Shows"
			+ " WHERE Shows.ref_date >= DATE('%1$s')"
			+ " AND Shows.ref_date <= DATE('%2$s')"
			+ " ##TAG_FILTER##"
			+ " GROUP BY Shows.ref_date"
			+ " ORDER BY Shows.ref_date ASC";

	/**
	 * The first branch lists the scheduled shows of events (type %1$d, ids %3$s) and artists (type
	 * %2$d, ids %4$s) with IsSchedule 1. The next two branches add each listed artist or event
	 * that has no Shows row of its type: the LEFT OUTER JOIN with "_id IS NULL" keeps exactly one
	 * row for each such object, with all dates NULL and IsSchedule 0. Sorting by IsSchedule DESC
	 * puts scheduled rows first. The unscheduled rows carry the same type numbers that the caller
	 * passes for the first branch.
	 */
	public final static String RIGHT_MENU = "SELECT  IsSchedule, ObjectType, ObjectId, ShowDateStart, DateStart, TimeStart, DateEnd, TimeEnd, Title, Subtitle, PhotoSuffix, Tags, TagType FROM ("
			+ " SELECT 1 AS IsSchedule, ShowsExtended.object_type"
			+ " AS ObjectType, ShowsExtended.object_id"
			+ " AS ObjectId, ShowsExtended.ref_date"
			+ " AS ShowDateStart, ShowsExtended.date_start"
			+ " AS DateStart, ShowsExtended.time_start"
			+ " AS TimeStart, CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) "
			+ "ELSE ShowsExtended.date_end END AS DateEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS TimeEnd, ShowsExtended.object_title "
			+ "AS Title, Venues.title "
			+ "AS Subtitle, ShowsExtended.object_photo_suffix AS PhotoSuffix, ShowsExtended.tags "
			+ "AS Tags, 1 AS TagType "
			+ "FROM ShowsExtended, Venues WHERE ((ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))) AND ShowsExtended.venue_id = Venues._id "
			+ "UNION ALL "
			+ "SELECT 0 AS IsSchedule, %2$d AS ObjectType, Artists._id AS ObjectId, NULL AS ShowDateStart, NULL AS DateStart, NULL AS TimeStart, NULL AS DateEnd, NULL AS TimeEnd, Artists.title "
			+ "AS Title, Artists.subtitle AS Subtitle, Artists.photo_suffix AS PhotoSuffix, Artists.tags "
			+ "AS Tags, 2 AS TagType FROM Artists LEFT OUTER JOIN Shows AS ArtistShow ON ArtistShow.object_type = %2$d AND ArtistShow.object_id = Artists._id WHERE Artists._id IN (%4$s) AND ArtistShow._id IS NULL "
			+ "UNION ALL "
			+ "SELECT 0 AS IsSchedule, %1$d AS ObjectType, Events._id AS ObjectId, NULL AS ShowDateStart, NULL AS DateStart, NULL AS TimeStart, NULL AS DateEnd, NULL AS TimeEnd, Events.title "
			+ "AS Title, Events.subtitle AS Subtitle, Events.photo_suffix AS PhotoSuffix, Events.tags "
			+ "AS Tags, 0 AS TagType FROM Events LEFT OUTER JOIN Shows AS EventShow ON EventShow.object_type = %1$d AND EventShow.object_id = Events._id WHERE Events._id IN (%3$s) AND EventShow._id IS NULL "
			+ ") "
			+ " ORDER BY IsSchedule DESC, ShowDateStart ASC, CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, TimeStart ASC, Title ASC, Subtitle ASC";

	/**
	 * Takes ShowsExtended row ids directly in %1$s and returns only scheduled rows, in the same
	 * date, time and title order as RIGHT_MENU.
	 */
	public final static String RIGHT_MENU_RETROCOMPATIBLE = "SELECT ShowsExtended._id AS Id, ShowsExtended.object_type"
			+ " AS ObjectType, ShowsExtended.object_id"
			+ " AS ObjectId, ShowsExtended.ref_date"
			+ " AS ShowDateStart, ShowsExtended.date_start"
			+ " AS DateStart, ShowsExtended.time_start"
			+ " AS TimeStart, CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) "
			+ "ELSE ShowsExtended.date_end END AS DateEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS TimeEnd, ShowsExtended.object_title "
			+ "AS Title, Venues.title "
			+ "AS Subtitle, ShowsExtended.object_photo_suffix AS PhotoSuffix, ShowsExtended.tags "
			+ "AS Tags, 1 AS TagType "
			+ "FROM ShowsExtended, Venues WHERE ShowsExtended._id IN (%1$s) AND ShowsExtended.venue_id = Venues._id "
			+ "ORDER BY ShowDateStart ASC, CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, TimeStart ASC, Title ASC";

	/**
	 * Uses the same type and id selection as RIGHT_MENU's first branch. FavId is the ShowsExtended
	 * row id, and Id is the object id.
	 */
	public final static String FAVORITE_REMINDER_REFRESH = "SELECT ShowsExtended.object_type AS FavType, ShowsExtended._id AS FavId, ShowsExtended.object_id AS Id, ShowsExtended.object_title AS Title, ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart"
			+ " FROM ShowsExtended WHERE (ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))";

	/**
	 * Unions performance-based rows, where FavType is the literal %1$d and FavId a Performances id
	 * from %2$s, with show rows from the ShowsExtended ids in %3$s. FavId therefore refers to a
	 * different table depending on the branch.
	 */
	public final static String FAVORITE_REMINDER_RETROCOMPATIBLE_REFRESH = "SELECT FavType, FavId, Id, Title, DateStart, TimeStart FROM ("
			+ " SELECT %1$d AS FavType, Performances._id AS FavId, Artists._id AS Id, Artists.title AS Title, Performances.date_start AS DateStart, Performances.time_start AS TimeStart"
			+ " FROM Performances, Artists"
			+ " WHERE Performances._id IN (%2$s)"
			+ " AND Artists._id = Performances.artist_id"
			+ " UNION ALL"
			+ " SELECT ShowsExtended.object_type AS FavType, ShowsExtended._id AS FavId, ShowsExtended.object_id AS Id, ShowsExtended.object_title AS Title, ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart"
			+ " FROM ShowsExtended WHERE ShowsExtended._id IN (%3$s)"
			+ " )";

	/**
	 * Selects each home screen entry's start date and feature URL, with no filter or order.
	 */
	public final static String HOME_SCREENS_REQUEST = "SELECT date_start, feature_url FROM MobileHomeScreen";

}

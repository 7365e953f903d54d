/*
 * Holds the column names used in schedule queries as string constants, grouped by nested
 * interfaces for each kind of record. Base lists the generic columns. The other groups use
 * prefixed names such as VenueTitle and ShowDateStart, which stay separate from Base's Title and
 * DateStart. Venue also has an enum that maps detail-view kinds to integer codes.
 */
package com.allevan.android.goevent.goframework.sqlite;

public interface SQLiteColumns {


    /**
     * The numbered fields, Link1–Link6 and Generic1–Generic6, are separate columns and are not
     * generated from an index.
     */
    interface Base {
        String ID = "Id";
        String OBJECT_ID = "ObjectId";
        String MAX_DATE_TIME = "MaxDatetime";
        String MIN_DATE_TIME = "MinDatetime";
        String TITLE = "Title";
        String SUBTITLE = "Subtitle";
        String DESCRIPTION = "Description";
        String PHOTO_SUFFIX = "PhotoSuffix";
        String PHOTO_CREDIT = "PhotoCredit";
        String LINK1 = "Link1";
        String LINK2 = "Link2";
        String LINK3 = "Link3";
        String LINK4 = "Link4";
        String LINK5 = "Link5";
        String LINK6 = "Link6";
        String TAGS = "Tags";
        String TAG_TYPE = "TagType";
        String GENERIC1 = "Generic1";
        String GENERIC2 = "Generic2";
        String GENERIC3 = "Generic3";
        String GENERIC4 = "Generic4";
        String GENERIC5 = "Generic5";
        String GENERIC6 = "Generic6";
        String PHOTO_SUFFIX2 = "PhotoSuffix2";
        String PHOTO_CREDIT2 = "PhotoCredit2";
        String DATE_START = "DateStart";
        String DATE_END = "DateEnd";
        String TIME_START = "TimeStart";
        String TIME_END = "TimeEnd";
        String SORT_ORDER = "SortOrder";
        String OBJECT_TYPE = "ObjectType";
        String NB_OBJECTS = "NbObjects";
        String SUBTITLE2 = "Subtitle2";
    }

    /**
     * Uses FavId and FavType instead of the Base names, so these values are read from their own
     * columns.
     */
    interface Favorite {
        String ID = "FavId";
        String TYPE = "FavType";
    }

    interface Venue {
        String ID = "VenueId";
        String LATITUDE = "Latitude";
        String LONGITUDE = "Longitude";

        String TITLE = "VenueTitle";
        String SUBTITLE = "VenueSubtitle";
        String VENUE_PIN_IMAGE = "PinImage";
        String VENUE_PIN_COLOR = "PinColor";

        String IS_RATEABLE = "Rateable";

        String VENUE_DETAIL_TYPE = "DetailViewType";
        /**
         * Each constant carries a fixed integer that getType returns; NONE uses -1, and DETAIL and
         * SCHEDULE use 0 and 1.
         */
        enum DetailType {
            DETAIL(0),
            SCHEDULE(1),
            NONE(-1);

            private final int type;

            DetailType(int type)
            {
                this.type = type;
            }

            public int getType() {
                return type;
            }
        }
    }

    interface Artist {
        String COUNTRY = "ArtistCountry";
        String STYLE = "ArtistStyle";
        String LINK_FANJOURNEY = "LinkFanJourney";
    }

    interface Performance {
        String ID = "PerformanceId";
        String TIME_START = "PerformanceTimeStart";
        String TIME_END = "PerformanceTimeEnd";
    }

    /**
     * HAS_TIME_END is a separate column from TIME_END, and the date-time fields are named apart
     * from the date and time fields.
     */
    interface Show {
        String ID = "ShowId";
        String DATE_START = "ShowDateStart";
        String DATE_END = "ShowDateEnd";
        String TIME_START = "ShowTimeStart";
        String HAS_TIME_END = "ShowHasTimeEnd";
        String TIME_END = "ShowTimeEnd";
        String PRICE = "ShowPrice";
        String LINK_TICKET = "ShowLinkTicket";
        String DATE_TIME_START = "ShowDateTimeStart";
        String DATE_TIME_END = "ShowDateTimeEnd";
        String REF_DATE = "RefDate";

    }
    interface Discover {
        String ON_AIR = "OnAir";
    }

    public interface Maps {
        String LANDMARK = "Landmark";
    }

    public interface Custom {
        String CUSTOM = "";
    }

    public interface MusicRecommender {
        /**
         * Uses the lowercase _id name, unlike Base.ID which is Id, while PHOTO_SUFFIX repeats
         * Base's PhotoSuffix name.
         */
        String ID = "_id";
        String TYPE = "Type";
        String PHOTO_SUFFIX = "PhotoSuffix";
    }
}

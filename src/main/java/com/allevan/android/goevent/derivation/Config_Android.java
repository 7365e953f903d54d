package com.allevan.android.goevent.derivation;

/**
 * Product configuration
 */
public class Config_Android {

	/**
	 * Private constructor: this class only groups constants and is never instantiated.
	 */
	private Config_Android() {
	}

	/**
	 * Includes all configuration values shared across products
	 */
	public interface Products {

		/**
		 * The configuration values for the Android Mobile app
		 */
		public interface Mobile {

			/**
			 * <p>
			 * <b>OTACONFIG</b>: The key used to determine if the left menu is 
			 * initially opened by default.
			 * </p>
			 */
			public static final String LEFT_MENU_OPEN_OTAKEY = "left_menu_open";
			/**
			 * The application's Google Analytics tag
			 */
			public static final String GOOGLE_ANALYTICS_TAG = "YOUR_GOOGLE_ANALYTICS_TAG";
			/**
			 * OTACONFIG: The key for the schedule mode
			 */
			public static final String SCHEDULE_MODE_OTAKEY = "schedule_mode";
			/**
			 * The default URLS used on the LeftNav 
			 */
			public static final String URLS_VALUE = "discover,shows,artists,url/100001,maps,playlist,network,infos";
			/**
			 * The X-Auth token generated on KissMetrics
			 */
			public static final String KISS_METRICS_TOKEN = "YOUR_KISS_METRICS_TOKEN";
			/**
			 * Placeholder credential; replace with a real token before the feature is used.
			 */
			public static final String SOUNDCLOUD_TOKEN = "YOUR_SOUNDCLOUD_TOKEN";
			/**
			 * Spotify Web API credentials
			 */
			public static final String SPOTIFY_TOKEN = "YOUR_SPOTIFY_TOKEN";
			/**
			 * Must be kept alongside SPOTIFY_TOKEN as a matching pair of credentials.
			 */
			public static final String SPOTIFY_SECRET = "YOUR_SPOTIFY_SECRET";
			/**
			 * Consumer key and secret for this service are used together.
			 */
			public static final String RDIO_CONSUMER_KEY = "YOUR_RDIO_CONSUMER_KEY";
			public static final String RDIO_APP_SECRET = "YOUR_RDIO_APP_SECRET";
			/**
			 * App ID and secret for this service are used together.
			 */
			public static final String QOBUZ_APP_ID = "YOUR_QOBUZ_APP_ID";
			public static final String QOBUZ_APP_SECRET =  "YOUR_QOBUZ_APP_SECRET";
			/**
			 * The Deezer Application ID 
			 */
			public static final String DEEZER_APIID_VALUE = "YOUR_DEEZER_APP_ID";
		}

		/**
		 * The configuration values for the Web app
		 */
		public interface Web {
			/**
			 * The key used to determine if the Web app is deployed
			 */
			public static final String DEPLOYED_OTAKEY = "web_deployed";
		}
	}

	/**
	 * Parameters for the Schedule module
	 */
	public interface Schedule {

		/**
		 * Compile-time flag, so code guarded by it can be dropped when false.
		 */
		public final static boolean VENUE_DETAILS_ENABLED = false;
		/**
		 * Hash used to build the photo directory URL
		 */
		public final static String REMOTE_PHOTO_DIR_HASH = "effe027d";

		/**
		 * Shows will be displayed in more than one venue in the interface
		 */
		public final static String SHOWS_ON_MORE_THAN_ONE_VENUE = "schedule_shows_on_more_than_one_venue";
		/**
		 * Artists & Events will have sort orders
		 */
		public final static String ARTIST_WITH_SORT_ORDERS = "schedule_artist_with_sort_orders";
		/**
		 * Sort orders for events are keyed separately from those for artists.
		 */
		public final static String EVENT_WITH_SORT_ORDERS = "schedule_event_with_sort_orders";
		/**
		 * Venues will display a photo thumbnail
		 */
		public final static String VENUE_WITH_PHOTOS = "schedule_venue_with_photos";
		/**
		 * Venues will use coordinates and maps
		 */
		public final static String VENUE_WITH_COORDINATES = "schedule_venue_with_coordinates";
		/**
		 * Indicates if the GoManager supports receiving objects ratings
		 */
		public final static String OBJECT_RATING_ENABLED_OTAKEY = "object_rating_enabled";
		/**
		 * Minimum and models keys only matter when rating is enabled through
		 * OBJECT_RATING_ENABLED_OTAKEY.
		 */
		public final static String OBJECT_RATING_MINIMUM_OTAKEY = "object_rating_minimum";
		public final static String OBJECT_RATING_MODELS_OTAKEY = "object_rating_models";

	}

	/**
	 * Parameters specific to a project
	 */
	public interface Project {

		/**
		 * GoManager date start key
		 */
		public static final String DATE_START_OTAKEY = "general_date_start";
		/**
		 * GoManager date end key
		 */
		public static final String DATE_END_OTAKEY = "general_date_end";
		/**
		 * The ID of the project
		 */
		public final static String ID_VALUE = "3570";
		/**
		 * The project tag
		 */
		public final static String TAG_VALUE = "summertime/2018";
		/**
		 * The project tag for GoManager.
		 * Can be different than TAG_VALUE.
		 */
		public final static String GOMANAGER_PROJECT_TAG_VALUE = "summertime-2018";
		/**
		 * The project is live
		 */
		public final static boolean IS_GOLIVE = false;
		/**
		 * The languages supported in the app
		 */
		public final static String LANGUAGES = "eng";

		/**
		 * Write key for Segment tracking, read only when the enabled key turns it on.
		 */
		public final static String SEGMENTIO_KEY = "YOUR_SEGMENT_WRITE_KEY";
		/**
		 * The key used to determine if Segment tracking is enabled
		 */
		public final static String SEGMENTIO_ENABLED_OTAKEY = "segmentio_enabled";
	}

	/**
	 * Each nested interface groups one feature's static flags and over-the-air config keys.
	 */
	public interface Features {

		/**
		 * ENABLED turns the feature on; GEOLOC_ENABLED adds location use on top of it.
		 */
		public interface WhatsOn {
			public static final boolean ENABLED = true;
			public static final boolean GEOLOC_ENABLED = false;
		}

		public interface Onboarding {
			/**
			 * Enable onboarding screen
			 */
			public static final boolean ENABLED = true;
		}

		/**
		 * An empty token here means no token is configured for this feature.
		 */
		public interface Photo {
            public static final String TOKEN_VALUE = "";
            /**
			 * Enable the upload of photos
			 */
			public final static boolean UPLOAD_ENABLED = false;
		}

		/**
		 * Empty album ID means no album is configured.
		 */
		public interface PhotoFrame {
			public static final String ALBUM_ID_VALUE = "";
		}

		/**
		 * The value read under this key also sets the display order of the feeds.
		 */
		public interface SocialMedia {

			/**
			 * <p>
			 * <b>OTACONFIG</b>: The key identifying the list of the social
			 * medias feeds you want to display and in which order
			 * </p>
			 */
			public static final String ORDER_OTAKEY = "social_media_order";
		}

		/**
		 * The configuration values for the Facebook API
		 */
		public interface Facebook {
            /**
			 * The key used to determine the Facebook page url
			 */
			public static final String URL_OTAKEY = "facebook_url";
			/**
			 * The Facebook application ID
			 */
			public final static String APIID_VALUE = "YOUR_FACEBOOK_APP_ID";
			/**
			 * The Facebook Place IDs that are associated with the GOEvent
			 */
			public static final String PLACES_IDS_OTAKEY = "fbplaces_placeids";
			/**
			 * Whether Facebook check-ins are shown on the map
			 */
			public static final boolean CHECKINS_ON_MAP_ENABLED = false;
			/**
			 * The key for the link attached to a Facebook post
			 */
			public static final String ATTACHMENT_HREF_OTAKEY = "facebook_attachment_href";
			/**
			 * How Facebook check-ins are handled
			 */
			public static final Constants.FacebookCheckinsMode CHECKINS_MODE = Constants.FacebookCheckinsMode.Disabled;

		}

		/**
		 * The configuration values for the Favorites module
		 */
		public interface Favorite {
			/**
			 * <p>
			 * <b>CONFIG</b>
			 * Whether favorite alerts are enabled
			 * </p>
			 */
			public static final boolean ALERT_ENABLED = true;

			/**
			 * <p>
			 * <b>OTACONFIG</b>
			 * Whether favorites can be synchronized and shared
			 * </p>
			 */
			public static final String SYNC_ENABLED_OTAKEY =
					"feature_fav_sync";
			/**
			 * Sharing is keyed separately, so it can be turned on without sync.
			 */
			public static final String SHARE_ENABLED_OTAKEY =
					"feature_fav_share";

			/**
			 * Picks what a favorite refers to; see Constants.FavoriteMode.
			 */
			public static final Constants.FavoriteMode MODE = Constants.FavoriteMode.ArtistEvent;
		}

		/**
		 * The configuration values for the Playlist module
		 */
		public interface Playlist {
			/**
			 * The key used to determine the Playlist url
			 */
			public static final String URL_OTAKEY = "playlist_url";
		}

        /**
         * Empty token means none is configured.
         */
        public interface Form {
            public static final String TOKEN_VALUE = "";
        }

        /**
         * Empty token means none is configured.
         */
        public interface News {
            public static final String TOKEN_VALUE = "";
        }

		/**
		 * The configuration values for the Instagram API
		 */
		public interface Instagram {
			/**
			 * The key used to determine the url
			 */
			public static final String URL_OTAKEY = "instagram_url";
		}

		/**
		 * The configuration values for the RSS feed
		 */
		public interface RSS {
			/**
			 * The key used to determine the RSS feed url
			 */
			public static final String URL_OTAKEY = "rss_url";

			/**
			 * The key used to determine the RSS contents
			 */
			public static final String ITEMS_OTAKEY = "rss_items";
			/**
			 * The key used to determine one RSS content
			 */
			public static final String ITEM_TITLE_OTAKEY = "rss_item_title";
			/**
			 * Each key names one field read from an RSS item; date values are parsed with the
			 * format under ITEM_DATE_FORMAT_OTAKEY.
			 */
			public static final String ITEM_SUBTITLE_OTAKEY = "rss_item_subtitle";
			public static final String ITEM_DATE_OTAKEY = "rss_item_date";
			public static final String ITEM_DATE_FORMAT_OTAKEY =
					"rss_item_date_format";
			public static final String ITEM_CONTENT_OTAKEY =
					"rss_item_content";
			public static final String ITEM_IMAGE_URL_OTAKEY =
					"rss_item_image_url";
			public static final String ITEM_CONTENT_URL_OTAKEY =
					"rss_item_content_url";
		}

		/**
		 * The configuration values for the Cashless module
		 */
		public interface Cashless {
			/**
			 * Key for the cashless provider's details, read from over-the-air config.
			 */
			public static final String PROVIDER_INFO_OTAKEY =
					"cashless_provider_info";
		}

        /**
         * Compile-time switch for the sticker feature.
         */
        public interface Sticker {
            public static final boolean ENABLED = false;
        }

        /**
         * Compile-time switch for the timeline feature.
         */
        public interface Timeline {
            public static final boolean ENABLED = false;
        }

		/**
		 * Token and webview URL key for the video view.
		 */
		public interface Video {
			public static final String TOKEN_VALUE = "";
			/**
			 * The key used to determine the url to display in the video view
			 */
			public static final String WEBVIEW_URL_OTAKEY = "video_webview_url";
		}

		/**
		 * Compile-time switch for music recommendations.
		 */
		public interface MusicRecommender {
			public static final boolean ENABLED = false;
		}

		/**
		 * Placeholder push token; replace before use.
		 */
		public interface Push {
			public final static String TOKEN_VALUE = "YOUR_PUSH_TOKEN";
		}

		/**
		 * Beacon support is switched and configured by over-the-air keys rather than a build flag.
		 */
		public interface Beacons {
			/**
			 * Enable / Disable "Beacons" feature
			 */
			public static final String ENABLED_OTAKEY = "beacons_enabled";
			/**
			 * "Beacons" configuration
			 */
			public static final String CONFIG_OTAKEY = "beacons_config";
		}

        /**
         * The start and end keys bound the active window; the app key identifies the app to the
         * service.
         */
        public interface PelveVik {
            public static final String DATE_START_OTAKEY = "pelvevik_date_start";
            public static final String DATE_END_OTAKEY = "pelvevik_date_end";
            public static final String APPKEY_OTAKEY = "pelvevik_appkey";
        }

		/**
		 * The configuration values for the Interactive Map module
		 */
		public interface InteractiveMap {
			/**
			 * Whether this module is enabled or not
			 */
			public static final boolean ENABLED = true;

			/**
			 * <p>
			 * <b>OTACONFIG</b>: The key for the Interactive Map count
			 * </p>
			 */
			public static final String COUNT_OTAKEY = "interactive_map_count";

		}

		/**
		 * The configuration values for the battery charging service
		 */
		public interface BatteryCharging {
			/**
			 * Enabled and link keys are read together for the charging service entry.
			 */
			public static final String ENABLED_OTAKEY =
					"batterycharging_enabled";
			public static final String LINK_OTAKEY = "batterycharging_link";
		}

		/**
		 * Keys for ad configuration and display timing, read from over-the-air config.
		 */
		public interface Ad {
			public static final String CONFIG_OTAKEY = "ad_config";
			public static final String TIME_BETWEEN_DISPLAYS_OTAKEY =
					"ad_time_between_displays";
			public static final String DISPLAY_TIME_OTAKEY =
					"ad_display_time";
		}

		/**
		 * Empty token means none is configured.
		 */
		public interface Pub {
			public static final String TOKEN_VALUE = "";
		}

		/**
		 * The configuration values for the Discover module
		 */
		public interface Discover {
			/**
			 * <p>
			 * <b>OTACONFIG</b>: The keys used to determine whether the header
			 * is displayed on the Discover screen and where it links to
			 * </p>
			 */
			public static final String HEADER_VISIBLE_OTAKEY =
					"discover_header_visible";
			/**
			 * Link target used when the header is visible.
			 */
			public static final String HEADER_LINK_OTAKEY =
					"discover_header_link";
            /**
             * The sort order of the Discover screen
             */
            public static final String SORT_MODE_OTAKEY =
					"discover_sortorder";
            /**
             * Whether wide images are used
             */
            public static final String USE_WIDE_IMAGES_OTAKEY =
					"discover_use_wide_images";
			/**
			 * Key for turning on a separate Discover behaviour during the event.
			 */
			public static final String DURING_MODE_ENABLED_OTAKEY =
					"discover_during_mode";

		}

		/**
		 * The configuration values for the FriendFinder module
		 */
		public interface FriendFinder {
			/**
			 * The date the service should start
			 */
			public static final String DATE_START_OTAKEY =
					"friendfinder_date_start";
			/**
			 * The date the service should stop
			 */
			public static final String DATE_END_OTAKEY =
					"friendfinder_date_end";
		}

		/**
		 * The configuration values for the Map module
		 */
		public interface Map {
			/**
			 * Whether this module is enabled or not
			 */
			public static final boolean ENABLED = true;
			/**
			 * <p>
			 * <b>OTACONFIG</b>: Whether the advanced map is used
			 * </p>
			 */
			public static final String ADVANCED_ENABLED_OTAKEY =
					"map_is_advanced";

		}

		/**
		 * The configuration values for the Google Map module
		 */
		public interface GoogleMap {
			/**
			 * Whether this module is enabled or not
			 */
			public static final boolean ENABLED = true;
			/**
			 * <p>
			 * <b>OTACONFIG</b>: The key for the Google Map count
			 * </p>
			 */
			public static final String COUNT_OTAKEY = "google_map_count";

		}

		/**
		 * The configuration values for the Ticketing module
		 */
		public interface Ticketing {
			/**
			 * The key for the ticket provider info on a config level
			 */
			public static final String PROVIDER_INFO_OTAKEY =
					"ticketing_provider_info";
		}

		/**
		 * The configuration values for the MusicQuiz module
		 */
		public interface MusicQuiz {
			/**
			 * The Music Quiz URL
			 */
			public static final String URL_OTAKEY = "music_quiz_url";
		}

		/**
		 * Configuration values for the Radio module.
		 */
		public interface Radio {
			/**
			 * The Radio URL
			 */
			public static final String URL_OTAKEY = "radio_url";
		}

		/**
		 * The configuration values for the Twitter module
		 */
		public interface Twitter {
			/**
			 * The key used to determine the Twitter search value
			 */
			public static final String SEARCH_OTAKEY = "twitter_search";
			/**
			 * The key used to determine the Twitter hashtag added value
			 */
			public static final String HASHTAG_ADDED_OTAKEY =
					"twitter_hashtag_added";
			/**
			 * The key used to determine the ID of a specific Twitter user
			 */
			public static final String USERID_OTAKEY = "twitter_user_id";
			/**
			 * The Twitter page url
			 */
			public static final String URL_OTAKEY = "twitter_url";

			/**
			 * The Twitter API key and secret
			 */
			public final static String APIKEY_VALUE = "YOUR_TWITTER_API_KEY";
			/**
			 * Secret paired with APIKEY_VALUE; both are placeholders until filled in.
			 */
			public final static String APISECRET_VALUE =
					"YOUR_TWITTER_API_SECRET";

		}

		/**
		 * The configuration values for the Teaser module
		 */
		public interface Teaser {
			/**
			 * Whether this module is enabled or not
			 */
			public static final boolean ENABLED = false;
		}
	}
}

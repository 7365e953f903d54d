/*
 * Collects the app's analytics behind one lazily created singleton that feeds three back ends.
 * Screen views, events, social actions, timings and exceptions go to a Google Analytics tracker,
 * while user properties and user events go to KISSmetrics and, when the config enables it, to a
 * Segment client. The nested interfaces hold the keys, path formats and values that callers pass
 * into these methods. State is shared through a private SharedPreferences file: the metrics on/off
 * flag read at startup and changed by setActive, a flag that tells setupUserProperties to resend
 * the basic user properties, and the stored user id used as the Segment identity. A 240-second
 * window kept in lastActivityTime decides when a Google Analytics hit opens a new session, and
 * processUserMetricsValue turns every user property or event value into a string before it is
 * sent.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.eightysteve.KISSmetrics.KISSmetricsAPI;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 *
 * This manager uses :
 *  - Google Analytics
 *  - Kiss Metrics
 *  - Segment
 */
public class GOMetricsManager implements GoogleApiClient.ConnectionCallbacks, GOManager
{
    // ----------------------------------------------------------
    // Const definition
    // ----------------------------------------------------------

    public final static String NO_ANALYTICS = "NO_ANALYTICS";
    /**
     * Patterns for String.format; for example, OBJECT_TYPE with ("artist", 12) gives "artist/12".
     * The %d slots here and in MAP_TYPE_ID need integer arguments, or String.format throws
     * IllegalFormatConversionException.
     */
    public static final String OBJECT_TYPE = "%s/%d";
    /**
     * Takes three integers; for example, (1, 2, 3) gives "1/2/3".
     */
    public static final String MAP_TYPE_ID = "%d/%d/%d";
    /**
     * Joins two strings with a spaced dash; for example, ("a", "b") gives "a - b".
     */
    public static final String TWO_SEPARATED_STRING_FMT = "%s - %s";

    // ----------------------------------------------------------
    // User interface
    // ----------------------------------------------------------

    public interface User {
        /**
         * Keys for user properties. The plain keys go into the first bundle of setUserProperties.
         * The KM_* keys are the same names with the project string attached, and they go into the
         * KISSmetrics bundle.
         */
        public interface Property {
            public static final String NAME = "user_name";
            public static final String GC_USER_ID = "gc_user_id";
            /**
             * Built once when the class is initialised, as "gc_user_id_" followed by the project
             * string. setupUserProperties uses it as the KISSmetrics key for the stored user id,
             * while GC_USER_ID carries the same value under the plain name.
             */
            public static final String KM_GC_USER_ID_FMT = String.format(Locale.US, "%s_%s", "gc_user_id", "summertime-2018");
            public static final String GENDER = "user_gender";
            public static final String EMAIL = "user_email";
            public static final String AGE_RANGE = "user_age_range";
            public static final String FACEBOOK_ID = "user_facebook_id";
            /**
             * Has one %s slot; for example, String.format(FACEBOOK_ID_FORMAT, "123") gives
             * "fb_123".
             */
            public static final String FACEBOOK_ID_FORMAT = "fb_%s";

            /**
             * Format and limit that fit setUserPropertiesFromBigArray. The %d slot takes 1 to 20,
             * giving keys user_bands_likes1 to user_bands_likes20. The longest key,
             * user_bands_likes20, has 18 characters, so each chunk there holds 1880 - 18 - 2 =
             * 1860 characters.
             */
            public static final String BANDS_LIKES_FORMAT = "user_bands_likes%d";
            public static final int BANDS_LIKES_MAX = 20;

            /**
             * The same pattern with ten slots, user_friends_list1 to user_friends_list10. The
             * 19-character key user_friends_list10 leaves chunks of 1880 - 19 - 2 = 1859
             * characters.
             */
            public static final String FRIENDS_LIST_FORMAT = "user_friends_list%d";
            public static final int FRIENDS_LIST_MAX = 10;
            public static final String BANDS_NUMBER = "user_bands_number";
            public static final String FRIENDS_NUMBER = "user_friends_number";
            public static final String MAX_FRIENDS_VISIBLE = "max_friends_visible";
            public static final String LANGUAGE = "user_language";
            public static final String LOCALE = "user_locale";
            public static final String TIMEZONE = "user_timezone";

            /**
             * Text forms of the privacy flag. setActive and setupUserProperties send these under
             * PRIVACY_POLICY and KM_PRIVACY_POLICY_FMT.
             */
            public static final String VALUE_FALSE = "false";
            public static final String VALUE_TRUE = "true";
            /**
             * processUserMetricsValue puts this text in place of null or empty values. Cleared
             * properties therefore reach the back ends as the word NULL rather than as a missing
             * key.
             */
            public static final String VALUE_EMPTY = "NULL";
            public static final String VALUE_ANDROID = "android";
            /**
             * Two-slot range pattern; for example, ("18", "24") gives "18-24".
             */
            public static final String VALUE_AGE_RANGE_FORMAT = "%s-%s";

            /**
             * The KISSmetrics twin of PROJECT_PLATFORM, "user_platform_" plus the project string.
             * setupUserProperties sends "android" under both keys.
             */
            public static final String KM_PROJECT_PLATFORM_FMT = String.format(Locale.US, "%s_%s","user_platform",  "summertime-2018");
            /**
             * The KISSmetrics twin of PRIVACY_POLICY. Every place that sets the privacy flag sends
             * both keys together.
             */
            public static final String KM_PRIVACY_POLICY_FMT = String.format(Locale.US, "%s_%s","user_tracking_enabled",  "summertime-2018");
            public static final String PROJECT = "user_project";
            public static final String PROJECT_PLATFORM = "user_platform";
            public static final String PRIVACY_POLICY = "user_tracking_enabled";

            // < push properties >

            // Consistent
            public static final String PUSH_IDENTIFIER = "user_push_android_id";
            /**
             * Push keys come in two forms: the plain user_push_android_* names, and KM_* versions
             * with the project string placed after "user_push_". The same holds for TARGET and
             * LANG below.
             */
            public static final String KM_PUSH_IDENTIFIER_FMT = String.format(Locale.US, "user_push_%s_android_id", "summertime-2018");
            public static final String PUSH_TARGET = "user_push_android_target";
            public static final String KM_PUSH_TARGET_FMT = String.format(Locale.US, "user_push_%s_android_target", "summertime-2018");
            public static final String PUSH_LANG = "user_push_android_lang";
            public static final String KM_PUSH_LANG_FMT = String.format(Locale.US, "user_push_%s_android_lang", "summertime-2018");

            // Legacy
            public static final String  IDENTITY_SPOTIFY_COUNTRY = "identity_spotify_country";
            public static final String IDENTITY_SPOTIFY_EMAIL = "identity_spotify_email";
            public static final String IDENTITY_SPOTIFY_USERNAME = "identity_spotify_username";
            public static final String IDENTITY_SPOTIFY_SUBSCRIPTION = "identity_spotify_subscription";
            public static final String IDENTITY_SPOTIFY_NAME = "identity_spotify_name";
            public static final String IDENTITY_SPOTIFY_FOLLOWED_BANDS = "identity_spotify_followed_bands";
            public static final String IDENTITY_SPOTIFY_FOLLOWED_BANDS_COUNT = "identity_spotify_followed_bands_count";
            public static final String IDENTITY_FACEBOOK_FRIENDS = "identity_facebook_friends";
            public static final String IDENTITY_FACEBOOK_FRIENDS_COUNT = "identity_facebook_friends_count";
            public static final String IDENTITY_FACEBOOK_BANDS = "identity_facebook_bands";
            public static final String IDENTITY_FACEBOOK_BANDS_COUNT = "identity_facebook_bands_count";
            public static final String IDENTITY_FACEBOOK_NAME = "identity_facebook_name";
            public static final String IDENTITY_TWITTER_USERNAME = "identity_twitter_username";
            public static final String IDENTITY_FACEBOOK_EMAIL = "identity_facebook_email";
            public static final String IDENTITY_FACEBOOK_GENDER = "identity_facebook_gender";
            public static final String IDENTITY_FACEBOOK_USERNAME = "identity_facebook_username";
            public static final String IDENTITY_FACEBOOK_ID = "identity_facebook_id";
            public static final String IDENTITY_DEEZER_FOLLOWED_BANDS_COUNT = "identity_deezer_followed_bands_count";
            public static final String IDENTITY_DEEZER_FOLLOWED_BANDS = "identity_deezer_followed_bands";
            public static final String IDENTITY_DEEZER_SUBSCRIPTION = "identity_deezer_subscription";
            public static final String IDENTITY_DEEZER_NAME = "identity_deezer_name";
            public static final String IDENTITY_DEEZER_EMAIL = "identity_deezer_email";
            public static final String IDENTITY_DEEZER_USERNAME = "identity_deezer_username";
            public static final String IDENTITY_DEEZER_COUNTRY = "identity_deezer_country";
            public static final String TWITTER_HANDLE = "user_twitter_handle";
        }

        /**
         * Names and property keys for sendUserEvent. Those events go only to KISSmetrics and
         * Segment, not to the Google Analytics tracker.
         */
        public interface Event {
            public interface Name {
                public static final String LOGIN = "login";
                public static final String LOGOUT = "logout";

                /**
                 * sendUserEvent compares the event name with this value and never attaches GPS
                 * coordinates to an event of this name.
                 */
                public static final String GEOLOCATED = "geolocated";
                public static final String SHARE = "share";
                public static final String AUDIO_LISTENED = "audio_listened";
                public static final String FAVORITE_ADD = "favorite_added";
                public static final String FAVORITE_REMOVE = "favorite_removed";
                public static final String TOP_ARTIST = "top_artist";

                public static final String PHOTO_TAKEN = "photo_taken";
                public static final String FAN_JOURNEY = "fan_journey";
                public static final String SUBSCRIBE = "subscribe";
                public static final String EMAIL_CONSENT = "email_consent";
            }

            public interface Property {
                public interface Name {

                    // Consistent - generic names
                    String PROJECT = "event_project";
                    /**
                     * Keys inside the bundle given to sendUserEvent. PROJECT and the two GPS keys
                     * are filled in by sendUserEvent itself.
                     */
                    String TYPE = "event_type";
                    String IDENTIFIER = "event_identifier";
                    String RANK = "event_rank";
                    /**
                     * Filled from the last known fused location as decimal text made by
                     * Double.toString, for example "48.8566".
                     */
                    String GPS_LATITUDE = "event_gps_lat";
                    String GPS_LONGITUDE = "event_gps_long";
                    String ARTIST = "event_artist";
                    String TITLE = "event_title";
                    String SERVICE = "event_service";

                    String FAN_JOURNEY_EVENT_COUNT = "event_spotity_fan_journey_count";
                    String FAN_JOURNEY_EVENT_ACTION = "event_spotify_fan_journey_action";
                    String CONSENT_TYPE = "event_consent_type";
                    String CONSENT_EMAIL = "event_consent_email";
                }

                /**
                 * Values for TYPE and SERVICE. userMetricsShareTypeForAction returns the TYPE_*
                 * entries when it maps share actions.
                 */
                public interface Value {
                    String TYPE_TRACK = "track";
                    String TYPE_DETAIL = "detail";
                    String TYPE_MEDIA = "media";
                    String TYPE_GAME = "game";
                    String TYPE_FAVORITES = "favorites";
                    String TYPE_PHOTO = "photo";
                    String TYPE_PHOTOFRAME = "photoframe";
                    String TYPE_TWEET = "tweet";
                    String TYPE_RADIO = "radio";
                    String TYPE_APP = "app";

                    String SERVICE_FACEBOOK = "facebook";
                    String SERVICE_SPOTIFY = "spotify";
                    String SERVICE_DEEZER = "deezer";

                    String FESTIVAL = "festival";
                    String PARTNER = "partner";

                    public static final String FAN_JOURNEY_ACTION_CREATE = "create";
                    public static final String FAN_JOURNEY_ACTION_VIEW = "view";
                    public static final String FAN_JOURNEY_ACTION_SAVE = "save";
                    public static final String FAN_JOURNEY_ACTION_OPEN = "open";
                }
            }
        }
    }

    // ----------------------------------------------------------
    // Global Interface
    // ----------------------------------------------------------

    public interface View {
        /**
         * Screen paths for sendView, which sets them as the tracker's screen name. The *_FMT
         * entries are String.format patterns; for example, LOGIN_FMT with "facebook" gives
         * "/login/facebook".
         */
        interface Login {
            public static final String LOGIN_FMT = "/login/%s";
        }
        interface Social {
            public static final String BASE = "/social";
            public static final String RSS_LIST_FMT = "/social/rss/%s";
            /**
             * Takes two slots, feed then item; for example, ("news", "42") gives
             * "/social/rss/news/item/42".
             */
            public static final String RSS_ITEM_FMT = "/social/rss/%s/item/%s";
            public static final String FACEBOOK_PAGE = "/social/facebook/page";
            public static final String TWITTER_LIST = "/social/twitter/list";
            public static final String INSTAGRAM_PAGE = "/social/instagram/page";

            public static final String FACEBOOK_SHARE = "/social/facebook/share";

            public interface RssType {
                public static final String GOMANAGER = "gomanager";
                public static final String CUSTOM = "custom";
            }
        }

        interface Media {
            public static final String BASE = "/media";
            /**
             * Each path is built by concatenation from BASE when the class is initialised, so
             * PLAYER_BASE is "/media/player" and RADIO_FMT is "/media/player/radio/%s".
             */
            public static final String PLAYER_BASE = BASE + "/player";
            public static final String ALBUM_BASE = BASE + "/album";

            public static final String RDIO = BASE + "/rdio";
            public static final String SPOTIFY = BASE + "/spotify";

            public static final String PLAYER_POP_UP = PLAYER_BASE + "/popup";
            public static final String PLAYLIST_FEATURE_FMT = PLAYER_BASE + "/playlist/%s";
            public static final String RADIO_FMT = PLAYER_BASE + "/radio/%s";
            public static final String VIDEOS = BASE + "/videos";
            /**
             * The slot is %d and needs a number; for example, 7 gives "/media/video/7".
             */
            public static final String VIDEO_FMT = BASE + "/video/%d";

            public static final String ALBUMS = BASE + "/albums";
            public static final String PHOTOS_LIST_FMT = ALBUM_BASE + "/%s";
            /**
             * Expands to "/media/album/%s/photo/%s", album first and then photo; for example,
             * ("a1", "p9") gives "/media/album/a1/photo/p9".
             */
            public static final String PHOTOS_LIST_FMT_PHOTO_FMT = PHOTOS_LIST_FMT + "/photo" + "/%s";
            public static final String PHOTOS_LIST_FMT_POST = PHOTOS_LIST_FMT + "/post";
            public static final String PHOTOS_LIST_FMT_TOU = PHOTOS_LIST_FMT + "/terms-of-use";

            public static final String PHOTOFRAME = BASE + "/photoframe";
            public static final String PHOTOFRAME_CAPTURE = PHOTOFRAME + "/capture";
            public static final String PHOTOFRAME_SHARE = PHOTOFRAME + "/share";

        }

        interface Schedule {
            public static final String BASE = "/schedule";
            /**
             * These values fill LIST_FMT; for example, ARTISTS gives "/schedule/artists".
             */
            public interface Type {
                public static final String ARTISTS = "artists";
                public static final String EVENTS = "events";
                public static final String VENUES = "venues";
            }
            public static final String VENUE_SCHEDULE_FMT = BASE + "/venue/%s";
            public static final String LIST_FMT = BASE + "/%s";
            public static final String HTML_FMT = BASE + "/html/%s";
            public static final String HTMLLIST_FMT = BASE + "/htmllist/%s";
            /**
             * Takes two slots; for example, ("artists", "12") gives "/schedule/detail/artists/12".
             */
            public static final String DETAIL_FMT = BASE + "/detail/%s/%s";
            public static final String SHOWS_FMT = BASE + "/shows/%s";
            public static final String TIMELINE_DATE_FMT = BASE + "/timeline/%s";
            public static final String DISCOVER = BASE + "/discover";
            public static final String TIMELINE = BASE + "/timeline";
            public static final String WO = BASE + "/whatson";
            public static final String CREDITS = BASE + "/credits";
            public static final String AR = BASE + "/ar";
            public static final String SEARCH_ARTIST = BASE + "/search/artist";
            public static final String SEARCH_EVENT = BASE + "/search/event";
            public static final String SEARCH_SHOWS = BASE + "/search/show";
        }

        interface Map {
            public static final String BASE = "/map";
            /**
             * All four formats take an integer; for example, METRICS_VIEW_MAP_GEOLOC_FMT with 3
             * gives "/map/geoloc/3".
             */
            public static final String METRICS_VIEW_MAP_GEOLOC_FMT = BASE + "/geoloc/%d";
            public static final String METRICS_VIEW_MAP_IMAGE_FMT = BASE + "/image/%d";
            public static final String METRICS_VIEW_MAP_GEOLOC_IMAGE_FMT = BASE + "/geoloc/image/%d";
            public static final String METRICS_VIEW_MAP_GEOLOC_VENUE_FMT = BASE + "/geoloc/venue/%d";
            public static final String METRICS_VIEW_MAP_GEOLOC_CUSTOM = BASE + "/geoloc/custom";
            /**
             * Unlike the entries above, these two do not start from BASE and have no /map prefix.
             */
            public static final String SEARCH_MAPS = "/search/map";
            public static final String MAPS = "/maps";
        }

        interface MusicRecommender {
            public static final String BASE = "/musicrecommender";
            public static final String MUSIC_RECOMMENDER_RESULTS = BASE + "/results";
            public static final String MUSIC_RECOMMENDER_INTRO = BASE + "/welcome";
        }

        interface Fanjourney {
            public static final String BASE = "/fanjourney";
            public static final String LANDING = BASE + "/landing";
            public static final String SUBSCRIBE = BASE + "/subscribe";

            /**
             * Unlike the other entries in Fanjourney, this value has no leading slash and is not
             * built from BASE.
             */
            public static final String WEB = "journey";
        }

        interface RightMenu {
            public static final String NOTIFICATIONS_INBOX = "/notificationinbox";
            public static final String FAVORITE = "/favorites";
        }

        interface Other {
            public static final String SETTINGS = "/settings";
            public static final String EXTERNAL_FMT = "/external/%s";
            public static final String AD_VIEW_FMT = "/ad/%s";
            public static final String PUB_VIEW_FMT = "/pub/view/%s";
            public static final String QRCODE = "/qrcode";
            public static final String QRCODE_CAPTURE = "/qrcode/capture";
            public static final String TICKETS_LINK = "/tickets/%s";
            /**
             * The slot takes an integer form id; for example, 5 gives "/form/5".
             */
            public static final String FORM_FMT = "/form/%d";
            public static final String GAME_FMT = "/game/%s";
            public static final String GAME_CONTEST_FMT = "/game/%s/contest";

            /**
             * Takes two string slots, in the order given to String.format.
             */
            public static final String NOTIFICATIONS = "/notifications/%s/%s";
        }

        public static final String MENU = "/menu";
        public final static String RIGHT_MENU = "/rightmenu";
    };

    /**
     * Category, action and label strings for sendEvent, which sends them as a Google Analytics
     * event hit.
     */
    public interface Event {
        public interface Action {
            public static final String CLIC = "clic";
            public static final String LOGIN = "login";

            public static final String ACTIVATE_SHARING = "activate_sharing";
            public static final String MONTH_CLICKED = "month_clic";
            public static final String NOTIF_CLIC = "notif_clic";
            public static final String BLUETOOTH = "set_bluetooth";
            public static final String CAMERA = "set_camera";
            public static final String LOCATION = "set_location";
            public static final String NOTIFICATION = "set_notification";
            public static final String REGION_ENTER = "region_enter";
            public static final String REGION_LEAVE = "region_leave";
            public static final String NOTIFICATIONS_RECEIVED = "inbox_received";
            public static final String UPDATE_FRIENDS_INFOS = "update_friends_infos";
            public static final String UPDATE_FRIENDS_MARKERS = "update_friends_markers";
            public static final String TAP_FRIEND_BADGE = "tap_friend_badge";
            public static final String REGION_TIMING = "region_timing";
            public static final String TIMETABLE_CLIC = "timetable_clic";
            public static final String ZONE_CLIC = "zone_clic";
            public static final String CREATE = "create";
            public static final String PLAY = "play";
            public static final String OPEN = "open";
            public static final String COUNT = "count";
            public static final String FULL_PLAYER_CLIC = "full_player_clic";
            public static final String ITEM_CLIC = "item_clic";
            public static final String TAKE = "take";
            public static final String SCAN = "scan";
            public static final String MORE_CLIC = "more_clic";
            public static final String LOGOUT = "logout";
            public static final String SELECT_SOURCE_BUTTON = "select_sources_button";
            public static final String TRIGGER = "trigger";

            public static final String START = "start";
            public static final String COMPLETE = "complete";
            public static final String DELETE = "delete";
            public static final String CHANGE = "change";
            public static final String SHARE = "share";


            public static final String GO_BUTTON = "go_button";
        }
        public interface Category {
            public static final String USER_SETTINGS_METRICS = "user_settings_metrics";
            public static final String USER_SETTINGS_VIBRATE = "user_settings_notif_vibrate";
            public static final String USER_SETTINGS_NOTIF_SOUND = "user_settings_notif_sound";
            public static final String USER_SETTINGS_NOTIF = "user_settings_notif";
            public static final String USER_SETTINGS_REMINDER = "user_settings_reminder";
            public static final String USER_SETTINGS_LANGUAGE = "user_settings_language";
            public static final String USER_SETTINGS_COLOCATOR = "user_settings_colocator";
            public static final String USER_SETTINGS_GEOLOC = "user_settings_geoloc";
            public static final String USER_SETTINGS_SOUND = "user_settings_sound";
            public static final String FEATURE_INTERACTIVEMAP = "feature_interactivemap";
            public static final String PERMISSIONS = "permissions";
            public static final String BATTERY_POP_UP = "battery_pop_up";

            public static final String FEATURE_AUDIOPLAYER = "feature_audioplayer";

            public static final String USER_CALENDAR = "user_phone_calendar";
            public static final String USER_FAVORITE = "user_favorite";
            public static final String FAVORITES = "favorites";
            public static final String HEADER_DISCOVER = "header_discover";

            /**
             * Category patterns with one %s slot; for example, GAME_FMT with GameType.AUDIO_QUIZ
             * gives "game_audioquiz".
             */
            public static final String MEDIA_VIDEO_FMT = "media_video_%s";
            public static final String MEDIA_AUDIO_TRACK_FMT = "media_audio_track_%s";
            public static final String MEDIA_AUDIO_RADIO_FMT = "media_audio_radio_%s";
            public static final String GAME_FMT = "game_%s";
            public static final String USER_PHOTO = "user_photo";
            public static final String USER_MAP_PIN = "user_map_pin";
            public static final String USER_SPOTIFY = "user_spotify";
            public static final String USER_DEEZER = "user_deezer";
            public static final String USER_RDIO = "user_rdio";

            public static final String USER_STREAMING = "user_streaming";

            public static final String USER_FB = "user_fb";

            /**
             * sendMetricsForUrlClicked picks one of the SMS, phone and email categories from the
             * URL prefix; the action is OPEN and the label is the full URL.
             */
            public static final String EXTERNAL_MAPS = "external_maps";
            public static final String EXTERNAL_SMS = "external_sms";
            public static final String EXTERNAL_PHONE = "external_phone";
            public static final String EXTERNAL_EMAIL = "external_email";
            public static final String FEATURE_WHATSON = "feature_whatson";

            public static final String FEATURE_MUSICRECOMMENDER = "feature_musicrecommender";
            public static final String FEATURE_FRIEND_FINDER = "feature_friends_finder";
            public static final String FEATURE_MONTH = "feature_month";
            public static final String FEATURE_PUSHINFOS = "feature_pushinfos";
            public static final String FEATURE_AD = "feature_ad";
            public static final String FEATURE_FAVREMINDER = "feature_favreminder";

            public static final String BEACONS = "feature_beacon";
            public static final String NOTIFICATION = "feature_notification_inbox";
            public static final String USER_PHOTOFRAME = "user_photoframe";
            public static final String FAN_JOURNEY = "fan_journey";

            public static final String USER_FORM = "user_form";
            public static final String ENTERTAINMENT_QRCODE = "entertainment_qrcode";
            public static final String ENTERTAINMENT_PUB = "entertainment_pub";

            public static final String SPONSOR_LEFT_MENU = "sponsor_left_menu";
            public static final String SPONSOR_RIGHT_MENU = "sponsor_right_menu";
        }

        /**
         * setActive sends ON or OFF as the label of the USER_SETTINGS_METRICS change event.
         */
        public interface Label {
            public static final String OFF = "off";
            public static final String ON = "on";
            public static final String FAVORITE = "favorite";
            public static final String ONBOARDING = "onboarding";
            public static final String ALWAYS = "always";
            public static final String DENIED = "denied";
            public static final String POPUP = "popup";
            public static final String FACEBOOK = "facebook";
        }
    };

    /**
     * Action and network strings for sendSocial. getNetworkByLinkType maps link types onto Network
     * values, and userMetricsShareTypeForAction maps the SHARE_* and TWEET actions onto event type
     * values.
     */
    public interface Social {
        public interface Action {
            public static final String VIEW_LINK = "view_link";
            public static final String LIKE = "like";
            public static final String SHARE_TRACK = "share_track";
            public static final String SHARE_RADIO = "share_radio";
            public static final String SHARE_GAME = "share_game";
            public static final String SHARE_APP = "share_app";
            public static final String RECOMMAND_APP = "recommend_app";
            public static final String SHARE_DETAIL = "share_detail";
            public static final String SHARE_MEDIA = "share_media";
            public static final String SHARE_FAVORITES = "share_favorites";
            public static final String TWEET = "tweet";
        }
        public interface Network {
            public static final String FACEBOOK = "facebook";
            public static final String TWITTER = "twitter";
            public static final String EMAIL = "email";
            public static final String OTHER = "other";
            /**
             * getNetworkByLinkType returns this for UNKNOWN and for any link type its switch does
             * not list.
             */
            public static final String WEBSITE = "website";
            public static final String TEL = "tel";
            public static final String MAIL = "mail";
            public static final String GOMANAGER = "gomanager";
            public static final String APPS_PLATFORM = "apps_platforms";
            public static final String MYSPACE = "myspace";
            public static final String DAILYMOTION = "dailymotion";
            public static final String LAST_FM = "lastfm";
            public static final String ARTELIVEWEB = "arteliveweb";
            public static final String BANDPAGE = "bandpage";
            public static final String MUSICBRAINZ = "musicbrainz";
            public static final String BANDCAMP = "bandcamp";
            public static final String SOUNDCLOUD = "soundcloud";
            public static final String CULTURE_BOX = "culturebox";
            public static final String MIXCLOUD = "mixcloud";
            public static final String WIKIPEDIA = "wikipedia";
            public static final String OPENAURA = "openaura";
            public static final String SPOTIFY = "spotify";
            public static final String BEATPORT = "beatport";
            public static final String DEEZER = "deezer";
            public static final String PANDORA = "pandora";
            public static final String RESIDENT_ADVISOR = "residentadvisor";
            public static final String NAPSTER = "napster";
            public static final String YOUTUBE = "youtube";
            public static final String VEVO = "vevo";
            public static final String REDBULL_MUSIC_ACADEMY = "redbullmusicacademy";
            public static final String VIMEO = "vimeo";
        }
        public interface Target {
            public static final String GOOGLE_PLAY = "googleplay";
        }
    };

    /**
     * Service names. Several match Social.Network values exactly; for example, both SPOTIFY
     * constants are "spotify".
     */
    public interface Platform {
        public static final String SPOTIFY = "spotify";
        public static final String DEEZER = "deezer";
        public static final String RDIO = "rdio";
        public static final String FACEBOOK = "facebook";
        public static final String YOUTUBE = "youtube";
        public static final String DAILYMOTION = "dailymotion";
        public static final String TEASER = "teaser";
        public static final String CUSTOM = "custom";
        public static final String VIMEO = "vimeo";
        public static final String QOBUZ = "qobuz";
        public static final String SOUNDCLOUD = "soundcloud";
        public static final String APPLEMUSIC = "applemusic";
    }

    /**
     * Game identifiers that fill Event.Category.GAME_FMT.
     */
    public interface GameType {
        public static final String AUDIO_QUIZ = "audioquiz";
        public static final String SLIDING_PUZZLE = "slidingpuzzle";
    }

    // ----------------------------------------------------------
    // Global Variables
    // ----------------------------------------------------------

    private static GOMetricsManager instance = null;

    /**
     * Shared Google Analytics instance. It is used to create the tracker, to dispatch queued hits
     * and to set the app-wide opt-out.
     */
    private GoogleAnalytics googleAnalytics;
    /**
     * Receives every hit built by the new*Builder helpers, and the crash reports from the
     * ExceptionReporter installed in the constructor.
     */
    private Tracker tracker;
    private KISSmetricsAPI kissMetrics;
    /**
     * The application context is kept instead of the caller's, so this long-lived singleton does
     * not hold on to an activity.
     */
    private Context appContext;
    /**
     * Null while Segment is disabled by the config. setupSegmentIO creates or drops it, and every
     * use checks for null first.
     */
    private Analytics segmentAnalytics;
    /**
     * Mirrors the preference flag. It gates the KISSmetrics and Segment sends in setUserProperties
     * and sendUserEvent, but not Google Analytics hits; setAppOptOut governs those.
     */
    private boolean metricsEnabled;

    /**
     * Epoch milliseconds of the last onResume or the last session start. A value of 0, at start or
     * after restartSession, makes the next hit open a new session.
     */
    private long lastActivityTime = 0;
    /**
     * Start times of running timings, keyed by buildTimingKey. An entry leaves only through
     * stopTiming, so a timing that is never stopped stays in the map.
     */
    private final HashMap<String, Long> timingStarts = new HashMap<String, Long>();

    /**
     * Location client connected in the constructor. sendUserEvent reads the last location only
     * while this client reports that it is connected.
     */
    private GoogleApiClient googleApiClient;

    private static final String logTag = GOMetricsManager.class.getSimpleName();

    // ----------------------------------------------------------
    // Methods
    // ----------------------------------------------------------

    private GOMetricsManager(final Context context) {
        // Only the application context is stored. The passed context is used directly for the GA
        // instance, the preferences, KISSmetrics and the Facebook registration.
        appContext = context.getApplicationContext();

        googleAnalytics = GoogleAnalytics.getInstance(context) ;
        // Queued GA hits are sent on their own every 120 seconds. dispatchMetrics and setActive
        // force an immediate send.
        googleAnalytics.setLocalDispatchPeriod(120);

        // Set dryRun to true will noop any data transmission and set it to false when we need to send data to GA
        googleAnalytics.setDryRun(false);

        SharedPreferences globalPreferences = context.getSharedPreferences("goevent",
                Context.MODE_PRIVATE);

        // Metrics count as on when the user never made a choice. setActive writes the same key.
        metricsEnabled = globalPreferences.getBoolean(GOUtils.getMetricsKey(), true);

        tracker = googleAnalytics.newTracker("YOUR_GA_TRACKING_ID") ;
        // Lets the tracker send the advertising id with hits.
        tracker.enableAdvertisingIdCollection(true);
        // Must run after the tracker exists, because the ExceptionReporter is built around it.
        setDefaultUncaughtExceptionHandlerToCurrentThread();

        kissMetrics = KISSmetricsAPI.sharedAPI("YOUR_KISSMETRICS_API_KEY", context);

        // When Segment is newly created, this calls resetUserProperties, which raises the resend
        // flag and sends the basic properties. The setupUserProperties call at the end of the
        // constructor then finds the flag cleared and returns at once, so the properties are not
        // sent twice.
        setupSegmentIO();

        googleApiClient = new GoogleApiClient.Builder(appContext).
                addConnectionCallbacks(this).
                addApi(LocationServices.API).build();
        // connect is asynchronous. Until it completes, isConnected is false and sendUserEvent
        // attaches no location.
        googleApiClient.connect();

        // facebookUserListener is a field initialiser, which Java runs before this constructor
        // body, so it is already set here.
        GOFacebook.from(context).registerUserListener(context, facebookUserListener);
        // Sends the basic user properties only if the resend flag in preferences is set; the flag
        // defaults to true on a first run.
        setupUserProperties();
    }

    /** Check if metrics is enabled by the user settings */
    public boolean isMetricsEnabled() {
        return metricsEnabled;
    }

    /** Set if metrics is enabled, called by the user settings. */
    public void setActive(Boolean active)
    {
        // When turning off, the OFF event and the privacy property are sent first. At that point
        // GA is not yet opted out and metricsEnabled is still true, so the back ends record the
        // opt-out itself. Moving them after the flag change would drop them.
        if(!active)
        {
            sendEvent(Event.Category.USER_SETTINGS_METRICS, Event.Action.CHANGE, Event.Label.OFF, null);
            // Forces the queued hits out before setAppOptOut below stops further sending.
            googleAnalytics.dispatchLocalHits();

            Bundle firebasebundle = new Bundle();
            firebasebundle.putString(User.Property.PRIVACY_POLICY, User.Property.VALUE_FALSE);

            Bundle bundleKissMetrics = new Bundle();
            bundleKissMetrics.putString(User.Property.KM_PRIVACY_POLICY_FMT, User.Property.VALUE_FALSE);

            setUserProperties(firebasebundle, bundleKissMetrics);
        }

        // Set before the enable branch below, so the privacy "true" property passes the
        // isMetricsEnabled check in setUserProperties.
        metricsEnabled = active;

        // set value in the global shared preferences
        SharedPreferences preferences = appContext.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // Comparing with the stored value raises the resend flag only on a real change, so calling
        // setActive(true) twice writes the preferences once.
        boolean oldMetricsValue = preferences.getBoolean(GOUtils.getMetricsKey(), true);

        // check now that we set a new value properly
        if (oldMetricsValue != active) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(GOUtils.getMetricsKey(), active);
            // the basic user metrics have to be recorded again
            editor.putBoolean(GOUtils.getNewBasicMetrics(), true);
            // setActive never reads the raised flag itself. The resend happens at the next
            // setupUserProperties or resetUserProperties call.
            editor.apply();
        }

        // On the enable path this runs before the ON event, so that event is not blocked by the
        // opt-out.
        googleAnalytics.setAppOptOut(!active);

        if(active)
        {
            sendEvent(Event.Category.USER_SETTINGS_METRICS, Event.Action.CHANGE, Event.Label.ON, null);
            googleAnalytics.dispatchLocalHits();

            Bundle bundleGoogle = new Bundle();
            bundleGoogle.putString(User.Property.PRIVACY_POLICY, User.Property.VALUE_TRUE);

            Bundle bundleKissMetrics = new Bundle();
            bundleKissMetrics.putString(User.Property.KM_PRIVACY_POLICY_FMT,  User.Property.VALUE_TRUE);

            setUserProperties(bundleGoogle, bundleKissMetrics);
        }
    }

    /** Specify an identity if needed, used by Kiss Metrics. */
    public void setIdentity(String identity) {
        // Only KISSmetrics gets this identity. Segment identifies with the stored user id in
        // setUserProperties instead.
        kissMetrics.identify(identity);
    }

    @Override
    public void flush(Context context) {
    }

    /** Dispatches the pending hits of all metrics services. */
    public void dispatchMetrics() {
        // Sends whatever is queued in all three services, without checking metricsEnabled. GA's
        // own opt-out still applies.
        googleAnalytics.dispatchLocalHits();

        kissMetrics.send();
        // Segment is flushed only when a client exists.
        if (segmentAnalytics != null) {
            segmentAnalytics.flush();
        }
    }

    /** Init/Update segmentio metrics based on config value*/
    public void setupSegmentIO () {
        // Segment IO
        if (segmentAnalytics != null) {
            // Flushes queued Segment calls before the client is either dropped or kept below.
            segmentAnalytics.flush();
        }

        GOConfigManager configManager = GOConfigManager.from(appContext);
        // The config flag is read on every call, so calling this again after a config change adds
        // or drops the client.
        boolean flagEnable = configManager.getBoolean("segmentio_enabled");
        if (!flagEnable || TextUtils.isEmpty("YOUR_SEGMENT_WRITE_KEY"))
        {
            if (segmentAnalytics != null) {
                // Once the reference is dropped, nothing here calls Segment, because every use
                // checks for null.
                segmentAnalytics = null;
            }
        } else if (segmentAnalytics == null) {
            Analytics.Builder builder = new Analytics.Builder(appContext, "YOUR_SEGMENT_WRITE_KEY");
            // The tag joins the write key, the project string and the database version with
            // underscores. Math.max keeps the version at 16 or above, so a version of 3 is tagged
            // as 16.
            builder.tag(String.format(Locale.US, "%s_%s_%d", "YOUR_SEGMENT_WRITE_KEY", "summertime-2018", Math.max(GOUpdateManager.from(appContext).getCurrentDatabaseVersion(), 16)));
            segmentAnalytics = builder.build();
            // A new client starts with no identity, so the resend flag is raised and the basic
            // properties are sent through it.
            resetUserProperties();
        }
    }

    /**
     * Lazy singleton. The first caller's context builds the instance and later contexts are
     * ignored. That first call does all the setup work in the constructor: tracker, KISSmetrics,
     * Segment, location client and the first user properties.
     */
    public static GOMetricsManager from(Context context) {
        if (instance == null) {
            instance = new GOMetricsManager(context);
        }
        return instance;
    }

    /**
     * Wraps the current default handler, so a crash is reported to the tracker and then handed on
     * to the previous handler. Each call adds one more wrapper.
     */
    public void setDefaultUncaughtExceptionHandlerToCurrentThread() {
        ExceptionReporter exceptionReporter = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), appContext);
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
    }

    /** Set the user activity time which will be used for the new session timer */
    public void onResume() {
        // Hits within the next 240 seconds continue the current session.
        lastActivityTime = System.currentTimeMillis();
    }

    /** When calling this method, we explicitly ask for a new session */
    public void restartSession() {
        // With 0, now minus lastActivityTime always exceeds 240000 ms, so the next hit of any kind
        // is flagged as a new session.
        lastActivityTime = 0;
    }

    /**
     * 240000 ms is four minutes. Only a session start or onResume resets the clock; ordinary hits
     * do not. For example, with onResume at 0, hits at 1 and 3 minutes stay in the session, while
     * a hit at 5 minutes starts a new one and moves the clock to 5 minutes.
     */
    private HitBuilders.EventBuilder newEventBuilder() {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        if (System.currentTimeMillis() - lastActivityTime > 240000L) {
            lastActivityTime = System.currentTimeMillis();
            Log.d(logTag, String.format(Locale.US, "newSession()"));
            builder.setNewSession();
        }
        return builder;
    }

    /**
     * Applies the same four-minute session rule as newEventBuilder, for social hits.
     */
    private HitBuilders.SocialBuilder newSocialBuilder() {
        HitBuilders.SocialBuilder builder = new HitBuilders.SocialBuilder();
        if (System.currentTimeMillis() - lastActivityTime > 240000L) {
            lastActivityTime = System.currentTimeMillis();
            Log.d(logTag, String.format(Locale.US, "newSession()"));
            builder.setNewSession();
        }
        return builder;
    }

    /**
     * Applies the same session rule for screen views, so a screen view alone can open a new
     * session.
     */
    private HitBuilders.AppViewBuilder newAppViewBuilder() {
        HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
        if (System.currentTimeMillis() - lastActivityTime > 240000L) {
            lastActivityTime = System.currentTimeMillis();
            Log.d(logTag, String.format(Locale.US, "newSession()"));
            builder.setNewSession();
        }
        return builder;
    }

    /**
     * Applies the same session rule for timing hits.
     */
    private HitBuilders.TimingBuilder newTimingBuilder() {
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();
        if (System.currentTimeMillis() - lastActivityTime > 240000L) {
            lastActivityTime = System.currentTimeMillis();
            Log.d(logTag, String.format(Locale.US, "newSession()"));
            builder.setNewSession();
        }
        return builder;
    }

    /**
     * Applies the same session rule for exception hits. The ExceptionReporter crash path does not
     * use it.
     */
    private HitBuilders.ExceptionBuilder newExceptionBuilder() {
        HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
        if (System.currentTimeMillis() - lastActivityTime > 240000L) {
            lastActivityTime = System.currentTimeMillis();
            Log.d(logTag, String.format(Locale.US, "newSession()"));
            builder.setNewSession();
        }
        return builder;
    }

    /**
     * A null value leaves the GA event value unset rather than sending 0. Only the branch that
     * runs calls newEventBuilder, so the session check happens once per event.
     */
    public void sendEvent(String category, String action, String label, Long value) {
        tracker.send(value == null ? newEventBuilder().setCategory(category).setAction(action).setLabel(label).build()
                : newEventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    /**
     * Sends the description exactly as given, with no parsing and no thread name added.
     */
    public void sendException(String description, boolean isFatal) {
        tracker.send(newExceptionBuilder().setDescription(description).setFatal(isFatal).build());
    }

    /**
     * Sends an exception to Google Analytics.
     *
     * @param customDescription
     *            a custom description to prepend to the description of the
     *            exception, or null to not use a custom description
     * @param t
     *            the exception for which to send information to Google
     *            Analytics
     * @param isFatal
     *            true if the exception was fatal, otherwise false
     */
    public void sendException(String customDescription, Throwable t, boolean isFatal) {
        // No extra package list is passed to the parser.
        StandardExceptionParser exceptionParser = new StandardExceptionParser(appContext, null);
        // Uses the name of the calling thread, which can differ from the thread that threw t.
        String description = exceptionParser.getDescription(Thread.currentThread().getName(), t);
        if (!TextUtils.isEmpty(customDescription)) {
            // The custom text goes in front; for example, "sync" and a parsed
            // "NullPointerException (@A:b:12)" become "sync : NullPointerException (@A:b:12)".
            description = customDescription + " : " + description;
        }
        tracker.send(newExceptionBuilder().setDescription(description).setFatal(isFatal).build());
    }

    /**
     * @param socialNetwork   which social network, e.g. Facebook, Google Plus).
     * @param socialAction    kind of social action, e.g. a Facebook 'like'.
     * @param socialTarget    optional, the target of a social interaction. This value can be a URL or content ID (e.g., 'http://developers.google.com/' or '/assets/js/mypageid_1.js').
     */
    public void sendSocial(String socialNetwork, String socialAction, String socialTarget) {
        // Strings go to the tracker as they are, with no null checks, so callers decide whether a
        // target is set.
        tracker.send(newSocialBuilder().setNetwork(socialNetwork).setAction(socialAction).setTarget(socialTarget).build());
    }

    /**
     * Starts keeping track of some application action.
     * Usage should be combined with stopTiming(); category parameter should always be the same
     * @param category should put something here which will be reused for all related timings. e.g "notification.load"
     * @param identifier should be specific to the screen/info/event you  are trying to time. e.g "/menu" or ""
     * @param action add a descriptive label related to actual timed event. e.g : "notifications" or "pairing"
     */
    public void startTiming(String category, String identifier, String action) {
        // Starting again with the same three values overwrites the earlier start time, so only the
        // latest start is measured.
        timingStarts.put(buildTimingKey(category, identifier, action), System.currentTimeMillis());
    }

    /**
     * End the timing of an application action.
     * Usage should be combined with startTiming(); should be the same as startTiming parameters
     * @param category timing category (e.g. "notification.load")
     * @param identifier timing label (e.g. "MainActivity")
     * @param action timing label (for grouping timings on same page e.g. "notifications" or "pairing")
     */
    public void stopTiming(String category, String identifier, String action) {
        // remove both reads and clears the start, so a second stopTiming with the same values
        // finds null and sends nothing. For example, a start at 1000 ms and a stop at 4000 ms send
        // 3000.
        final Long start = timingStarts.remove(buildTimingKey(category, identifier, action));
        // A missing start means nothing is sent, as does a stored start of 0.
        if (start != null && start != 0L) {
            sendTiming(category, System.currentTimeMillis() - start, identifier, action);
        }
    }

    private String buildTimingKey(String category, String identifier, String action) {
        // For example, ("notification.load", "/menu", "pairing") gives
        // "notification.load_/menu_pairing"; a null part becomes the text "null".
        return String.format(Locale.US, "%s_%s_%s", category, identifier, action);
    }

    /**
     * @param category timing category (e.g. "notification.load")
     * @param timingInterval duration of the event being measured (e.g. 3000)
     * @param identifier timing label (e.g. "MainActivity")
     * @param label  set to the event action (for grouping timings on same page e.g. "notifications" or "pairing")
     */
    private void sendTiming(String category, long timingInterval, String identifier, String label) {
        // Fills the GA timing fields: category, value in milliseconds, the identifier as the
        // variable name and the action as the label.
        tracker.send(newTimingBuilder().setCategory(category).setValue(timingInterval).setVariable(identifier).setLabel(label).build());
    }

    /**
     * Tracks a pageview on the current fragment/activity.
     *
     * @param view Analytics name of this view.
     */
    public void sendView(String view) {
        // The screen name stays on the tracker after this call, so later events and timings sent
        // through it carry this screen too.
        tracker.setScreenName(view);
        tracker.send(newAppViewBuilder().build());
    }

    /**
     * Send user property in the metrics
     */
    public void setUserProperty(String key, String value) {
        // Goes through setUserProperties with no separate KISSmetrics bundle, so KISSmetrics and
        // Segment get the same key. An empty value becomes NULL.
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString(key, value);

        setUserProperties(firebaseBundle);
    }

    /**
     * Reset all user properties from metrics
     */
    public void resetUserProperties() {
        // commit writes the flag synchronously, and setupUserProperties then reads it as true. The
        // basic properties are therefore re-sent, as long as metrics are enabled.
        appContext.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                .edit().putBoolean(GOUtils.getNewBasicMetrics(), true).commit();

        setupUserProperties();
    }

    public void setupUserProperties() {
        // read the flag from the global shared preferences
        SharedPreferences preferences = appContext.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install sends the properties once.
        boolean setMetricsUserProperties = preferences.getBoolean(GOUtils.getNewBasicMetrics(), true);

        if (!setMetricsUserProperties) {
            return;
        }

        // read the stored user id
        String userId = preferences.getString(GOUtils.getGcUserIdKey(), "");

        // set the need for metrics user properties
        Bundle firebasebundle = new Bundle();
        firebasebundle.putString(User.Property.GC_USER_ID, userId);
        firebasebundle.putString(User.Property.LANGUAGE, GOLocaleManager.from(appContext).getLanguageStringCode());
        firebasebundle.putString(User.Property.PROJECT, "summertime-2018");
        firebasebundle.putString(User.Property.PROJECT_PLATFORM, "android");
        // Reports the current flag, so the privacy property always matches metricsEnabled at the
        // time of this call.
        firebasebundle.putString(User.Property.PRIVACY_POLICY, metricsEnabled ? User.Property.VALUE_TRUE : User.Property.VALUE_FALSE);

        Bundle bundleKissMetrics = new Bundle();
        // The KISSmetrics bundle uses KM_* keys for id, platform and privacy, but the plain
        // PROJECT key. setUserProperties then copies the plain keys from the first bundle into it
        // as well.
        bundleKissMetrics.putString(User.Property.KM_GC_USER_ID_FMT, userId);
        bundleKissMetrics.putString(User.Property.PROJECT, "summertime-2018");
        bundleKissMetrics.putString(User.Property.KM_PROJECT_PLATFORM_FMT, "android");
        bundleKissMetrics.putString(User.Property.KM_PRIVACY_POLICY_FMT, metricsEnabled ? User.Property.VALUE_TRUE : User.Property.VALUE_FALSE);

        // When metrics are disabled nothing is sent, yet the flag below is still cleared. These
        // properties are not retried later unless setActive or resetUserProperties raises the flag
        // again.
        setUserProperties(firebasebundle, bundleKissMetrics);

        // updates preferences, resetting the value we saved
        preferences.edit().putBoolean(GOUtils.getNewBasicMetrics(), false).apply();
    }

    /**
     * Passing null makes the one bundle serve both KISSmetrics and Segment.
     */
    public void setUserProperties(Bundle firebaseBundle) {
        setUserProperties(firebaseBundle, null);
    }

    /**
     * Send user properties to the metrics
     *
     * @param firebaseBundle metrics with firebase format
     * @param kmBundle       metrics converted to a kissmetrics format (correct keys)
     */
    public void setUserProperties(Bundle firebaseBundle, Bundle kmBundle) {
        // A null or empty first bundle is ignored, even when kmBundle has content.
        if (firebaseBundle == null || firebaseBundle.size() == 0)
            return;

        for (String key : firebaseBundle.keySet()) {
            // Replaces each value in the caller's bundle with its string form, so after the call
            // the caller sees Integers as text and empty values as NULL.
            firebaseBundle.putString(key, processUserMetricsValue(firebaseBundle.get(key)));
        }

        if (kmBundle == null) {
            // With no KISSmetrics bundle, the first bundle is reused as it is, and the loop below
            // rewrites values that are already strings.
            kmBundle = firebaseBundle;
        }

        for (String key : firebaseBundle.keySet()) {
            // Copies every plain key into the KISSmetrics bundle too. When both bundles are given,
            // KISSmetrics gets the KM_* keys and the plain ones; for example, both gc_user_id and
            // its project-suffixed twin.
            kmBundle.putString(key, processUserMetricsValue(firebaseBundle.get(key)));
        }

        // The string conversion above happens even when disabled; only the sends are gated.
        if (isMetricsEnabled()) {
            kissMetrics.setProperties(kmBundle);

            if (segmentAnalytics != null) {
                Traits segmentIoBundle = new Traits();

                for (String key : firebaseBundle.keySet()) {
                    // Traits come from the first bundle only, so the KM_* keys never reach
                    // Segment.
                    segmentIoBundle.put(key, firebaseBundle.get(key));
                }

                SharedPreferences preferences = appContext.getSharedPreferences("goevent", Context.MODE_PRIVATE);
                // read the stored user id
                String userId = preferences.getString(GOUtils.getGcUserIdKey(), "");

                // Identifies with the stored user id, or with an empty string when none is stored.
                segmentAnalytics.identify(userId, segmentIoBundle, null);
            }
        }
    }

    /**
     * Send custom event in the metrics
     */
    public void sendUserEvent(String event, Bundle bundle) {
        // An empty event name or an empty bundle drops the event entirely, so callers must pass at
        // least one property.
        if (TextUtils.isEmpty(event))
            return;

        if (bundle == null || bundle.size() == 0)
            return;

        // Adds the project key to the caller's bundle, which is changed in place.
        bundle.putString(User.Event.Property.Name.PROJECT, "summertime-2018");

        // Resolve action location
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // Without fine location permission the event is sent with no coordinates. The
            // permission is checked again on every call.
            Location location = null;
            // getLastLocation is asked only while the client is connected, and it can still return
            // null; the null is handled below.
            if (googleApiClient.isConnected()) location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // only a location fixed within the last 5 minutes is attached
            if (location != null && (location.getTime() + 300000L) > System.currentTimeMillis() && !TextUtils.equals(event, User.Event.Name.GEOLOCATED))
            {
                // For example, a fix taken 4 minutes ago passes the 300000 ms test, and one taken
                // 6 minutes ago does not.
                bundle.putString(User.Event.Property.Name.GPS_LATITUDE, Double.toString(location.getLatitude()));
                bundle.putString(User.Event.Property.Name.GPS_LONGITUDE, Double.toString(location.getLongitude()));
            }
        }

        for (String key : bundle.keySet()) {
            // Runs after the project and GPS values are added, so every value reaches the back
            // ends as a string.
            bundle.putString(key, processUserMetricsValue(bundle.get(key)));
        }

        if (isMetricsEnabled()) {
            // KISSmetrics gets the event name and the converted bundle, but only while metrics are
            // enabled.
            kissMetrics.recordEvent(event, bundle);

            if (segmentAnalytics != null) {
                Properties segmentIoBundle = new Properties();

                for (String key : bundle.keySet()) {
                    // Segment gets the same converted values as KISSmetrics, copied key by key.
                    segmentIoBundle.putValue(key, bundle.get(key));
                }

                segmentAnalytics.track(event, segmentIoBundle);
            }
        }
    }

    /**
     * Set user properties from bigArray in several sub array segments
     */
    public void setUserPropertiesFromBigArray(List<?> bigArray, int maxShrinkNumber, String format, String countProperty) {

        // Room for one chunk: 1880, minus the longest key (the format filled with
        // maxShrinkNumber), minus 2. With "user_bands_likes%d" and 20, the key has 18 characters,
        // giving 1860.
        int maxStringPropertySize = (1880 - String.format(Locale.US, format, maxShrinkNumber).length()) - 2; /// size - format - 2 (',' for end and beginning)

        // Each entry becomes one numbered property value, holding comma-joined elements.
        ArrayList<String> shrinkArray = new ArrayList<String>(); // array of strings containing values separated by a ','
        StringBuilder stringBuilder = new StringBuilder();

        for (Object o : bigArray) {
            // Stops taking elements once maxShrinkNumber chunks are complete. Later elements are
            // left out of the chunks but are still counted under countProperty.
            if (shrinkArray.size() >= maxShrinkNumber)
                break;

            // Each element becomes text first, so a null element adds NULL and an Integer adds its
            // digits.
            String currentString = processUserMetricsValue(o);

            // When the next element would not fit, the current chunk is closed and a new one
            // begins. An element is never split across chunks.
            if (stringBuilder.length() + currentString.length() > maxStringPropertySize) {
                shrinkArray.add(stringBuilder.toString()); // adds the current line to the final shrink table.
                stringBuilder = new StringBuilder(); // empty the stringBuilder
            }

            //finish by appending the element to the stringBuilder
            stringBuilder.append(currentString);
            // Every element, the last one too, is followed by a comma; for example, ["a", "b"]
            // gives "a,b,".
            stringBuilder.append(",");
        }

        // Adds the last partly filled chunk. A chunk can close inside the loop just before the
        // break check, so the list can hold one more chunk than maxShrinkNumber; the min below
        // trims that extra chunk.
        if (stringBuilder.length() > 0)
            shrinkArray.add(stringBuilder.toString());

        // Only the first maxShrinkNumber chunks are sent.
        int shrinkArrayEndIndex = Math.min(shrinkArray.size(), maxShrinkNumber);
        for (int index = 1; index <= shrinkArrayEndIndex; ++index) {
            // Keys count from 1, so chunk 0 goes to the format filled with 1, for example
            // user_bands_likes1. Each chunk is sent by its own setUserProperty call.
            setUserProperty(String.format(Locale.US, format, index), shrinkArray.get(index - 1));
        }

        Bundle metrics = new Bundle();
        // Counts elements, not chunks; for example, 45 bands give "45" even when they fit in one
        // chunk. putInt sends it through the Integer branch of processUserMetricsValue.
        metrics.putInt(countProperty, bigArray.size());

        // if the shrink array has not filled the maxShrinkNumber limit, reset the value of the remaining properties to NULL
        for (int index = shrinkArrayEndIndex + 1; index <= maxShrinkNumber; ++index) {
            // For example, 3 chunks with 20 slots clear keys 4 to 20. Each null is sent as NULL,
            // which overwrites any longer list sent earlier.
            metrics.putString(String.format(Locale.US, format, index), null);
        }

        // The count and the cleared slots go out together in one call.
        setUserProperties(metrics);
    }

    /**
     * Callback listener for facebook user
     */
    private GOFacebook.FacebookUserListener facebookUserListener = new GOFacebook.FacebookUserListener() {
        @Override
        public void onUserDisconnected(Context context) {
            // A Facebook disconnect drops the KISSmetrics identity set through setIdentity;
            // Segment and GA are not touched.
            kissMetrics.clearIdentity();
        }

        @Override
        public void onUserConnected(Context context) {

        }

        @Override
        public void onUserNotConnected(Context context) {

        }
    };

    // ----------------------------------------------------------
    // Util methods
    // ----------------------------------------------------------

    public static String getNetworkByLinkType(GOLinkRecognizer.LinkType linkType) {
        // Each listed link type maps to its network string. UNKNOWN and any other value fall
        // through to WEBSITE.
        switch (linkType) {
            case FACEBOOK:
                return Social.Network.FACEBOOK;
            case TWITTER:
                return Social.Network.TWITTER;
            case MAIL:
                return Social.Network.MAIL;
            case TEL:
                return Social.Network.TEL;
            case MY_SPACE:
                return Social.Network.MYSPACE;
            case DAILYMOTION:
                return Social.Network.DAILYMOTION;
            case LASTFM:
                return Social.Network.LAST_FM;
            case ARTE_LIVE_WEB:
                return Social.Network.ARTELIVEWEB;
            case BANDPAGE:
                return Social.Network.BANDPAGE;
            case MUSICBRAINZ:
                return Social.Network.MUSICBRAINZ;
            case SOUNDCLOUD:
                return Social.Network.SOUNDCLOUD;
            case BANDCAMP:
                return Social.Network.BANDCAMP;
            case CULTUREBOX:
                return Social.Network.CULTURE_BOX;
            case OPENAURA:
                return Social.Network.OPENAURA;
            case MIXCLOUD:
                return Social.Network.MIXCLOUD;
            case WIKIPEDIA:
                return Social.Network.WIKIPEDIA;
            case BEATPORT:
                return Social.Network.BEATPORT;
            case SPOTIFY:
                return Social.Network.SPOTIFY;
            case DEEZER:
                return Social.Network.DEEZER;
            case PANDORA:
                return Social.Network.PANDORA;
            case NAPSTER:
                return Social.Network.NAPSTER;
            case RESIDENTADVISOR:
                return Social.Network.RESIDENT_ADVISOR;
            case REDBULLMUSICACADEMY:
                return Social.Network.REDBULL_MUSIC_ACADEMY;
            case YOUTUBE:
                return Social.Network.YOUTUBE;
            case VEVO:
                return Social.Network.VEVO;
            case VIMEO:
                return Social.Network.VIMEO;
            case UNKNOWN:
            default:
                return Social.Network.WEBSITE;
        }
    }

    public static String encodeUrlTheMetricsWay(String url) {
        String encodedUrl;
        try {
            // URLEncoder writes spaces as + and escapes a literal + as %2B, so the replace turns
            // only spaces into %20. For example, "a b+c" becomes "a%20b%2Bc".
            encodedUrl = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            // If encoding fails, the raw URL is returned unchanged.
            encodedUrl = url;
        }
        return encodedUrl;
    }

    /**
     * Global method for formatting properly user metrics values in order to make it working with all metrics.
     * - String are empty strings are filled with the global interface User.Property.VALUE_EMPTY.
     * - Integer are format with global interface
     * - Other type are formatted with the method toString()
     * @param value value to be formatted for user metrics.
     * @return the formatted value
     */
    public static String processUserMetricsValue(Object value) {
        // Examples: "" gives NULL, 42 gives "42", null gives NULL, 3.5 as a Double gives "3.5",
        // and "x" stays "x".
        if (value instanceof String) {
            String stringValue = (String) value;
            return TextUtils.isEmpty(stringValue) ? User.Property.VALUE_EMPTY : (String) value;
        } else if (value instanceof Integer) {
            return Integer.toString((Integer) value);
        } else {
            return (value == null) ? User.Property.VALUE_EMPTY : value.toString();
        }
    }

    public static final void sendMetricsForUrlClicked(Context context, String urlString) {

        // Prefixes are checked in order and are case-sensitive. tel, sms and mailto links become
        // GA events with the full URL as the label. http and https links become an external screen
        // view. Any other scheme sends nothing.
        if (urlString.startsWith("tel:")) {
            GOMetricsManager.from(context).sendEvent(GOMetricsManager.Event.Category.EXTERNAL_PHONE, GOMetricsManager.Event.Action.OPEN, urlString, null);
        } else if (urlString.startsWith("sms:")) {
            GOMetricsManager.from(context).sendEvent(GOMetricsManager.Event.Category.EXTERNAL_SMS, GOMetricsManager.Event.Action.OPEN, urlString, null);
        } else if (urlString.startsWith("mailto:")) {
            GOMetricsManager.from(context).sendEvent(GOMetricsManager.Event.Category.EXTERNAL_EMAIL, GOMetricsManager.Event.Action.OPEN, urlString, null);
        } else if (urlString.startsWith("http:") || urlString.startsWith("https:")) {
            // The URL is encoded first, so its slashes and colons do not add levels to the
            // /external screen path.
            GOMetricsManager.from(context).sendView(String.format(Locale.US, View.Other.EXTERNAL_FMT, GOMetricsManager.encodeUrlTheMetricsWay(urlString)));
        }
    }

    public static final String userMetricsShareTypeForAction(String actionComparison) {

        // A null action gives null instead of throwing from equals.
        if (actionComparison == null)
            return null;

        if (actionComparison.equals(Social.Action.SHARE_DETAIL))
            return User.Event.Property.Value.TYPE_DETAIL;
        else if (actionComparison.equals(Social.Action.SHARE_MEDIA))
            return User.Event.Property.Value.TYPE_MEDIA;
        else if (actionComparison.equals(Social.Action.SHARE_GAME))
            return User.Event.Property.Value.TYPE_GAME;
        else if (actionComparison.equals(Social.Action.SHARE_FAVORITES))
            return User.Event.Property.Value.TYPE_FAVORITES;
        else if (actionComparison.equals(Social.Action.SHARE_TRACK))
            return User.Event.Property.Value.TYPE_TRACK;
        else if (actionComparison.equals(Social.Action.SHARE_RADIO))
            return User.Event.Property.Value.TYPE_RADIO;
        else if (actionComparison.equals(Social.Action.SHARE_APP))
            return User.Event.Property.Value.TYPE_APP;
        else if (actionComparison.equals(Social.Action.TWEET))
            return User.Event.Property.Value.TYPE_TWEET;

        // Actions with no type, such as LIKE, VIEW_LINK or RECOMMAND_APP, also give null.
        return null;
    }

    /**
     * The connection callbacks do nothing; sendUserEvent checks isConnected each time instead.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }
}

/*
 * Keeps the app's editorial texts in memory after reading them from the Texts table of the SQLite
 * database, and serves them by integer key. A single shared instance is built lazily by from, and
 * its constructor runs loadTexts straight away. loadTexts fills two fresh SparseArrays: plain
 * texts keyed by foreign_id, and plural texts held as three-slot lists. The new arrays replace the
 * fields only after both queries finish. Lookups of the GENERAL type and all plural lookups read
 * those arrays, while other types such as HTML query the database on every call. flush repeats the
 * load, so a later query sees the new data without replacing the instance.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements GOManager, whose flush hook is how callers ask this manager to reread its texts from
 * the database.
 */
public class GOTextManager implements GOManager {

    /**
     * Values stored in the type column of the Texts table. GENERAL rows are cached in texts, the
     * three PLURAL rows are cached in pluralTexts, and any other type is only fetched on demand by
     * getString(int, int, Context).
     */
    public interface StringType {

        public interface Base {
            int GENERAL = 0;
            int PLURAL_NONE = 1;
            int PLURAL_ONE = 2;
            int PLURAL_OTHER = 3;
            int HTML = 4;
            int HTML_TITLE = 5;
        }

    }

    /**
     * Each constant is a foreign_id in the Texts table, so a new key only returns text if a row
     * with that id exists. Values are not unique: modaldialog_button_close_accessibility and
     * generic_close are both 105, and audioPlayer_loading and generic_loading are both 110, so
     * each pair always returns the same text.
     */
    public interface StringKey {

        int project_name = 1;

        int project_share_messageFormat = 5;

        int project_url = 2;

        int generic_ok = 100;
        int generic_cancel = 101;
        int generic_delete = 102;
        int generic_title = 103;
        int generic_description = 104;
        int generic_close = 105;
        int generic_refresh_pull_down = 106;
        int generic_refresh_release = 107;
        int generic_loading = 110;
        int generic_updating = 111;
        int generic_error_title = 112;
        int generic_no_information = 113;
        int generic_share = 114;
        int generic_warning = 115;
        int generic_no_application = 117;
        int generic_see_more = 120;
        int generic_sending = 121;
        int generic_express_yourself = 122;
        int generic_connect = 123;
        int generic_yes = 125;
        int generic_no = 126;
        int generic_send = 127;
        int generic_alert_error_phone_ios = 128;
        int generic_alert_error_email_ios = 129;
        int generic_alert_error_link_ios = 130;
        int generic_alert_error_sms_ios = 131;
        int generic_facebook = 132;
        int generic_twitter = 133;
        int generic_instagram = 134;
        int generic_rdio = 135;

        int generic_spotify = 137;

        int generic_deezer = 136;
        int generic_soundcloud = 138;
        int generic_settings = 139;
        int generic_about = 140;
        int generic_search_iOS = 141;
        int generic_previous_iOS = 142;
        int generic_next = 143;
        int generic_alert_error_camera_ios = 144;
        int generic_alert_error_autofocus_ios = 145;
        int generic_alert_error_compass = 146;
        int generic_alert_error_camera_permission_android = 147;

        int modaldialog_button_close_accessibility = 105;

        int menuBar_button_leftMenu_accessibility = 100100;
        int menuBar_button_leftArrow_accessibility = 100101;
        int menuBar_button_whatsOn_accessibility = 100102;
        int menuBar_button_rightMenu_accessibility = 100103;
        int menuBar_button_audioPlayer_accessibility = 100104;

        int leftMenu_button_features = 100400;

        int leftMenu_button_sponsor_link = 100401;

        int leftMenu_button_sponsor_accessibility = 100402;

        int rightMenu_favoritesCount_message = 100500;

        int rightMenu_favorites_segment_title = 100501;

        int rightMenu_favoritesZone_favoriteInMMMinute = 100503;

        int rightMenu_favoritesZone_noCheckins = 100507;

        int rightMenu_favoritesZone_noFavorites = 100515;

        int rightMenu_button_sponsor_link = 100516;

        int rightMenu_button_sponsor_accessibility = 100517;

        int rightmenu_favoriteszone_button_facebooklogin_accessibility = 100518;

        int rightmenu_button_syncfavorites = 100519;

        int rightmenu_button_musicrecommender = 100520;

        int rightmenu_button_cashless = 100526;

        int rightmenu_switch_friends_favorites = 100527;


        int rightmenu_actionszone_button_checkin_accessibility = 100508;

        int rightmenu_actionszone_button_share_accessibility = 100509;

        int rightmenu_actionszone_button_photo_accessibility = 100510;

        int rightmenu_actionszone_button_playlist_accessibility = 100511;

        int rightmenu_actionszone_button_musicrecommender_accessibility = 100512;

        int rightmenu_userinfozone_button_settings_accessibility = 100513;

        int rightmenu_popup_favoritesSettings = 100514;

        int onboarding_terms_text = 108000;
        int onboarding_terms_button_text = 108001;
        int onboarding_terms_link = 108002;
        int onboarding_facebook_button = 108003;
        int onboarding_facebook_skip = 108004;
        int onboarding_location_button_default = 108005;
        int onboarding_location_button_off = 108006;
        int onboarding_location_skip = 108007;
        int onboarding_wristband_button = 108008;
        int onboarding_wristband_skip = 108009;

        int onboarding_facebook_favorite_only_title = 106901;
        int onboarding_facebook_body_favorite_only_message = 106902;
        int onboarding_facebook_multi_feature_title = 106905;
        int onboarding_facebook_friends_favorite = 106906;
        int onboarding_facebook_music_recommender = 106907;
        int onboarding_facebook_friend_finder = 106908;
        int onboarding_facebook_web_sync = 106909;
        int onboarding_wristband_title = 106911;
        int onboarding_wristband_body_message = 106912;
        int onboarding_wristband_url = 106915;
        int onboarding_location_title = 106931;
        int onboarding_location_title_off = 106932;
        int onboarding_location_body_message = 106934;
        int onboarding_location_body_message_off = 106935;

        int onboarding_subscribe_title = 109001;
        int onboarding_subscribe_body = 109002;
        int onboarding_subscribe_body_partner_newsletter = 109004;
        int onboarding_subscribe_body_newsletter = 109005;
        int onboarding_subscribe_button_positive = 109006;
        int onboarding_subscribe_button_negative = 109007;
        int onboarding_subscribe_edittext_placeholder = 109008;
        int onboarding_subscribe_edittext_error = 109009;
        int onboarding_subscribe_activated = 109010;

        int audioPlayerButton_button_playpause_accessibility = 50401;

        int audioPlayerPopup_button_seeFullPlayerText = 50300;

        int whatsonPopup_button_timetableText = 50201;

        int whatsonPopup_sectionHeader_forcedMessage = 50200;

        int whatsonPopup_empty_nextShow = 50202;

        int whatsonPopup_empty_showTime_today = 50203;

        int whatsonPopup_empty_showTime_tomorrow = 50204;

        int whatsonPopup_empty_showTime_timeFormat = 50205;

        int whatsonPopup_empty_event_is_over = 50206;

        int whatsonPopup_item_until_format = 50207;

        int whatsonPopup_item_at_format = 50208;

        int whatsonPopup_item_onair = 50209;


        int filterTab_button_sortByHourText = 50900;

        int filterTab_button_sortByVenueText = 50901;

        int filterTab_button_sortByDistanceText = 50902;

        int filterTab_button_sortByAZText = 50903;

        int filterTab_button_sortByHeadlinerText = 50904;

        int audioPlayer_button_openArtistPage = 101100;

        int audioPlayer_button_shareTrack = 101101;

        int audioPlayer_button_shareRadio = 101102;

        int audioPlayer_error_title = 101105;
        int audioPlayer_error_message = 101106;
        int audioPlayer_button_shareRadioMessage = 101107;
        int audioPlayer_radio_error_message = 101108;
        int audioPlayer_rdio_popup_ios = 101109;
        int audioPlayer_rdio_signin_login_ios = 101110;
        int audioPlayer_radio_inProgress_android = 101112;
        int audioPlayer_playlist_install_format_android = 101113;
        int audioPlayer_playlist_play_in_format_android = 101114;
        int audioPlayer_playlist_title_web_android = 101115;
        int audioPlayer_error_no_previews = 101116;
        int audioPlayer_loading = 110;


        /**
         * Of these two keys, only sensible_html_lists gets special handling in this class:
         * getString(int, int, int, Context) splits its value into parts instead of returning it
         * whole.
         */
        int sensible_html_lists = 20051;
        int sensible_maps_list = 20101;

        /**
         * Separator strings for structured values stored as text. Those with a leading backslash
         * are regular expressions, which only match the literal character when passed to a regex
         * API such as String.split.
         */
        interface Sensible {


            interface TagsFilterSeparator {
                public enum FilterType {
                    R, F, E,
                }

                String LETTER_STRING_KEY = ":";
                String MAP = ",";
                /**
                 * The pipe is escaped because an unescaped pipe means alternation in a regular
                 * expression. With a plain indexOf, this string would instead search for a
                 * backslash followed by a pipe.
                 */
                String TYPE_SEPARATOR = "\\|";
            }

            interface MapsSeparator {
                public enum MapType {
                    M, G,
                }

                String ARGS = "/";
                String LIST = ":";
                String MAP = ",";
                String SECTION = ";";
            }

            interface HtmlListsSeparator {
                /**
                 * getString(int, int, int, Context) uses this to split the whole value into
                 * 1-based parts, and uses SEPARATOR to cut each part at its first comma.
                 */
                String ELEMENTS_SEPARATOR = ":";
                String ITEMS_SEPARATOR = "-";
                String SECTIONS_ITEMS_SEPARATOR = "\\|";
                /**
                 * The dollar sign is escaped because in a regular expression it would otherwise
                 * match the end of input.
                 */
                String SECTIONS_SEPARATOR = "\\$";
                String SEPARATOR = ",";
            }

        }


        int pushNotification_title = 103900;

        int pushNotification_empty = 103901;

        int pushNotification_button = 103902;

        int qrCode_scan = 103700;
        int qrCode_help = 103701;
        int qrCode_unrecognized_error = 103702;

        int quiz_welcome = 103300;
        int quiz_start = 103301;
        int quiz_error = 103302;
        int quiz_title = 103303;

        int sliddingPuzzle_moves = 104000;
        int sliddingPuzzle_score = 104001;
        int sliddingPuzzle_time = 104002;
        int sliddingPuzzle_best = 104003;
        int sliddingPuzzle_play = 104004;
        int sliddingPuzzle_restart = 104005;
        int sliddingPuzzle_result = 104006;
        int sliddingPuzzle_share_short_format = 104007;
        int sliddingPuzzle_welcome = 104008;
        int sliddingPuzzle_never_solved = 104009;
        int sliddingPuzzle_continue_android = 104010;
        int sliddingPuzzle_win = 104011;
        int sliddingPuzzle_iOS = 104012;
        int sliddingPuzzle_refresh_android = 104013;

        int game_score = 104200;
        int game_your_score = 104201;
        int game_best_score_on_max_format = 104202;
        int game_share_score = 104203;
        int game_contest_button = 104204;
        int game_play_again = 104205;
        int game_share_plain_format = 104206;
        int game_share_html_format_android = 104207;

        int musicRecommenderWelcome_title = 104400;
        int musicRecommenderWelcome_body = 104401;
        int musicRecommenderWelcome_button_start = 104402;
        int musicRecommenderWelcome_button_begin = 104406;
        int musicRecommenderWelcome_sources_title = 104403;
        int musicRecommenderWelcome_source_myFavorites = 104404;
        int musicRecommenderWelcome_source_myFacebookLikes = 104405;
        int musicRecommenderAnalysis_title = 104500;

        int musicRecommenderResults_title = 104600;
        int musicRecommenderResults_similar_to = 104601;
        int musicRecommenderResults_no_connection = 104602;
        int musicRecommenderResults_retry = 104603;


        /**
         * SETTINGS
         */
        int settings_language = 104900;
        int settings_account = 104901;
        int settings_logout = 104902;
        int settings_sound = 104903;
        int settings_notification = 104904;
        int settings_vibration = 104905;
        int settings_general = 104906;
        int settings_sound_summary = 104907;
        int settings_notification_registered = 104908;
        int settings_notification_unregistered = 104909;
        int settings_notification_registering = 104910;
        int settings_notification_unregistering = 104911;
        int settings_language_summary = 104912;
        int settings_confidentiality = 104913;
        int settings_analytics_title = 104914;
        int settings_analytics_subtitle = 104915;
        int settings_privacy_policy = 104916;
        int settings_privacy_policy_url = 104917;
        int settings_favorites = 104918;
        int settings_favoriteReminder_subtitle = 104919;

        int string_fan_journey_playlist_cover_base64 = 600107;


        /**
         * URL of the app to redirect to on the app store
         */
        int fan_journey_app_store_url = 600007;

        int fan_journey_playlist_creation_success_title = 600001;

        int fan_journey_playlist_creation_success = 600002;

        int fan_journey_musicrecommender_playlist_processor_label = 600003;

        int fan_journey_playlist_creation_open = 600004;

        /**
         * Country code for top tracks
         */
        int fan_journey_top_tracks_country_code = 600005;

        int fan_journey_musicrecommender_playlist_name_format = 600006;

        int fan_journey_spotify_festival_account_refresh_token = 600050;
        int fan_journey_spotify_festival_account_username = 600051;


        int fan_journey_playlist_creation_failed_title = 600008;

        int fan_journey_playlist_creation_failed = 600009;


        int fan_journey_playlist_creation_button_title = 600010;

        /**
         * Default text for empty FJ.
         */
        int fan_journey_empty_main_label_text = 600000;


        int fan_journey_popup_remove_item_title = 600013;

        int fan_journey_popup_remove_item_message = 600014;

        int fan_journey_clear_removed_items_title = 600015;

        int fan_journey_popup_remove_button = 600016;

        int fan_journey_footer_no_location = 600018;

        /**
         * Geofencing regions and details for a given event.
         */
        int fan_journey_regions = 600100;
        int fan_journey_missing_start = 600101;
        int fan_journey_missing_end = 600102;
        int fan_journey_smallest_interval = 600103;
        int fan_journey_smallest_intersect = 600104;

        /**
         * Enables fan journey geofencing
         */
        int fan_journey_is_enabled = 600108;
        /**
         * Sets up fan journey geofencing automatically
         */
        int fan_journey_is_auto_start = 600109;

        int fan_journey_geofence_responsiveness = 600111;

        int fan_journey_geofence_loitering_delay = 600110;

        int fan_journey_web_host = 600112;


        /**
         * AUGMENTED REALITY
         */
        int augmentedReality_footer_no_venue = 103600;
        int augmentedReality_footer_nogeoloc_enabled = 103601;
        int augmentedReality_footer_venue_no_show = 103602;
        int augmentedReality_footer_geolocalizing = 103603;
        int filterPicker_allText = 51300;
        int filterPicker_tagTitle = 51302;
        int filterPicker_tagNotSelectedText = 51301;
        int filterPicker_venueTitle = 51304;
        int filterPicker_venuesNotSelectedText = 51303;
        int filterPicker_noneText = 51305;
        int checkins_fb_notconnect_error_title = 101306;
        int checkins_fb_notconnect_error_subtitle = 101307;
        int checkins_message = 101308;
        int checkins_andyou_button = 101309;
        int checkins_friends = 101310;
        int checkins_no_friend = 101311;
        int checkins_empty = 101312;
        int checkins_error = 101313;
        int checkins_fbplaces_maps_loading = 101314;
        int checkins_fbplaces_maps_helper = 101315;
        int checkins_fbplaces_share_position_title = 101316;
        int checkins_success = 101318;
        int checkins_facebook_login_message_title = 101319;
        int checkins_facebook_login_message_text = 101320;
        int checkins_facebook_connected = 101317;
        int checkins_places_geolocalizing = 101300;
        int checkins_places_empty_title = 101301;
        int checkins_places_empty_subtitle = 101302;
        int checkins_places_geolocate_error_title = 101303;
        int checkins_places_geolocate_error_subtitle = 101304;
        int checkins_generic_error_subtitle = 101305;

        int qobuz_connect_footer_message = 503000;
        int qobuz_connect_popup_message = 503001;
        int qobuz_offer_button = 503002;
        int qobuz_sponsor_link = 503003;

        int qobuz_popup_interval_sec = 503020;
        int qobuz_popup_nb_intervals = 503021;

        int details_listen_qobuz_album = 503010;
        int details_listen_qobuz_track = 503011;
        int details_listen_qobuz_playlist = 503012;
        int details_listen_apple_music_top_track = 503032;
        int details_listen_apple_music_track = 503031;
        int details_listen_apple_music_album = 503030;
        int details_listen_apple_music_playlist = 503033;

        int discover_featuredItem_button_play_accessibility = 101700;

        int friend_finder_dismiss_friends = 106524;
        int friend_finder_toggle_share = 106525;
        int friend_finder_drop_down_title = 106501;
        int friend_finder_location_prerequisite_message = 106504;
        int friend_finder_location_prerequisite_title = 106502;
        int friend_finder_location_prerequisite_subtitle = 106505;
        int friend_finder_login_facebook = 106503;

        int friend_finder_nearby = 106523;

        int friend_finder_gps_off_subtitle_android = 106519;
        int friend_finder_gps_off_subtitle2_android = 106520;


        int friend_finder_location_time_old = 106522;

        int friend_finder_location_time_recent = 106521;

        int friend_finder_distance_time = 106530;

        int friend_finder_facebook_prerequisite_title = 106513;

        int friend_finder_sharing_prerequisite_subtitle = 106518;

        int friend_finder_sharing_prerequisite_title = 106517;

        int friend_finder_empty_no_during_festival = 106529;

        int friend_finder_empty_no_friends_visible = 106527;

        int friend_finder_facebook_prerequisite_subtitle = 106536;

        int friend_finder_activate_sharing_to_see_friends = 106526;

        int friend_finder_onboarding_skip = 106512;

        int friend_finder_onboarding_location_title = 106508;

        int friend_finder_onboarding_location_cta = 106509;

        int friend_finder_onboarding_location_failure = 106510;

        int friend_finder_onboarding_location_solution = 106511;

        int friend_finder_onboarding_dismiss = 106507;

        int friend_finder_show_my_friends = 106537;

        int friend_finder_facebook_prerequisite_subtitle2 = 106514;

        int friend_finder_facebook_prerequisite_failure = 106515;

        int friend_finder_facebook_prerequisite_solution = 106516;


        /*
         * BEACONS
         */
        int string_beacon_enable_bluetooth_title = 106601;
        int string_beacon_enable_bluetooth_message_android = 106603;
        int string_beacon_enable_bluetooth_button = 106604;

        /*
         * NOTIFICATION INBOX
         */
        int notification_inbox_segment_title = 106801;
        int notification_inbox_empty_title = 106802;
        int notification_inbox_empty_subtitle = 106803;
        int notification_inbox_disabled_title = 106804;
        int notification_inbox_disabled_subtitle = 106805;


        int map_unable_to_locate = 102705;

        int favorites_add = 51800;
        int favorites_local_push_title = 51802;
        int favorites_local_push_no_reminder = 51804;

        int location_distance_metric_far = 51700;
        int location_distance_metric_medium_format = 51701;
        int location_distance_metric_near_format = 51702;
        int location_distance_imperial_medium_format = 51703;
        int location_distance_imperial_near_format = 51704;
        int location_distance_imperial_far = 51705;


        /*
         * VENUES
		 */
        int venues_map = 100600;
        int venues_list = 100601;
        int venues_itinerary_android = 100602;

        /*
         * PLURALS
		 */
        int plural_photo = 20000;
        int plural_event = 20002;
        int plural_whatson_day = 20004;
        int plural_whatson_hour = 20005;
        int plural_whatson_minute = 20006;

        int plural_local_push_choice_hour = 20008;
        int plural_local_push_choice_minute = 20009;
        int plural_local_push_notif_hour = 20010;
        int plural_local_push_notif_minute = 20011;

        int plural_relative_second = 20012;
        int plural_relative_minute = 20013;
        int plural_relative_hour = 20014;
        int plural_relative_tweets = 20015;
        int plural_relative_news = 20016;
        int plural_quiz_pts = 20018;

        int plural_mr_matches = 20021;

        int plural_mr_recommendations = 20022;


        int empty_coming_soon = 50700;
        int empty_no_internet_connection = 50701;
        int empty_unable_to_load = 50702;
        int empty_no_location_service = 50703;
        int empty_no_results = 50704;
        int empty_picture = 50705;
        int empty_no_information_available = 50706;
        int empty_service_error_format = 50707;
        int empty_service_error_parsing_data = 50708;
        int empty_filters_no_results = 50709;
        int empty_coming_soon_discover = 50710;
        int empty_coming_soon_artists = 50711;
        int empty_coming_soon_schedule = 50712;
        int empty_coming_soon_events = 50713;
        int empty_coming_soon_venues = 50714;
        int empty_coming_soon_maps = 50715;



        /*
         * Video
		 */
        int videos_empty = 105800;


        /*
         * TWITTER
		 */
        int twitter_empty = 105600;
        int twitter_newtweet = 105601;

        int twitter_error1 = 105602;
        int twitter_error4 = 105603;
        int twitter_labelchecking = 105604;
        int twitter_send_template = 105605;


        /*
         * MAPS
		 */
        int map_add_marker = 102703;
        int map_pin_default_title = 102701;
        int map_search_result_for_android = 102713;
        int maps_itinary_exit_app = 102717;
        int maps_fbplaces_accessibility_android = 102719;
        int maps_personnal_markers_add_pin = 102720;
        int maps_personnal_markers_add_pin_description = 102721;
        int maps_personnal_markers_edit_pin = 102722;
        int maps_personnal_markers_edit_pin_description = 102723;


        int low_battery_threshold = 110113;
        int low_battery_interval = 110112;
        int low_battery_alert_title = 110114;
        int low_battery_alert_message = 110115;
        int low_battery_alert_close = 110116;
        int low_battery_alert_more = 110117;


        int sendphoto_share_feed_facebook_body = 102406;
        int sendphoto_share_feed_email_subject = 102404;
        int sendphoto_share_gallery = 102402;

        int sendphoto_photo_form_title = 102407;
        int sendphoto_photo_form_name = 102408;
        int sendphoto_photo_form_author = 102409;
        int sendphoto_photo_form_date = 102410;
        int sendphoto_photo_form_album = 102411;
        int sendphoto_photo_form_need_title_author = 102412;
        int sendphoto_photo_form_maximum_title_author = 102413;
        int sendphoto_sent_for_review = 102414;
        int sendphoto_error_sending_android = 102420;
        int sendphoto_photo_form_time = 102422;

        int albumphotos_title = 102100;
        int albumphotos_take_a_picture = 102103;


        /*
         * SPOTIFY
		 */
        int spotify_title_android = 106300;
        int spotify_button_play_android = 106302;
        int spotify_button_get_android = 106301;
        int spotify_authentication_required_title = 106303;
        int spotify_authentication_required_subtitle = 106304;
        int spotify_please_login_premium = 106316;


        /*
         * MEDIA
		 */
        int media_tab_albums = 102000;
        int media_tab_videos = 102001;

        int photobooth_take_picture = 106000;
        int photobooth_user_gallery = 106001;
        int photobooth_cant_connect_camera_android = 106105;
        int photobooth_no_storage_android = 106106;
        int photoboth_save_message_android = 106107;

        int temsapproval_photobooth_text = 105100;

        int form_error_subtitle = 105300;



        /*
         *  Details
         */

        int details_default_copyright = 51503;

        int details_events_title = 51539;
        int details_locate = 51540;

        int details_share_subject_format = 51541;
        int details_share_format_plain = 51543;
        int details_friends_favorites_title = 51546;
        int details_rate_thank_you = 51564;
        int details_rate_rate_place = 51565;
        int details_rate_submit = 51566;
        int details_rate_be_the_first = 51567;
        int details_rate_not_enough_ratings = 51568;
        int details_rate_number_of_ratings = 51569;


        /*
         *  Links
         */
        int details_links_title = 51522;
        int details_links_official_website = 51523;
        int details_links_other_website = 51524;
        int details_links_video = 51530;

        /*
         *  Times, venues, etc
         */
        int details_shows_title = 51532;
        int details_shows_tickets = 51535;

        int details_performers_title = 51536;


        /*
         *  Listen
         */
        int details_listen_title = 51521;

        int details_listen_soundcloud_tracks = 51505;
        int details_listen_soundcloud_set = 51504;
        //deezer:
        int details_listen_deezer_top_tracks = 51506;
        int details_listen_deezer_radio = 51507;
        int details_listen_deezer_playlist = 51508;
        int details_listen_deezer_album = 51509;
        //spotify
        int details_listen_spotify_playlist = 51510;
        int details_listen_spotify_album = 51511;
        int details_listen_spotify_track = 51512;
        int details_listen_spotify_top_tracks = 51513;
        int details_listen_arteLiveWeb_full_concert = 51515;

        int details_listen_rdio_playlist = 51516;
        int details_listen_rdio_album = 51517;

        /*
         *  Links
         */
        int details_links_facebook_page = 51526;
        int details_links_twitter_page = 51527;
        int details_links_myspace_page = 51528;
        int details_links_vimeo_page = 51563;
        int details_links_youtube_page = 51561;
        int details_links_dailymotion_page = 51562;
        int details_links_wikipedia_page = 51560;
        int details_links_vevo_page = 51559;
        int details_links_residentAdvisor_page = 51558;
        int details_links_redbullmusicacademy_page = 51557;
        int details_links_pandora_page = 51556;
        int details_links_openaura_page = 51555;
        int details_links_napster_page = 51554;
        int details_links_musicbrainz_page = 51553;
        int details_links_mixcloud_page = 51552;
        int details_links_lastfm_page = 51551;
        int details_links_culturebox_page = 51550;
        int details_links_beatport_page = 51549;
        int details_links_bandpage_page = 51548;
        int details_links_bandcamp_page = 51547;
        int details_links_itunes_page = 51570;


		/*
		 *	Share
		 */
        int share_on_facebook = 51600;
        int share_on_twitter = 51601;
        int share_error = 51602;
        int share_title = 51603;
        int share_send_mail = 51604;
        int share_facebook_format_favorites = 51605;
        int share_email_format_textplain_android = 51607;
        int share_success = 51608;

        int search_title = 51100;
        int search_loading = 51101;

        int rss_empty = 102900;
        int html_about = 1656;

        int maps_itinary_error = 102716;

        int maps_itinary_title = 102718;

        /*
         * DATE FORMATS
         */
        int dateformat_EEEEdMMMyyyy = 10001;
        int dateformat_EEEdMMMM = 10002;
        int dateformat_EEd = 10003;
        int dateformat_HHmm = 10004;
        int dateformat_EEEEdMMMMyyyyHHmm= 10005;
        int dateformat_EEdMMMMHHmm = 10006;
        int dateformat_dMMMMyyyy = 10010;
        int dateformat_dMMM = 10011;
        int dateformat_HHh = 10012;
        int dateformat_InHHhmm = 10013;
        int dateformat_EEEdMMM = 10014;
        int dateformat_MMMdd = 10015;
        int dateformat_EEE = 10016;

        int settings_colocator_subtitle = 106702;
        int settings_colocator_title = 106701;
    }

    /**
     * The one shared manager. It stays null until the first call to from and is never reset
     * afterwards, because flush reloads data in place.
     */
    private static GOTextManager instance;
    /**
     * Mapping table for texts.
     */
    private SparseArray<String> texts;
    /**
     * Mapping table for plural texts.
     */
    private SparseArray<List<String>> pluralTexts;

    /**
     * Private so that instances are only created through from. Construction reads the database at
     * once, so the first call to from pays the whole loading cost.
     */
    private GOTextManager(Context pContext) {
        loadTexts(pContext);
    }

    /**
     * After the first call, pContext is ignored and the existing instance is returned. For
     * example, a later call with a different Context still returns tables loaded through the first
     * one, until flush is called with the new context.
     */
    public static GOTextManager from(Context pContext) {
        if (instance == null) {
            instance = new GOTextManager(pContext);
        }
        return instance;
    }

    /**
     * Runs two queries, one for GENERAL rows and one for the three plural types. It fills local
     * arrays first and assigns them to the fields only at the end. Rows whose value is null or
     * empty are dropped, so looking them up gives the same empty result as a missing key.
     */
    private void loadTexts(Context pContext) {
        long milliseconds = System.currentTimeMillis();

        // Array for storing texts mapped by their keys for later access
        SparseArray<String> lTextTmp = new SparseArray<String>();
        // Each entry maps a key to a list of exactly three slots, with index 0 for none, 1 for one
        // and 2 for other.
        SparseArray<List<String>> lPluralTextsTmp = new SparseArray<List<String>>();

        // The same provider database is used later by getString(int, int, Context) for its
        // on-demand queries.
        SQLiteDatabase lDatabase = GOSQLiteProvider.getInstance(pContext).getDatabase();

        // Locale.US keeps the %d argument in ASCII digits whatever the device locale is, so the
        // SQL text stays valid.
        String query = String.format(Locale.US, "SELECT foreign_id, value FROM Texts WHERE type=%d ", StringType.Base.GENERAL);
        Cursor cursor = GCSQLiteUtils.rawQuery(lDatabase, query);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int lKey = cursor.getInt(0);
                String lValue = cursor.getString(1);
                // TextUtils.isEmpty treats both null and a zero-length string as empty, so neither
                // is stored.
                if (!TextUtils.isEmpty(lValue)) {
                    // The pattern \\n in a regular expression matches a literal backslash followed
                    // by n, as stored in the database. For example, the stored characters A,
                    // backslash, n, B become A, a real line break, then B.
                    lTextTmp.put(lKey, lValue.replaceAll("\\\\n", "\n"));
                }
            }
            cursor.close();
        }

        // Query the database for plural texts.
        query = String.format(Locale.US, "SELECT foreign_id, type, value FROM Texts WHERE type IN (%1$d, %2$d, %3$d) ORDER BY foreign_id ASC, type ASC", StringType.Base.PLURAL_NONE, StringType.Base.PLURAL_ONE, StringType.Base.PLURAL_OTHER);
        // ORDER BY foreign_id makes all rows of one key arrive next to each other, which the
        // grouping loop below depends on. Ordering by type as well means that if the same key and
        // type appear twice, the later row overwrites the earlier one in its slot.
        cursor = GCSQLiteUtils.rawQuery(lDatabase, query);
        if (cursor != null) {
            // A value of -1 means no group has started yet. This assumes foreign_id values are
            // never -1, because a row with that id would skip creating a list and then write into
            // a null list.
            int lCurrentStringKey = -1;
            List<String> lPluralList = null;
            while (cursor.moveToNext()) {
                // Fetch the id of the editorial string
                int lStringKey = cursor.getInt(0);
                // A new list is created only when the key changes from the previous row. If rows
                // for one key were not contiguous, a later group would replace the earlier list
                // and lose its slots.
                if (lStringKey != lCurrentStringKey) {
                    lCurrentStringKey = lStringKey;
                    // Allocate the list to hold the plural texts.
                    lPluralList = Arrays.asList(new String[3]);
                    lPluralTextsTmp.put(lStringKey, lPluralList);
                }
                String lValue = cursor.getString(2);
                // The type column chooses the slot, while the foreign_id column only chooses the
                // list.
                int lType = cursor.getInt(1);
                // An empty plural value leaves its slot null, so getStringQuantity returns an
                // empty string for that quantity instead of formatting an empty pattern.
                if (!TextUtils.isEmpty(lValue)) {
                    lValue = lValue.replaceAll("\\\\n", "\n");
                    // A type outside the three plural values cannot appear here because the
                    // query's IN clause filters it out, so no default branch is needed.
                    switch (lType) {
                        case StringType.Base.PLURAL_NONE:
                            lPluralList.set(0, lValue);
                            break;
                        case StringType.Base.PLURAL_ONE:
                            lPluralList.set(1, lValue);
                            break;
                        case StringType.Base.PLURAL_OTHER:
                            lPluralList.set(2, lValue);
                            break;
                    }
                }
            }
            cursor.close();
        }

        // Empty the date format cache.
        GCDateUtils.flushFormatters();

        // Update references to the text-tables once they are fully loaded.
        texts = lTextTmp;
        // Readers only see complete tables, because both fields are assigned after all rows are
        // read. texts is replaced just before this line, so for a moment the new general texts sit
        // alongside the old plural texts.
        pluralTexts = lPluralTextsTmp;
    }

    /**
     * Returns the string of the text with the given key. This is equivalent to #getString(pKey, StringType.Base.GENERAL, null).
     *
     * @param pKey The key to query.
     * @return The string-value of the text.
     */
    public String getString(int pKey) {
        // The null context reaches the three-argument overload. That is harmless here because the
        // GENERAL branch reads the in-memory table and never touches the context.
        return getString(pKey, StringType.Base.GENERAL, null);
    }

    /**
     * Returns the specified part of the html lists text, or the text of the given type for any other key.
     *
     * @param pKey  The key to query.
     * @param pType The type of the text, used for keys other than the html lists.
     * @param pPart The 1-based index of the part to return from the html lists.
     * @return The string-value of the text.
     */
    public String getString(int pKey, int pType, int pPart, Context pContext) {
        // Stays empty when the key's value is missing, when pPart is 0, or when the requested part
        // does not exist.
        String lFinalText = "";

        // Only sensible_html_lists with a non-negative pPart takes the split path. A negative
        // pPart, or any other key, falls through to the normal typed lookup. pPart 0 enters this
        // branch but fails the pPart > 0 test, so it returns an empty string.
        if (pPart >= 0 && pKey == StringKey.sensible_html_lists) {
            // Reads the cached GENERAL value whatever pType is, so pType has no effect for this
            // key on this path.
            String lValue = texts.get(pKey);
            if (lValue != null) {
                // For example, the value "a,b:c:d" splits into "a,b", "c" and "d". Note that
                // String.split drops trailing empty strings, so "a:b::" yields only two parts.
                String[] lSections = lValue.split(StringKey.Sensible.HtmlListsSeparator.ELEMENTS_SEPARATOR);
                // Converts the 1-based pPart to an index. With the three parts above, pPart 2
                // reads "c", and pPart 4 fails the length check and returns an empty string.
                if (pPart > 0 && lSections.length > pPart - 1) {
                    String elementsSection = lSections[pPart - 1];
                    // keep only the part before the first separator
                    int firstItemsSeparator = elementsSection.indexOf(StringKey.Sensible.HtmlListsSeparator.SEPARATOR);
                    // With the parts above, "a,b" is cut to "a", while "c" has no comma and is
                    // returned whole.
                    if (firstItemsSeparator != -1) {
                        String withSeparators = elementsSection.substring(0, firstItemsSeparator);
                        lFinalText = withSeparators == null ? "" : withSeparators;
                    } else {
                        lFinalText = elementsSection == null ? "" : elementsSection;
                    }
                }
            }

        } else {
            // Any type other than GENERAL leads to a database query, which needs a usable context.
            lFinalText = getString(pKey, pType, pContext);
        }

        return lFinalText;
    }

    /**
     * GENERAL values come from the cache filled by loadTexts. Every other type is read from the
     * database on each call and is not cached, so repeated HTML lookups repeat the query.
     */
    public String getString(int pKey, int pType, Context pContext) {

        String result = "";

        // Only the GENERAL branch stays in memory, which is why getString(int) can pass a null
        // context.
        if (pType == StringType.Base.GENERAL) {

            String value = texts.get(pKey);
            if (value != null) {
                result = value;
            }

        } else {
            // Both arguments are ints formatted with %d under Locale.US, so the SQL contains only
            // ASCII digits.
            String query = String.format(Locale.US, "SELECT value FROM Texts WHERE foreign_id=%d AND type=%d ", pKey, pType);
            Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(pContext).getDatabase(), query);
            String lValue = null;
            if (cursor != null) {
                // Only the first matching row is used, and any further rows for the same key and
                // type are ignored. Unlike loadTexts, an empty value found here is kept and then
                // returned as an empty string.
                if (cursor.moveToFirst()) {
                    lValue = cursor.getString(0);
                }
                cursor.close();
            }
            if (lValue != null) {
                // Applies the same backslash-n to line-break conversion that loadTexts applies,
                // because these rows never pass through loadTexts.
                result = lValue.replaceAll("\\\\n", "\n");
            }

        }

        // Returns an empty string rather than null when no value is found, so callers can use the
        // result directly.
        return result;
    }

    /**
     * Returns the string of the text with the given key using the US locale.
     *
     * @param pKey The key to query.
     * @return The string-value of the text.
     */
    public String getUSString(int pKey, Object... pParameters) {
        // Formats the cached GENERAL text with US conventions whatever the device locale is. For
        // example, a stored "%.1f km" with 2.5 gives "2.5 km" rather than "2,5 km". A missing key
        // formats an empty string, which gives an empty string.
        return String.format(Locale.US, getString(pKey), pParameters);
    }

    /**
     * Returns the plural string of the text with the given key.
     *
     * @param pKey      The key to query.
     * @param pQuantity An integer measuring quantity
     * @return The string-value of the text.
     */
    public String getStringQuantity(int pKey, int pQuantity, Object... pParameters) {
        // Index into the three-slot list built by loadTexts.
        int lPluralKey;

        // Index in the plural list: none, one, other
        switch (pQuantity) {
            case 0:
                lPluralKey = 0;
                break;
            case 1:
                lPluralKey = 1;
                break;
            default:
                lPluralKey = 2;
                break;
        }

        // Only keys loaded from the PLURAL rows are present. Any other key, including a
        // GENERAL-only key, returns an empty string.
        List<String> pluralTextList = pluralTexts.get(pKey);
        if (pluralTextList != null) {
            String stringKey = pluralTextList.get(lPluralKey);
            if (stringKey != null) {
                // String.format without a locale uses the device's default locale. For example, a
                // stored "%d photos" with a quantity of 3 and the argument 3 gives "3 photos".
                // pQuantity only chooses the form, so the caller must also pass the number in
                // pParameters if the text prints it.
                return String.format(pluralTextList.get(lPluralKey), pParameters);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        StringBuilder lBuilder = new StringBuilder();
        lBuilder.append("TextManager [\n");

        // Reads the field once, so a reload that swaps texts during the loop cannot mix entries
        // from two different tables.
        SparseArray<String> lTextTmp = texts;
        int lSize = lTextTmp.size();
        for (int i = 0; i < lSize; i++) {
            int lKey = lTextTmp.keyAt(i);
            lBuilder.append(lKey);
            lBuilder.append("=>");
            lBuilder.append(lTextTmp.get(lKey));
            lBuilder.append("\n");
        }

        lBuilder.append("]");

        return lBuilder.toString();
    }

    @Override
    public void flush(Context pContext) {
        loadTexts(pContext);
    }
}

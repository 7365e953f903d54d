/*
 * Builds the string keys the app stores its preferences under, and converts between the integer
 * content types in BaseType and their singular and plural names. Most key getters append the fixed
 * suffix "summertime-2018". Every key getter is a pure string concatenation with no state, so the
 * same call always yields the same key. The type conversions share two SparseArray tables that
 * static blocks fill once. Name-to-type lookups scan those tables and fall back to EVENT, while
 * type-to-name lookups return null for unmapped codes.
 */
package com.allevan.android.goevent.goframework.util;

import android.util.SparseArray;

import com.allevan.android.goevent.goframework.manager.GOTutorialManager;

public class GOUtils {

    /**
     * Preferences file name; PermissionHelper opens it with getSharedPreferences in private mode
     * and writes the camera keys below into it.
     */
    public static final String SHARED_PREFS = "goevent";
    public static final String NOTIFICATION_PREFS = "notifications";
    public static final String BEACON_PREFS = "beacons";
    public static final String JOURNEY = "journey";

    /**
     * The type's toString() sits between the prefix and the suffix, so each tutorial type gets its
     * own flag: a type printing as X yields "tutorial_displayed_X_summertime-2018". A null type
     * throws NullPointerException.
     */
    public static String getTutorialKey(GOTutorialManager.Type type) {
        return "tutorial_displayed_" + type.toString() + "_" + "summertime-2018";
    }

    /**
     * Unlike most keys here, the suffix sits in the middle and the caller's string goes at the
     * end: "a" gives "taquin_summertime-2018_a", and a null argument is concatenated as the text
     * "null".
     */
    public static String getTaquin(String type) {
        return "taquin_" + "summertime-2018" + "_" + type;
    }

    /**
     * Each getter from here returns a fixed prefix joined to the same suffix. Changing the suffix
     * in one getter alone would leave values saved under its old key unread, while the other keys
     * still resolve.
     */
    public static String getMapPersonalMarkersKey() {
        return "map_personal_markers_" + "summertime-2018";
    }

    public static String getMapSearchResultTypeKey() {
        return "map_search_result_type_" + "summertime-2018";
    }

    public static String getNotification() {
        return "notification_" + "summertime-2018";
    }

    public static String getTermOfUseKey() {
        return "termsofuse_" + "summertime-2018";
    }

    public static String getStartingStateKey() {
        return "state_" + "summertime-2018";
    }

    public static String getOnBoardingIsFinishedKey() {
        return "onboarding_is_finished_" + "summertime-2018";
    }

    public static String getTeaserKey() {
        return "teaser_displayed_" + "summertime-2018";
    }

    public static String getLanguage() {
        return "language_" + "summertime-2018";
    }

    public static String getShareFavoritesKey() {
        return "share_favorites_" + "summertime-2018";
    }

    public static String getFavoriteKey() {
        return "favorites_" + "summertime-2018";
    }

    public static String getFirstFavoriteAnimationPerformed() {
        return "favorite_reminder_animation_performed_" + "summertime-2018";
    }

    public static String getJourneyIsEnabledKey() {
        return "journey_is_enabled_" + "summertime-2018";
    }

    public static String getJourneyIsRunningKey() {
        return "journey_is_running_" + "summertime-2018";
    }

    public static String getJourneyShowsIds() {
        return "journey_shows_" + "summertime-2018";
    }

    public static String getJourneyShowsRemovedKey() {
        return "journey_shows_removed_" + "summertime-2018";
    }

    public static String getJourneyEventsKey() {
        return "journey_events_" + "summertime-2018";
    }

    public static String getNotificationSound() {
        return "notification_sound_" + "summertime-2018";
    }

    public static String getSound() {
        return "sound_" + "summertime-2018";
    }

    public static String getNotificationVibration() {
        return "notification_vibration_" + "summertime-2018";
    }

    public static String getGCMPrefs() {
        return "gcm_" + "summertime-2018";
    }

    public static String getConsent() {
        return "consent_" + "summertime-2018";
    }

    public static String getMetricsKey() {
        return "metrics_" + "summertime-2018";
    }

    public static String getNewBasicMetrics() {
        return "new_basic_metrics_" + "summertime-2018";
    }

    public static String getNewPushMetrics() {
        return "new_push_metrics_" + "summertime-2018";
    }

    public static String getDeviceId() {
        return "device_id_" + "summertime-2018";
    }

    public static String getFiendsFavoritePrefsKey() {
        return "friends_favorites_prefs_key_" + "summertime-2018";
    }

    /**
     * No suffix is appended here, so this key stays the same whatever suffix the other keys use.
     */
    public static String getGcUserIdKey() {
        return "gc_user_id";
    }

    public static String getGcUser() {
        return "gc_user_" + "summertime-2018";
    }

    public static String getFacebookPrefId() {
        return "facebook_" + "summertime-2018";
    }

    public static String getFanjourneySubscribeKey() {
        return "fanjourney_subscribe_" + "summertime-2018";
    }

    public static String getFbPlacesOnMapKey() {
        return "fb_places_first_time_" + "summertime-2018";
    }

    public static String getDeezer() {
        return "deezer_" + "summertime-2018";
    }

    public static String getRdioAccessToken() {
        return "rdio_access_token_" + "summertime-2018";
    }

    public static String getRdioAccessTokenSecret() {
        return "rdio_access_token_secret_" + "summertime-2018";
    }

    public static String getAlertTimeKey() {
        return "alert_time_before_" + "summertime-2018";
    }

    public static String getNotifcationIsSetKey() {
        return "notification_is_set_" + "summertime-2018";
    }

    public static String getBluetoothActivatedKey() {
        return "bluetooth_activated_" + "summertime-2018";
    }

    public static String getBluetoothIsSetKey() {
        return "bluetooth_is_set_" + "summertime-2018";
    }

    public static String getLocationIsSetKey() {
        return "location_permission_is_set_" + "summertime-2018";
    }

    /**
     * PermissionHelper sets this to true after either a grant or a refusal of the camera
     * permission, so it records that the question was answered, not the answer.
     */
    public static String getCameraIsSetKey() {
        return "photo_permission_is_set_" + "summertime-2018";
    }

    public static String getApplicationVersionKey() {
        return "application_version_" + "summertime-2018";
    }
    public static String getColocatorDisable() {
        return "colocatorDisable_" + "summertime-2018";
    }

    public static String getSpotifyAccessToken() {
        return "spotifyAccessToken_" + "summertime-2018";
    }
    public static String getAudioQuizBestScore() {
        return "audio_quiz_best_score_" + "summertime-2018";
    }

    /**
     * Like the user id key above, this key has no suffix.
     */
    public static String getLocationNeverAskAgain() {
        return "location_never_ask_again";
    }

    public static String getBatteryLastAlertDate() {
        return "last_alert_date_" + "summertime-2018";
    }

    /**
     * Holds the camera answer itself: PermissionHelper writes true on a grant and false on a
     * refusal, alongside the flag from getCameraIsSetKey.
     */
    public static String getCameraPermissionKey() {
        return "photo_permission_" + "summertime-2018";
    }


    public static String getLocationPermissionKey() {
        return "location_permission_" + "summertime-2018";
    }

    public static String getNotificationPermissionKey() {
        return "notification_permission_" + "summertime-2018";
    }

    public static String getRatingsKey() {
        return "rating_" + "summertime-2018";
    }

    public static String getSpotifyRefreshToken() {
        return "spotifyRefreshToken_" + "summertime-2018";
    }
    
    public static String getSpotifyTokenExpiration() {
        return "spotifyTokenExpiration_" + "summertime-2018";
    }
    
    public static String getSpotifyClientAccessToken() {
        return "spotifyClientAccessToken_" + "summertime-2018";
    }
    
    public static String getSpotifyClientTokenExpiration() {
        return "spotifyClientTokenExpiration_" + "summertime-2018";
    }
    
    public static String getSpotifyIsPremium() {
        return "spotifyIsPremium_" + "summertime-2018";
    }
    
    public static String getMusicRecommenderHasBeenUsed() {
        return "music_recommender_has_been_used_" + "summertime-2018";
    }

    public static String getMusicRecommenderHasResults() {
        return "music_recommender_has_results_" + "summertime-2018";
    }
    
    public static String getMapSearchResultIdKey() {
        return "map_search_result_id_" + "summertime-2018";
    }
    
    public static String getFriendsFinderOnboardingStageKey() {
        return "friends_finder_onboarding_stage_" + "summertime-2018";
    }

    public static String getMetricsFacebookIdentityTimeKey() {
        return "metrics_facebook_identity_time_" + "summertime-2018";
    }

    public static String getMetricsFacebookIdKey() {
        return "metrics_facebook_id_" + "summertime-2018";
    }

    public static String getFriendsFinderMaxFiendsOnMapKey() {
        return "friends_finder_max_friends_on_map_" + "summertime-2018";
    }

    public static String getFriendsFinderSharingActivated() {
        return "friends_finder_sharing_activated_" + "summertime-2018";
    }


    /**
     * Maps each BaseType code to its singular name. It is declared before its static block, and
     * static initializers run in textual order, so the array already exists when the block fills
     * it.
     */
    private static SparseArray<String> nameByType = new SparseArray<>();

    static {
        nameByType.put(BaseType.EVENT, Name.EVENT);
        nameByType.put(BaseType.SHOW, Name.SHOW);
        nameByType.put(BaseType.ARTIST, Name.ARTIST);
        nameByType.put(BaseType.PERFORMANCE, Name.PERFORMANCE);
        nameByType.put(BaseType.VENUE, Name.VENUE);
        // DATE maps to Name.DATE, so getTypeForName("venue") returns VENUE (4) and
        // getTypeForName("date") returns DATE (6).
        nameByType.put(BaseType.DATE, Name.DATE);
        nameByType.put(BaseType.HTML, Name.HTML);
        nameByType.put(BaseType.AD, Name.AD);
    }

    /**
     * Plural counterpart of nameByType, keyed by the same codes, so a singular name and a plural
     * name for one type resolve to the same code.
     */
    private static SparseArray<String> pluralNameByType = new SparseArray<>();

    static {
        pluralNameByType.put(BaseType.EVENT, PluralName.EVENT);
        pluralNameByType.put(BaseType.SHOW, PluralName.SHOW);
        pluralNameByType.put(BaseType.ARTIST, PluralName.ARTIST);
        pluralNameByType.put(BaseType.PERFORMANCE, PluralName.PERFORMANCE);
        pluralNameByType.put(BaseType.VENUE, PluralName.VENUE);
        // As above: "venues" resolves to VENUE, and "dates" resolves to DATE.
        pluralNameByType.put(BaseType.DATE, PluralName.DATE);
        pluralNameByType.put(BaseType.HTML, PluralName.HTML);
        pluralNameByType.put(BaseType.AD, PluralName.AD);
    }

    /**
     * Scans entries in ascending key order and returns the first key whose name equals the
     * argument exactly, case included. Anything unmatched returns EVENT rather than UNDEFINED,
     * including null, because equals(null) is false: "ad" gives 8, but "Ad" or "unknown" give 0.
     */
    public static int getTypeForName(String name) {
        for (int i = 0, length = nameByType.size(); i < length; i++) {
            if (nameByType.valueAt(i).equals(name)) {
                return nameByType.keyAt(i);
            }
        }
        return BaseType.EVENT;
    }

    /**
     * Same scan over the plural table: "shows" gives 1, while a singular such as "show" is not
     * found and gives EVENT (0).
     */
    public static int getTypeForPluralName(String name) {
        for (int i = 0, length = pluralNameByType.size(); i < length; i++) {
            if (pluralNameByType.valueAt(i).equals(name)) {
                return pluralNameByType.keyAt(i);
            }
        }
        return BaseType.EVENT;
    }

    /**
     * SparseArray.get returns null for a code without a mapping, for instance UNDEFINED (-1) or 5,
     * which no constant uses.
     */
    public static String getNameForType(int type) {
        return nameByType.get(type);
    }

    /**
     * Returns null for unmapped codes, as getNameForType does.
     */
    public static String getPluralNameForType(int type) {
        return pluralNameByType.get(type);
    }

    /**
     * Integer content-type codes; fields of an interface are implicitly public static final.
     * UNDEFINED is in neither table. Implementers report their own code through getBaseType.
     */
    public interface BaseType {
        final int UNDEFINED = -1;
        final int EVENT = 0;
        final int SHOW = 1;
        final int ARTIST = 2;
        final int PERFORMANCE = 3;
        final int VENUE = 4;
        final int DATE = 6;
        final int HTML = 7;
        final int AD = 8;

        public int getBaseType();
    }

    /**
     * These are the values stored in nameByType, and getTypeForName compares against them exactly.
     */
    public interface Name {
        final String EVENT = "event";
        final String SHOW = "show";
        final String ARTIST = "artist";
        final String PERFORMANCE = "performance";
        final String VENUE = "venue";
        final String DATE = "date";
        final String HTML = "html";
        final String AD = "ad";
    }

    /**
     * These are the values stored in pluralNameByType, each the singular name with an "s"
     * appended.
     */
    public interface PluralName {
        final String EVENT = "events";
        final String SHOW = "shows";
        final String ARTIST = "artists";
        final String PERFORMANCE = "performances";
        final String VENUE = "venues";
        final String DATE = "dates";
        final String HTML = "htmls";
        final String AD = "ads";
    }


}

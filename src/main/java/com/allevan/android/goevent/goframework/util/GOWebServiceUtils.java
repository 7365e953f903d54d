/*
 * Defines the server URLs and URL templates the app calls, with each host picked once, at class
 * initialization, by Build.isServerProductionMode(). Roots are joined into service paths by string
 * concatenation, and most paths carry the "summertime-2018" bucket, the same suffix GOUtils puts
 * on its preference keys. Callers fill the %d and %s placeholders with String.format, in the order
 * they appear.
 */
package com.allevan.android.goevent.goframework.util;

public class GOWebServiceUtils {

    /**
     * Because this field is static final, the production or preproduction host is fixed when the
     * class initializes, and a later change of mode does not alter any URL here. Each field must
     * stay declared after the fields it uses, since Java rejects a forward reference by simple
     * name in an initializer.
     */
    private static final String s3Root = Build.isServerProductionMode()? "https://storage.example/" : "https://preprod-storage.example/";
    private static final String s3SummertimeRoot = s3Root + "summertime/2018/";
    public static final int PICTURE_TITLE_MAX_LENGTH = 200;
    public static final int PICTURE_AUTHOR_MAX_LENGTH = 50;

    // OTA Updates files
    public static final String OTA_HOST = s3SummertimeRoot + "latest/";
    public static final String OTA_PATH_FILE_VERSION = OTA_HOST + "version";
    public static final String OTA_PATH_FILE_SCHEDULE_ZIP = OTA_HOST + "schedule.zip";
    /**
     * A regular expression, with \\d+ matching one or more digits, for names made by the format
     * below: formatting that with 12 gives "schedule_12.sqlite", which this pattern matches.
     */
    public static final String OTA_FILE_SCHEDULE_SQLITE = "schedule_\\d+.sqlite";
    public static final String OTA_FILE_SCHEDULE_SQLIT_FORMAT = "schedule_%d.sqlite";
	public static final String OTA_PATH_FILE_DATA_ZIP_FORMAT = OTA_HOST + "data-v%d.zip";
	
	public static final String TEASER_HOST = s3SummertimeRoot;
	
	public static final String MAP_HOST = s3SummertimeRoot + "maps/";
    public static final String MAP_PATH_FILE_DATA_ZIP_FORMAT = MAP_HOST + "map-%d.zip";

    // Web services push
    public static final String PUSH_BASE_ROOT = Build.isServerProductionMode()? "https://push.example/" : "https://preprod-push.example/";
    public static final String PUSH_API_BASE_PATH = PUSH_BASE_ROOT+"alerts/android/";
    public static final String PUSH_API_REGISTER_PATH = PUSH_API_BASE_PATH + "register.php";
    public static final String PUSH_API_UNREGISTER_PATH = PUSH_API_BASE_PATH + "unregister.php";

    private static final String api1Root = Build.isServerProductionMode()? "https://content.example/" : "https://preprod-content.example/";
    private static final String bucket = "summertime-2018";

    // Web services photos
    private static final String photosRoot = api1Root + "photos/"+bucket+"/";
    /**
     * The language is %d, then a %s segment follows: 1 and "x" yield photosRoot +
     * "list/lang-1/x/". Passing a String where %d stands throws IllegalFormatConversionException.
     */
    public static final String PICTURE_PATH_GET_ALBUMS = photosRoot + "list/lang-%d/%s/";
    /**
     * The album %s comes first, then the language number and the trailing %s.
     */
    public static final String PICTURE_PATH_GET_ALBUM_PICTURES = photosRoot + "album-%s/pictures/list/lang-%d/%s/";
    public static final String PICTURE_PATH_POST_ALBUM_PICTURE = photosRoot + "album-%s/pictures/add/%s/";

    // Web services videos
    private static final String videosRoot = api1Root + "videos/"+bucket+"/";
    public static final String VIDEOS_PATH_GET_VIDEOS = videosRoot + "list/lang-%d/%s/";

    // web service newsletters
    private static final String  newslettersRoot = api1Root + "newsletters/"+bucket+"/";
    public static final String NEWSLETTER_PATH_ADD_EMAIL = newslettersRoot + "add/%s/";

    // web service informations
    public static final String NEWS_BASE = api1Root + "news/"+bucket+"/rss/lang-%d/%s/";

    // web service form
    private static final String formsRoot = api1Root + "forms/"+bucket+"/";
    public static final String FORM_PATH_GET = formsRoot + "form-0/lang-%d/%s/";

    // web service twitter
    private static final String twitterRoot = api1Root + "twitter/"+bucket+"/list/";
    public static final String TWITTER_USER_TIMELINE = twitterRoot + "userId-%s/limit-30/%s/";
    public static final String TWITTER_SEARCH = twitterRoot + "search-%s/limit-30/%s/";

    // Web services account
    private static final String api3Root = Build.isServerProductionMode()? "https://services.example/" : "https://preprod-services.example/";
    /**
     * This root has no trailing slash, so every account path below starts with "/":
     * GC_ACCOUNT_FAVORITES_LIST with "42" yields accountRoot + "/user-42/favorites/list/".
     */
    private static final String accountRoot = api3Root + "account/"+bucket;
    public static final String GC_ACCOUNT_LOGIN_BASE = accountRoot + "/user/";
    public static final String GC_ACCOUNT_FAVORITES_LIST = accountRoot + "/user-%s/favorites/list/";
    public static final String GC_ACCOUNT_FAVORITES_UPDATE = accountRoot + "/user-%s/favorites/update/";
    public static final String GC_ACCOUNT_FRIENDS_FAVORITES = accountRoot + "/user-%s/favorites/friends/";

    // Web services music recommender
    public static final String MR_BASE_URL = api3Root + "musicrecommender/"+bucket;
    /**
     * The user segment is %d, so these templates need an integer, unlike the %s user segments of
     * the account and friend finder paths.
     */
    public static final String MR_FB_LIKES =  MR_BASE_URL + "/user-%d/likes/";
    public static final String MR_USER_RECOMMENDATIONS =  MR_BASE_URL + "/user-%d/recommendations/";
    public static final String MR_RECOMMENDATIONS = MR_BASE_URL + "/recommendations/";
    
    // Web services friend finder
    public static final String FF_BASE_URL = api3Root + "friendfinder/"+bucket+"/user/%s/";
    /**
     * The %s user segment is part of FF_BASE_URL, so both paths below inherit it and take exactly
     * one argument.
     */
    public static final String FF_FRIENDS_LIST = FF_BASE_URL + "friends/";
    public static final String FF_UPDATE_LOCATION = FF_BASE_URL + "location/";


    // Web services spotify
    private static final String spotifyRoot = api3Root+"spotify/";
    /**
     * Unlike most services here, the Spotify paths carry no bucket segment.
     */
    public static final String SPOTIFY_TOKEN_SWAP_FORMAT = spotifyRoot + "swap/%s";
    public static final String SPOTIFY_TOKEN_REFRESH_FORMAT = spotifyRoot + "refresh/%s";
    
    // Web services ratings
    public static final String RATING_UPDATE_URL = api3Root+"ratings/"+bucket+"/";
    public static final String RATING_ADD_URL = RATING_UPDATE_URL+"add/";
    
    // Web Services Images
    public static final String S3_IMAGES_BASE = Build.isServerProductionMode()? "https://images.example/" : "https://preprod-images.example/";
    /**
     * After the bucket comes a fixed path segment. S3_IMAGE_SCHEDULE then needs only the image
     * name: "a1" gives S3_IMAGES + "mobile/a1.jpg".
     */
    public static final String S3_IMAGES = S3_IMAGES_BASE+bucket+"/effe027d/";
    public static final String S3_IMAGE_SCHEDULE = S3_IMAGES + "mobile/%s.jpg";

    // Web Services alerts
    private static final String cdnApi1Root = Build.isServerProductionMode()? "https://cdn-content.example/" : "https://preprod-content.example/";
    /**
     * Outside production mode this root is the same preprod-content host as api1Root.
     */
    private static final String alertsRoot= cdnApi1Root + "alerts/"+bucket+"/";
    public static final String ALERT_PATH_GET_LIST= alertsRoot + "list/lang-%d/%s/";
    /**
     * Takes three placeholders in order: the alert id as %s, the language as %d, then a final %s.
     */
    public static final String ALERT_PATH_GET_ITEM= alertsRoot + "alert-%s/lang-%d/%s/";
}

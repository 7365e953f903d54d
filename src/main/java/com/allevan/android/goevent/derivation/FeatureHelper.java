/*
 * Maps a feature name string to the screen that shows it. getFragmentIntentForFeature returns a
 * FragmentIntent, which pairs a fragment class with its argument bundle. getIntentForFeature
 * returns an Android Intent for features that open as a modal activity or as an external URL. Both
 * methods first split the name at its first "/" into a feature name and an optional parameter
 * string. Tag-filter parameters go through parseTaggedFeatureUrl and putTagInQueryInArgsBundle,
 * map parameters go through getIntentForMapParameters, and all createModalFragmentActivity
 * overloads funnel into the five-argument version.
 */
package com.allevan.android.goevent.derivation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.journey.FanJourneyWebFragment;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOEmptyFragment;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.goframework.util.GOSegmentedMaker;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.ar.AugmentedRealityFragment;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.base.maplist.MapsListFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.event.EventsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenuesListFragment;
import com.allevan.android.goevent.modules.base.social.facebook.FacebookFragment;
import com.allevan.android.goevent.modules.base.social.instagram.InstagramFragment;
import com.allevan.android.goevent.modules.base.social.twitter.TwitterFragment;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;
import com.allevan.android.goevent.modules.editorial.HtmlListFragment;
import com.allevan.android.goevent.modules.form.FormFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioFragment;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameFragment;
import com.allevan.android.goevent.modules.photos.AlbumsListFragment;
import com.allevan.android.goevent.modules.puzzle.TaquinFragment;
import com.allevan.android.goevent.modules.qrscanner.QRCodeFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderResultsFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderWelcomeFragment;
import com.allevan.android.goevent.modules.rssfeed.FeedType;
import com.allevan.android.goevent.modules.rssfeed.RssListFragment;
import com.allevan.android.goevent.modules.videos.VideosListFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: it has only static constants and static methods, plus the nested
 * SocialNetwork enum and FragmentIntent holder.
 */
public class FeatureHelper {

    /**
     * Feature names are matched with equalsIgnoreCase in both dispatch methods, so "Artists" and
     * "ARTISTS" resolve alike; a name may also carry a "/parameter" suffix.
     */
    public static final String DISCOVER = "discover";
    public static final String EVENTS = "events";
    public static final String SHOWS = "shows";
    public static final String SHOWS_DAILY = "showsdaily";
    public static final String SHOWS_FULL = "showsfull";
    public static final String ARTISTS = "artists";
    public static final String VENUES = "venues";
    public static final String VENUE = "venue";
    public static final String MEDIAS = "medias";
    public static final String VIDEOS = "videos";
    public static final String ALBUMS = "albums";
    public static final String NETWORK = "network";
    public static final String TWITTER = "twitter";
    public static final String FACEBOOK = "facebook";
    public static final String INSTAGRAM = "instagram";
    public static final String INFOS = "infos";
    public static final String MAPS = "maps";
    public static final String NEWS = "news";
    public static final String RSS = "rss";
    public static final String HTML = "html";
    public static final String HTMLLIST = "htmllist";
    public static final String TIMELINE = "timeline";
    public static final String FORM = "form";
    public static final String STICKERS = "stickers";
    public static final String TAQUIN = "taquin";
    public static final String MUSIC_RECOMMENDER = "musicrecommender";
    public static final String PHOTOFRAME = "photoframe";
    public static final String JOURNEY = "journey";

    public static final String MY_FESTIVAL = "myfestival";
    public static final String QRCODE = "qrcode";
    public static final String QUIZAUDIO = "quizaudio";
    /**
     * TICKETING, PLAYLIST, RADIO and AUGMENTED_REALITY are resolved only by getIntentForFeature,
     * not by getFragmentIntentForFeature.
     */
    public static final String TICKETING = "tickets";
    public static final String PLAYLIST = "playlist";
    public static final String RADIO = "radio";
    public static final String AUGMENTED_REALITY = "augmentedreality";

    /**
     * JSON key read from the "ticketing_provider_info" config value to get the URL that the
     * tickets feature opens.
     */
    public static final String CASHLESS_JSON_KEY_PROVIDER_URL = "url";

    // REQUEST CODES
    public static final String EXTRA_REQUEST_CODE = "com.allevan.android.goevent.extra.REQUEST_CODE";

    // URLs
    public static final String URL = "url";


    // HELPER METHODS
    public static Intent createModalFragmentActivity(Context context, Class<? extends Fragment> fragmentClass) {
        // The short overloads fill in Bundle.EMPTY for the args and -1 for the theme; -1 fails the
        // theme > 0 check, so no theme extra is written.
        return createModalFragmentActivity(context, fragmentClass, Bundle.EMPTY);

    }

    // HELPER METHODS
    public static Intent createModalFragmentActivity(Context context, Class<? extends GCOneFragmentActivity> overriddenActivityClass, Class<? extends Fragment> fragmentClass) {
        return createModalFragmentActivity(context, overriddenActivityClass, fragmentClass, Bundle.EMPTY);

    }

    /**
     * Overloads without an activity class default to GOOneFragmentActivity as the host.
     */
    public static Intent createModalFragmentActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
       return createModalFragmentActivity(context, GOOneFragmentActivity.class, fragmentClass, args, -1);
    }

    public static Intent createModalFragmentActivity(Context context, Class<? extends GCOneFragmentActivity> overriddenActivityClass, Class<? extends Fragment> fragmentClass, Bundle args) {
        return createModalFragmentActivity(context, overriddenActivityClass, fragmentClass, args, -1);
    }

    public static Intent createModalFragmentActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle args, int theme) {
        return createModalFragmentActivity(context, GOOneFragmentActivity.class, fragmentClass, args, theme);
    }

    /**
     * Builds an explicit Intent for the host activity. The fragment Class goes in as a
     * Serializable extra, and the args Bundle is nested as a Parcelable extra; the modal flag is
     * always set to true.
     */
    public static Intent createModalFragmentActivity(Context context, Class<? extends GCOneFragmentActivity> overriddenActivityClass, Class<? extends Fragment> fragmentClass, Bundle args, int theme) {
        Intent intent = new Intent(context, overriddenActivityClass);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        intent.putExtra("com.allevan.android.goevent.activity.EXTRA_CLASS", fragmentClass);
        intent.putExtra("com.allevan.android.goevent.activity.EXTRA_ARGS", args);

        // Only positive theme values are written, so 0 and the -1 default both leave the THEME
        // extra absent.
        if(theme > 0)
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.THEME", theme);

        return intent;
    }

    /**
     * Returns null for a null name, for any name not matched below, and for quizaudio when no
     * usable quiz URL is configured; callers must handle null.
     */
    public static FragmentIntent getFragmentIntentForFeature(Context context, String name) {
        if (name == null)
            return null;

        // The limit of 2 keeps everything after the first slash intact, so "maps/3/venue/7" yields
        // name "maps" and parameter "3/venue/7". A name with no slash gives a length-1 array, and
        // parameter stays null.
        String[] featureNameAndParameters = name.split("/", 2);

        String parameter = null;
        if (featureNameAndParameters.length > 1) {
            name = featureNameAndParameters[0];
            parameter = featureNameAndParameters[1];
        }

        FragmentIntent fragmentIntent = null;
        final GOTextManager textManager = GOTextManager.from(context);

        if (DISCOVER.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(DiscoverFragment.class);

        } else if (SHOWS.equalsIgnoreCase(name) || SHOWS_DAILY.equalsIgnoreCase(name) ||
                SHOWS_FULL.equalsIgnoreCase(name) || TIMELINE.equalsIgnoreCase(name)) {

            Bundle args = new Bundle();
            // The timeline flag is true only for "timeline". Of the four names, only "showsfull"
            // gets ShowsFullListFragment; "shows", "showsdaily" and "timeline" all get
            // ShowsDailyListFragment.
            args.putBoolean("com.allevan.android.goevent.goframework.args.SHOW_TIMELINE", TIMELINE.equalsIgnoreCase(name)  ? true : false);

            // Tag filters in the parameter (for example "F:34") are written into the same bundle
            // that holds the timeline flag.
            if (parameter != null) {
                parseTaggedFeatureUrl(context, args, parameter);
            }

            fragmentIntent = SHOWS_FULL.equalsIgnoreCase(name) ?
                    new FragmentIntent(ShowsFullListFragment.class, args) :
                    new FragmentIntent(ShowsDailyListFragment.class, args);

        } else if (VENUES.equalsIgnoreCase(name)) {

            Bundle args = new Bundle();

            if (parameter != null) {
                parseTaggedFeatureUrl(context, args, parameter);
            }

            fragmentIntent = new FragmentIntent(VenuesListFragment.class, args);

        } else if (EVENTS.equalsIgnoreCase(name)) {

            Bundle args = new Bundle();

            if (parameter != null) {
                parseTaggedFeatureUrl(context, args, parameter);
            }

            fragmentIntent = new FragmentIntent(EventsListFragment.class, args);

        } else if (ARTISTS.equalsIgnoreCase(name)) {

            Bundle args = new Bundle();

            if (parameter != null) {
                parseTaggedFeatureUrl(context, args, parameter);
            }

            fragmentIntent = new FragmentIntent(ArtistsListFragment.class, args);

        } else if (RSS.equalsIgnoreCase(name)) {
            Bundle args = new Bundle();
            args.putSerializable("com.allevan.android.goevent.extra.FEED_TYPE", FeedType.RSS_2);
            fragmentIntent = new FragmentIntent(RssListFragment.class, args);

        } else if (NEWS.equalsIgnoreCase(name)) {
            Bundle args = new Bundle();
            args.putSerializable("com.allevan.android.goevent.extra.FEED_TYPE", FeedType.GO_MANAGER_NEWS);
            fragmentIntent = new FragmentIntent(RssListFragment.class, args);

        } else if (HTML.equalsIgnoreCase(name)) {
            // The parameter must be a decimal integer such as "html/42"; Integer.parseInt throws
            // NumberFormatException for a null or non-numeric parameter.
            int editorialId = Integer.parseInt(parameter);

            Bundle args = new Bundle();
            args.putInt("com.allevan.android.goevent.extra.ID", editorialId);
            fragmentIntent = new FragmentIntent(HtmlFragment.class, args);

        } else if (HTMLLIST.equalsIgnoreCase(name) || INFOS.equalsIgnoreCase(name)) {
            Bundle args = new Bundle();
            // "infos" always uses list id 1 and ignores any parameter, while "htmllist" needs a
            // numeric parameter such as "htmllist/5".
            int htmlListId = INFOS.equalsIgnoreCase(name) ? 1 : Integer.parseInt(parameter);
            args.putInt("com.allevan.android.goevent.extra.LIST_ID", htmlListId);
            fragmentIntent = new FragmentIntent(HtmlListFragment.class, args);

        } else if (VIDEOS.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(VideosListFragment.class);

        } else if (ALBUMS.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(AlbumsListFragment.class);

        } else if (TWITTER.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(TwitterFragment.class);

        } else if (FACEBOOK.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(FacebookFragment.class);

        } else if (INSTAGRAM.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(InstagramFragment.class);

        } else if (QRCODE.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(QRCodeFragment.class);

        } else if (FORM.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(FormFragment.class);

        } else if (QUIZAUDIO.equalsIgnoreCase(name)) {
            Bundle args = new Bundle();
            // The quiz needs a configured URL that isRadioUrl does not classify as a radio link;
            // otherwise fragmentIntent stays null and the method returns null.
            String url = GOConfigManager.from(context).getString("music_quiz_url");

            if (url != null && !DeezerUtils.isRadioUrl(url)) {
                args.putString("com.allevan.android.goevent.quizaudio.engine.URL", url);
                fragmentIntent = new FragmentIntent(QuizAudioFragment.class, args);
            }

        } else if (TAQUIN.equalsIgnoreCase(name)) {
            // Passes Bundle.EMPTY rather than null args, unlike the one-argument constructor used
            // elsewhere.
            fragmentIntent = new FragmentIntent(TaquinFragment.class, Bundle.EMPTY);

        } else if (MUSIC_RECOMMENDER.equalsIgnoreCase(name)) {

            // Reads the "goevent" preferences in mode 0 (MODE_PRIVATE). Once the flag under the
            // key from GOUtils.getMusicRecommenderHasResults is true, the results screen opens;
            // until then, the welcome screen opens.
            SharedPreferences preferences = context.getSharedPreferences("goevent", 0);
            boolean userAlreadyCalculate = preferences.getBoolean(GOUtils.getMusicRecommenderHasResults(), false);

            fragmentIntent = userAlreadyCalculate ?
                    new FragmentIntent(MusicRecommenderResultsFragment.class) :
                    new FragmentIntent(MusicRecommenderWelcomeFragment.class);

        } else if (PHOTOFRAME.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(PhotoFrameFragment.class);

        } else if (MAPS.equalsIgnoreCase(name))
            fragmentIntent = getIntentForMapParameters(context, parameter);

        else if (NETWORK.equalsIgnoreCase(name)) {
            // "social_media_order" is a comma list and must be non-null. For example,
            // "twitter,facebook" gives two titles and two classes in that order. An empty value
            // splits into one empty string, which maps to the error entry, so a single
            // GOEmptyFragment is shown. A value made only of commas splits to length 0.
            String[] socialNetworks = GOConfigManager.from(context).getString("social_media_order").split(",");

            String[] titles = new String[socialNetworks.length];
            Class[] fragmentClasses = new Class[socialNetworks.length];

            int index = 0;
            for (String socialNetwork : socialNetworks) {
                SocialNetwork network = SocialNetwork.fromName(socialNetwork);
                titles[index] = network.getTitle(context);
                fragmentClasses[index] = network.getFragmentClass();
                index++;
            }

            // Two or more networks become a segmented fragment with one tab each, one network is
            // shown directly, and zero falls back to GOEmptyFragment.
            if (socialNetworks.length > 1) {
                fragmentIntent = GOSegmentedMaker.createSegmentedFragment(titles, fragmentClasses, null);
            } else if (socialNetworks.length == 1) {
                fragmentIntent = new FragmentIntent(fragmentClasses[0]);

            } else {
                fragmentIntent = new FragmentIntent(GOEmptyFragment.class);
            }

        } else if (MEDIAS.equalsIgnoreCase(name)) {
            // Media is always a two-tab segmented screen, albums then videos, with tab titles
            // looked up by text id.
            fragmentIntent = GOSegmentedMaker.createSegmentedFragment(
                    new String[] {
                            textManager.getString(102000),
                            textManager.getString(102001)
                    },
                    new Class[] {
                            AlbumsListFragment.class,
                            VideosListFragment.class
                    }, null);
        } else if (JOURNEY.equalsIgnoreCase(name)) {
            fragmentIntent = new FragmentIntent(FanJourneyWebFragment.class);
        }

        return fragmentIntent;
    }

    /**
     * Returns null for a null name and for names not matched below. For tickets, it returns null
     * when the config value is empty or the JSON lacks a usable "url".
     */
    public static Intent getIntentForFeature(Context context, String name) {
        if (name == null)
            return null;

        final GOTextManager textManager = GOTextManager.from(context);
        Intent intent = null;

        String[] featureNameAndParameters = name.split("/", 2);

        String parameter = null;
        if (featureNameAndParameters.length > 1) {
            name = featureNameAndParameters[0];
            parameter = featureNameAndParameters[1];
        }

        // Playlist and radio differ only in the config key they read; both URLs then go through
        // the same link-type switch.
        if (PLAYLIST.equalsIgnoreCase(name) || RADIO.equalsIgnoreCase(name)) {
            String url = null;

            if (PLAYLIST.equalsIgnoreCase(name)) {
                url = GOConfigManager.from(context).getString("playlist_url");
            } else if (RADIO.equalsIgnoreCase(name)) {
                url = GOConfigManager.from(context).getString("radio_url");
            }

            final Bundle args = new Bundle();
            args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
            args.putString("com.allevan.android.goevent.args.AUDIO_URL", url);
            // The recognised link type picks the audio type. Each streaming type opens
            // AudioPlayerFullFragment in the blur modal activity, while any other type, the
            // default case, hands the URL to GOIntentHelper.getUrlIntent.
            final GOLinkRecognizer.LinkType linkType = new GOLinkRecognizer().getLinkType(url);
            switch (linkType) {

                case DEEZER:
                    // This one link type splits further: isRadioUrl selects the live audio type,
                    // and any other URL of that type is treated as a playlist.
                    if (DeezerUtils.isRadioUrl(url)) args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerLive);
                    else args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeDeezerPlaylist);

                    intent = createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                    // The blur flag is added after createModalFragmentActivity returns, because
                    // that method sets only the modal, class, args and theme extras.
                    intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                    break;

                case SOUNDCLOUD:
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSoundcloud);
                    intent = createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                    intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                    break;

                case SPOTIFY:
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSpotify);
                    intent = createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                    intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                    break;

                case QOBUZ:
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeQobuz);
                    intent = createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                    intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                    break;

                case APPLEMUSIC:
                    args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeAppleMusic);
                    intent = createModalFragmentActivity(context, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
                    intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
                    break;

                default:
                    intent = GOIntentHelper.getUrlIntent(context, url);
                    break;
            }
        } else if (AUGMENTED_REALITY.equalsIgnoreCase(name)) {
            intent = createModalFragmentActivity(context, AugmentedRealityFragment.class);

        } else if (URL.equalsIgnoreCase(name)) {
            // A parameter made only of digits is a text id resolved through GOTextManager:
            // "url/500" opens the text with id 500. Any non-digit character makes it a literal
            // URL. A parameter is required here, and "url" with no slash part leaves it null.
            String url = parameter.matches("[0-9]+") ? textManager.getString(Integer.parseInt(parameter)) : parameter;
            intent = GOIntentHelper.getUrlIntent(context, url);

        } else if (TICKETING.equalsIgnoreCase(name)) {
            String ticketingData = GOConfigManager.from(context).getString("ticketing_provider_info");

            if (ticketingData != null && !ticketingData.isEmpty()) {
                try {
                    JSONObject ticketingJSON = new JSONObject(ticketingData);
                    intent = GOIntentHelper.getUrlIntent(context, ticketingJSON.getString(CASHLESS_JSON_KEY_PROVIDER_URL));
                } catch (JSONException exception) {
                    // org.json's getString throws JSONException when the key is missing as well as
                    // on malformed JSON; both end in a null return.
                    exception.printStackTrace();
                    return null;
                }
            }
        }

        return intent;
    }

    /**
     * Maps social network names from config to a title text id and a fragment class; any
     * unrecognised name falls to the error entry, whose fragment is GOEmptyFragment.
     */
    enum SocialNetwork {
        instagram(134, InstagramFragment.class),
        twitter(133, TwitterFragment.class),
        facebook(132, FacebookFragment.class),
        error(112, GOEmptyFragment.class);

        int titleResId;
        Class fragmentClass;

        SocialNetwork(int titleResId, Class fragmentClass) {
            this.titleResId = titleResId;
            this.fragmentClass = fragmentClass;
        }

        /**
         * Matching is case-insensitive; equalsIgnoreCase(null) is false, so a null name also
         * returns error.
         */
        public static SocialNetwork fromName(String string) {
            if (INSTAGRAM.equalsIgnoreCase(string)) {
                return instagram;
            } else if (TWITTER.equalsIgnoreCase(string)) {
                return twitter;
            } else if (FACEBOOK.equalsIgnoreCase(string)) {
                return facebook;
            } else {
                return error;
            }
        }

        /**
         * The title is resolved through GOTextManager at call time, so it follows whatever text
         * that manager currently holds.
         */
        public String getTitle(Context context) {
            return GOTextManager.from(context).getString(titleResId);
        }

        public Class getFragmentClass() {
            return fragmentClass;
        }
    }

    /**
     * Looks up the text for txtId and expects a comma list of integers, e.g. "4,9" becomes {4, 9}
     * stored under key. Null or empty text leaves the bundle untouched. Parts with spaces or other
     * non-digits make Integer.parseInt throw NumberFormatException. The bundle is mutated in place
     * and also returned.
     */
    public static Bundle putTagInQueryInArgsBundle(Context context, Bundle args, String key, int txtId) {
        final String tagString = GOTextManager.from(context).getString(txtId);

        if (!TextUtils.isEmpty(tagString)) {
            final String[] tags = tagString.split(",");

            int[] tagIds = new int[tags.length];

            for (int i = 0; i < tags.length; i++) {
                tagIds[i] = Integer.parseInt(tags[i]);
            }

            // A text made only of commas splits to an empty array; this check stops an empty array
            // from being stored in that case.
            if (tagIds.length > 0) {
                args.putIntArray(key, tagIds);
            }
        }

        return args;
    }

    /**
     * The parameter holds groups separated by "|", each in the form "TYPE:textId", where TYPE is
     * compared case-sensitively to the enum names E, F and R. For example, "E:12|F:34" fills the
     * exclude key from text 12 and the filter key from text 34. Groups without exactly one colon,
     * or with another TYPE, are skipped. A repeated TYPE overwrites the earlier array.
     */
    public static void parseTaggedFeatureUrl(Context context, Bundle args, String parameter) {
        String[] mainParameterGroup = parameter.split("\\|");
        for (int i = 0; i < mainParameterGroup.length; i++) {
            String[] firstLevel = mainParameterGroup[i].split(":");
            if (firstLevel.length == 2) {

                String key = null;
                if (firstLevel[0].equals(GOTextManager.StringKey.Sensible.TagsFilterSeparator.FilterType.E.name()))
                    key = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS";
                else if (firstLevel[0].equals(GOTextManager.StringKey.Sensible.TagsFilterSeparator.FilterType.F.name()))
                    key = "com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS";
                else if (firstLevel[0].equals(GOTextManager.StringKey.Sensible.TagsFilterSeparator.FilterType.R.name()))
                    key = "com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS";

                if (key != null) {
                    // The part after the colon must be numeric, or Integer.parseInt throws
                    // NumberFormatException.
                    int txtId = Integer.parseInt(firstLevel[1]);
                    putTagInQueryInArgsBundle(context, args, key, txtId);
                }
            }
        }
    }

    /**
     * Only the part before the first "/" is checked; "stickers" is the only name that returns
     * false, and the context is not consulted. The name must be non-null.
     */
    public static boolean isFeatureEnabled(Context context, String name) {

        String[] featureNameAndParameters = name.split("/", 2);
        String featureName = featureNameAndParameters.length > 1 ? featureNameAndParameters[0] : name;

        if (STICKERS.equalsIgnoreCase(featureName)) {
            return false;
        }

        return true;
    }

    /**
     * The result starts as MapsListFragment with null args and is returned unchanged when no maps
     * exist. The parameter has the form "mapId" or "mapId/venue/venueId".
     */
    public static FragmentIntent getIntentForMapParameters(Context context, String parameter) {
        FragmentIntent fragmentIntent = new FragmentIntent(MapsListFragment.class);
        GOMapManager mapManager = GOMapManager.from(context);

        if(mapManager.getMaps().size() > 0) {
            String[] args = new String[] {};
            if(parameter != null) {
                args = parameter.split("/");
            }

            String mapId = null;
            String venueId = null;
            if(args.length > 0) {
                mapId = args[0];
                // A venue is taken only with exactly three segments and a literal "venue" in the
                // middle: "2/venue/15" gives map 2 and venue 15, while "2/15" gives map 2 and no
                // venue.
                if(args.length == 3 && args[1].equals(VENUE)) {
                    venueId = args[2];
                }
            }

            Map map = null;
            Bundle mapArgs = new Bundle();
            // With no map id, more than one map shows the list with an empty bundle, and exactly
            // one map opens the first entry of getMapsList directly.
            if(mapId == null) {
                if(GOMapManager.from(context).getMaps().size() > 1) {
                    fragmentIntent = new FragmentIntent(MapsListFragment.class, mapArgs);
                } else {
                    map = mapManager.getMapsList().get(0);

                    //we check onboarding if Activated
                    FriendsFinderManager.OnBoardingManager.Stage stage = FriendsFinderManager.OnBoardingManager.currentStage(context);
                    // When friend finding is enabled on the map and onboarding has not reached
                    // COMPLETED, onboarding is shown instead. Setting map to null stops the block
                    // after this branch from replacing that choice.
                    if(map.isFriendFinderActivated() && stage != FriendsFinderManager.OnBoardingManager.Stage.COMPLETED) {
                        mapArgs.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                        if (venueId != null) {
                            mapArgs.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", Integer.valueOf(venueId));
                        }
                        fragmentIntent = new FragmentIntent(FriendsFinderOnboardingFragment.class, mapArgs);
                        map = null;
                    }
                }
            } else {
                // The map id is parsed as an integer and passed to getMaps().get; a non-numeric id
                // throws NumberFormatException.
                map = mapManager.getMaps().get(Integer.parseInt(mapId));

                //we check onboarding if Activated
                FriendsFinderManager.OnBoardingManager.Stage stage = FriendsFinderManager.OnBoardingManager.currentStage(context);
                if(map.isFriendFinderActivated() && stage != FriendsFinderManager.OnBoardingManager.Stage.COMPLETED) {
                    mapArgs.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                    if (venueId != null) {
                        mapArgs.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", Integer.valueOf(venueId));
                    }
                    fragmentIntent = new FragmentIntent(FriendsFinderOnboardingFragment.class, mapArgs);
                    map = null;
                }
            }

            // Reached only when a map was chosen and onboarding did not take over; it opens the
            // single-map fragment with the map id and the optional focused venue.
            if(map != null) {
                mapArgs.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                if (venueId != null) {
                    mapArgs.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", Integer.parseInt(venueId));
                }
                fragmentIntent = new FragmentIntent(GoogleMapFragment.class, mapArgs);
            }
        }
        return fragmentIntent;
    }

    /**
     * A mutable holder that pairs a fragment class with the args it gets. extras and
     * customBackgroundResId are carried for callers; no constructor here sets
     * customBackgroundResId, so it stays 0 unless a caller assigns it.
     */
    public static class FragmentIntent {
        public Class<? extends GOFragment> clzz;
        public Bundle args;
        public Bundle extras;
        public int customBackgroundResId = 0;

        public FragmentIntent(Class<? extends GOFragment> fragmentClass, Bundle args, Bundle extras) {
            this.clzz = fragmentClass;
            this.args = args;
            this.extras = extras;
        }

        /**
         * The one-argument form leaves args null; both shorter constructors set extras to
         * Bundle.EMPTY.
         */
        public FragmentIntent(Class<? extends GOFragment> fragmentClass) {
            this(fragmentClass, null);
        }

        public FragmentIntent(Class<? extends GOFragment> fragmentClass, Bundle args) {
            this(fragmentClass, args, Bundle.EMPTY);
        }

        public Class<? extends GOFragment> getFragmentClass() {
            return clzz;
        }
    }
}

/*
 * Classifies SoundCloud links, builds resolve-endpoint URLs with the client id, and maps track
 * JSON to GOAudioTrackItem objects. computeJSONTracks loops over an array and calls
 * computeJSONTrack for each entry. That method appends only tracks that have a title, a permalink
 * and a stream URL.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundcloudUtils {

    private static final String SOUNDCLOUD_KEY = "YOUR_SOUNDCLOUD_CLIENT_ID";

    /**
     * Key names read by computeJSONTrack.
     */
    public interface JSONNodes {
        public final String TITLE = "title";
        public final String THUMBNAIL_URL = "artwork_url";
        public final String USER = "user";
        public final String USERNAME = "username";
        public final String AVATAR_URL = "avatar_url";
        public final String STREAM_URL = "stream_url";
        public final String PERMALINK_URL = "permalink_url";
        public final String DURATION = "duration";
    }

    /**
     * Each pattern must match the whole string and allows one optional trailing slash. Sets links
     * have three path segments, profiles one and single tracks two.
     */
    private final static Pattern PLAYLIST_URL_PATTERN = Pattern.compile(".*soundcloud.com/[^/]+/sets/[^/]+[/]?");
    private final static Pattern PROFILE_URL_PATTERN = Pattern.compile(".*soundcloud.com/[^/]+[/]?");
    private final static Pattern ONE_TRACK_URL_PATTERN = Pattern.compile(".*soundcloud.com/[^/]+/[^/]+[/]?");

    public static boolean isPlaylistUrl(String url) {
        return PLAYLIST_URL_PATTERN.matcher(url).matches();
    }

    public static boolean isProfileUrl(String url) {
        return PROFILE_URL_PATTERN.matcher(url).matches();
    }

    public static boolean isOneTrackUrl(String url) {
        return ONE_TRACK_URL_PATTERN.matcher(url).matches();
    }

    public static String ensureTracksUrl(String url) {
        // Only profile links change: "soundcloud.com/artist" and "soundcloud.com/artist/" both
        // become "soundcloud.com/artist/tracks". Other links pass through untouched.
        if (PROFILE_URL_PATTERN.matcher(url).matches()) {
            if (!url.endsWith("/")) {
                url = url + "/";
            }
            url = url + "tracks";
        }
        return url;
    }

    public static String resolveUrl(String url) {
        // Positional arguments put the link into url and the key into client_id. The link is
        // inserted exactly as given.
        return String.format(Locale.US, "http://api.soundcloud.com/resolve.json?url=%2$s&client_id=%1$s", SOUNDCLOUD_KEY, url);
    }

    public final static void computeJSONTracks(String queryUrl, JSONArray jsonArray, ArrayList<GOAudioTrackItem> psTracks) throws JSONException {
        for (int i = 0, t = jsonArray.length(); i < t; i++) {
            // Each element is cast to JSONObject, so the array must hold only objects.
            JSONObject track = (JSONObject) jsonArray.get(i);
            computeJSONTrack(queryUrl, track, psTracks);
        }
    }

    public final static void computeJSONTrack(String queryUrl, JSONObject track, ArrayList<GOAudioTrackItem> psTracks) throws JSONException {
        if (track.isNull(JSONNodes.TITLE) || track.isNull(JSONNodes.PERMALINK_URL) || track.isNull(JSONNodes.STREAM_URL)) {
            return;
        }
        // The user object is optional; when it is absent, no artist name or avatar is set.
        JSONObject jsonUser = null;
        if (!track.isNull(JSONNodes.USER)) {
            jsonUser = track.getJSONObject(JSONNodes.USER);
        }
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSoundcloud, queryUrl);
        item.setTrackName(track.getString(JSONNodes.TITLE));
        item.setShareURL(track.getString(JSONNodes.PERMALINK_URL));
        item.setTrackUrl(track.getString(JSONNodes.STREAM_URL) + "?client_id=" + SOUNDCLOUD_KEY);

        if (jsonUser != null) {
            item.setArtistName(jsonUser.getString(JSONNodes.USERNAME));
        }

        if (!track.isNull(JSONNodes.THUMBNAIL_URL)) {
            String artworkUrl = track.getString(JSONNodes.THUMBNAIL_URL);
            if (!TextUtils.isEmpty(artworkUrl)) {
                item.setAlbumThumbnailURL(artworkUrl);
                // Empty artwork is skipped. Otherwise the larger image URL swaps "-large" for
                // "-t300x300", so "x-large.jpg" becomes "x-t300x300.jpg", and a URL without
                // "-large" is reused unchanged.
                item.setAlbumImageURL(artworkUrl.replaceAll("-large", "-t300x300"));
            }
        }

        // The avatar follows the same rule as the artwork and is read only when a user object was
        // present.
        if (jsonUser != null && !jsonUser.isNull(JSONNodes.AVATAR_URL)) {
            String avatarUrl = jsonUser.getString(JSONNodes.AVATAR_URL);
            if (!TextUtils.isEmpty(avatarUrl)) {
                item.setArtistThumbnailURL(avatarUrl);
                item.setArtistImageURL(avatarUrl.replaceAll("-large", "-t300x300"));
            }
        }

        if (!track.isNull(JSONNodes.DURATION)) {
            // Duration is stored as given, with no scaling or cap; a missing value gives 0.
            item.setTrackDuration(track.getLong(JSONNodes.DURATION));
        } else {
            item.setTrackDuration(0);
        }

        psTracks.add(item);
    }


}

/*
 * Builds Qobuz API request URLs and turns their JSON replies into GOAudioTrackItem objects. URL
 * patterns classify a web link as album, playlist or track, and resolveUrl maps it to the matching
 * get endpoint. resolveStreamingUrl builds a signed getFileUrl query per track id. The compute
 * methods parse top-down: album and playlist replies go through computeTracks, which calls
 * computeOneTrack and computeOneAlbum for each entry, and every item is appended to a list the
 * caller supplies. Two static popup settings are also kept here.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

import com.allevan.android.goevent.gcframework.util.GCHashUtils;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.Time;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzUtils {

    private static final String QOBUZ_KEY = "YOUR_QOBUZ_APP_ID";
    private static final String QOBUZ_SECRET_KEY = "YOUR_QOBUZ_APP_SECRET";

    /**
     * These fields are static, so both popup values are shared by every caller for as long as the
     * class stays loaded.
     */
    private static boolean isFirstQobuzPopup = true;
    private static long delayQobuzPopup = 0;

    public static void setIsFirstQobuzPopup(boolean value) {
        isFirstQobuzPopup = value;
    }

    public static boolean getIsFirstQobuzPopup() {
        return isFirstQobuzPopup;
    }

    public static void setDelayQobuzPopup(long delay) {
        delayQobuzPopup = delay;
    }

    public static long getDelayQobuzPopup() {
        return delayQobuzPopup;
    }

    /**
     * matches() needs the whole string to fit, so the URL must end with the numeric id. A trailing
     * slash or a query string makes all three tests fail.
     */
    private final static Pattern ALBUM_PATTERN = Pattern.compile(".*qobuz.com/album/\\d+");
    private final static Pattern PLAYLIST_PATTERN = Pattern.compile(".*qobuz.com/playlist/\\d+");
    private final static Pattern TRACK_PATTERN = Pattern.compile(".*qobuz.com/track/\\d+");

    public static boolean isPlaylistUrl(String url) {
        return PLAYLIST_PATTERN.matcher(url).matches();
    }

    public static boolean isAlbumUrl(String url) {
        return ALBUM_PATTERN.matcher(url).matches();
    }

    public static boolean isTrackUrl(String url) {
        return TRACK_PATTERN.matcher(url).matches();
    }

    public static String resolveUrl(String url) {
        // The id is the last slash-separated segment; for example, ".../album/123" gives "123".
        String[] splits = url.split("/");
        String id = splits[splits.length - 1];
        String type;
        String idFormatted;
        if (QobuzUtils.isAlbumUrl(url)) {
            type = "album";
            idFormatted = "album_id";
        } else if (QobuzUtils.isPlaylistUrl(url)) {
            type = "playlist";
            // The playlist key also carries extra=tracks, so the query ends
            // "app_id=<key>&extra=tracks&playlist_id=<id>".
            idFormatted = "extra=tracks&playlist_id";
        } else if (QobuzUtils.isTrackUrl(url)) {
            type = "track";
            idFormatted = "track_id";
        } else {
            // An unrecognised URL gives an empty string instead of an endpoint.
            return "";
        }

        // For example, album id 123 yields the api.json/0.2/album/get path, with a query of app_id
        // followed by album_id=123.
        return String.format("http://www.qobuz.com/api%s/%s/%s/%s?app_id=%s&%s", ".json", "0.2", type, "get", QOBUZ_KEY, idFormatted + "=" + id);
    }

    public static String resolveStreamingUrl(long id) {
        // The current time in milliseconds is divided by Time.GD_SECOND. This single value goes
        // into both the signature and request_ts.
        long timeStamp = Long.valueOf(new Date().getTime() / Time.GD_SECOND);
        // The signed text repeats the literal format_id 5 and the track id used in the query,
        // followed by the timestamp and the secret. Changing format_id or the id in one place
        // needs the same change in the other.
        String radical = "trackgetFileUrlformat_id5track_id" + id + timeStamp + QOBUZ_SECRET_KEY;
        String requestSignature = GCHashUtils.md5(radical);

        String type = "track";
        String action = "getFileUrl";
        String idFormatted = "format_id=5&track_id=" + id + "&request_ts=" + timeStamp + "&request_sig=" + requestSignature;
        return String.format("http://www.qobuz.com/api%s/%s/%s/%s?app_id=%s&%s", ".json", "0.2", type, action, QOBUZ_KEY, idFormatted);
    }

    public final static String computeJSONStreamingTrack(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        // getString throws when "url" is missing; the service logs that and leaves the track's URL
        // as it was.
        return jo.getString("url");
    }

    public final static void computeJSONTrack(String queryUrl, JSONObject jo, ArrayList<GOAudioTrackItem> psTracks) throws JSONException {
        // Without id or title nothing is appended.
        if (jo.isNull("id") || jo.isNull("title")) {
            return;
        }

        final GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeQobuz, queryUrl);

        computeOneTrack(item, jo);

        if (!jo.isNull("album")) {
            JSONObject album = jo.getJSONObject("album");
            computeOneAlbum(item, album);
        }

        psTracks.add(item);
    }

    public final static void computeJSONAlbum(String queryUrl, JSONObject jo, ArrayList<GOAudioTrackItem> psTracks) throws JSONException {
        if (jo.isNull("title") || jo.isNull("tracks")) {
            return;
        }

        final String name = jo.getString("title");

        String albumCover = "";

        if (!jo.isNull("image")) {
            final JSONObject image = jo.getJSONObject("image");
            if (!image.isNull("thumbnail")) {
                albumCover = image.getString("thumbnail");
            }
        }

        // Must run before the loop below, which overwrites the album name and thumbnail set for
        // each track with the album-level values.
        computeTracks(queryUrl, psTracks, jo.getJSONObject("tracks"));

        // The loop walks the whole list, so items already present before this call are relabelled
        // too. A missing image sets the thumbnail to an empty string.
        for (GOAudioTrackItem item : psTracks) {
            item.setAlbumName(name);
            item.setAlbumThumbnailURL(albumCover);
        }
    }

    public final static void computeJSONPlaylist(String queryUrl, JSONObject jo, ArrayList<GOAudioTrackItem> psTracks) throws JSONException {
        if (jo.isNull("tracks")) {
            return;
        }

        computeTracks(queryUrl, psTracks, jo.getJSONObject("tracks"));
    }

    public final static void computeOneTrack(GOAudioTrackItem item, JSONObject trackObject) throws JSONException {
        item.setShareURL(item.getExtraURL());

        if (!trackObject.isNull("id")) {
            item.setTrackId(trackObject.getLong("id"));
        }

        if (!trackObject.isNull("title")) {
            item.setTrackName(trackObject.getString("title"));
        }

        if (!trackObject.isNull("duration")) {
            // The JSON value is multiplied by Time.GD_SECOND and capped at 45000, so every longer
            // track reports exactly 45000. A missing value gives 0.
            item.setTrackDuration(Math.min(trackObject.getLong("duration") * Time.GD_SECOND, 45000L));
        } else {
            item.setTrackDuration(0);
        }

        if (!trackObject.isNull("performer")) {
            JSONObject performer = trackObject.getJSONObject("performer");
            if (!performer.isNull("name")) {
                item.setArtistName(performer.getString("name"));
            }
        }
    }

    public final static void computeTracks(String queryUrl, ArrayList<GOAudioTrackItem> psTracks, JSONObject tracks) throws JSONException {
        // A tracks object without items adds nothing. Otherwise one item is appended per array
        // entry, in array order, with no check for duplicates.
        if (!tracks.isNull("items")) {

            JSONArray items = tracks.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject trackObject = items.getJSONObject(i);
                final GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeQobuz, queryUrl);

                computeOneTrack(item, trackObject);

                if (!trackObject.isNull("album")) {
                    JSONObject album = trackObject.getJSONObject("album");
                    computeOneAlbum(item, album);
                }

                psTracks.add(item);
            }
        }
    }

    public final static void computeOneAlbum(GOAudioTrackItem item, JSONObject album) throws JSONException {
        // Each field is set only when present, so values already on the item stay untouched when
        // the album lacks them.
        if (!album.isNull("title")) {
            final String name = album.getString("title");
            item.setAlbumName(name);
        }

        String albumCover = "";

        if (!album.isNull("image")) {
            final JSONObject image = album.getJSONObject("image");
            if (!image.isNull("thumbnail")) {
                albumCover = image.getString("thumbnail");
                item.setAlbumThumbnailURL(albumCover);
            }
        }
    }
}

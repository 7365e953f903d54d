/*
 * Recognises Deezer web addresses and turns them into relative API requests and audio track items.
 * Each check first matches URL_PATTERN to take the path after ".deezer.com/" up to any '?', then
 * tests that path against one pattern per resource kind. getDeezerRequestFromUrl maps the kind to
 * a request such as "playlist/123/tracks". The two compute methods fill GOAudioTrackItem objects
 * from a JSON reply or from SDK Track objects, letting a full stream replace a 30-second preview.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlemex.sdk.model.Album;
import com.garlemex.sdk.model.Artist;
import com.garlemex.sdk.model.Track;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeezerUtils {

    public static final String FALSE = "false";
    public static final String STATUS = "status";
    public static final String TRACKS = "tracks";
    public static final String NB_ITEMS = "nb_items";
    public static final String TOP = "top";
    /**
     * Preview length in seconds; it is multiplied by 1000 when stored as a track duration, giving
     * 30000.
     */
    public static final int TRACK_PREVIEW_DURATION = 30;
    public static final int DEFAULT_NB_ITEMS = 150;
    public static final String RADIO_RADIO_TYPE = "radio";
    public static final String URL_SEPARATOR = "/";
    /**
     * Added to an artist picture or album cover address to build the large image address: "X"
     * becomes "X?size=big".
     */
    public static final String LARGE_IMAGE_URL_FORMAT = "%s?size=big";

    /**
     * Shared scratch buffer for getDeezerRequestFromUrl; it is cleared on each call, which is why
     * that method is synchronized.
     */
    public static final StringBuilder URL_DEEZER_BUILDER = new StringBuilder();
    private static final Pattern URL_PATTERN = Pattern.compile(".*\\.deezer\\.com/([^\\?]*)(.*)");
    /**
     * Group 2 is the segment kept for the request, e.g. "playlist/123", and group 3 is the digits
     * alone; the album and artist patterns below use the same layout.
     */
    private static final Pattern PLAYLIST_URL_PATTERN = Pattern.compile("([^/]*/)*(playlist/(\\d+))\\??.*");
    private static final Pattern ALBUM_URL_PATTERN = Pattern.compile("([^/]*/)*(album/(\\d+))\\??.*");
    private static final Pattern TOP_ARTIST_URL_PATTERN = Pattern.compile("([^/]*/)*(artist/(\\d+))\\??.*");
    /**
     * Groups 5, 7 and 9 hold the id of the radio-N, artist-N and genre/N forms, and only the one
     * that matched is non-null; both the radio and mixes prefixes are accepted.
     */
    private static final Pattern RADIO_URL_PATTERN = Pattern.compile("([^/]*/)*(radio|mixes)/((radio-(\\d+))|(artist-(\\d+))|(genre/(\\d+)))\\??.*");
    private static final Pattern RADIO_ARTIST_URL_PATTERN = Pattern.compile("([^/]*/)*radio/artist-(\\d+)\\??.*");

    /**
     * Error code given to AudioPlayerException when an album reply is marked unavailable.
     */
    public static final int ALBUM_NOT_AVAILABLE = 900;

    public static boolean isDeezerUrl(String apiURL) {
        return URL_PATTERN.matcher(apiURL).matches();
    }

    /**
     * Returns false for any address outside Deezer; the album, artist and radio checks use the
     * same two-step match.
     */
    public static boolean isPlaylistUrl(String url) {
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.matches()) {
            return PLAYLIST_URL_PATTERN.matcher(matcher.group(1)).matches();
        } else {
            return false;
        }
    }

    public static boolean isAlbumUrl(String url) {
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.matches()) {
            return ALBUM_URL_PATTERN.matcher(matcher.group(1)).matches();
        } else {
            return false;
        }
    }

    public static boolean isTopArtistUrl(String url) {
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.matches()) {
            return TOP_ARTIST_URL_PATTERN.matcher(matcher.group(1)).matches();
        } else {
            return false;
        }
    }

    /**
     * Empty or null input returns false here and in the id helpers below without reaching the
     * matcher.
     */
    public static boolean isRadioUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.matches()) {
            return DeezerUtils.RADIO_URL_PATTERN.matcher(matcher.group(1)).matches();
        } else {
            return false;
        }
    }

    public static boolean isRadioArtistUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.matches()) {
            return RADIO_ARTIST_URL_PATTERN.matcher(matcher.group(1)).matches();
        } else {
            return false;
        }
    }

    /**
     * Returns the id from whichever radio form matched, or -1 for empty, non-Deezer or non-radio
     * input; "mixes/genre/132" gives 132. A digit run too long for an int makes Integer.parseInt
     * throw NumberFormatException, which is not caught here.
     */
    public static int getRadioId(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.matches()) {
            Matcher radioCheckMatcher = DeezerUtils.RADIO_URL_PATTERN.matcher(matcher.group(1));
            if (radioCheckMatcher.matches()) {
                String idStr = radioCheckMatcher.group(5) != null ? radioCheckMatcher.group(5) : radioCheckMatcher.group(7) == null ? radioCheckMatcher.group(9) : radioCheckMatcher.group(7);
                return Integer.parseInt(idStr);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Only the radio/artist-N form counts: "radio/artist-27" gives 27, while radio-N and genre
     * forms give -1.
     */
    public static int getArtistRadioId(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Matcher matcher = URL_PATTERN.matcher(url);
        if (matcher.matches()) {
            Matcher radioCheckMatcher = RADIO_ARTIST_URL_PATTERN.matcher(matcher.group(1));
            if (radioCheckMatcher.matches()) {
                String idStr = radioCheckMatcher.group(2);
                return Integer.parseInt(idStr);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Throws IllegalArgumentException for empty input, non-Deezer addresses and paths of no known
     * kind. Kinds are tried in the order artist, playlist, album, radio, and the first match
     * decides. "artist/27" gives "artist/27/top", "playlist/123" gives "playlist/123/tracks",
     * "album/302" stays "album/302", and "mixes/genre/132" gives "radio/132/tracks".
     */
    public static synchronized String getDeezerRequestFromUrl(String apiURL) throws IllegalArgumentException {
        String requestToFire = null;
        if (TextUtils.isEmpty(apiURL)) {
            throw new IllegalArgumentException("apiURL must match the deezer url pattern");
        } else {
            Matcher matcher = URL_PATTERN.matcher(apiURL);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("apiURL must match the deezer url pattern");
            } else {
                // Clears what the previous call left in the shared buffer before the new request
                // is built.
                URL_DEEZER_BUILDER.setLength(0);
                String requestPart = matcher.group(1);
                Matcher playlistMatcher = TOP_ARTIST_URL_PATTERN.matcher(requestPart);
                if (playlistMatcher.matches()) {
                    URL_DEEZER_BUILDER.append(playlistMatcher.group(2)).append(URL_SEPARATOR).append(TOP);
                } else {
                    playlistMatcher = PLAYLIST_URL_PATTERN.matcher(requestPart);
                    if (playlistMatcher.matches()) {
                        URL_DEEZER_BUILDER.append(playlistMatcher.group(2)).append(URL_SEPARATOR).append(TRACKS);
                    } else {
                        Matcher albumMatcher = ALBUM_URL_PATTERN.matcher(requestPart);
                        if (albumMatcher.matches()) {
                            URL_DEEZER_BUILDER.append(albumMatcher.group(2));
                        } else {
                            Matcher radioCheckMatcher = DeezerUtils.RADIO_URL_PATTERN.matcher(requestPart);
                            if (radioCheckMatcher.matches()) {
                                // A parse failure, such as an id too long for an int, is rethrown
                                // as IllegalArgumentException.
                                try {
                                    // The id comes from group 5, 7 or 9, whichever matched.
                                    int radioVal = Integer.parseInt(radioCheckMatcher.group(5) != null ? radioCheckMatcher.group(5) : radioCheckMatcher.group(7) == null ? radioCheckMatcher.group(9) : radioCheckMatcher.group(7));
                                    URL_DEEZER_BUILDER.append(DeezerUtils.RADIO_RADIO_TYPE).
                                            append(URL_SEPARATOR).
                                            append(radioVal).append(URL_SEPARATOR).
                                            append(TRACKS);
                                } catch (Exception e) {
                                    throw new IllegalArgumentException("Malformed deezer URL");
                                }
                            } else {
                                throw new IllegalArgumentException("apiURL must match the deezer url pattern");
                            }
                        }
                    }
                }
                requestToFire = URL_DEEZER_BUILDER.toString();
                return requestToFire;
            }
        }
    }

    /**
     * Appends one item per track in the reply to tracks, each tagged with url. Album replies carry
     * their tracks under tracks.data and the album fields at top level, so every track borrows the
     * whole reply as its album. Other replies list tracks under data, and each track has its own
     * album object. A track missing id, title or link throws JSONException.
     */
    public static final void computePlaylistJSONTracks(Context context, String url, JSONObject playlistJSON, boolean pIsAlbum, ArrayList<GOAudioTrackItem> tracks) throws JSONException, AudioPlayerException {
        final JSONArray piecesArray;
        if (pIsAlbum) {
            JSONObject tracksJSON = playlistJSON.optJSONObject(TRACKS);
            if (tracksJSON != null) {
                // let's check if the album is available
                if (!playlistJSON.optBoolean("available")) {
                    throw new AudioPlayerException("Album not available", ALBUM_NOT_AVAILABLE, 112, 101108);
                }
                piecesArray = tracksJSON.getJSONArray("data");
            } else {
                piecesArray = null;
            }
        } else {
            piecesArray = playlistJSON.getJSONArray("data");
        }
        final int piecesCount = piecesArray.length();

        for (int i = 0; i < piecesCount; i++) {
            final JSONObject currentJsonTrack = (JSONObject) piecesArray.get(i);
            JSONObject artistJSON = currentJsonTrack.optJSONObject("artist");
            JSONObject albumJSON;
            if (pIsAlbum) {
                albumJSON = playlistJSON;
            } else {
                albumJSON = currentJsonTrack.optJSONObject("album");
            }
            final GOAudioTrackItem piece = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeDeezerPlaylist, url);
            piece.setTrackId(currentJsonTrack.getLong("id"));
            piece.setTrackName(currentJsonTrack.getString("title"));
            piece.setShareURL(currentJsonTrack.getString("link"));

            // Artist and album are optional, and a name is set only when present. Images are set
            // only for a non-empty address: the thumbnail as given, and the large image with
            // "?size=big" added.
            if (artistJSON != null && artistJSON.has("name")) {
                piece.setArtistName(artistJSON.getString("name"));
                if (artistJSON.has("picture")) {
                    String pictureUrlStr = artistJSON.getString("picture");
                    if (!TextUtils.isEmpty(pictureUrlStr)) {
                        piece.setArtistThumbnailURL(pictureUrlStr);
                        piece.setArtistImageURL(String.format(Locale.US, DeezerUtils.LARGE_IMAGE_URL_FORMAT, pictureUrlStr));
                    }
                }
            }
            if (albumJSON != null && albumJSON.has("title")) {
                piece.setAlbumName(albumJSON.getString("title"));
                if (albumJSON.has("cover")) {
                    String coverUrlStr = albumJSON.getString("cover");
                    if (!TextUtils.isEmpty(coverUrlStr)) {
                        piece.setAlbumThumbnailURL(coverUrlStr);
                        piece.setAlbumImageURL(String.format(Locale.US, DeezerUtils.LARGE_IMAGE_URL_FORMAT, coverUrlStr));
                    }
                }
            }

            if (currentJsonTrack.has("preview")) {
                piece.setTrackUrl(currentJsonTrack.getString("preview"));
                piece.setTrackDuration(DeezerUtils.TRACK_PREVIEW_DURATION * 1000); // Deezer preview are of 30 seconds
            }

            // A stream that is present and not the string "false" replaces the preview URL. Its
            // duration is in seconds and is scaled to milliseconds, so 215 becomes 215000; without
            // a duration the preview's 30000 stays.
            if (currentJsonTrack.has("stream") && !FALSE.equals(currentJsonTrack.getString("stream"))) {
                piece.setTrackUrl(currentJsonTrack.getString("stream"));
                if (currentJsonTrack.has("duration")) {
                    piece.setTrackDuration(currentJsonTrack.getLong("duration") * 1000);
                }
            }

            tracks.add(piece);
        }
    }

    /**
     * Fills piece from an SDK track by the same rules as computePlaylistJSONTracks. Artist and
     * album are optional, each non-empty image address gives a thumbnail plus a "?size=big" large
     * image, and a stream overrides the preview.
     */
    public static void computeRadioTrack(final Track currentTrack, GOAudioTrackItem piece) {
        piece.setTrackName(currentTrack.getTitle());
        final Artist artist = currentTrack.getArtist();
        if (artist != null) {
            piece.setArtistName(artist.getName());
            String pictureUrlStr = artist.getPictureUrl();
            if (!TextUtils.isEmpty(pictureUrlStr)) {
                piece.setArtistThumbnailURL(pictureUrlStr);
                piece.setArtistImageURL(String.format(Locale.US, DeezerUtils.LARGE_IMAGE_URL_FORMAT, pictureUrlStr));
            }
        }
        final Album album = currentTrack.getAlbum();
        if (album != null) {
            piece.setAlbumName(album.getTitle());
            String coverUrlStr = album.getCoverUrl();
            if (!TextUtils.isEmpty(coverUrlStr)) {
                piece.setAlbumThumbnailURL(coverUrlStr);
                piece.setAlbumImageURL(String.format(Locale.US, DeezerUtils.LARGE_IMAGE_URL_FORMAT, coverUrlStr));
            }
        }

        if (!TextUtils.isEmpty(currentTrack.getPreviewUrl())) {
            piece.setTrackUrl(currentTrack.getPreviewUrl());
            piece.setTrackDuration(DeezerUtils.TRACK_PREVIEW_DURATION * 1000); // Deezer preview are of 30 seconds
        }

        if (!TextUtils.isEmpty(currentTrack.getStream()) && !FALSE.equals(currentTrack.getStream())) {
            piece.setTrackUrl(currentTrack.getStream());
            // A non-positive duration keeps the preview's 30000, or the piece's earlier value if
            // there was no preview.
            if (currentTrack.getDuration() > 0) {
                piece.setTrackDuration(currentTrack.getDuration() * 1000);
            }
        }
    }

    /**
     * Copies only the status field of a user reply into a Bundle; a reply without it yields an
     * empty Bundle.
     */
    public static final Bundle computeJSONMe(final JSONObject json) throws JSONException {

        final Bundle extraInfosBundle = new Bundle();
        if (json.has(STATUS))
            extraInfosBundle.putInt(STATUS, json.getInt(STATUS));

        return extraInfosBundle;
    }

    public static String getDeezerMeUrl() {
        return "user/me";
    }
}

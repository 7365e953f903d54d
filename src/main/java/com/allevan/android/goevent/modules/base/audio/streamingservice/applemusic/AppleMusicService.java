/*
 * Turns an Apple Music link into a list of track items. The link's type is read first, then a URL
 * derived from it is fetched with a bearer token. The JSON answer goes to the AppleMusicUtils
 * parser for that type, which fills the list. An HTTP error raises a RuntimeException, and an
 * empty result, whether from an unknown link or a resource with no tracks, raises an
 * AudioPlayerException.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Resolves an itunes.apple.com album, song, playlist or artist link into its tracks' previews:
 * one Apple Music catalog request, signed with the app's developer token, parsed by
 * AppleMusicUtils.
 */
public class AppleMusicService extends AbstractAudioPlaylistService {

    /**
     * The simple class name is passed to the superclass constructor.
     */
    private static final String SERVICE_NAME = AppleMusicService.class.getSimpleName();
    /**
     * This value is sent on every request as the bearer token in the Authorization header.
     */
    private static final String APPLE_MUSIC_DEVELOPER_TOKEN = "YOUR_APPLE_MUSIC_DEVELOPER_TOKEN";

    public AppleMusicService() {
        super(SERVICE_NAME);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        AppleMusicUtils utils = new AppleMusicUtils();
        // A null type means the link is not a form this service knows; no request is made and the
        // empty result leads to the exception below.
        AppleMusicUtils.AppleMusicUrl type = utils.getType(url);
        ArrayList<GOAudioTrackItem> result = new ArrayList<>();

        if (type != null) {
            Request get = new Request.Builder()
                    .url(utils.resolveUrl(url, type))
                    .header("Authorization", "Bearer " + APPLE_MUSIC_DEVELOPER_TOKEN)
                    .build();

            // execute() is blocking, so this method must run off the UI thread.
            Response response = getHttpClient().newCall(get).execute();

            if (!response.isSuccessful()) {
                // The body is closed before throwing, so the connection is released even on
                // failure.
                response.body().close();
                String message = "Http error " + response.code() + " " + response.message();
                throw new RuntimeException(message);
            }

            // string() reads the whole body and closes it; a malformed answer throws a
            // JSONException to the caller.
            JSONObject content = new JSONObject(response.body().string());
            if (type == AppleMusicUtils.AppleMusicUrl.ARTIST) {
                // An artist is a search: its songs come under "results".
                utils.computeJSONArtist(url, content.getJSONObject(AppleMusicUtils.RootJSONNodes.Companion.getRESULTS()), result);
            } else {
                // A catalog resource comes as the one element of "data".
                JSONObject data = content.getJSONArray(AppleMusicUtils.RootJSONNodes.Companion.getDATA()).getJSONObject(0);
                // Album and playlist each have their own parser; any other non-artist type is
                // handled as a single song.
                if (type == AppleMusicUtils.AppleMusicUrl.ALBUM) {
                    utils.computeJSONAlbum(url, data, result);
                } else if (type == AppleMusicUtils.AppleMusicUrl.PLAYLIST) {
                    utils.computeJSONPlaylist(url, data, result);
                } else {
                    utils.computeJSONTrack(url, data, result);
                }
            }
        }

        // An empty list is treated as a failure, whatever its cause, so callers never receive zero
        // tracks.
        if (result.size() == 0) {
            throw new AudioPlayerException("No tracks available", 0, 112, 101108);
        }
        return result;
    }
}

/*
 * Loads the playable tracks for a Spotify URL. getGCAudioTrackItems first fetches an app client
 * token and saves it in the "goevent" preferences, but only when neither the user token nor the
 * client token is valid. It then sends an authenticated request to the URL rewritten by
 * GOSpotify.computeUrl. The kind of URL picks one of four handlers to parse the body, and
 * filterPlayableTracks drops items without a track URL before the list is returned.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SpotifyService extends AbstractAudioPlaylistService {
    private static final String TAG = "SpotifyService";

    public SpotifyService() {
        super(TAG);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        Response response = null;
        final Context ctx = getApplicationContext();
        // A valid user token skips all client token work, so the token request runs only when both
        // tokens are invalid.
        if (!GOSpotify.isTokenValid(ctx)) {
            if (!GOSpotify.isClientTokenValid(ctx)) {
                response = getHttpClient().newCall(GOSpotify.getRequestClientToken()).execute();
                if (!response.isSuccessful()) {
                    clearClientToken(ctx);
                    throw new RuntimeException("Http error " + response.code() + " " + response.message());
                }
                // This line sits outside the try below, so a body that is not JSON escapes as a
                // JSONException and leaves the stored token untouched.
                final JSONObject joToken = new JSONObject(response.body().string());
                try {
                    String accesstoken = joToken.getString("access_token");
                    // expires_in is in seconds and the expiry is kept in milliseconds, 5 minutes
                    // early. For expires_in 3600, the stored time is now plus 3,300,000 ms, which
                    // is 55 minutes.
                    long expires = System.currentTimeMillis() + joToken.getLong("expires_in") * 1000;
                    expires = expires - 5 * 60 * 1000; // Subtract 5 minutes
                    final SharedPreferences sharedPreferences = ctx
                            .getSharedPreferences("goevent",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(GOUtils.getSpotifyClientAccessToken(), accesstoken);
                    editor.putLong(GOUtils.getSpotifyClientTokenExpiration(), expires);
                    editor.commit();
                } catch (Exception e) {
                    clearClientToken(ctx);
                    Log.e("Token app", "Exception", e);
                }

            }
        }

        final String realUrl = GOSpotify.computeUrl(url, ctx);
        response = getHttpClient()
                .newCall(
                        GOSpotify.getAuthenticatedRequest(realUrl, ctx).build()).execute();

        if (!response.isSuccessful()) {
            throw new RuntimeException("Http error " + response.code() + " " + response.message());
        }

        final String jsonStream = response.body().string();

        ArrayList<GOAudioTrackItem> tracks = new ArrayList<GOAudioTrackItem>();

        // The original url, not realUrl, picks the handler. URL kinds are checked in the order
        // album, track, artist, playlist, and the first match wins. A URL that matches none leaves
        // the list empty, which the next check turns into an error.
        if (GOSpotify.isAlbumUrl(url)) {
            final SpotifyAlbumHandler handler = new SpotifyAlbumHandler(GOSpotify.isUserPremium(SpotifyService.this));
            tracks = handler.parseAndGet(url, jsonStream);
        } else if (GOSpotify.isTrackUrl(url)) {
            final SpotifyTrackHandler handler = new SpotifyTrackHandler(
                    GOSpotify.isUserPremium(SpotifyService.this));
            tracks = handler.parseAndGet(url, jsonStream);
        } else if (GOSpotify.isArtistUrl(url)) {
            final SpotifyArtistHandler handler = new SpotifyArtistHandler(
                    GOSpotify.isUserPremium(SpotifyService.this));
            tracks = handler.parseAndGet(url, jsonStream);
        } else if (GOSpotify.isPlaylistUrl(url)) {
            final SpotifyPlaylistHandler handler = new SpotifyPlaylistHandler(
                    GOSpotify.isUserPremium(SpotifyService.this));
            tracks = handler.parseAndGet(url, jsonStream);
        }

        if (tracks == null || tracks.size() == 0) {
            throw new AudioPlayerException("No tracks available", 0, 112, 101108);
        }

        // Filtering runs after the empty check, so a list whose items all lack a track URL gets
        // past the first check.
        tracks = filterPlayableTracks(tracks);

        // Only non-premium users get this error. A premium user whose items were all filtered out
        // receives an empty list.
        if (!GOSpotify.isUserPremium(SpotifyService.this) && tracks.size() == 0) {
            throw new AudioPlayerException("No previews available", 0, 101116, 106316);
        }

        return tracks;
    }

    /**
     * Removes, in place through the iterator, each item whose track URL is null or empty, and
     * returns the same list object.
     */
    private ArrayList<GOAudioTrackItem> filterPlayableTracks(ArrayList<GOAudioTrackItem> tracks) {
        final Iterator<GOAudioTrackItem> tracksIterator = tracks.iterator();
        while (tracksIterator.hasNext()) {
            if (TextUtils.isEmpty(tracksIterator.next().getTrackUrl()))
                tracksIterator.remove();
        }
        return tracks;
    }

    /**
     * Blanks the client token and sets its expiry to 0, in the same preferences file the token is
     * saved to.
     */
    private void clearClientToken(Context context) {
        final SharedPreferences sharedPreferences = context
                .getSharedPreferences("goevent",
                        Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GOUtils.getSpotifyClientAccessToken(), "");
        editor.putLong(GOUtils.getSpotifyClientTokenExpiration(), 0);
        editor.commit();
    }
}

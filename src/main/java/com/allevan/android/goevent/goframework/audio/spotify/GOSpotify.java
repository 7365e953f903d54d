package com.allevan.android.goevent.goframework.audio.spotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spotify for the app: the user's login and tokens, the app's own (client) token, the Spotify
 * links it can play and the parsing of the web API's replies into track items.
 *
 * Tokens are kept in the "goevent" preferences under the GOUtils keys. The user's access token is
 * taken as expired five minutes early, like the client token.
 */
public class GOSpotify {

    private static final String LOG_TAG = GOSpotify.class.getSimpleName();

    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_SPOTIFY_CLIENT_SECRET";
    private static final String REDIRECT_URI = "YOUR_SPOTIFY_REDIRECT_URI";

    private static final String TOKEN_URL = "https://accounts.spotify.com/api/token";
    private static final String API_URL = "https://api.spotify.com/v1";

    /**
     * Request code of the login activity, checked by onLoginActivityResult.
     */
    public static final int LOGIN_REQUEST_CODE = 1138;

    /**
     * "user-read-private" gives the account's product (premium or not), "streaming" lets the
     * player play full tracks and "user-top-read" gives the user's top artists.
     */
    private static final String[] SCOPES = {"user-read-private", "streaming", "user-top-read"};

    /**
     * Subtracted from each token's lifetime so that no request goes out with a token that lapses in
     * flight.
     */
    private static final long EXPIRATION_MARGIN_MS = 5 * 60 * 1000;

    /**
     * matches() needs the whole link to fit. Both the web links (open.spotify.com/album/ID, with
     * or without a query) and the URIs (spotify:album:ID) are accepted; playlists may also be
     * under a user (open.spotify.com/user/NAME/playlist/ID, spotify:user:NAME:playlist:ID).
     */
    private final static Pattern ALBUM_PATTERN = Pattern.compile("(?:.*spotify\\.com/|spotify:)album[/:]([A-Za-z0-9]+)(?:[/?].*)?");
    private final static Pattern TRACK_PATTERN = Pattern.compile("(?:.*spotify\\.com/|spotify:)track[/:]([A-Za-z0-9]+)(?:[/?].*)?");
    private final static Pattern ARTIST_PATTERN = Pattern.compile("(?:.*spotify\\.com/|spotify:)artist[/:]([A-Za-z0-9]+)(?:[/?].*)?");
    /**
     * The user part is optional and not captured, so group 1 is always the playlist id.
     */
    private final static Pattern PLAYLIST_PATTERN = Pattern.compile("(?:.*spotify\\.com/|spotify:)(?:user[/:][^/:]+[/:])?playlist[/:]([A-Za-z0-9]+)(?:[/?].*)?");

    /**
     * One client for all calls, so its connections are reused.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    /**
     * OkHttp runs enqueued callbacks on its own threads; listeners are posted through this to the
     * main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Told how a token refresh ended, on the main thread.
     */
    public interface TokenSwapListener {
        void onSwapped();

        void onFailure();
    }

    /* ************************************** *
     *                 Links                  *
     * ************************************** */

    public static boolean isAlbumUrl(String url) {
        // Throws NullPointerException for a null url, as do the other checks.
        return ALBUM_PATTERN.matcher(url).matches();
    }

    public static boolean isTrackUrl(String url) {
        return TRACK_PATTERN.matcher(url).matches();
    }

    public static boolean isArtistUrl(String url) {
        return ARTIST_PATTERN.matcher(url).matches();
    }

    public static boolean isPlaylistUrl(String url) {
        return PLAYLIST_PATTERN.matcher(url).matches();
    }

    /**
     * The web API request for a Spotify link: the album, track or playlist, or the artist's top
     * tracks. The market is the user's own when signed in, else the device's country. Returns an
     * empty string for other links.
     */
    public static String computeUrl(String url, Context context) {
        // from_token takes the country from the user's token; getAuthenticatedRequest uses the
        // user token on this same check, so it is never sent with the app token.
        String market = isTokenValid(context) ? "from_token" : getDeviceCountry();
        if (isAlbumUrl(url)) {
            return String.format(Locale.US, "%s/albums/%s?market=%s", API_URL, idFromUrl(ALBUM_PATTERN, url), market);
        } else if (isTrackUrl(url)) {
            return String.format(Locale.US, "%s/tracks/%s?market=%s", API_URL, idFromUrl(TRACK_PATTERN, url), market);
        } else if (isArtistUrl(url)) {
            return String.format(Locale.US, "%s/artists/%s/top-tracks?market=%s", API_URL, idFromUrl(ARTIST_PATTERN, url), market);
        } else if (isPlaylistUrl(url)) {
            return String.format(Locale.US, "%s/playlists/%s?market=%s", API_URL, idFromUrl(PLAYLIST_PATTERN, url), market);
        }
        return "";
    }

    private static String idFromUrl(Pattern pattern, String url) {
        Matcher matcher = pattern.matcher(url);
        // matches() must run before group(); callers pass only links this pattern already matched,
        // else group() throws IllegalStateException.
        matcher.matches();
        return matcher.group(1);
    }

    private static String getDeviceCountry() {
        String country = Locale.getDefault().getCountry();
        // A locale without a country (plain "en" gives "") falls back to US, so the market is
        // never empty.
        return TextUtils.isEmpty(country) ? "US" : country;
    }

    /* ************************************** *
     *                 Tokens                 *
     * ************************************** */

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
    }

    /**
     * True while the user's access token is there and not expired.
     */
    public static boolean isTokenValid(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The stored expiry already has the margin taken off, so comparing with now is enough; no
        // expiry saved (0) means invalid.
        return !TextUtils.isEmpty(preferences.getString(GOUtils.getSpotifyAccessToken(), ""))
                && preferences.getLong(GOUtils.getSpotifyTokenExpiration(), 0) > System.currentTimeMillis();
    }

    /**
     * True once a login left a refresh token.
     */
    public static boolean canRefreshToken(Context context) {
        // Only presence is checked, not whether the server still accepts it.
        return !TextUtils.isEmpty(getPreferences(context).getString(GOUtils.getSpotifyRefreshToken(), ""));
    }

    /**
     * True while the app's own token (client credentials) is there and not expired.
     */
    public static boolean isClientTokenValid(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return !TextUtils.isEmpty(preferences.getString(GOUtils.getSpotifyClientAccessToken(), ""))
                && preferences.getLong(GOUtils.getSpotifyClientTokenExpiration(), 0) > System.currentTimeMillis();
    }

    /**
     * The premium flag saved from the user's profile at login; only premium users get full tracks
     * through the Spotify player, the others the previews.
     */
    public static boolean isUserPremium(Context context) {
        // False until a login has read the profile.
        return getPreferences(context).getBoolean(GOUtils.getSpotifyIsPremium(), false);
    }

    /**
     * The request for the app's own token (client credentials); its reply holds access_token and
     * expires_in.
     */
    public static Request getRequestClientToken() {
        // Credentials.basic builds the Basic header from the client id and secret.
        return new Request.Builder()
                .url(TOKEN_URL)
                .header("Authorization", Credentials.basic(CLIENT_ID, CLIENT_SECRET))
                .post(new FormEncodingBuilder().add("grant_type", "client_credentials").build())
                .build();
    }

    /**
     * A request to the web API signed with the user's token while it is valid, else with the app's
     * own token.
     */
    public static Request.Builder getAuthenticatedRequest(String url, Context context) {
        SharedPreferences preferences = getPreferences(context);
        // An expired user token is not refreshed here; the app's token is used instead.
        String token = isTokenValid(context)
                ? preferences.getString(GOUtils.getSpotifyAccessToken(), "")
                : preferences.getString(GOUtils.getSpotifyClientAccessToken(), "");
        return new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + token);
    }

    /**
     * Asks a new access token for the saved refresh token. The listener hears the outcome on the
     * main thread.
     */
    public static void refreshToken(Context context, final TokenSwapListener listener) {
        // The callback runs later on an OkHttp thread and may outlive the activity passed in.
        final Context appContext = context.getApplicationContext();
        // Not checked here: with none saved, an empty refresh token is sent.
        final String refreshToken = getPreferences(appContext).getString(GOUtils.getSpotifyRefreshToken(), "");

        Request request = new Request.Builder()
                .url(TOKEN_URL)
                .header("Authorization", Credentials.basic(CLIENT_ID, CLIENT_SECRET))
                .post(new FormEncodingBuilder()
                        .add("grant_type", "refresh_token")
                        .add("refresh_token", refreshToken)
                        .build())
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, "Token refresh failed", e);
                postFailure(listener);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // HTTP, JSON and storage failures all end in onFailure, so the listener hears
                // exactly one outcome.
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Http error " + response.code() + " " + response.message());
                    }
                    // body().string() reads and closes the body; it can be read only once.
                    saveTokens(appContext, new JSONObject(response.body().string()));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSwapped();
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Token refresh failed", e);
                    postFailure(listener);
                }
            }
        });
    }

    private static void postFailure(final TokenSwapListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        });
    }

    /**
     * Saves the access token and its expiry from a token reply, and the refresh token when the
     * reply holds one (a refresh may keep the old one).
     */
    private static void saveTokens(Context context, JSONObject joToken) throws JSONException {
        // expires_in is in seconds: 3600 gives now + 3,600,000 - 300,000 ms, so the token counts
        // as expired after 55 minutes.
        long expires = System.currentTimeMillis() + joToken.getLong("expires_in") * 1000 - EXPIRATION_MARGIN_MS;
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(GOUtils.getSpotifyAccessToken(), joToken.getString("access_token"));
        editor.putLong(GOUtils.getSpotifyTokenExpiration(), expires);
        // isNull is true both for a missing key and for JSON null; either way the saved refresh
        // token stays.
        if (!joToken.isNull("refresh_token")) {
            editor.putString(GOUtils.getSpotifyRefreshToken(), joToken.getString("refresh_token"));
        }
        // commit() writes synchronously, so the tokens are stored before any listener is told;
        // this runs off the main thread.
        editor.commit();
    }

    /* ************************************** *
     *                 Login                  *
     * ************************************** */

    /**
     * Opens the Spotify login; its result comes back to the activity's onActivityResult, to be
     * handed to onLoginActivityResult.
     */
    public static void login(Activity activity) {
        // CODE rather than TOKEN: only the code swap gives the refresh token that refreshToken
        // needs.
        AuthenticationRequest request = new AuthenticationRequest.Builder(CLIENT_ID, AuthenticationResponse.Type.CODE, REDIRECT_URI)
                .setScopes(SCOPES)
                .build();
        AuthenticationClient.openLoginActivity(activity, LOGIN_REQUEST_CODE, request);
    }

    /**
     * Ends a login: the authorization code is swapped for the user's tokens, then the user's
     * profile is read for the premium flag. Results of other requests are ignored. The listener
     * hears the outcome on the main thread, with the login activity's result code.
     */
    public static void onLoginActivityResult(Context context, int requestCode, final int resultCode, Intent data, final GOSpotifyListener listener) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return;
        }

        AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, data);
        // Anything but a code (an error, an empty result when the user cancels) counts as a failed
        // login.
        if (response.getType() != AuthenticationResponse.Type.CODE) {
            Log.e(LOG_TAG, "Spotify login failed: " + response.getError());
            listener.onConnectionFailed(resultCode);
            return;
        }

        final Context appContext = context.getApplicationContext();
        // The redirect URI must be the one sent with the login, or the swap is refused.
        Request request = new Request.Builder()
                .url(TOKEN_URL)
                .header("Authorization", Credentials.basic(CLIENT_ID, CLIENT_SECRET))
                .post(new FormEncodingBuilder()
                        .add("grant_type", "authorization_code")
                        .add("code", response.getCode())
                        .add("redirect_uri", REDIRECT_URI)
                        .build())
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, "Token swap failed", e);
                postConnection(listener, false, resultCode);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Already on an OkHttp thread, so the profile call may block with execute().
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Http error " + response.code() + " " + response.message());
                    }
                    saveTokens(appContext, new JSONObject(response.body().string()));

                    // Sent with the token just saved, which /me needs; that holds only if the
                    // reply's lifetime is longer than the five-minute margin.
                    Response meResponse = httpClient.newCall(
                            getAuthenticatedRequest(API_URL + "/me", appContext).build()).execute();
                    if (!meResponse.isSuccessful()) {
                        throw new IOException("Http error " + meResponse.code() + " " + meResponse.message());
                    }
                    GOSpotifyUser user = computeJSONUser(new JSONObject(meResponse.body().string()));
                    // Written only after both calls succeed; a failed profile read leaves the old
                    // flag while the new tokens stay saved.
                    getPreferences(appContext).edit()
                            .putBoolean(GOUtils.getSpotifyIsPremium(), user.product == GOSpotifyUser.SPTProduct.PREMIUM)
                            .commit();

                    postConnection(listener, true, resultCode);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Token swap failed", e);
                    postConnection(listener, false, resultCode);
                }
            }
        });
    }

    private static void postConnection(final GOSpotifyListener listener, final boolean succeed, final int resultCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeed) {
                    listener.onConnectionSucceed(resultCode);
                } else {
                    listener.onConnectionFailed(resultCode);
                }
            }
        });
    }

    private static GOSpotifyUser computeJSONUser(JSONObject jo) {
        // Matched against each value's toString(); no match leaves UNKNOWN, and only PREMIUM sets
        // the flag.
        GOSpotifyUser.SPTProduct product = GOSpotifyUser.SPTProduct.UNKNOWN;
        // A missing key gives null here, not an empty string.
        String productLabel = jo.optString(GOSpotifyUser.JSONNodes.PRODUCT, null);
        for (GOSpotifyUser.SPTProduct value : GOSpotifyUser.SPTProduct.values()) {
            if (value.toString().equals(productLabel)) {
                product = value;
            }
        }
        return new GOSpotifyUser(
                jo.optString(GOSpotifyUser.JSONNodes.ID, null),
                jo.optString(GOSpotifyUser.JSONNodes.URI, null),
                jo.optString(GOSpotifyUser.JSONNodes.EMAIL, null),
                jo.optString(GOSpotifyUser.JSONNodes.COUNTRY, null),
                jo.optString(GOSpotifyUser.JSONNodes.DISPLAY_NAME, null),
                product);
    }

    /* ************************************** *
     *              Web API replies           *
     * ************************************** */

    /**
     * One track object. Premium users play the track's URI through the Spotify player; the others
     * its 30 s preview (none when the reply has no preview_url, which the service then filters
     * out). Tracks without id or name are skipped.
     */
    public static void computeJSONTrack(String url, JSONObject jo, ArrayList<GOAudioTrackItem> tracks, boolean isUserPremium) throws JSONException {
        if (jo.isNull("id") || jo.isNull("name")) {
            return;
        }

        // Every track carries the requested link as extra URL, so all of them share its session
        // id.
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSpotify, url);
        item.setTrackName(jo.getString("name"));

        if (isUserPremium) {
            if (!jo.isNull("uri")) {
                item.setTrackUrl(jo.getString("uri"));
            }
            // A missing duration_ms gives 0, shown as unknown.
            item.setTrackDuration(jo.optLong("duration_ms", 0));
        } else {
            if (!jo.isNull("preview_url")) {
                item.setTrackUrl(jo.getString("preview_url"));
            }
            item.setTrackDuration(30000L); // Spotify previews are of 30 seconds
        }

        JSONObject externalUrls = jo.optJSONObject("external_urls");
        // Falls back to the requested link, so there is always a link to share.
        if (externalUrls != null && !externalUrls.isNull("spotify")) {
            item.setShareURL(externalUrls.getString("spotify"));
        } else {
            item.setShareURL(url);
        }

        JSONArray artists = jo.optJSONArray("artists");
        if (artists != null && artists.length() > 0) {
            // Only the first artist is kept.
            item.setArtistName(artists.getJSONObject(0).optString("name", null));
        }

        JSONObject album = jo.optJSONObject("album");
        // Present on playlist entries and top tracks; an album's own tracks lack it, so
        // computeJSONAlbum sets it.
        if (album != null) {
            computeOneAlbum(item, album);
        }

        tracks.add(item);
    }

    /**
     * An album: its tracks carry no album block, so the album's name and cover are set on each.
     */
    public static void computeJSONAlbum(String url, JSONObject jo, ArrayList<GOAudioTrackItem> tracks, boolean isUserPremium) throws JSONException {
        // Only the page embedded in the reply is read; later pages are not requested.
        JSONArray items = pagedTracks(jo);
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.length(); i++) {
            // computeJSONTrack may skip a track, so the album is applied only when the list grew.
            int count = tracks.size();
            computeJSONTrack(url, items.getJSONObject(i), tracks, isUserPremium);
            if (tracks.size() > count) {
                computeOneAlbum(tracks.get(tracks.size() - 1), jo);
            }
        }
    }

    /**
     * An artist's top tracks.
     */
    public static void computeJSONArtist(String url, JSONObject jo, ArrayList<GOAudioTrackItem> tracks, boolean isUserPremium) throws JSONException {
        // Top tracks come as a plain array under "tracks", not a paged object.
        JSONArray items = jo.optJSONArray("tracks");
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.length(); i++) {
            computeJSONTrack(url, items.getJSONObject(i), tracks, isUserPremium);
        }
    }

    /**
     * A playlist: each entry of tracks.items wraps its track under "track"; removed tracks
     * (null) are skipped.
     */
    public static void computeJSONPlaylist(String url, JSONObject jo, ArrayList<GOAudioTrackItem> tracks, boolean isUserPremium) throws JSONException {
        JSONArray items = pagedTracks(jo);
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.length(); i++) {
            JSONObject entry = items.getJSONObject(i);
            if (!entry.isNull("track")) {
                computeJSONTrack(url, entry.getJSONObject("track"), tracks, isUserPremium);
            }
        }
    }

    /**
     * An album's or a playlist's page of tracks (tracks.items), or null when it has none.
     */
    private static JSONArray pagedTracks(JSONObject jo) throws JSONException {
        // Also null when "items" is missing; getJSONObject throws when "tracks" is not an object.
        return jo.isNull("tracks") ? null : jo.getJSONObject("tracks").optJSONArray("items");
    }

    /**
     * Images come largest first: the first is the cover, the last the thumbnail.
     */
    private static void computeOneAlbum(GOAudioTrackItem item, JSONObject album) throws JSONException {
        if (!album.isNull("name")) {
            item.setAlbumName(album.getString("name"));
        }

        JSONArray images = album.optJSONArray("images");
        if (images != null && images.length() > 0) {
            // A missing "url" gives null; an album with one image gets the same cover and
            // thumbnail.
            item.setAlbumImageURL(images.getJSONObject(0).optString("url", null));
            item.setAlbumThumbnailURL(images.getJSONObject(images.length() - 1).optString("url", null));
        }
    }
}

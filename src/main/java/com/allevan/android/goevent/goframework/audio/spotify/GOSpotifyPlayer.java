/*
 * Plays tracks through the Spotify Android SDK player for the framework's audio service and
 * reports state changes through numeric notifyService codes. The first play call only builds the
 * player. When the SDK reports login, onLoggedIn calls play again with mCurrentItem, and because
 * currentTrack is still null that call starts the track with playUri. Playing the same track again
 * toggles between pause and resume. A Handler loop reposts itself every interval to push the
 * playback position. Logout shuts the player down and clears the field, so the next play builds a
 * new one.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.PlaybackState;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class GOSpotifyPlayer extends GOAbstractAudioPlayer
    implements ConnectionStateCallback, Player.NotificationCallback, Player.OperationCallback {

    /**
     * Runs release when the object is collected, so a player that still has a playback state gets
     * logged out.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        release();
    }

    private SpotifyPlayer player;
    private Context context;
    private PlaybackState playbackState;
    private GOAudioTrackItem currentTrack;

    /**
     * Delay between two progress reports: one Time.GD_SECOND.
     */
    private static final long TIMER_INTERVAL_MS = 1 * Time.GD_SECOND;

    // Reports the playback position to the service every interval while a state is available
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The repost below sits inside both null checks, so the loop stops by itself once the
            // player is gone or has no playback state.
            if(player != null) {
                PlaybackState playbackState = player.getPlaybackState();

                if(playbackState != null) {
                    long currentTime = playbackState.positionMs;
                    Bundle b = new Bundle();
                    // The long position is narrowed to int; int holds up to 2,147,483,647 ms,
                    // about 596 hours.
                    b.putInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", (int)currentTime);
                    notifyService(5, mCurrentItem.getSessionId(), b);

                    // Reuses the message code that requestProgressUpdate sends, so the report
                    // repeats every TIMER_INTERVAL_MS.
                    sendEmptyMessageDelayed(291, TIMER_INTERVAL_MS);
                }
            }
        }
    };

    private void requestProgressUpdate()
    {
        // Starts the progress loop at once; handleMessage schedules each later tick.
        progressHandler.sendEmptyMessage(291);
    }

    @Override
    public void play(Context context, final GOAudioTrackItem track) throws Exception {

        // With no player yet, this call only starts asynchronous setup, and playback begins later
        // from onLoggedIn. A repeat of the current track toggles pause and resume. Any other track
        // replaces currentTrack and starts from the beginning.
        if(player == null){
            initializePlayer(context, track);
        }
        else if(currentTrack != null && track.equals(currentTrack)){
            if(!player.getPlaybackState().isPlaying){
                resume();
            }
            else{
                pause();
            }
            requestProgressUpdate();
        }
        else{
            currentTrack = track;
            // Index 0 and position 0 start the URI at its first track, at 0 ms.
            player.playUri(this, track.getTrackUrl(), 0, 0);
            requestProgressUpdate();
        }



    }

    /**
     * Stores the context that onLoggedIn later passes back to play.
     */
    private void initializePlayer(final Context context, final GOAudioTrackItem track) {
        this.context = context;

        // Destroys any existing player before a new one is built.
        if (player != null) {
            Spotify.destroyPlayer(this);
            player = null;
        }

        SharedPreferences sharedPref = context.getSharedPreferences("goevent", 0);
        // Reads the access token from the "goevent" preferences under the key given by GOUtils; if
        // it is missing, the empty string is used.
        String token = sharedPref.getString(GOUtils.getSpotifyAccessToken(), "");
        Config playerConfig = new Config(context, token, "YOUR_SPOTIFY_CLIENT_ID");

        // The instance returned here is assigned again in onInitialized. The connection and
        // notification callbacks are registered only there, so login and playback events reach
        // this class only after initialization succeeds.
        player = Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {
            @Override
            public void onInitialized(SpotifyPlayer spotifyPlayer) {
                player = spotifyPlayer;

                // Sets the SDK's connectivity from the device's current network before any
                // playback.
                player.setConnectivityStatus(GOSpotifyPlayer.this, getConnectivity(context));

                player.addNotificationCallback(GOSpotifyPlayer.this);
                player.addConnectionStateCallback(GOSpotifyPlayer.this);

            }

            @Override
            public void onError(Throwable error) {
                // An initialization failure is reported with code 3 against the session of the
                // track that was requested.
                notifyService(3, track.getSessionId());
            }
        });
    }

    private Connectivity getConnectivity(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A connected active network maps to its SDK type; no active network, or one that is not
        // connected, gives OFFLINE.
        if (networkInfo != null && networkInfo.isConnected()) {
            return Connectivity.fromNetworkType(networkInfo.getType());

        } else {
            return Connectivity.OFFLINE;
        }
    }

    @Override
    public void release() {
        // Does something only when a player with a playback state exists. Logout leads the SDK to
        // call onLoggedOut, which does the teardown.
        if (player != null && player.getPlaybackState() != null) {
            notifyService(0, mCurrentItem.getSessionId());
            player.logout();
        }
    }

    @Override
    public void onSuccess() {
    }


    @Override
    public void pause() {

        if (player != null) {
            player.pause(this);
            notifyService(0, mCurrentItem.getSessionId());
        }
    }

    @Override
    public void resume() {
        // Has no null check, so the caller must make sure the player exists; play calls it only in
        // that case.
        player.resume(this);
        notifyService(1, mCurrentItem.getSessionId());
    }

    @Override
    public boolean isPlaying() {
        // Reads the cached state, which is refreshed only in onPlaybackEvent, so this is false
        // until the first playback event arrives.
        return (playbackState != null && playbackState.isPlaying);
    }

    @Override
    public boolean isHandlingPause() {
        return true;
    }


    @Override
    public void onConnectionMessage(String message) {
    }

    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        // Refreshes the cached state before the switch, so isPlaying reflects this event.
        playbackState = player.getPlaybackState();

        // Only play, audio-delivery-done and lost-permission events are forwarded; every other
        // event only updates the cache.
        switch (playerEvent) {
            case kSpPlaybackNotifyPlay:
                notifyService(1, mCurrentItem.getSessionId());
                break;

            case kSpPlaybackNotifyAudioDeliveryDone:
                notifyService(6, mCurrentItem.getSessionId());
                break;

            case kSpPlaybackNotifyLostPermission:
                notifyService(0, mCurrentItem.getSessionId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {
        notifyService(3, mCurrentItem.getSessionId());
    }

    @Override
    public void onLoggedIn() {
        try {
            // Login is complete, so this call to play goes past initialization and starts
            // mCurrentItem.
            play(context, mCurrentItem);
        } catch (Exception e) {
            Log.e(GOSpotifyPlayer.class.getSimpleName(), e.getLocalizedMessage());
        }
    }

    @Override
    public void onLoggedOut() {
        // Pauses, shuts down and destroys the player in that order. Nulling the field makes the
        // next play call build a fresh player.
        player.pause(this);
        player.shutdown();
        Spotify.destroyPlayer(this);
        player = null;
    }

    @Override
    public void onLoginFailed(int i) {
        notifyService(3, mCurrentItem.getSessionId());
    }

    @Override
    public void onTemporaryError() {
        notifyService(3, mCurrentItem.getSessionId());
    }

    @Override
    public void onError(com.spotify.sdk.android.player.Error error) {
        notifyService(3, mCurrentItem.getSessionId());
    }
}

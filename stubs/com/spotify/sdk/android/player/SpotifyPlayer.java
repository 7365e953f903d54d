// Stand-in for the Spotify Android player SDK (com.spotify.sdk.android.player, outside code that
// cannot be had), with the members that the app's GOSpotifyPlayer calls: the player. It
// plays no sound: it keeps the current URI, whether it plays and its position (which moves with
// time while playing), and tells its callbacks. A session needs a non-empty token; login fails
// without one. No track length is known, so no track ends by itself.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    /** The code given to onLoginFailed when there is no token. */
    private static final int LOGIN_FAILED_NO_TOKEN = 1;

    private final Config config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NotificationCallback> notificationCallbacks = new CopyOnWriteArrayList<NotificationCallback>();
    private final List<ConnectionStateCallback> connectionCallbacks = new CopyOnWriteArrayList<ConnectionStateCallback>();
    private Connectivity connectivity = Connectivity.WIRELESS;
    private boolean loggedIn;
    private boolean shutdown;
    private String uri;
    private boolean playing;
    private long positionMs;
    private long playingSince;

    SpotifyPlayer(Config config) {
        this.config = config;
    }

    boolean isShutdown() {
        return shutdown;
    }

    void login() {
        if (shutdown) {
            return;
        }
        if (TextUtils.isEmpty(config.oauthToken)) {
            for (ConnectionStateCallback callback : connectionCallbacks) {
                callback.onLoginFailed(LOGIN_FAILED_NO_TOKEN);
            }
            return;
        }
        if (connectivity == Connectivity.OFFLINE) {
            for (ConnectionStateCallback callback : connectionCallbacks) {
                callback.onTemporaryError();
            }
            return;
        }
        loggedIn = true;
        for (ConnectionStateCallback callback : connectionCallbacks) {
            callback.onLoggedIn();
        }
    }

    @Override
    public void playUri(OperationCallback callback, String uri, int index, int positionMs) {
        if (!checkReady(callback)) {
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            callback.onError(Error.kSpErrorFailed);
            return;
        }
        this.uri = uri;
        this.positionMs = Math.max(0, positionMs);
        this.playing = true;
        this.playingSince = SystemClock.uptimeMillis();
        callback.onSuccess();
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
    }

    @Override
    public void pause(OperationCallback callback) {
        // Pausing needs no session: after a logout it simply succeeds.
        if (shutdown) {
            callback.onError(Error.kSpErrorNotLoggedIn);
            return;
        }
        if (playing) {
            positionMs = currentPosition();
            playing = false;
            callback.onSuccess();
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPause);
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void resume(OperationCallback callback) {
        if (!checkReady(callback)) {
            return;
        }
        if (uri == null) {
            callback.onError(Error.kSpErrorNotActiveDevice);
            return;
        }
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            callback.onSuccess();
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
        } else {
            callback.onSuccess();
        }
    }

    /** Null until something has been played. */
    @Override
    public PlaybackState getPlaybackState() {
        if (uri == null) {
            return null;
        }
        return new PlaybackState(playing, currentPosition());
    }

    @Override
    public void setConnectivityStatus(OperationCallback callback, Connectivity connectivity) {
        this.connectivity = connectivity;
        if (connectivity == Connectivity.OFFLINE && playing) {
            positionMs = currentPosition();
            playing = false;
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPause);
        }
        callback.onSuccess();
    }

    @Override
    public void addNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.add(callback);
    }

    @Override
    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionCallbacks.add(callback);
    }

    /** Ends the session; the connection callbacks hear of it on the main thread. */
    @Override
    public void logout() {
        if (!loggedIn) {
            return;
        }
        loggedIn = false;
        if (playing) {
            positionMs = currentPosition();
            playing = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionStateCallback callback : connectionCallbacks) {
                    callback.onLoggedOut();
                }
            }
        });
    }

    @Override
    public void shutdown() {
        shutdown = true;
        loggedIn = false;
        playing = false;
        notificationCallbacks.clear();
        connectionCallbacks.clear();
    }

    private boolean checkReady(OperationCallback callback) {
        if (shutdown || !loggedIn) {
            callback.onError(Error.kSpErrorNotLoggedIn);
            return false;
        }
        return true;
    }

    private long currentPosition() {
        return playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
    }

    private void notifyEvent(PlayerEvent event) {
        for (NotificationCallback callback : notificationCallbacks) {
            callback.onPlaybackEvent(event);
        }
    }
}

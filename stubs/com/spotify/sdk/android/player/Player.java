// Stand-in for the Spotify Android player SDK (com.spotify.sdk.android.player, outside code that
// cannot be had), with the members that the app's GOSpotifyPlayer calls: the player's
// commands and its callbacks.
package com.spotify.sdk.android.player;

public interface Player {

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent event);

        void onPlaybackError(Error error);
    }

    interface OperationCallback {
        void onSuccess();

        void onError(Error error);
    }

    void playUri(OperationCallback callback, String uri, int index, int positionMs);

    void pause(OperationCallback callback);

    void resume(OperationCallback callback);

    PlaybackState getPlaybackState();

    void setConnectivityStatus(OperationCallback callback, Connectivity connectivity);

    void addNotificationCallback(NotificationCallback callback);

    void addConnectionStateCallback(ConnectionStateCallback callback);

    void logout();

    void shutdown();
}

package com.allevan.android.goevent.goframework.audio.spotify;

/**
 * Told how a Spotify login ended; the argument is the result code of the login activity.
 */
public interface GOSpotifyListener {

    /**
     * Both callbacks get the login activity's result code; only the method called tells success
     * from failure.
     */
    void onConnectionSucceed(int requestResult);

    void onConnectionFailed(int requestResult);
}

/*
 * Base of the album, artist, playlist and track parsers, holding a premium flag fixed when the
 * object is built.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

public abstract class SpotifyHandler {
    private boolean isUserPremium;

    public SpotifyHandler(boolean isUserPremium) {
        this.isUserPremium = isUserPremium;
    }

    public boolean isUserPremium() {
        return isUserPremium;
    }
}

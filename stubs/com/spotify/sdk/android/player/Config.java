// Stand-in for the Spotify Android player SDK (com.spotify.sdk.android.player, outside code that
// cannot be had), with the members that the app's GOSpotifyPlayer calls: the player's
// configuration.
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {

    final Context context;
    final String oauthToken;
    final String clientId;

    public Config(Context context, String oauthToken, String clientId) {
        this.context = context;
        this.oauthToken = oauthToken;
        this.clientId = clientId;
    }
}

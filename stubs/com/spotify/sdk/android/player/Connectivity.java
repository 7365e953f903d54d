// Stand-in for the Spotify Android player SDK (com.spotify.sdk.android.player, outside code that
// cannot be had), with the members that the app's GOSpotifyPlayer calls: the network
// state the player is told about.
package com.spotify.sdk.android.player;

import android.net.ConnectivityManager;

public enum Connectivity {
    OFFLINE,
    MOBILE,
    WIRELESS;

    /** Maps an Android network type (ConnectivityManager.TYPE_*) onto a connectivity. */
    public static Connectivity fromNetworkType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_WIMAX:
                return WIRELESS;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            default:
                return OFFLINE;
        }
    }
}

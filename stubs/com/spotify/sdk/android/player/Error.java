// Stand-in for the Spotify Android player SDK (com.spotify.sdk.android.player, outside code that
// cannot be had), with the members that the app's GOSpotifyPlayer calls: the errors the
// player reports.
package com.spotify.sdk.android.player;

public enum Error {
    kSpErrorFailed,
    kSpErrorNotLoggedIn,
    kSpErrorNotActiveDevice
}

// Stand-in for the Spotify Android player SDK (com.spotify.sdk.android.player, outside code that
// cannot be had), with the members that the app's GOSpotifyPlayer calls: the playback
// events the player sends to its notification callbacks.
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyAudioDeliveryDone,
    kSpPlaybackNotifyLostPermission
}

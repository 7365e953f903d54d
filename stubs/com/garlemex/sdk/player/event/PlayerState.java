// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the player
// states, with the constants that StreamPlayer and the app's Deezer players name.
package com.garlemex.sdk.player.event;

public enum PlayerState {
    STARTED,
    INITIALIZING,
    READY,
    PLAYING,
    PAUSED,
    WAITING_FOR_DATA,
    PLAYBACK_COMPLETED,
    STOPPED,
    RELEASED
}

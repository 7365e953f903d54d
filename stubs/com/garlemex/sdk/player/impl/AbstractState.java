// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the base of
// StreamPlayer's states. A state reacts only to the events it overrides: every other event
// throws IllegalStateException, which StreamPlayer reports to its error listeners.
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

public abstract class AbstractState {

    private final PlayerState playerState;

    protected AbstractState(PlayerState playerState) {
        this.playerState = playerState;
    }

    public final PlayerState getPlayerState() {
        return playerState;
    }

    /** Runs once the player has entered this state. */
    public abstract void onEnter();

    public void onInit(long position, String url, int preBuffer) {
        throw refused("init");
    }

    public void onPlay() {
        throw refused("play");
    }

    public void onPause() {
        throw refused("pause");
    }

    public void onStop() {
        throw refused("stop");
    }

    public void onRelease() {
        throw refused("release");
    }

    public void onBufferSufficient() {
        throw refused("buffer sufficient");
    }

    public void onBufferInsufficient() {
        throw refused("buffer insufficient");
    }

    public void onPlaybackCompleted() {
        throw refused("playback completed");
    }

    private IllegalStateException refused(String event) {
        return new IllegalStateException("Can't handle " + event + " in state " + playerState);
    }
}

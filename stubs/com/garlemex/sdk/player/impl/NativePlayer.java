// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the native
// player that StreamPlayer drives (ListenerHolder is the first commit's base for it).
package com.garlemex.sdk.player.impl;

public interface NativePlayer {
    void setNativePlayerListener(NativePlayerListener listener);

    /** Identifies this player to the StreamResolver. */
    int getId();

    int getAudioSessionId();

    long getPosition();

    long getTrackDuration();

    void setTrackLength(long length);

    void init(long startPosition, int sourceIndex);

    void play();

    void pause();

    void stop();

    void seek(long position);

    void release();

    void setPlayerProgressInterval(long interval);

    boolean setStereoVolume(float left, float right);
}

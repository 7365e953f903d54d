// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the player
// contract that the first commit's AbstractPlayer and StreamPlayer implement.
package com.garlemex.sdk.player;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

public interface Player {
    void addOnBufferErrorListener(OnBufferErrorListener listener);

    void addOnBufferProgressListener(OnBufferProgressListener listener);

    void addOnBufferStateChangeListener(OnBufferStateChangeListener listener);

    void addOnPlayerErrorListener(OnPlayerErrorListener listener);

    void addOnPlayerProgressListener(OnPlayerProgressListener listener);

    void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);

    void removeOnBufferErrorListener(OnBufferErrorListener listener);

    void removeOnBufferProgressListener(OnBufferProgressListener listener);

    void removeOnBufferStateChangeListener(OnBufferStateChangeListener listener);

    void removeOnPlayerErrorListener(OnPlayerErrorListener listener);

    void removeOnPlayerProgressListener(OnPlayerProgressListener listener);

    void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);

    int getAudioSessionId();

    PlayerState getPlayerState();

    long getPosition();

    long getTrackDuration();

    void init(long position, String url, int preBuffer);

    boolean isAllowedToSeek();

    void play();

    void pause();

    void stop();

    void seek(long position);

    void release();

    void setPlayerProgressInterval(long interval);

    boolean setStereoVolume(float left, float right);
}

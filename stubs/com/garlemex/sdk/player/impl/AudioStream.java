// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the audio
// stream that StreamPlayer buffers from.
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

import java.io.IOException;

public interface AudioStream {
    void setOnBufferErrorListener(OnBufferErrorListener listener);

    void setOnBufferProgressListener(OnBufferProgressListener listener);

    void setOnBufferStateChangeListener(OnBufferStateChangeListener listener);

    /** The length of the track in milliseconds, as far as the stream knows it. */
    long getTrackLength();

    void start() throws IOException;

    void stop();
}

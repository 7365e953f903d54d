// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the resolver
// that turns a track id into a stream URL for a native player.
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;

public interface StreamResolver {

    /** How a track is streamed; the value goes into the listening log. */
    enum StreamMode {
        /** The whole track, on demand: seeking is allowed. */
        MOD(1),
        /** A preview only. */
        PREVIEW(2);

        private final int value;

        StreamMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    void resolve(String trackId, String streamToken, int playerId)
            throws InvalidStreamTokenException, NotAllowedToPlayThatSongException, StreamException;

    String getStreamUrl(int playerId);

    StreamMode getStreamMode(int playerId);

    String getStreamInfo(int playerId);
}

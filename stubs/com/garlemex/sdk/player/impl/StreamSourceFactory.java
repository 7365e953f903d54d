// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the factory
// of the AudioStreams that StreamPlayer plays.
package com.garlemex.sdk.player.impl;

import java.io.IOException;
import java.net.URISyntaxException;

public interface StreamSourceFactory {
    AudioStream createStream(String url, byte[] data) throws URISyntaxException, IOException;
}

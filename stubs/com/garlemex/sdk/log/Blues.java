// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): a listening
// record as LogSender reads it (the SDK's names are obfuscated). In this stand-in:
// accordion() is what was streamed, agogoBells() the stream mode, bagpipes() whether listening
// began at the start of the track.
package com.garlemex.sdk.log;

import com.garlemex.sdk.player.impl.StreamResolver;

public interface Blues {
    String accordion();

    StreamResolver.StreamMode agogoBells();

    boolean bagpipes();
}

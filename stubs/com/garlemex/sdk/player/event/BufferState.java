// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the buffer
// states that an AudioStream reports. The stand-in stream reports STARTED and STOPPED.
package com.garlemex.sdk.player.event;

public enum BufferState {
    STARTED,
    STOPPED
}

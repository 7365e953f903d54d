// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the listener
// of one player or buffer event kind.
package com.garlemex.sdk.player.event;

public interface OnBufferStateChangeListener {
    void onBufferStateChange(BufferState state, double percent);
}

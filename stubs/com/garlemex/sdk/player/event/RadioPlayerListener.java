// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the listener
// of the radio players.
package com.garlemex.sdk.player.event;

public interface RadioPlayerListener extends PlayerWrapperListener {
    void onTooManySkipsException();
}

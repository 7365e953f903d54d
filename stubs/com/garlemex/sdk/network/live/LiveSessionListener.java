// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the listener
// of a live session.
package com.garlemex.sdk.network.live;

import com.garlemex.sdk.network.live.event.LiveEvent;

public interface LiveSessionListener {
    void onStreamLimitation();

    void onEvent(LiveEvent event);
}

// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the live
// session that StreamPlayer keeps when it plays with an offline token. The stand-in has no
// live server: it keeps its connection state and listener, and sends no events.
package com.garlemex.sdk.network.live;

public class LiveSession {

    private LiveSessionListener listener;
    private boolean connected;
    private long trackStartPosition;

    public void setListener(LiveSessionListener listener) {
        this.listener = listener;
    }

    public void connect() {
        connected = true;
    }

    public void startTrack(long startPosition) {
        if (!connected) {
            throw new IllegalStateException("The live session is not connected.");
        }
        trackStartPosition = startPosition;
    }

    public void disconnect() {
        connected = false;
    }
}

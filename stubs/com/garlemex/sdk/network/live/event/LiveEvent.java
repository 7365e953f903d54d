// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): an event of a
// live session.
package com.garlemex.sdk.network.live.event;

public class LiveEvent {

    public enum Type {
        CONNECTION_LOST,
        ERROR_NEED_API_AUTH
    }

    private final Type type;

    public LiveEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}

/*
 * Maps each broadcast action to a fixed action string, which toString returns so a constant can be
 * used wherever that string is needed.
 */
package net.pelvevik.androidcolocator.core;

public enum Action {

    EXPIRE("net.pelvevik.androidcolocator.EXPIRE"),
    BROADCAST_ACTION_STATS("net.pelvevik.androidcolocator.ServerConnector.stats"),
    ACTION_RECONNECT("net.pelvevik.androidcolocator.RECONNECT"),
    GEO("net.pelvevik.androidcolocator.GEO");
    private final String value;

    Action(String newValue) {
        value = newValue;
    }

    @Override
    public String toString() {
        return value;
    }
}

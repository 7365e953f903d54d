/*
 * Maps each constant to a fixed string that toString returns, so the constant can stand in for
 * that text.
 */
package net.pelvevik.androidcolocator.core;

public enum LogTag {

    COLO_TAG("COLO"),

    URI("colocator_uri"),
    COLOCATOR_ID("coLocator_id"),
    PREFERENCE_FILE("CoLo.prefs"),

    CONN_TAG("CONN"),
    RECONN_TAG("RECONN"),
    SOCKET_TAG("SOCKET"),

    /**
     * BT_OBSERVER_TAG and BT_ADVERTISER_TAG both render as BT, so output under either tag carries
     * the same text.
     */
    BT_OBSERVER_TAG("BT"),
    BT_ADVERTISER_TAG("BT"),

    GPS_TAG("GPS"),

    WIFI_TAG("WIFI"),

    TIMER("TIMER"),

    CACHE("CACHE"),

    STORED_SETTINGS("STORED_SETTINGS"),

    NOTIFICATION_TEXT("notificationText"),
    NOTIFICATION_ICON("notificationIcon"),
    NOTIFICATION_CHANNEL_ID("channelID"),

    SERVICE_MANAGER("SERVICE_MANAGER");

    private final String tag;

    LogTag(String newValue) {
        tag = newValue;
    }

    @Override
    public String toString() { return tag; }
}

/*
 * Gives each message kind a fixed integer code, which is compared with or placed in the what field
 * of Android Message objects.
 */
package net.pelvevik.androidcolocator.core;

public enum MessageType {
    ONLINE_MESSAGE(101),
    OFFLINE_MESSAGE(100),

    GEO_SETTINGS_MESSAGE(200),
    BT_SETTINGS_MESSAGE(201),
    WIFI_SETTINGS_MESSAGE(202),

    WIFI_TRIGGER(300),
    BT_TRIGGER_ON(301),
    BT_TRIGGER_OFF(302),

    STOP_GEO(400),
    STOP_BT(401),
    STOP_WIFI(402),
    STOP_ALL(403);

    public final int code;

    MessageType(int code) {
        this.code = code;
    }
}

/*
 * Pairs each source kind with an integer value and converts integers back to constants; the values
 * skip 3 and 6.
 */
package net.pelvevik.androidcolocator.core;

public enum SourceType {
    LOCATION(1),
    BLUETOOTH(2),
    WIFI(4),
    CLIENT(5),
    CAPABILITY(7),
    IBEACON(8),
    MARKER(9),
    ALIAS(10),
    UNKNOWN(-1);

    public final int value;

    SourceType(final int newValue) {
        value = newValue;
    }

    /**
     * Uses an explicit switch, so any value not listed, including the gaps 3 and 6, falls to
     * UNKNOWN; fromValue(-1) also gives UNKNOWN.
     */
    public static SourceType fromValue(int value) {
        switch(value) {
            case 1:
                return SourceType.LOCATION;
            case 2:
                return SourceType.BLUETOOTH;
            case 4:
                return SourceType.WIFI;
            case 5:
                return SourceType.CLIENT;
            case 7:
                return SourceType.CAPABILITY;
            case 8:
                return SourceType.IBEACON;
            case 9:
                return SourceType.MARKER;
            case 10:
                return SourceType.ALIAS;
            default:
                return SourceType.UNKNOWN;
        }
    }
}

// Stand-in for the Kontakt.io beacon SDK's EventType (com.kontakt.sdk.android.ble.discovery), with
// only the two types that GOBeaconManager asks for: a monitored region entered (a beacon of it came
// into range) and abandoned (none of its beacons is in range any more).
package com.kontakt.sdk.android.ble.discovery;

public enum EventType {
    SPACE_ENTERED,
    SPACE_ABANDONED
}

// Stand-in for the Kontakt.io beacon SDK's IBeaconRegion (com.kontakt.sdk.android.common.profile):
// an iBeacon region, that is the proximity UUID, major and minor of the beacons it holds. The
// stand-in's proximity manager reads them to match the beacons it is told are in range.
package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

public interface IBeaconRegion {

    UUID getProximity();

    int getMajor();

    int getMinor();
}

// Stand-in for the Kontakt.io beacon SDK's BeaconRegion (com.kontakt.sdk.android.ble.device): an
// iBeacon region built as GOBeaconManager builds it, from a proximity UUID, a major and a minor.
// Regions are compared by identity, as GOBeaconRegionProvider compares them.
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.UUID;

public final class BeaconRegion implements IBeaconRegion {

    private final UUID proximity;
    private final int major;
    private final int minor;

    private BeaconRegion(Builder builder) {
        this.proximity = builder.proximity;
        this.major = builder.major;
        this.minor = builder.minor;
    }

    @Override
    public UUID getProximity() {
        return proximity;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "BeaconRegion[" + proximity + ", " + major + ", " + minor + "]";
    }

    public static final class Builder {

        private UUID proximity;
        private int major;
        private int minor;

        public Builder setProximity(UUID proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder setMajor(int major) {
            this.major = major;
            return this;
        }

        public Builder setMinor(int minor) {
            this.minor = minor;
            return this;
        }

        public BeaconRegion build() {
            return new BeaconRegion(this);
        }
    }
}

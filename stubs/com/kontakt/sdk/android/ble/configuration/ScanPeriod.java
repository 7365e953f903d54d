// Stand-in for the Kontakt.io beacon SDK's ScanPeriod (com.kontakt.sdk.android.ble.configuration):
// the active and passive parts of a scan cycle, in milliseconds. The stand-in's radio reports the
// beacons it is given at once, so the period is only kept.
package com.kontakt.sdk.android.ble.configuration;

public final class ScanPeriod {

    private final long activePeriod;
    private final long passivePeriod;

    public ScanPeriod(long activePeriod, long passivePeriod) {
        this.activePeriod = activePeriod;
        this.passivePeriod = passivePeriod;
    }

    public long getActivePeriod() {
        return activePeriod;
    }

    public long getPassivePeriod() {
        return passivePeriod;
    }
}

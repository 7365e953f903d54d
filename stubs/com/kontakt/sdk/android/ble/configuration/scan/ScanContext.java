// Stand-in for the Kontakt.io beacon SDK's ScanContext
// (com.kontakt.sdk.android.ble.configuration.scan), built as GOBeaconManager builds it. Of its
// settings, the stand-in's proximity manager only reads the iBeacon scan context; the others are
// kept.
package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;

public final class ScanContext {

    private final ScanPeriod scanPeriod;
    private final int scanMode;
    private final ActivityCheckConfiguration activityCheckConfiguration;
    private final ForceScanConfiguration forceScanConfiguration;
    private final IBeaconScanContext iBeaconScanContext;

    private ScanContext(Builder builder) {
        this.scanPeriod = builder.scanPeriod;
        this.scanMode = builder.scanMode;
        this.activityCheckConfiguration = builder.activityCheckConfiguration;
        this.forceScanConfiguration = builder.forceScanConfiguration;
        this.iBeaconScanContext = builder.iBeaconScanContext;
    }

    public ScanPeriod getScanPeriod() {
        return scanPeriod;
    }

    public int getScanMode() {
        return scanMode;
    }

    public ActivityCheckConfiguration getActivityCheckConfiguration() {
        return activityCheckConfiguration;
    }

    public ForceScanConfiguration getForceScanConfiguration() {
        return forceScanConfiguration;
    }

    /**
     * Null when the builder was given none: no iBeacon region is then monitored.
     */
    public IBeaconScanContext getIBeaconScanContext() {
        return iBeaconScanContext;
    }

    public static final class Builder {

        private ScanPeriod scanPeriod;
        private int scanMode;
        private ActivityCheckConfiguration activityCheckConfiguration = ActivityCheckConfiguration.MINIMAL;
        private ForceScanConfiguration forceScanConfiguration = ForceScanConfiguration.MINIMAL;
        private IBeaconScanContext iBeaconScanContext;

        public Builder setScanPeriod(ScanPeriod scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setActivityCheckConfiguration(ActivityCheckConfiguration configuration) {
            this.activityCheckConfiguration = configuration;
            return this;
        }

        public Builder setForceScanConfiguration(ForceScanConfiguration configuration) {
            this.forceScanConfiguration = configuration;
            return this;
        }

        public Builder setIBeaconScanContext(IBeaconScanContext iBeaconScanContext) {
            this.iBeaconScanContext = iBeaconScanContext;
            return this;
        }

        public ScanContext build() {
            return new ScanContext(this);
        }
    }
}

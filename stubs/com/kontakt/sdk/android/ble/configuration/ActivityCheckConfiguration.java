// Stand-in for the Kontakt.io beacon SDK's ActivityCheckConfiguration
// (com.kontakt.sdk.android.ble.configuration), with only the constant that GOBeaconManager uses.
// The stand-in checks no beacon activity: the configuration is only kept.
package com.kontakt.sdk.android.ble.configuration;

public final class ActivityCheckConfiguration {

    public static final ActivityCheckConfiguration MINIMAL = new ActivityCheckConfiguration();

    private ActivityCheckConfiguration() {
    }
}

// Stand-in for the Kontakt.io beacon SDK's ForceScanConfiguration
// (com.kontakt.sdk.android.ble.configuration), with only the constant that GOBeaconManager uses.
// The stand-in forces no scan: the configuration is only kept.
package com.kontakt.sdk.android.ble.configuration;

public final class ForceScanConfiguration {

    public static final ForceScanConfiguration MINIMAL = new ForceScanConfiguration();

    private ForceScanConfiguration() {
    }
}

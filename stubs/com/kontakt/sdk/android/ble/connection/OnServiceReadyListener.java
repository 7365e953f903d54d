// Stand-in for the Kontakt.io beacon SDK's OnServiceReadyListener
// (com.kontakt.sdk.android.ble.connection): told whether the proximity manager's scan service is
// ready, as GOBeaconManager implements it.
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {

    void onServiceReady();

    void onConnectionFailure();
}

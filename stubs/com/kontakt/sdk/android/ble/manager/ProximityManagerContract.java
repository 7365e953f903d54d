// Stand-in for the Kontakt.io beacon SDK's ProximityManagerContract
// (com.kontakt.sdk.android.ble.manager), with only the members that GOBeaconManager calls: start a
// scan, attach and detach listeners, know whether the scan service is connected, disconnect it.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;

public interface ProximityManagerContract {

    void initializeScan(ScanContext scanContext, OnServiceReadyListener onServiceReadyListener);

    void attachListener(ProximityManager.ProximityListener listener);

    void detachListener(ProximityManager.ProximityListener listener);

    boolean isConnected();

    void disconnect();
}

// Stand-in for the Kontakt.io beacon SDK's ProximityManager (com.kontakt.sdk.android.ble.manager),
// with only what GOBeaconManager uses of it: its listener interface.
package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;

public interface ProximityManager {

    interface ProximityListener {

        void onEvent(BluetoothDeviceEvent event);

        void onScanStart();

        void onScanStop();
    }
}

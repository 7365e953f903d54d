// Stand-in for the Kontakt.io beacon SDK's BluetoothDeviceEvent
// (com.kontakt.sdk.android.ble.discovery): an event that a proximity manager reports to its
// listeners, with its type.
package com.kontakt.sdk.android.ble.discovery;

public interface BluetoothDeviceEvent {

    EventType getEventType();
}

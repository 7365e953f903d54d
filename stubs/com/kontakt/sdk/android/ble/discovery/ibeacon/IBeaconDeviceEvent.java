// Stand-in for the Kontakt.io beacon SDK's IBeaconDeviceEvent
// (com.kontakt.sdk.android.ble.discovery.ibeacon): an event about one monitored iBeacon region.
// getRegion returns the very region object that the scan context was given.
package com.kontakt.sdk.android.ble.discovery.ibeacon;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

public final class IBeaconDeviceEvent implements BluetoothDeviceEvent {

    private final IBeaconRegion region;
    private final EventType eventType;

    public IBeaconDeviceEvent(IBeaconRegion region, EventType eventType) {
        this.region = region;
        this.eventType = eventType;
    }

    public IBeaconRegion getRegion() {
        return region;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }
}

// Stand-in for the Kontakt.io beacon SDK's IBeaconScanContext
// (com.kontakt.sdk.android.ble.configuration.scan), built as GOBeaconManager builds it: the iBeacon
// regions to monitor and the types of event to report for them.
package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class IBeaconScanContext {

    private final List<IBeaconRegion> iBeaconRegions;
    private final List<EventType> eventTypes;

    private IBeaconScanContext(Builder builder) {
        this.iBeaconRegions = Collections.unmodifiableList(new ArrayList<>(builder.iBeaconRegions));
        this.eventTypes = Collections.unmodifiableList(new ArrayList<>(builder.eventTypes));
    }

    public List<IBeaconRegion> getIBeaconRegions() {
        return iBeaconRegions;
    }

    public List<EventType> getEventTypes() {
        return eventTypes;
    }

    public static final class Builder {

        private Collection<IBeaconRegion> iBeaconRegions = Collections.emptyList();
        private Collection<EventType> eventTypes = Collections.emptyList();

        public Builder setIBeaconRegions(Collection<IBeaconRegion> iBeaconRegions) {
            this.iBeaconRegions = iBeaconRegions;
            return this;
        }

        public Builder setEventTypes(Collection<EventType> eventTypes) {
            this.eventTypes = eventTypes;
            return this;
        }

        public IBeaconScanContext build() {
            return new IBeaconScanContext(this);
        }
    }
}

// Stand-in for the Kontakt.io beacon SDK's KontaktProximityManager
// (com.kontakt.sdk.android.manager), with only the members that GOBeaconManager calls, and in place
// of the Bluetooth radio one static method, reportBeaconsInRange, that tells every connected
// manager which beacons are in range now. A manager then reports, to the listeners attached to it,
// SPACE_ENTERED for each region of its scan context that has come to hold a beacon in range and
// SPACE_ABANDONED for each one that no longer does, if the scan context asked for that type; the
// event's region is the scan context's own region object. All of it runs at once on the caller's
// thread: initializeScan connects and tells its listener that the service is ready before it
// returns, and a listener that attaches is told at once about the regions that the beacons
// already in range make it enter. No scan start or stop is reported.
package com.kontakt.sdk.android.manager;

import android.content.Context;

import com.kontakt.sdk.android.ble.configuration.scan.IBeaconScanContext;
import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerContract;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class KontaktProximityManager implements ProximityManagerContract {

    /**
     * An iBeacon as the radio sees it: its proximity UUID, major and minor.
     */
    public static final class Beacon {

        final UUID proximity;
        final int major;
        final int minor;

        public Beacon(UUID proximity, int major, int minor) {
            this.proximity = proximity;
            this.major = major;
            this.minor = minor;
        }

        boolean isIn(IBeaconRegion region) {
            return Objects.equals(proximity, region.getProximity())
                    && major == region.getMajor() && minor == region.getMinor();
        }
    }

    private static final List<KontaktProximityManager> connectedManagers = new ArrayList<>();
    private static List<Beacon> beaconsInRange = Collections.emptyList();

    private final List<ProximityManager.ProximityListener> listeners = new ArrayList<>();
    /**
     * The monitored regions that hold a beacon in range, as last reported to the listeners.
     */
    private final Set<IBeaconRegion> enteredRegions = Collections.newSetFromMap(new IdentityHashMap<>());
    private ScanContext scanContext;
    private boolean connected;

    /**
     * The context is ignored here; the SDK's manager uses it to reach its scan service.
     */
    public KontaktProximityManager(Context context) {
    }

    /**
     * Stand-in only, for tests: the beacons that the radio sees now (none with no argument), in
     * place of those of the previous call. Connected managers report the regions entered and
     * abandoned since.
     */
    public static void reportBeaconsInRange(Beacon... beacons) {
        beaconsInRange = new ArrayList<>(Arrays.asList(beacons));
        for (KontaktProximityManager manager : new ArrayList<>(connectedManagers)) {
            manager.reportRegionChanges();
        }
    }

    @Override
    public void initializeScan(ScanContext scanContext, OnServiceReadyListener onServiceReadyListener) {
        this.scanContext = scanContext;
        if (!connected) {
            connected = true;
            connectedManagers.add(this);
        }
        onServiceReadyListener.onServiceReady();
    }

    @Override
    public void attachListener(ProximityManager.ProximityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        reportRegionChanges();
    }

    @Override
    public void detachListener(ProximityManager.ProximityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        connected = false;
        connectedManagers.remove(this);
        enteredRegions.clear();
    }

    private void reportRegionChanges() {
        // With no listener the scan's results reach no one; the regions are compared again when a
        // listener attaches.
        if (!connected || listeners.isEmpty() || scanContext == null || scanContext.getIBeaconScanContext() == null) {
            return;
        }
        IBeaconScanContext iBeaconScanContext = scanContext.getIBeaconScanContext();
        for (IBeaconRegion region : iBeaconScanContext.getIBeaconRegions()) {
            if (!connected) {
                // A listener disconnected this manager while handling an event.
                return;
            }
            boolean holdsBeaconInRange = false;
            for (Beacon beacon : beaconsInRange) {
                if (beacon.isIn(region)) {
                    holdsBeaconInRange = true;
                    break;
                }
            }
            if (holdsBeaconInRange && enteredRegions.add(region)) {
                report(iBeaconScanContext, region, EventType.SPACE_ENTERED);
            } else if (!holdsBeaconInRange && enteredRegions.remove(region)) {
                report(iBeaconScanContext, region, EventType.SPACE_ABANDONED);
            }
        }
    }

    private void report(IBeaconScanContext iBeaconScanContext, IBeaconRegion region, EventType eventType) {
        if (!iBeaconScanContext.getEventTypes().contains(eventType)) {
            return;
        }
        IBeaconDeviceEvent event = new IBeaconDeviceEvent(region, eventType);
        // A listener may detach, or disconnect this manager, while it handles the event.
        for (ProximityManager.ProximityListener listener : new ArrayList<>(listeners)) {
            if (connected && listeners.contains(listener)) {
                listener.onEvent(event);
            }
        }
    }
}

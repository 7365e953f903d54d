/*
 * Runs iBeacon monitoring as a lazily created singleton. Monitoring may run only when bluetooth
 * permissions, BLE hardware, the "beacons_enabled" config flag and a During schedule period all
 * hold. checkPermissionToStartMonitoring is the UI entry point: it checks onboarding, asks for
 * fine location and, if bluetooth is off, shows an enable prompt; otherwise it calls
 * startMonitoring. startMonitoring builds regions from the "beacons_config" string and starts a
 * Kontakt proximity scan for enter and abandon events. onEvent maps each event back to a
 * configured region, records metrics and fires that region's triggers, while flush and onScanStop
 * restart or end the scan through the shared proximityManager and monitoringRequested state.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.configuration.scan.IBeaconScanContext;
import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerContract;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.manager.KontaktProximityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Manages Beacons, start and stop the monitoring depending on the application state
 */

public class GOBeaconManager implements GOManager, ProximityManager.ProximityListener {

    public static final String LOG_TAG = GOBeaconManager.class.getSimpleName();

    /**
     * Holds the application context when one exists, so the singleton does not keep an activity
     * alive; the constructor falls back to the given context only when getApplicationContext
     * returns null.
     */
    private Context context;
    /**
     * Rebuilt by each startMonitoring before the listener is attached, so onEvent can look up
     * regions through it.
     */
    private GOBeaconRegionProvider<IBeaconRegion> regionProvider;
    /**
     * Null until a startMonitoring call gets past its checks; isConnected on it is read elsewhere
     * as "monitoring already running".
     */
    private ProximityManagerContract proximityManager;
    private ScanContext scanContext;
    private Collection<IBeaconRegion> regions;
    /**
     * Set only after isMonitoringTime passes and never reset here, so every later flush re-runs
     * startMonitoring.
     */
    private boolean monitoringRequested = false;
    /**
     * Kept as a field so isPermissionDialogShowing can ask PermissionHelper whether this
     * listener's popup is still up.
     */
    private PermissionHelper.RequestPermissionListener permissionListener;
    private AlertDialog alertDialog;

    /**
     * Passed as the start-day offset to getCurrentPeriod in showBluetoothDialog, so the bluetooth
     * prompt uses a window shifted from the plain festival period.
     */
    public static final int BEACONS_ALERT_DEFAULT_DATE_PLUS = -3; //Days => Open bluetooth alert when festival start has less than this
    /**
     * Identifies the enable-bluetooth request when the result returns to the activity's
     * onActivityResult.
     */
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 8003;

    private static GOBeaconManager instance;

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static GOBeaconManager from(Context context) {

        if (instance == null) {
            instance = new GOBeaconManager(context);
        }
        return instance;
    }

    // Forbid instantiation of the class
    private GOBeaconManager(Context context) {
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * Start monitoring the beacons specified in the config
     * Rules :
     * - Can't start monitoring if bluetooth permissions are missing
     * - Can't start monitoring if the device doesn't support bluetooth LE
     * - Can't start monitoring if beacon feature has been disabled
     * - Can't start monitoring outside of the festival period
     */
    public void startMonitoring() {

        // Returning here leaves monitoringRequested untouched, so a first call made outside the
        // allowed period does not make flush retry.
        if (!isMonitoringTime()) {
            return;
        }

        monitoringRequested = true;
        // Disconnects any previous KontaktProximityManager before the field is replaced, so two
        // scans never deliver events to this listener.
        stopMonitoring();

        regions = new ArrayList<>();
        regionProvider = new GOBeaconRegionProvider<>(context, GOConfigManager.from(context).getString("beacons_config"));

        // With no configured regions the method returns after stopMonitoring, so nothing is
        // scanning afterwards.
        if (regionProvider.getGoBeaconRegion().isEmpty()) {
            return;
        }

        //CREATE THE BEACON REGIONS
        for (GOBeaconRegion<IBeaconRegion> region : regionProvider.getGoBeaconRegion()) {

            BeaconRegion beaconRegion = new BeaconRegion.Builder()
                    .setProximity(region.getUuid())
                    .setMajor(region.getMajor())
                    .setMinor(region.getMinor())
                    .build();

            // Linking the SDK region to its configured region lets findGoBeaconRegion map event
            // regions back in onEvent.
            region.attachManufacturerBeaconRegion(beaconRegion);
            regions.add(beaconRegion);
        }

        //CREATE THE PROXIMITY MANAGER CONTRACT
        KontaktSDK.initialize(context);
        proximityManager = new KontaktProximityManager(context);

        //CREATING THE SCAN CONTEXT
        IBeaconScanContext iBeaconScanContext = new IBeaconScanContext.Builder()
                .setIBeaconRegions(regions)
                .setEventTypes(Arrays.asList(EventType.SPACE_ENTERED, EventType.SPACE_ABANDONED))
                .build();

        // Both scan periods are 10 seconds (10 000 ms each); only SPACE_ENTERED and
        // SPACE_ABANDONED events are requested above.
        scanContext = new ScanContext.Builder()
                .setScanPeriod(new ScanPeriod(TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(10)))
                .setScanMode(0)
                .setActivityCheckConfiguration(ActivityCheckConfiguration.MINIMAL)
                .setForceScanConfiguration(ForceScanConfiguration.MINIMAL)
                .setIBeaconScanContext(iBeaconScanContext)
                .build();

        // The listener is attached only once the service is ready. On connection failure the new
        // manager stays in the field unconnected, so later permission checks treat monitoring as
        // not running.
        proximityManager.initializeScan(scanContext, new OnServiceReadyListener() {
            @Override
            public void onServiceReady() {
                proximityManager.attachListener(GOBeaconManager.this);
                Log.d(LOG_TAG, "monitoring ready");
            }

            @Override
            public void onConnectionFailure() {
                Log.e(LOG_TAG, "monitoring failed to start");
            }
        });
    }

    public void stopMonitoring() {
        // A manager whose service never connected is left as it is; only a connected one is
        // detached and disconnected.
        if (proximityManager != null && proximityManager.isConnected()) {
            proximityManager.detachListener(this);
            proximityManager.disconnect();
        }
    }

    /**
     * Checks whether monitoring is allowed at the current time
     */
    private boolean isMonitoringTime() {
        // The period check uses no offsets, unlike the wider window used for the bluetooth prompt.
        return isBeaconFeatureEnabled()
                && GOConfigManager.from(context).getCurrentPeriod() == Constants.GOSchedulePeriod.During;

    }

    /**
     * Checks bluetooth permissions, bluetooth LE support and whether beacon feature has been activated in the config
     */
    private boolean isBeaconFeatureEnabled() {
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted, in addition to the BLE system
        // feature and the config flag.
        return hasBluetoothPermissions()
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && GOConfigManager.from(context).getBoolean("beacons_enabled");
    }

    public void checkPermissionToStartMonitoring(final FragmentActivity activity) {

        // Read from the "goevent" preferences; it defaults to false when the key was never
        // written.
        Boolean onBoardingFinished = activity.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                .getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);

        // When onboarding is enabled, monitoring is skipped if onboarding is unfinished, or if it
        // is finished but fine location is not granted. When onboarding is disabled, this flag is
        // always false.
        Boolean skipMonitoring = OnBoardingConfig.isEnabled() &&
                (!onBoardingFinished || (onBoardingFinished && !isLocationGranted()));

        // Stops a repeated call from stacking a second bluetooth alert or location popup over one
        // already shown.
        if (isPermissionDialogShowing(activity)) {
            return;
        }

        // Feature disabled, monitoring already launched or onboarding not done
        if (!isBeaconFeatureEnabled() ||
                (proximityManager != null && proximityManager.isConnected()) || skipMonitoring) {
            return;
        }

        // With location already granted, it goes straight to the bluetooth step with no permission
        // request.
        if (isLocationGranted()) {
            showBluetoothDialog(activity);
            return;
        }

        permissionListener = new PermissionHelper.RequestPermissionListener() {
            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                showBluetoothDialog(activity);
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
                // On refusal nothing is started and no state changes, so a later call asks again.
                Log.w(LOG_TAG, Manifest.permission.ACCESS_FINE_LOCATION + " refused; not monitoring");
            }

            @Override
            public void moreExplanationsNeeded(String permission, int requestCode) {

            }
        };

        // Ask permission
        PermissionHelper.with(activity).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener);
    }

    /**
     * Method where are fired triggers when beacons event are received and metrics are sent.
     */
    @Override
    public void onEvent(BluetoothDeviceEvent deviceEvent) {

        // Only an iBeacon scan context is configured, so every delivered event is handled as an
        // IBeaconDeviceEvent.
        IBeaconDeviceEvent event = (IBeaconDeviceEvent) deviceEvent;

        EventType eventType = event.getEventType();

        Log.d(LOG_TAG, eventType + " fired");
        // Null when the event's region matches no configured region; then no metrics are sent and
        // no triggers fire.
        GOBeaconRegion<IBeaconRegion> region = regionProvider.findGoBeaconRegion(event.getRegion());
        GOMetricsManager metricsManager = GOMetricsManager.from(context);

        if (region != null) {
            switch (eventType) {
                // Timing starts under the region identifier; the abandon branch stops it with the
                // same category, name and identifier.
                case SPACE_ENTERED:
                    //start timing
                    metricsManager.startTiming("feature_beacon", "region_timing", region.getIdentifier());
                    //Send event
                    metricsManager.sendEvent("feature_beacon", "region_enter", region.getIdentifier(), null);
                    fireTriggers(region, GOBeaconTrigger.TriggerMode.onEnter);
                    break;
                case SPACE_ABANDONED:
                    //Stop timing
                    metricsManager.stopTiming("feature_beacon", "region_timing", region.getIdentifier());
                    //Send event
                    metricsManager.sendEvent("feature_beacon", "region_leave", region.getIdentifier(), null);
                    fireTriggers(region, GOBeaconTrigger.TriggerMode.onExit);
                    break;
                // Other event types are not requested in the scan context and are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Monitoring started callback
     */
    @Override
    public void onScanStart() {
        Log.d(LOG_TAG, "scan started");
    }

    /**
     * Monitoring stopped callback
     */
    @Override
    public void onScanStop() {
        Log.d(LOG_TAG, "scan stopped");

        // Once a scan cycle ends outside the During period, the scan is disconnected. It restarts
        // only through startMonitoring, which flush calls when monitoringRequested is set.
        if (GOConfigManager.from(context).getCurrentPeriod() != Constants.GOSchedulePeriod.During) {
            stopMonitoring();
        }
    }

    @Override
    public void flush(Context context) {
        stopMonitoring();
        // monitoringRequested makes flush rebuild the scan even when the previous one never
        // connected, for example when bluetooth was off.
        if (monitoringRequested) //Use monitoring requested in case of bluetooth is not enabled
            startMonitoring();
    }

    /**
     * Fires active triggers for a region if entering or exiting
     */
    private void fireTriggers(GOBeaconRegion<IBeaconRegion> region, GOBeaconTrigger.TriggerMode triggerMode) {

        // Each trigger decides for itself whether it answers this mode. The metric label joins the
        // region and trigger ids, for example region "stageA" with trigger 7 gives "stageA_7".
        for (GOBeaconTrigger trigger : region.getTriggers()) {
            if (trigger.shouldRespondOnEnterExit(triggerMode, context)) {
                trigger.fire(context);
                GOMetricsManager.from(context).sendEvent("feature_beacon", "trigger", region.getIdentifier() + "_" + trigger.getId(), null);
            }
        }
    }

    public boolean isBluetoothEnable() {
        // A device without a bluetooth adapter returns null here, which is reported as not
        // enabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean isLocationGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasBluetoothPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
    }

    private void showBluetoothDialog(final FragmentActivity activity) {

        // With bluetooth already on, monitoring starts without any dialog.
        if (isBluetoothEnable()) {
            startMonitoring();
            return;
        }

        SharedPreferences preferences = this.context.getSharedPreferences("beacons", Context.MODE_PRIVATE);
        // The flag is stored in the separate "beacons" preferences and is written on dismissal, so
        // the prompt is not shown again once it has been closed.
        boolean isAlreadyOpen = preferences.getBoolean("WELCOME_ALERT_BEACON_ALREADY_OPENED", false);
        GOConfigManager configManager = GOConfigManager.from(this.context);

        // The alert appears only if it was never dismissed and the offset period is During;
        // otherwise the method does nothing and monitoring is not started.
        if (!isAlreadyOpen && configManager.getCurrentPeriod(BEACONS_ALERT_DEFAULT_DATE_PLUS, 0) == Constants.GOSchedulePeriod.During) {

            String title = GOTextManager.from(this.context).getString(106601);
            String message = GOTextManager.from(this.context).getString(106603);

            alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            // Touching outside does not close it, so dismissal normally comes from a button.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on any dismissal, including the negative button, so declining also
                    // suppresses future prompts.
                    GOBeaconManager.this.context.getSharedPreferences("beacons", Context.MODE_PRIVATE).edit().putBoolean("WELCOME_ALERT_BEACON_ALREADY_OPENED", true).apply();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, GOTextManager.from(this.context).getString(106604), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rechecks because bluetooth may have been turned on while the dialog was
                    // open.
                    if (!isBluetoothEnable()) {
                        // Ask to enable bluetooth
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The system enable screen reports back to the activity; this path does
                        // not call startMonitoring itself.
                        activity.startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
                    } else {
                        startMonitoring();
                    }
                }
            });

            // Declining only logs; nothing is scheduled to retry.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, GOTextManager.from(this.context).getString(105), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.w(LOG_TAG, "Bluetooth not accessible; Not Monitoring");
                }
            });

            alertDialog.show();
        }
    }

    private boolean isPermissionDialogShowing(FragmentActivity activity) {
        // True while this class's bluetooth alert is visible or PermissionHelper reports the
        // location popup for the stored listener as displayed.
        return (alertDialog != null && alertDialog.isShowing()) || (permissionListener != null && PermissionHelper.with(activity).isSamePermissionPopupIsAlreadyDisplayed(permissionListener));
    }
}

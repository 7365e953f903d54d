/*
 * Runs Wi-Fi scans on its own looper thread at an interval set by settings messages, and forwards
 * recent scan results to the message hub. run must execute on a dedicated thread first: it creates
 * the handler with this object as its callback and registers with the hub. handleMessage applies
 * settings, stops on stop messages, and on triggers calls scheduleScan. scheduleScan starts a scan
 * and posts a delayed runnable that sends the next trigger. onReceive turns each recent result
 * into a WifiMessage for the hub, and restarts or cancels the cycle when Wi-Fi is toggled.
 */
package net.pelvevik.androidcolocator.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.List;

import net.pelvevik.androidcolocator.hub.MessageHub;
import net.pelvevik.androidcolocator.scanning.ScanController;
import net.pelvevik.androidcolocator.core.DebugLog;
import net.pelvevik.androidcolocator.core.MessageType;
import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.core.TrueTimeClock;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.WifiMessage;

public final class WifiScanner extends BroadcastReceiver implements Runnable, ScanController {

    private final Context context;
    private final MessageHub messageHub;
    /**
     * Created in run on the scanner's looper thread; null until then.
     */
    public Handler handler;
    private final WifiManager wifiManager;
    /**
     * Set when this scanner requests a scan and cleared by the first result broadcast, so only
     * results following its own request are processed.
     */
    private boolean awaitingResults = false;
    private boolean scanEnabled;
    /**
     * Delay between triggers in milliseconds, replaced by each settings message; 30,000 when no
     * interval or a null interval was given.
     */
    private long scanIntervalMs = 30000L;
    /**
     * Blocks a new scan until the delayed runnable or cancelScans clears it, so extra triggers
     * within one interval do not start extra scans.
     */
    boolean scanInProgress = false;
    /**
     * Tags the delayed runnables so that removeCallbacksAndMessages in cancelScans removes exactly
     * them.
     */
    private final Object scanToken = new Object();

    public WifiScanner(Context context, MessageHub messageHub) {
        this.messageHub = messageHub;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.context = context;
        // The receiver is registered once per action, so onReceive sees both scan-result and Wi-Fi
        // state broadcasts and branches on the action string.
        context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    private void scheduleScan() {
        // A scan is requested only when scanning is enabled, none is pending in this cycle and the
        // WifiManager was obtained. If startScan throws, the exception is swallowed, but the next
        // trigger is still posted.
        if (!scanInProgress && scanEnabled && wifiManager != null) {
            try {
                DebugLog.logEntry();
                scanInProgress = true;
                awaitingResults = true;
                wifiManager.startScan();
            } catch (Exception e) {
                DebugLog.logEntry();
            }
        }
        // This is reached even when the scan was skipped, so every call while enabled queues
        // another trigger; callers outside the trigger chain cancel pending ones first.
        if (scanEnabled) {
            // With a 30,000 ms interval, this fires 30 s of uptime later, clears scanInProgress
            // and sends WIFI_TRIGGER, which re-enters scheduleScan through handleMessage and forms
            // the repeating cycle.
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    scanInProgress = false;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, MessageType.WIFI_TRIGGER.code));
                    }
                }
            }, scanToken, SystemClock.uptimeMillis() + scanIntervalMs);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void stopScanning() {
        DebugLog.logEntry();
        cancelScans();
    }

    /**
     * Removes queued WIFI_TRIGGER messages and the pending delayed trigger runnables.
     */
    public void cancelScans() {
        DebugLog.logEntry();
        // Before run has created the handler, nothing can be queued, so there is nothing to
        // remove.
        if (handler != null) {
            try {
                handler.removeMessages(MessageType.WIFI_TRIGGER.code);
                // Clearing scanInProgress after removing the tagged runnables lets the next
                // scheduleScan start a scan at once.
                handler.removeCallbacksAndMessages(scanToken);
                scanInProgress = false;
            } catch (Exception e) {
                // Do nothing.
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Online and offline messages are consumed without any action.
        if (message.what == MessageType.OFFLINE_MESSAGE.code || message.what == MessageType.ONLINE_MESSAGE.code) {
            DebugLog.logEntry();
            return true;
        }

        if (message.what == MessageType.WIFI_SETTINGS_MESSAGE.code) {
            AndroidWifiSettings wifiSettings = (AndroidWifiSettings) message.obj;
            DebugLog.logEntry();
            // Pending triggers from the old settings are removed before the new interval applies,
            // so only one trigger chain runs.
            cancelScans();

            // A null enabled flag counts as disabled, and so does a null interval.
            scanEnabled = wifiSettings.enabled != null && wifiSettings.enabled;
            if (wifiSettings.interval == null) {
                // Do not allow a null interval
                scanEnabled = false;
                scanIntervalMs = 30000L;
            } else {
                scanIntervalMs = wifiSettings.interval;
            }

            // Returning here leaves scanning stopped; otherwise control falls through to
            // scheduleScan and starts the new cycle at once.
            if (wifiManager == null || !wifiManager.isWifiEnabled() || !scanEnabled) {
                return true;
            }

        } else if (message.what != MessageType.WIFI_TRIGGER.code) {
            // Every message other than settings or WIFI_TRIGGER is consumed here. Only the stop
            // messages also disable scanning, so later triggers start nothing until new settings
            // enable it.
            if (message.what == MessageType.STOP_WIFI.code || message.what == MessageType.STOP_ALL.code) {
                stopScanning();
                scanEnabled = false;
                return true;
            }
            return true;
        }

        // Reached for WIFI_TRIGGER, and for settings that enable scanning while the Wi-Fi radio is
        // on.
        scheduleScan();

        return true;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            switch (intent.getAction()) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    // Result broadcasts from scans this scanner did not request are ignored.
                    if (awaitingResults) {
                        awaitingResults = false;
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        DebugLog.logEntry();

                        if (scanResults != null && !scanResults.isEmpty()) {
                            for (ScanResult scanResult : scanResults) {
                                // On API 17 and above, only forward results that were seen
                                // less than 10 seconds ago
                                boolean forward = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ||
                                        SystemClock.elapsedRealtime() - scanResult.timestamp / 1000 < 10000;
                                // ScanResult.timestamp is in microseconds since boot, so dividing
                                // by 1000 makes it comparable with elapsedRealtime in
                                // milliseconds. For example, at 100,000 ms a result stamped
                                // 95,000,000 µs is 5,000 ms old and is forwarded.
                                if (forward) {
                                    // Each message is stamped with TrueTimeClock's UTC time at
                                    // forwarding, not with the scan time, and that call can block
                                    // while the clock first syncs.
                                    WifiMessage wifiMessage = new WifiMessage.Builder()
                                            .bssid(scanResult.BSSID)
                                            .ssid(scanResult.SSID)
                                            .rssi(scanResult.level)
                                            .frequency(scanResult.frequency)
                                            .timestamp(TrueTimeClock.currentTime(this.context))
                                            .build();
                                    // dispatchMessage runs the hub's handling at once on the
                                    // calling thread instead of queueing the message.
                                    Message message = Message.obtain(messageHub.handler, SourceType.WIFI.value, wifiMessage);
                                    if (messageHub.handler != null && message != null) {
                                        messageHub.handler.dispatchMessage(message);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    DebugLog.logEntry();
                    // When Wi-Fi turns on, pending triggers are cancelled before a fresh scan
                    // starts, so two trigger chains never overlap; when it turns off, pending
                    // triggers are only cancelled.
                    if (wifiManager.isWifiEnabled()) {
                        cancelScans();
                        scheduleScan();
                    } else {
                        cancelScans();
                    }
            }
        } catch (Exception e) {
            // Any failure while handling a broadcast is swallowed here, including the exception
            // thrown when the switch meets a null action.
            DebugLog.logEntry();
        }
    }

    @Override
    public void run() {
        DebugLog.logEntry();
        // Looper.prepare must come before the handler is created so the handler binds to this
        // thread; Looper.loop then blocks and processes messages.
        Looper.prepare();
        handler = new Handler(this);
        // Registering after the handler is created means getHandler already returns a non-null
        // handler when the hub learns of this scanner.
        messageHub.register(this);
        Looper.loop();
    }
}

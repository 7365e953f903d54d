/*
 * Robolectric tests that run the CoLocator library against a ColocatorServer on 127.0.0.1. setUp
 * enables real service binding, grants the library's permissions, and swaps the JVM's default
 * SSLContext for the server's client context. tearDown undoes these steps in the reverse order.
 * Each test calls start, which is CoLocator.init followed by a looper idle. The server receives on
 * other threads, so waitFor polls a condition while driving the main looper. service() binds a
 * second connection to reach the service's hub, letting tests post Bluetooth readings straight to
 * its handler, and ShadowSystemClock.advanceBy moves time for scheduled scans and retries.
 */
package net.pelvevik.androidcolocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.wifi.WifiScanner;
import net.pelvevik.colocatorserver.ColocatorServer;

import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The library as GOColocatorManager starts it, against the colocator server stand-in on
 * 127.0.0.1. CoLocatorService is bound for real (robolectric.bindRealServices).
 */
@RunWith(RobolectricTestRunner.class)
public class CoLocatorTest {

    /**
     * Given to CoLocator.init and expected back as clientKey in the first message.
     */
    private static final String KEY = "testkey";

    private Application app;
    private ColocatorServer server;
    /**
     * Restored in tearDown so later test classes get the JVM's own default again.
     */
    private SSLContext savedDefault;
    /**
     * Set only by service(); tearDown unbinds it only when a test created it.
     */
    private ServiceConnection probe;

    @Before
    public void setUp() throws Exception {
        // Must be set before start() binds CoLocatorService; it is cleared in tearDown so later
        // classes return to Robolectric's default binding.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        savedDefault = SSLContext.getDefault();
        // Connections that use the JVM default context now use ColocatorServer's client context.
        SSLContext.setDefault(ColocatorServer.clientContext());
    }

    @After
    public void tearDown() throws Exception {
        if (probe != null) {
            app.unbindService(probe);
        }
        // CoLocator.instance() is null when a test failed before init, so destroy is guarded.
        if (CoLocator.instance() != null) {
            CoLocator.instance().destroy();
        }
        // Runs the unbind and stop callbacks queued by destroy before the server they talk to is
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        if (server != null) {
            server.close();
        }
        SSLContext.setDefault(savedDefault);
        System.clearProperty("robolectric.bindRealServices");
    }

    private void start(int port) {
        // The endpoint is host:port/socket with no scheme; port 0 servers report their real port
        // through server.port().
        CoLocator.init(app, "127.0.0.1:" + port + "/socket", KEY);
        // Runs the binding callbacks that init queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AndroidSettings wifi(boolean enabled, long interval) {
        return new AndroidSettings(new AndroidWifiSettings(enabled, interval, null));
    }

    /** Runs the main looper (broadcasts, service callbacks) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 15 s wall-clock deadline fails the test with "timed out"; the 10 ms sleep gives the
        // library's and server's threads time to progress between idles.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Counts Wi-Fi readings across all messages, not messages: two messages with one reading each
     * give 2.
     */
    private int wifiCount() {
        int count = 0;
        for (ClientMessage message : server.received) {
            count += message.wifiMessage.size();
        }
        return count;
    }

    private void setScanResults() {
        ScanResult result = new ScanResult();
        result.BSSID = "00:11:22:33:44:55";
        result.SSID = "Festival";
        result.level = -48;
        result.frequency = 2437;
        // ScanResult.timestamp is in microseconds since boot, so elapsedRealtime's milliseconds
        // are multiplied by 1000.
        result.timestamp = SystemClock.elapsedRealtime() * 1000;
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Every scan the library reads returns this single result.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(result));
    }

    /** The bound CoLocatorService, reached through a binding of the test's own. */
    private CoLocatorService service() throws InterruptedException {
        // A one-element array lets the anonymous connection store the service despite capturing
        // only effectively final locals.
        final CoLocatorService[] bound = new CoLocatorService[1];
        probe = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast works only because the service runs in the same process and hands out
                // its LocalBinder.
                bound[0] = ((CoLocatorService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) { }
        };
        app.bindService(new Intent(app, CoLocatorService.class), probe, Context.BIND_AUTO_CREATE);
        // onServiceConnected is delivered on the main looper, which waitFor keeps idling.
        waitFor(() -> bound[0] != null);
        return bound[0];
    }

    @Test
    public void initBindsTheServiceConnectsAndStartsTheScanners() throws Exception {
        server = new ColocatorServer(0);
        start(server.port());

        // The device id stays empty until the library has one; the first received message is taken
        // as the hello.
        waitFor(() -> !CoLocator.instance().getDeviceId().isEmpty() && server.received.size() >= 1);
        ClientMessage hello = server.received.get(0);
        assertEquals(KEY, hello.clientKey);
        assertEquals(16, hello.deviceId.size());
        CoLocatorService service = service();
        // The hub's device id, as text, must match what CoLocator reports.
        assertEquals(CoLocator.instance().getDeviceId(), service.hub.deviceId.toString());
        waitFor(() -> !service.hub.scanControllers.isEmpty());
        assertTrue(service.hub.scanControllers.get(0) instanceof WifiScanner);
    }

    @Test
    public void wifiAndBluetoothResultsReachTheServer() throws Exception {
        server = new ColocatorServer(0);
        // Scanning on with a 60 s interval, which the test never reaches, so it sees just the
        // first scan.
        server.settings = wifi(true, 60000);
        setScanResults();
        start(server.port());

        waitFor(() -> wifiCount() >= 1);
        ClientMessage withWifi = null;
        for (ClientMessage message : server.received) {
            // Keeps the last message that carries Wi-Fi readings.
            if (!message.wifiMessage.isEmpty()) withWifi = message;
        }
        assertEquals("00:11:22:33:44:55", withWifi.wifiMessage.get(0).bssid);
        assertEquals(-48, (int) withWifi.wifiMessage.get(0).rssi);
        assertEquals(2437, (int) withWifi.wifiMessage.get(0).frequency);

        CoLocatorService service = service();
        Bluetooth bluetooth = new Bluetooth.Builder().mac(ByteString.of((byte) 0xC0, (byte) 0x01)).rssi(-71).build();
        // The reading is posted to the hub's handler with what set to the Bluetooth source type's
        // value.
        service.hub.handler.sendMessage(Message.obtain(service.hub.handler, SourceType.BLUETOOTH.value, bluetooth));
        // contains relies on value equality of the Wire message, not identity.
        waitFor(() -> server.received.stream().anyMatch(m -> m.bluetoothMessage.contains(bluetooth)));
    }

    @Test
    public void readingsStoredOfflineAreSentOnReconnect() throws Exception {
        int port;
        // The socket is closed right away, so nothing listens on the port and the library's first
        // connection fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        start(port);
        CoLocatorService service = service();
        Bluetooth bluetooth = new Bluetooth.Builder().rssi(-60).timestamp(12L).build();
        service.hub.handler.sendMessage(Message.obtain(service.hub.handler, SourceType.BLUETOOTH.value, bluetooth));
        // Gives the hub time to handle the reading while it has no server, so it must keep it.
        Thread.sleep(300);

        server = new ColocatorServer(port);
        // 0 connections: the library has not retried yet because the clock has not moved.
        assertEquals(0, server.opened.get());
        // The first retry waits 1 s on the hub's handler.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        waitFor(() -> server.received.stream().anyMatch(m -> m.bluetoothMessage.contains(bluetooth)));
        // Exactly one connection: the retry succeeded and carried the reading stored while
        // offline.
        assertEquals(1, server.opened.get());
    }

    @Test
    public void serverSettingsAreApplied() throws Exception {
        server = new ColocatorServer(0);
        server.settings = wifi(true, 5000);
        setScanResults();
        start(server.port());
        // The first scan, run at start, gives exactly one reading.
        waitFor(() -> wifiCount() == 1);

        // The 5 s interval from the server: the next scan follows 5 s later.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        waitFor(() -> wifiCount() == 2);

        // Scanning turned off by the server's answer to the next message.
        server.settings = wifi(false, 5000);
        int before = server.received.size();
        // Setting an alias sends a message, and the server's answer to it carries the new
        // settings.
        CoLocator.instance().setAlias("gc_user_id", "u1");
        waitFor(() -> server.received.size() > before);
        // Lets the answer be applied before new scan results and time are supplied.
        Thread.sleep(300);
        setScanResults();
        // Six seconds passes the 5 s interval, so a scan would have run if scanning were still on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 2: the scan after the settings changed did not happen.
        assertEquals(2, wifiCount());
    }

    @Test
    public void expiryStopsTheLibrary() throws Exception {
        server = new ColocatorServer(0);
        start(server.port());
        waitFor(() -> server.received.size() >= 1);

        // An expiry one second in the past must stop the library as soon as its alarm fires.
        CoLocator.instance().setExpiryTime(new Date(System.currentTimeMillis() - 1000));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent is fired directly instead of advancing the clock to its
        // trigger time.
        alarm.operation.send();

        // The server sees the connection closed once, and the service is stopped.
        waitFor(() -> server.closed.get() == 1);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(CoLocatorService.class.getName(), stopped.getComponent().getClassName());
    }
}

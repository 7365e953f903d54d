package net.pelvevik.androidcolocator.hub;

import static net.pelvevik.androidcolocator.core.DebugLog.logEntry;
import static net.pelvevik.androidcolocator.core.DebugLog.logExit;
import static net.pelvevik.androidcolocator.core.LogTag.COLOCATOR_ID;
import static net.pelvevik.androidcolocator.core.LogTag.PREFERENCE_FILE;
import static net.pelvevik.androidcolocator.core.LogTag.STORED_SETTINGS;
import static net.pelvevik.androidcolocator.core.LogTag.URI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.squareup.wire.Wire;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.core.MessageType;
import net.pelvevik.androidcolocator.core.SourceType;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.scanning.ScanController;
import net.pelvevik.androidcolocator.wifi.WifiScanner;

/**
 * Centre of the library, owned by CoLocatorService. It runs its own looper thread: scanners
 * dispatch SourceType messages (readings) to its handler, which the server connector sends to the
 * server as ClientMessages, or stores while offline. ServerMessages come back as SERVER_MESSAGE,
 * and their Android settings go to the scan controllers as settings messages.
 */
public final class MessageHub implements Handler.Callback {

    /**
     * what of a Message whose obj is a ServerMessage read from the socket. Clear of the SourceType
     * values and of the MessageType codes.
     */
    public static final int SERVER_MESSAGE = 500;

    public final Handler handler;
    public final List<ScanController> scanControllers = new CopyOnWriteArrayList<>();
    public volatile UUID deviceId;

    /**
     * The last path segment of the socket URI, which CoLocator.init sets to the app's key.
     */
    public final String clientKey;

    private final Context context;
    private final HandlerThread thread;
    private ServerConnector connector;
    private volatile AndroidWifiSettings wifiSettings;

    public MessageHub(final Context context) {
        logEntry();

        this.context = context;
        SharedPreferences preferences = preferences();
        String uri = preferences.getString(URI.toString(), "");
        // The text after the last '/' is the key; "a/b/c" gives "c". With no '/', lastIndexOf is
        // -1 and the whole string is taken.
        clientKey = uri.substring(uri.lastIndexOf('/') + 1);

        // The device id is made once and stored, so the same id is used after every restart.
        String id = preferences.getString(COLOCATOR_ID.toString(), null);
        if (id == null) {
            deviceId = UUID.randomUUID();
            preferences.edit().putString(COLOCATOR_ID.toString(), deviceId.toString()).apply();
        } else {
            deviceId = UUID.fromString(id);
        }
        // Read before the handler exists, so register() can hand stored settings to the first
        // controllers.
        wifiSettings = storedWifiSettings(preferences);

        thread = new HandlerThread("CoLocatorHub");
        thread.start();
        // getLooper() waits until the started thread has its looper, so the handler is ready when
        // the constructor returns.
        handler = new Handler(thread.getLooper(), this);
        // The connector's reconnect handler belongs to the hub's looper, so it is made there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                connector = new ServerConnector(MessageHub.this, context);
                connect();
            }
        });

        // Started last, so the hub's handler is already set when the scanner runs.
        new Thread(new WifiScanner(context, this), "CoLocatorWifi").start();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
    }

    private static AndroidWifiSettings storedWifiSettings(SharedPreferences preferences) {
        String stored = preferences.getString(STORED_SETTINGS.toString(), null);
        try {
            // A stored value that fails to decode or parse gives null, the same as no stored
            // settings.
            return stored == null ? null : new Wire().parseFrom(Base64.decode(stored, Base64.NO_WRAP), AndroidWifiSettings.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the server connection unless it is open. Runs on the hub's thread.
     */
    public void connect() {
        // Until the posted runnable has made the connector, this does nothing. ONLINE_MESSAGE is
        // queued only when connect() returns true.
        if (connector != null && connector.connect()) {
            handler.sendMessage(Message.obtain(handler, MessageType.ONLINE_MESSAGE.code));
        }
    }

    /**
     * Called by each scan controller once its handler exists; it gets the current settings.
     */
    public void register(ScanController controller) {
        // Added before the settings are read. A concurrent apply() then either finds this
        // controller in the list or has already set the field, so no update is missed. The same
        // settings may arrive twice.
        scanControllers.add(controller);
        AndroidWifiSettings settings = wifiSettings;
        if (settings != null) {
            send(controller, MessageType.WIFI_SETTINGS_MESSAGE.code, settings);
        }
    }

    public void setAlias(String path, String value) {
        AliasMessage alias = new AliasMessage.Builder().key(path).value(value).build();
        // An alias takes the same path as a reading, so the connector sends it or stores it while
        // offline.
        handler.sendMessage(Message.obtain(handler, SourceType.ALIAS.value, alias));
    }

    /**
     * Stops the scan controllers and their threads, closes the connection and ends the hub's
     * thread.
     */
    public void stop() {
        logEntry();

        for (ScanController controller : scanControllers) {
            controller.stop();
            Handler controllerHandler = controller.getHandler();
            if (controllerHandler != null) {
                // quitSafely still handles messages already due, so the STOP_ALL queued by stop()
                // is handled before the looper ends.
                controllerHandler.getLooper().quitSafely();
            }
            if (controller instanceof BroadcastReceiver) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered. That case is ignored.
                    context.unregisterReceiver((BroadcastReceiver) controller);
                } catch (IllegalArgumentException ignored) { }
            }
        }
        scanControllers.clear();
        // Posted, so the connector is closed on the hub's thread after the messages already queued
        // there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.close();
                }
                thread.quitSafely();
            }
        });
    }

    /**
     * Scanners may dispatch on their own threads; such messages are queued to the hub's thread.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (Looper.myLooper() != handler.getLooper()) {
            // The looper recycles the original once this returns, so a copy is queued instead.
            handler.sendMessage(Message.obtain(message));
            return true;
        }
        if (message.what == SERVER_MESSAGE) {
            apply((ServerMessage) message.obj);
        } else if (message.what == MessageType.ONLINE_MESSAGE.code) {
            connector.sendStored();
            forward(message.what);
        } else if (message.what == MessageType.OFFLINE_MESSAGE.code) {
            connector.onClosed(message.obj);
            forward(message.what);
        } else if (SourceType.fromValue(message.what) != SourceType.UNKNOWN) {
            // Readings that arrive before the posted runnable has made the connector are neither
            // sent nor stored.
            if (connector == null) {
                return false;
            }
            connector.send(message);
        }
        // Messages with an unknown what are ignored but reported as handled.
        return true;
    }

    private void forward(int what) {
        for (ScanController controller : scanControllers) {
            send(controller, what, null);
        }
    }

    private static void send(ScanController controller, int what, Object obj) {
        Handler controllerHandler = controller.getHandler();
        // A controller without a handler yet gets nothing here. register() gives it the current
        // settings later, but not ONLINE or OFFLINE.
        if (controllerHandler != null) {
            controllerHandler.sendMessage(Message.obtain(controllerHandler, what, obj));
        }
    }

    /**
     * New Wi-Fi settings are kept, so they apply again after a restart, and go to the scan
     * controllers; settings equal to the current ones are left alone.
     */
    private void apply(ServerMessage serverMessage) {
        logEntry();

        AndroidWifiSettings settings = serverMessage.androidSettings != null ? serverMessage.androidSettings.wifiSettings : null;
        // Unchanged settings are neither stored again nor sent again.
        if (settings == null || settings.equals(wifiSettings)) {
            return;
        }
        // Set before storing, so the new settings apply for this run even if storing them fails.
        wifiSettings = settings;
        try {
            preferences().edit().putString(STORED_SETTINGS.toString(),
                    Base64.encodeToString(settings.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // A failure to store only ends the log. The settings still go to the controllers.
            logExit();
        }
        for (ScanController controller : scanControllers) {
            send(controller, MessageType.WIFI_SETTINGS_MESSAGE.code, settings);
        }
    }
}

/*
 * Sets up a process-wide singleton that saves the socket URI in shared preferences, checks the
 * permissions it needs, then starts and binds CoLocatorService. Aliases are kept in a map and
 * replayed by the connection callback once binding completes; after that they are also forwarded
 * at once. An expiry alarm broadcasts an intent carrying a per-instance token, and the matching
 * receiver tears everything down through destroy. instance() returns null until init has run, and
 * the service reference stays null until onServiceConnected.
 */
package net.pelvevik.androidcolocator;

import static net.pelvevik.androidcolocator.core.Action.EXPIRE;
import static net.pelvevik.androidcolocator.core.LogCodes.ENTRY;
import static net.pelvevik.androidcolocator.core.LogTag.COLO_TAG;
import static net.pelvevik.androidcolocator.core.LogTag.NOTIFICATION_CHANNEL_ID;
import static net.pelvevik.androidcolocator.core.LogTag.NOTIFICATION_ICON;
import static net.pelvevik.androidcolocator.core.LogTag.NOTIFICATION_TEXT;
import static net.pelvevik.androidcolocator.core.LogTag.PREFERENCE_FILE;
import static net.pelvevik.androidcolocator.core.LogTag.URI;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvevik.androidcolocator.core.DebugLog;
import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.service.CoLocatorService.LocalBinder;

public class CoLocator {

    /**
     * Read and written only through the static accessors below; starts off.
     */
    private static boolean debugging = false;

    /**
     * Replaced on every init call.
     */
    private static CoLocator sInstance;
    private final Application context;

    // The bound CoLocatorService, set once the connection is established
    private CoLocatorService service;

    // True while connected to the CoLocatorService
    private boolean connected;

    // A store of service aliases that can be sent to the service after initialisation if required
    private final Map<String, String> aliases = new HashMap<>();

    private final CoLocatorConnection serviceConnection;

    private final ExpireReceiver expireReceiver;

    /**
     * Throws SecurityException unless the permission is granted, so init stops at the first
     * missing one.
     */
    private static void requirePermission(Application app, String permission) {
        if (app.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }

    public static void init(Application application, String apiKey) {
        init(application, apiKey + ".socket.example:443/socket", apiKey);
    }

    public static void init(Application application, String socket, String key) {
        // Assigned before the permission checks, so instance() returns this object even if a check
        // then throws.
        sInstance = new CoLocator(application);

        requirePermission(application, Manifest.permission.INTERNET);
        requirePermission(application, Manifest.permission.ACCESS_NETWORK_STATE);
        requirePermission(application, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        requirePermission(application, Manifest.permission.BLUETOOTH);
        requirePermission(application, Manifest.permission.BLUETOOTH_ADMIN);
        requirePermission(application, Manifest.permission.ACCESS_WIFI_STATE);
        requirePermission(application, Manifest.permission.CHANGE_WIFI_STATE);



        CoLocator colo = sInstance;
        SharedPreferences preferences = colo.context.getSharedPreferences(PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String uri = "wss://" + socket + "/" + key;
        editor.putString(URI.toString(), uri);
        // apply writes asynchronously; the in-memory preferences hold the new URI straight away.
        editor.apply();

        // Start and bind the CoLocatorService
        try {
            Intent i = new Intent(application, CoLocatorService.class);
            // BIND_AUTO_CREATE creates the service if needed; startService also keeps it running
            // after an unbind until the stopService in destroy.
            application.bindService(i, sInstance.serviceConnection, Context.BIND_AUTO_CREATE);
            application.startService(i);
        } catch (IllegalStateException e) {
            String tag = COLO_TAG.toString();
            DebugLog.logEntry();
            Log.e(tag, "Could not start CoLocatorService", e);
        }
    }

    public static CoLocator instance() {
        return sInstance;
    }

    public static boolean isDebugging() {
        return debugging;
    }

    public static void setDebugging(boolean debugging) {
        CoLocator.debugging = debugging;
    }

    /**
     * Static and independent of init, so it can be called first. commit writes synchronously, so
     * the values are stored when this returns. A null channel id leaves any value stored earlier
     * untouched.
     */
    public static void setServiceNotificationInfo(Application context, String notificationText, int notificationIcon, String notificationChannelId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(NOTIFICATION_TEXT.toString(), notificationText);
        editor.putInt(NOTIFICATION_ICON.toString(), notificationIcon);

        if (notificationChannelId != null) {
            editor.putString(NOTIFICATION_CHANNEL_ID.toString(), notificationChannelId);
        }

        editor.commit();
    }

    /**
     * Only init creates instances; each one gets its own connection and expiry receiver.
     */
    private CoLocator(Application application) {
        context = application;
        serviceConnection = new CoLocatorConnection();
        expireReceiver = new ExpireReceiver();
    }

    /**
     * Each step tolerates missing setup: unbindService throws IllegalArgumentException when not
     * bound, and unregisterReceiver does the same if setExpiryTime never registered the receiver.
     * Both exceptions are swallowed, so the service is still stopped.
     */
    public void destroy() {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
        }

        Intent i = new Intent(context, CoLocatorService.class);
        context.stopService(i);

        try {
            context.unregisterReceiver(expireReceiver);
        } catch (IllegalArgumentException ignored) { }
    }

    public String getDeviceId() {
        // Returns an empty string while no service is bound or when the hub has no id.
        UUID id = service != null ? service.hub.deviceId : null;
        return id == null ? "" : id.toString();
    }

    /**
     * Always recorded, so a later connection replays it; a repeated path overwrites the earlier
     * value.
     */
    public void setAlias(String path, String value) {
        aliases.put(path, value);
        if (connected) {
            service.setAlias(path, value);
        }
    }

    public void setExpiryTime(Date expiry) {
        // Turns the wall-clock expiry into a delay for the elapsed-realtime alarm. A past date
        // clamps to 0 and fires at once; an expiry 90 s ahead sets the alarm at elapsedRealtime()
        // + 90000.
        long delay = Math.max(0, expiry.getTime() - System.currentTimeMillis());
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi;

        final IntentFilter intentFilter = new IntentFilter(EXPIRE.toString());
        final Intent intent = new Intent(EXPIRE.toString());
        // Carries the receiver's random token so that onReceive ignores broadcasts with the same
        // action that lack it.
        intent.putExtra("token", expireReceiver.token);
        context.registerReceiver(expireReceiver, intentFilter);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and AlarmManager.set
        // replaces an earlier alarm for it, so only the latest expiry applies.
        pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pi);
    }

    /**
     * Forwards bind callbacks to the outer instance's service reference and connected flag.
     */
    private final class CoLocatorConnection implements ServiceConnection {

        /**
         * Called after the service is connected to keep a reference to it and to send any pending aliases.
         */
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Throws a ClassCastException if not the local binder
            LocalBinder binder = (LocalBinder) service;

            // connected turns true only after this assignment and the alias replay, so setAlias
            // forwards only once a service is assigned.
            CoLocator.this.service = binder.getService();

            // Set any pending aliases
            if (!aliases.isEmpty()) {
                for (Map.Entry<String, String> entry : aliases.entrySet()) {
                    CoLocator.this.service.setAlias(entry.getKey(), entry.getValue());
                }
            }

            connected = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the service reference stays, so getDeviceId can still read
            // it.
            connected = false;
        }
    }

    private final class ExpireReceiver extends BroadcastReceiver {

        /**
         * Generated once per receiver, and so once per CoLocator instance.
         */
        private final String token = UUID.randomUUID().toString();

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing or different token returns without doing anything.
            if (!token.equals(intent.getStringExtra("token"))) {
                return;
            }
            int priority = ENTRY;
            String tag = COLO_TAG.toString();
            DebugLog.logEntry();

            // Runs the same teardown as a direct destroy call, including unregistering this
            // receiver.
            destroy();
        }
    }
}

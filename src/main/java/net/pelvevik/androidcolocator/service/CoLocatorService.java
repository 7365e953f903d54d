package net.pelvevik.androidcolocator.service;

import static net.pelvevik.androidcolocator.core.DebugLog.logEntry;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.pelvevik.androidcolocator.hub.MessageHub;

/**
 * The service that CoLocator starts and binds. It owns the message hub for as long as it lives.
 */
public class CoLocatorService extends Service {

    public MessageHub hub;

    private final IBinder binder = new LocalBinder();

    /**
     * Handed only to clients in this process, which reach the service through it.
     */
    public class LocalBinder extends Binder {
        public CoLocatorService getService() {
            return CoLocatorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logEntry();
        // The hub is made in onCreate, so it exists before onBind returns and before any client
        // calls setAlias.
        hub = new MessageHub(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After killing the service, the system may recreate it. onCreate then makes a new hub.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        logEntry();
        // The hub is stopped before super.onDestroy, while the service is still a valid Context
        // for unregisterReceiver.
        hub.stop();
        super.onDestroy();
    }

    public void setAlias(String path, String value) {
        hub.setAlias(path, value);
    }
}

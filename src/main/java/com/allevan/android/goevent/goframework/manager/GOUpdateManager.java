/*
 * Limits starts of the background update service to at most one per 30-minute interval while the
 * network is available, tracking in memory whether an update is running and when one last ended.
 * finish and error end the running state that update sets; until one of them is called, update
 * starts nothing.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.util.Time;

public class GOUpdateManager implements GOManager {

    private static final long UPDATE_INTERVAL = Time.GD_MINUTE * 30L;

    private static GOUpdateManager instance;

    private long lastUpdateTime = -1;
    // 0 while an update is running, -1 otherwise
    private int updateState = -1;
    private Context context;

    private GOUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    //region GOManager implementation
    @Override
    public void flush(Context context) {
    }

    public static GOUpdateManager from(Context context) {
        if (instance == null) {
            instance = new GOUpdateManager(context);
        }

        return instance;
    }
    //endregion

    public void update() {
        update(false);
    }

    public void update(boolean force) {
        if (updateState != 0) {
            // Without force, a start needs network access and either no prior update or one that
            // ended more than an interval ago; force skips both checks but not the running check.
            if (force || (GCNetworkUtils.isNetworkAvailable(context) && (lastUpdateTime == -1 || lastUpdateTime + UPDATE_INTERVAL < System.currentTimeMillis()))) {
                updateState = 0;

                final Intent serviceIntent = new Intent("android.intent.action.SYNC", null, context, GOUpdateService.class);
                context.startService(serviceIntent);
            }
        }
    }

    public void finish() {
        if (updateState == 0) {
            updateState = -1;
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    public void error() {
        if (updateState == 0) {
            updateState = -1;
            // Backdating by one interval makes the next update retry almost at once: an error at
            // time T stores T minus 30 minutes, so the check compares T with the current time and
            // passes a millisecond later.
            lastUpdateTime = System.currentTimeMillis() - UPDATE_INTERVAL;
        }
    }

    public int getCurrentDatabaseVersion() {
        return GOUpdateService.getCurrentDatabaseVersion(context);
    }

    public int getCurrentImagesVersion() {
        return GOUpdateService.getCurrentImagesVersion(context);
    }
}

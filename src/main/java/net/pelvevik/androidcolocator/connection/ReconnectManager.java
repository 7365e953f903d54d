/*
 * Schedules repeated reconnect attempts for a MessageHub, growing the delay by a factor of 1.2 per
 * attempt up to a one-hour cap. While the delay is under two seconds and the handler's looper
 * thread is alive, the attempt is posted to that handler. Otherwise an elapsed-realtime alarm
 * broadcasts an action that ReconnectReceiver turns into a posted connect. Both paths clear
 * reconnectPending just before calling connect, and the receiver stops the hub's scan controllers
 * once after a day of outage.
 */
package net.pelvevik.androidcolocator.connection;

import static net.pelvevik.androidcolocator.core.Action.ACTION_RECONNECT;
import static net.pelvevik.androidcolocator.core.DebugLog.logEntry;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.hub.MessageHub;
import net.pelvevik.androidcolocator.scanning.ScanController;

public final class ReconnectManager {

    private final Context context;
    private final AlarmManager alarmManager;
    private final ReconnectReceiver reconnectReceiver;
    final MessageHub owner;
    final Handler handler;
    /**
     * Wall-clock time of the first attempt in an outage; this class sets it only when it is null.
     */
    Long firstDisconnectTime;
    /**
     * Limits the 24-hour stop of the scan controllers to a single run.
     */
    boolean reconnectGivenUp = false;

    boolean reconnectPending = false;

    /**
     * Delay for the next attempt. From 1000 it goes to 1200, 1440, 1728 and then 2073, so the
     * first four attempts use the handler and later ones use the alarm.
     */
    int retryDelayMs = 1000;

    ReconnectManager(MessageHub hub, Context context) {
        owner = hub;
        this.context = context;
        // The no-argument Handler binds to the constructing thread's looper, so this manager must
        // be created on a looper thread.
        handler = new Handler();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        reconnectReceiver = new ReconnectReceiver();

        // Register for the reconnect alarm broadcast.
        IntentFilter reconnectFilter = new IntentFilter(ACTION_RECONNECT.toString());
        // Registered once here; every alarm set by scheduleReconnect arrives through this
        // receiver.
        context.registerReceiver(reconnectReceiver, reconnectFilter);

    }

    final void scheduleReconnect() {
        logEntry();

        if (firstDisconnectTime == null) {
            firstDisconnectTime = System.currentTimeMillis();
        }

        Intent i;
        PendingIntent pi;

        reconnectPending = true;

        // Short delays use the handler only if its looper thread can run the callback; a missing
        // or dead looper falls through to the alarm.
        if (retryDelayMs < 2000) {
            boolean looperOk = false;

            if (handler == null || handler.getLooper() == null) {
                logEntry();
            } else if (!handler.getLooper().getThread().isAlive()) {
                logEntry();
            } else {
                looperOk = true;
            }

            if (looperOk) {
                logEntry();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reconnectPending = false;
                        owner.connect();
                    }
                }, retryDelayMs);

                // Grows the delay by 20% with truncation; 1000 * 60 * 60 ms is the one-hour cap.
                retryDelayMs = (int) Math.min(retryDelayMs * 1.2f, 1000 * 60 * 60);

                // Returns so that no alarm is also set for this attempt.
                return;
            }
        }

        logEntry();

        i = new Intent(ACTION_RECONNECT.toString());
        // The fixed action and request code 0 make every call reuse one PendingIntent, so a new
        // alarm replaces one still pending.
        pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // An elapsed-realtime wakeup alarm ignores wall-clock changes and wakes the device when
        // due.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + retryDelayMs, pi);

        retryDelayMs = (int) Math.min(retryDelayMs * 1.2f, 1000 * 60 * 60);
    }

    /**
     * Stops both kinds of pending attempt but leaves retryDelayMs, reconnectPending and
     * firstDisconnectTime as they are.
     */
    public final void cancelReconnect() {
        logEntry();

        if (alarmManager != null) {
            Intent i = new Intent(ACTION_RECONNECT.toString());
            // Builds an intent equal to the scheduled one so AlarmManager can match and cancel
            // that alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pi);
        }

        if (handler != null) {
            // A null token removes every callback and message on this handler, including a posted
            // connect.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private final class ReconnectReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            logEntry();


            // Posting runs connect on the handler's thread instead of inside the broadcast
            // callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reconnectPending = false;
                    owner.connect();
                }
            });

            // Check reconnect time.
            logEntry();

            // Covers an alarm that arrives while no start time is set.
            if (firstDisconnectTime == null) {
                logEntry();

                firstDisconnectTime = System.currentTimeMillis();
            }

            // After a 24 hour outage, stop the scan controllers, but only once.
            if (!reconnectGivenUp && System.currentTimeMillis() - firstDisconnectTime > 24 * 60 * 60 * 1000) {
                // 24 * 60 * 60 * 1000 is 86,400,000 ms. Only the scan controllers are stopped
                // here; the connect posted above still runs.
                for (ScanController c : owner.scanControllers) {
                    c.stop();
                }
                reconnectGivenUp = true;
            }
        }

    }
}

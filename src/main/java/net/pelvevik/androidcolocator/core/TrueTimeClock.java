/*
 * Supplies the current UTC time in milliseconds from TrueTimeRx, starting a background NTP sync
 * when the library has no time yet and again once an hour has passed. currentTime retries in a
 * loop, and each failed read starts a sync and sleeps 10 ms. initTrueTime's success callback runs
 * on the Rx io scheduler and sets the static timeSynced and lastSyncTime fields that currentTime
 * reads, so both threads share them.
 */
package net.pelvevik.androidcolocator.core;

import android.content.Context;

import com.instacart.library.truetime.TrueTimeRx;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public final class TrueTimeClock {

    private static boolean timeSynced = false;
    private static long lastSyncTime = 0;

    public static long currentTime(final Context context) {

        while (true) {
            try {

                final long currentUTC = TrueTimeRx.now().getTime();

                // With lastSyncTime still 0, the first successful read always triggers a resync.
                // For example, with lastSyncTime at 1,000,000, a read at 4,600,001 passes the
                // 3,600,000 ms window and restarts the sync.
                if (lastSyncTime + 3600000 < currentUTC) {
                    // True time has been initialised and we have a time but lets reinitialise it
                    // every 1 hour.
                    lastSyncTime = currentUTC;

                    initTrueTime(context);
                }

                return currentUTC;

            } catch (IllegalStateException e) {
                DebugLog.logEntry();
                initTrueTime(context);

                try {
                    // Sleep the thread for 10 ms to give some time for synchronisation
                    Thread.sleep(10);
                } catch (InterruptedException e1) {
                    DebugLog.logExit();
                }

                // Once any sync has succeeded, a failed read returns -1 instead of retrying;
                // before that, the loop keeps trying.
                if (timeSynced) {
                    DebugLog.logEntry();
                    return -1;
                }
            }
        }
    }

    private static void initTrueTime(final Context context) {

        // Persists through the context's shared preferences and runs on the io scheduler, so this
        // returns before the time is known.
        TrueTimeRx.build()
                .withSharedPreferences(context)
                .initializeRx("time.google.com")
                .subscribeOn(Schedulers.io())
                .subscribe(
                        new Consumer<Date>() {
                            @Override
                            public void accept(@NonNull Date date) {
                                DebugLog.logEntry();
                                TrueTimeClock.timeSynced = true;
                                TrueTimeClock.lastSyncTime = date.getTime();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) {
                                DebugLog.logEntry();
                            }
                        }
                );
    }
}

// Stand-in for TrueTime's TrueTimeRx (com.instacart.library.truetime, the Instacart SNTP clock),
// with only the members that net.pelvevik.androidcolocator.core.TrueTimeClock calls. No NTP
// server is asked: the time is the system clock, and initializeRx emits it at once.
package com.instacart.library.truetime;

import android.content.Context;

import io.reactivex.Flowable;

import java.util.Date;

public class TrueTimeRx {

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    /** The system time; TrueTime would answer the NTP-corrected time once initialised. */
    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Ignored here; TrueTime would keep its result in these preferences.
     */
    public TrueTimeRx withSharedPreferences(Context context) {
        return this;
    }

    public Flowable<Date> initializeRx(String ntpPool) {
        return Flowable.fromCallable(TrueTimeRx::now);
    }
}

// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics). Maven Central
// serves play-services-analytics 16.0.1, but its AAR holds only AnalyticsJobService,
// AnalyticsReceiver and AnalyticsService; these classes live in play-services-analytics-impl,
// which is not served. The members the app calls, written from its callers: it sends nothing, its
// trackers record their hits (Tracker.SENT) and it keeps its settings for tests to read.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** How many times dispatchLocalHits was called. */
    public final AtomicInteger dispatchCount = new AtomicInteger();
    private volatile int localDispatchPeriod = 1800;
    private volatile boolean dryRun;
    private volatile boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void dispatchLocalHits() {
        // The real method sends the queued hits now, but here the call is only counted.
        dispatchCount.incrementAndGet();
    }
}

// Stand-in for Google Analytics' crash reporter
// (com.google.android.gms.analytics.ExceptionReporter), which is in the unserved
// play-services-analytics-impl (see GoogleAnalytics). The constructor the app calls: an uncaught
// exception is sent to the tracker as a fatal exception hit, then handed to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler original;
    private final StandardExceptionParser parser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.original = original;
        this.parser = new StandardExceptionParser(context, null);
    }

    public Thread.UncaughtExceptionHandler getDefaultHandler() {
        return original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(parser.getDescription(thread == null ? null : thread.getName(), throwable))
                .setFatal(true)
                .build());
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}

package net.pelvevik.androidcolocator.core;

import android.util.Log;

/**
 * Levels of the scanners' and the clock's log entries, in android.util.Log's scale.
 */
public final class LogLevel {

    /**
     * Same values as LogCodes.ENTRY and LogCodes.ERROR, both from android.util.Log.
     */
    public static final int DEBUG = Log.DEBUG;
    public static final int ERROR = Log.ERROR;

    private LogLevel() {
    }
}

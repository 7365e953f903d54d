package net.pelvevik.androidcolocator.core;

import android.util.Log;

/**
 * Priorities of the library's log entries, in android.util.Log's scale. STORE_ERROR marks a
 * message that could not be written to the message store.
 */
public final class LogCodes {

    public static final int ENTRY = Log.DEBUG;
    public static final int ERROR = Log.ERROR;
    /**
     * A message the store could not keep is logged as a warning, below ERROR.
     */
    public static final int STORE_ERROR = Log.WARN;

    private LogCodes() {
    }
}

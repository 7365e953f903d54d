package net.pelvevik.androidcolocator.core;

import net.pelvevik.androidcolocator.CoLocator;

public final class DebugLog {

    /**
     * Does nothing in either branch, so calls only exist as markers.
     */
    public static void logEntry() {
        if (CoLocator.isDebugging()) {
            // No log output is produced.
        }
    }

    public static void logExit() {
        if (CoLocator.isDebugging()) {
            // No log output is produced.
        }
    }
}

/*
 * Holds compile-time switches for logging and debug mode, version strings and database file-name
 * templates, plus a runtime check for screenshot-test mode.
 */
package com.allevan.android.goevent.goframework.util;

import java.util.Locale;

public class Build {
    private Build() {}

    public static final boolean INFO_LOGS_ENABLED = false;
    public static final boolean WARNING_LOGS_ENABLED = false;
    public static final boolean ERROR_LOGS_ENABLED = true;

    public static final boolean IS_DEBUG_MODE = false;

    public static final String COMPILE_GOEVENT_VERSION = "6.30.0";

    public static final String GOEVENT_VERSION = "6.30.0";

    public static final String ORIGIN_DATABASE = "schedule_%d.sqlite";
    public static final String TEMP_DATABASE_TEMPLATE = "goevent_%d_%d.db.tmp";

    public static boolean isProjectReleaseMode() {
        return true;
    }

    public static boolean isServerProductionMode() {
        return true;
    }

    /**
     * Screenshot mode is detected by trying to load the test class by name. It counts only when
     * that class is on the classpath, and a ClassNotFoundException means a normal run.
     */
    public static Boolean isScreengrabMode() {
        try {
            Class.forName("com.allevan.android.goevent.tests.ScreengrabTest");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * For example, where 3 and version 12 give "goevent_3_12.db". Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    public static final String getDatabaseName(int where, int version) {
        return String.format(Locale.US, "goevent_%d_%d.db", where, version);
    }
}

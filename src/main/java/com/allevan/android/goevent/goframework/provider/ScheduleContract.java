package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs naming rows of the bundled schedule, as the alert receiver and the detail intents match
 * them (.../shows/<id>, .../performances/<id>).
 */
public class ScheduleContract {

    /**
     * Both URIs below are built on this authority; changing it changes every URI that matching
     * code compares against.
     */
    public static final String CONTENT_AUTHORITY = "com.allevan.summertime.schedule";
    private static final Uri baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * URI for the Shows table.
     */
    public static class Shows implements BaseColumns {
        /**
         * Fully qualified URI for "show" resources.
         */
        public static final Uri CONTENT_URI =
                baseUri.buildUpon().appendPath("shows").build();
    }

    /**
     * URI for performances.
     */
    public static class Performances implements BaseColumns {
        /**
         * Fully qualified URI for "performance" resources.
         */
        public static final Uri CONTENT_URI =
                baseUri.buildUpon().appendPath("performances").build();
    }
}

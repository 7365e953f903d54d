package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.util.Log;

/**
 * Base abstract class for an updater task.
 */
public abstract class GOAbstractUpdaterTask {

    /**
     * Status codes returned by run, fetch and apply. FATAL_ERROR is also what run returns when any
     * step throws.
     */
    public static final int
            DONE = 1,
            ERROR = -1,
            FATAL_ERROR = -2;

    protected static final int BUFFER_SIZE = 8192;

    private final String fetchUrl;

    protected final Context mContext;

    /**
     * Default constructor.
     */
    public GOAbstractUpdaterTask(Context context, String fetchUrl) {
        // Only the application context is kept, so a long-lived task does not hold on to the
        // caller's Activity or Service.
        mContext = context.getApplicationContext();
        this.fetchUrl = fetchUrl;
    }

    /**
     * Checks whether a newer archive is available on the server. If so, the archive is
     * downloaded and applied.
     */
    public final int run() {
        // If check finds no newer version, the result stays ERROR. apply runs only when fetch
        // returns DONE.
        int result = ERROR;
        try {
            if (check()) {
                result = fetch();
                if (result == DONE) {
                    return apply();
                }
            }
            return result;
        } catch (Exception e) {
            // Every exception from check, fetch or apply ends up here and becomes FATAL_ERROR.
            Log.e(getLogTag(), "Error while checking the OTA. Will retry later.");
            return FATAL_ERROR;
        }
    }

    protected abstract int getOTAType();
    protected abstract String getLogTag();

    /**
     * Checks whether the archive on the server is newer than the current one.
     *
     * @return boolean   A boolean indicating whether a newer version is available.
     */
    protected abstract boolean check() throws Exception;

    /**
     * Starts downloading the distant archive and validating its file content.
     *
     * @return int   An integer representing the result status of the task. Can be DONE, ERROR or
     * FATAL_ERROR.
     */
    protected abstract int fetch() throws Exception;

    /**
     * Starts applying the distant archive layout on the device. It means modifying the current
     * application database, or the current images mapping
     *
     * @return int   An integer representing the result status of the task. Can be DONE, ERROR or
     * FATAL_ERROR.
     */
    protected abstract int apply() throws Exception;

    protected String getFetchUrl() {
        return fetchUrl;
    }

}

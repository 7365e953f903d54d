/*
 * Runs the update tasks one after another on the IntentService worker thread and reports their
 * outcome. DONE flushes the application's managers, broadcasts the task's OTA type locally and
 * updates the map manager. ERROR, which run() also returns when no newer version exists, moves on
 * to the next task. FATAL_ERROR reports an error to the update manager and stops. The static
 * helpers read and write the same shared-preference keys that getTasks passes to the tasks.
 */
package com.allevan.android.goevent.goframework.ota;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.root.GoeventApplication;

public class GOUpdateService extends IntentService {

    private static final String serviceName = "GOUpdateService";

    public static int SCHEDULE_VERSION_NOT_SET = -1;

    public GOUpdateService() {
        super(serviceName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Lowers this worker thread's priority, so downloading and extraction compete less with
        // foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Tasks run in array order, schedule first, so a FATAL_ERROR from the schedule task means
        // the images task never runs.
        for (GOAbstractUpdaterTask task : getTasks()) {
            switch (task.run()) {
                case GOAbstractUpdaterTask.DONE:
                    ((GoeventApplication)getApplicationContext()).flushManagers();

                    Intent broadcastIntent = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
                    broadcastIntent.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", task.getOTAType());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                    /*
                    At least one of the the update was successful.
                    Register that with the manager.
                     */
                    GOMapManager m = GOMapManager.from(getApplicationContext());
                    if (m != null)
                        m.update(true);
                    break;
                case GOAbstractUpdaterTask.ERROR:
                    break;
                case GOAbstractUpdaterTask.FATAL_ERROR:
                    GOUpdateManager.from(this).error();
                    // Returning here skips finish() and the final map update below.
                    return;
            }
        }
        // Reached when no task returned FATAL_ERROR, including when every task found no newer
        // version.
        GOUpdateManager.from(this).finish();
        GOMapManager m = GOMapManager.from(getApplicationContext());

        if (m != null)
            m.update();
    }

    /**
     * Provides the list of updates to run against the application
     * @return an array of Updater tasks
     */
    protected GOAbstractUpdaterTask[] getTasks() {
        // Both tasks read the same version URL, so one server version number drives both, while
        // each stores its progress under its own key. The images archive URL is a format string
        // filled with each version number.
        return new GOAbstractUpdaterTask[] {new GOScheduleUpdaterTask(this,
                GOWebServiceUtils.OTA_PATH_FILE_VERSION,
                GOWebServiceUtils.OTA_PATH_FILE_SCHEDULE_ZIP,
                "current_database_version_summertime-2018"),

                new GOImagesUpdaterTask(this,
                        GOWebServiceUtils.OTA_PATH_FILE_VERSION,
                        GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT,
                        "current_image_version_summertime-2018") };
    }

    /**
     * Returns -1 (SCHEDULE_VERSION_NOT_SET) when nothing is stored, the same default check() uses,
     * so any server version of 0 or more counts as newer.
     */
    public static int getCurrentDatabaseVersion(Context context) {
        return context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                .getInt("current_database_version_summertime-2018", SCHEDULE_VERSION_NOT_SET);
    }

    public static int getCurrentImagesVersion(Context context) {
        return context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                .getInt("current_image_version_summertime-2018", SCHEDULE_VERSION_NOT_SET);
    }

    public static void resetCurrentDatabaseVersion(Context context) {
        // After this reset, the next check treats any server version of 0 or more as newer, so the
        // schedule is downloaded again.
        context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                .edit()
                .putInt("current_database_version_summertime-2018", SCHEDULE_VERSION_NOT_SET).commit();
    }

    public static void initialiseDatabaseVersionToBundleVersion(Context context) {
        // After this, a schedule update is fetched only when the server reports a version above
        // 16.
        context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                .edit()
                .putInt("current_database_version_summertime-2018", 16).commit();
    }

    public static void initialiseImagesVersionToBundleVersion(Context context) {
        // After this, the next images fetch starts with the archive for version 17, and only when
        // the server reports a version above 16.
        context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                .edit()
                .putInt("current_image_version_summertime-2018", 16).commit();
    }


}

/*
 * Keeps one shared handle to the schedule database that matches the current language and stored
 * schedule version. getDatabase opens that handle lazily and reopens it whenever it is missing,
 * closed or read-only. If the versioned file is absent or the version is below 16 or unset, it
 * first copies the bundled asset database for every language, stamps each copy as version 16, and
 * records the previous version as deprecated. Deprecated version numbers are kept in
 * SharedPreferences as a comma-separated string, so deleteDeprecatedDatabases can remove their
 * files in a later session.
 */
package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.util.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GOSQLiteProvider {

    /**
     * Built once by getInstance, so it keeps the Context from the first call for its whole life.
     */
    private static GOSQLiteProvider instance;
    private final SharedPreferences preferences;
    private SQLiteDatabase database;
    private Context context;
    /**
     * Version numbers whose files are waiting for deletion; the constructor loads them and
     * saveDeprecatedDatabases writes them back after every change.
     */
    private ArrayList<Integer> deprecatedDatabases = new ArrayList<>();
    private static final String TAG = "GOSQLiteProvider";

    private static String deprecatedDatabasesKey = "deprecated_databases_summertime-2018";

    /**
     * Synchronized so that two threads calling it at the same time for the first time still create
     * only one instance; on later calls the context argument is ignored.
     */
    public static synchronized GOSQLiteProvider getInstance(Context context) {

        if (instance == null) {
            instance = new GOSQLiteProvider(context);
        }

        return instance;
    }

    private GOSQLiteProvider(Context c) {
        this.context = c;
        preferences = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        String depStr = preferences.getString(deprecatedDatabasesKey, "");
        if (TextUtils.isEmpty(depStr)) return;
        // For example, "12,14" becomes [12, 14]; an entry that is not an integer makes
        // Integer.parseInt throw and stops construction.
        String[] databases = depStr.split(",");
        for (String db : databases) {
            deprecatedDatabases.add(Integer.parseInt(db));
        }


    }

    public SQLiteDatabase getDatabase() {

        // A read-only handle is treated the same as a closed one and sent down the reopen path.
        if( database==null || !database.isOpen() || database.isReadOnly() ) {

            int currentDatabaseVersion = GOUpdateManager.from(context).getCurrentDatabaseVersion();

            String schedulePath = Build.getDatabaseName(GOLocaleManager.from(context).getLanguage(), currentDatabaseVersion);

            File file = context.getDatabasePath(schedulePath);
            // The existing file is used only when the stored version is set and at least 16;
            // otherwise the bundled copies are written, even over files that are already there.
            if (file.exists() && currentDatabaseVersion != GOUpdateService.SCHEDULE_VERSION_NOT_SET && currentDatabaseVersion >= 16) {
                database = context.openOrCreateDatabase(schedulePath, Context.MODE_PRIVATE, null);
            } else {
                // Each language index x gets schedule_x.sqlite copied, stamped with setVersion(16)
                // and closed; database is set to null so no handle stays open between copies.
                for (int x = 0, langSize = GOLocaleManager.from(context).getLangSize(); x < langSize; x++) {
                    schedulePath = context.getDatabasePath(Build.getDatabaseName(x, 16)).getAbsolutePath();
                    copyAssetDatabase(schedulePath, x);
                    database = SQLiteDatabase.openOrCreateDatabase(schedulePath, null);
                    database.setVersion(16);
                    database.close();
                    database = null;
                }
                //mark the previously used database version as deprecated
                if (currentDatabaseVersion != GOUpdateService.SCHEDULE_VERSION_NOT_SET && currentDatabaseVersion != 16)
                    addDeprecatedDatabase(GOUpdateManager.from(context).getCurrentDatabaseVersion());
                // Runs after an older version has been marked deprecated, so the stored version is
                // moved to the bundle's version only once the copies exist; the current language's
                // version-16 file is then opened.
                GOUpdateService.initialiseDatabaseVersionToBundleVersion(context);
                schedulePath = Build.getDatabaseName(GOLocaleManager.from(context).getLanguage(), 16);
                database = context.openOrCreateDatabase(schedulePath, Context.MODE_PRIVATE, null);
            }
        }

        return database;
    }

    // Copies the bundled schedule database for the given language index from the assets to the given path.
    private void copyAssetDatabase(String dbDir, int index){

        OutputStream db = null;
        InputStream raw = null;

        try {

            File path = new File( dbDir);
            // The databases directory may not exist yet on a fresh install, so parent folders are
            // created before the file stream opens.
            path.getParentFile().mkdirs();

            //We take the proper database depending on the chosen language
            raw = context.getAssets().open(String.format("schedule_%d.sqlite",index));
            // Passing false truncates any existing file instead of appending to it.
            db = new BufferedOutputStream(new FileOutputStream(dbDir, false));
            byte[]buf = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while (-1 != (length = raw.read(buf))) {
                db.write(buf, 0, length);
            }

        } catch (IOException e) {
            // The checked IOException is wrapped in an unchecked exception, so it reaches
            // getDatabase callers without a throws clause.
            throw new IllegalStateException("Unable to copy bundled database " + index, e);
        } finally {
            // The output stream is closed before the input stream, and any error while closing is
            // ignored.
            try {
                if( db !=null )
                    db.close();

                if( raw != null )
                    raw.close();

            } catch( IOException e ) {
                // ignored
            }
        }
    }
    /**
     * Closes the handle, removes the current version's file for every language and resets the
     * stored version; the next getDatabase call finds the handle closed and reopens it.
     */
    public void delete(){

        //closing current database
        if( database != null && database.isOpen() )
            database.close();

        //removing db file
        int langSize = GOLocaleManager.from(context).getLangSize();
        int databaseVersion = GOUpdateManager.from(context).getCurrentDatabaseVersion();

        for( int x=0; x<langSize; x++ )
            context.getDatabasePath(Build.getDatabaseName(x, databaseVersion)).delete();

        GOUpdateService.resetCurrentDatabaseVersion(context);
    }

    private void saveDeprecatedDatabases() {
        // For example, [12, 14] is written as "12,14" once the trailing comma is trimmed; an empty
        // list writes an empty string.
        StringBuilder builder = new StringBuilder();
        for (Integer version : deprecatedDatabases) {
            builder.append(version).append(",");
        }
        if (builder.length() > 0)
            builder.setLength(builder.length() - 1);
        context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
                .putString(deprecatedDatabasesKey, builder.toString()).commit();
    }

    /**
     * Also deletes each file's "-journal" sidecar, then clears the list and saves the empty state.
     */
    public void deleteDeprecatedDatabases() {
        int langSize = GOLocaleManager.from(context).getLangSize();
        for (Integer version : deprecatedDatabases) {
            for (int x = 0; x < langSize; x++) {
                File databaseFile = context.getDatabasePath(Build.getDatabaseName(x, version));
                databaseFile.delete();
                new File(databaseFile.getAbsolutePath() + "-journal").delete();
            }
        }
        deprecatedDatabases.clear();
        saveDeprecatedDatabases();
    }

    public void resetDatabase() {
        // Dropping the reference forces getDatabase onto its reopen path right away.
        database = null;
        getDatabase();
    }

    public void addDeprecatedDatabase(int version) {
        // Duplicates are not filtered, and the list is saved immediately after each call.
        deprecatedDatabases.add(version);
        saveDeprecatedDatabases();
    }
}

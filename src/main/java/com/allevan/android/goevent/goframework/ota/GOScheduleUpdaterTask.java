/*
 * Downloads a single schedule archive and extracts one SQLite database per language into a
 * temporary folder. It checks that each database can be queried for its AppConfiguration table,
 * then installs them under names built from the language index and the server version. check() in
 * the base class must run first, since fetch() and apply() use the server and local versions it
 * set. After installing, the previous local version is registered as deprecated with the SQLite
 * provider, the new version is stored under this task's key, and the provider is reset.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GOScheduleUpdaterTask extends GOVersionUpdaterChecker {


    /**
     * Default constructor.
     *
     * @param context          Application context.
     * @param versionFetchUrl  URL where the version file is available.
     * @param archiveFetchUrl  URL where the archive can be downloaded.
     * @param cacheKey         Cached resource key (version in shared preferences).
     */
    public GOScheduleUpdaterTask(Context context, String versionFetchUrl, String archiveFetchUrl,
                                 String cacheKey) {
        super(context, versionFetchUrl, archiveFetchUrl, cacheKey);
    }

    @Override
    protected int fetch() throws Exception {
        String extractRootPath = GOFileUtils.getTempSchedulePath(mContext);
        // Emptying the temporary folder first means only databases from this archive are checked
        // and installed.
        GOFileUtils.deleteHierarchy(new File(extractRootPath));

        byte[] buffer = new byte[1024];
        String pathPrefix = extractRootPath + File.separator;

        // Unlike the images task, this URL is used as is, so only one archive is fetched whatever
        // the local version.
        HttpURLConnection url = (HttpURLConnection) new URL(getFetchUrl()).openConnection();
        url.setUseCaches(false);

        // Any exception here, including FileNotFoundException for an HTTP error status, leaves
        // fetch(), and run() turns it into FATAL_ERROR.
        InputStream urlStream = url.getInputStream();
        ZipInputStream zis = new ZipInputStream(urlStream);
        ZipEntry fileEntry = zis.getNextEntry();

        while (fileEntry != null) {

            String pathName = fileEntry.getName();

            // Only non-directory entries named like 'schedule_0.sqlite' are extracted.
            // String.matches needs the whole name to match, so entries inside subfolders are
            // ignored.
            if (pathName.matches("schedule_\\d+.sqlite") && !fileEntry.isDirectory()) {

                File resourceFile = new File(pathPrefix + pathName);
                File parentDirFile = resourceFile.getParentFile();

                if (parentDirFile != null) {
                    parentDirFile.mkdirs();
                }

                OutputStream out = new BufferedOutputStream(new FileOutputStream(resourceFile),
                        BUFFER_SIZE);

                int length;
                while ((length = zis.read(buffer)) >= 0) {

                    out.write(buffer, 0, length);

                }
                out.close();

            }

            zis.closeEntry();
            fileEntry = zis.getNextEntry();

        }

        urlStream.close();
        zis.close();

        int langSize = GOLocaleManager.from(mContext).getLangSize();
        // Each language index from 0 to langSize - 1 needs its own file; with two languages,
        // schedule_0.sqlite and schedule_1.sqlite are opened. A missing file makes openDatabase
        // throw, which run() reports as FATAL_ERROR.
        for(int i = 0;i<langSize;++i) {
            SQLiteDatabase shipped = SQLiteDatabase.openDatabase(extractRootPath + File.separator + String.format("schedule_%d.sqlite",i), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase
                    .OPEN_READONLY);
            Cursor c = shipped.rawQuery("SELECT config_key, value FROM AppConfiguration", null);

            // A null cursor is reported to the metrics manager with the server version, then
            // thrown as SQLException. run() turns that into FATAL_ERROR, so apply() never installs
            // these files.
            if (c == null) {
                GOMetricsManager.from(mContext).sendException(String.format(Locale.US,
                                "No AppConfiguration table found in the downloaded schedule.zip : serverVersion: %d",
                                getServerVersion()),
                        false);
                throw new SQLException("No AppConfiguration table found in the downloaded schedule.zip");
            }
            c.close();
            shipped.close();
        }

        return DONE;
    }

    @Override
    protected int apply() throws Exception {
        // Copy the database
        String schedulePath = GOFileUtils.getTempSchedulePath(mContext);
        int langSize = GOLocaleManager.from(mContext).getLangSize();
        for(int i = 0;i<langSize;++i) {
            // The target name combines the language index and the server version. Any existing
            // file for this version is removed first so the rename can take its place.
            File f = mContext.getDatabasePath(Build.getDatabaseName(i,getServerVersion()));
            if (f.exists())
                f.delete();
            File shipped = new File(schedulePath + File.separator + String.format("schedule_%d.sqlite",i));
            // A failed rename returns FATAL_ERROR, which makes GOUpdateService stop running
            // further tasks. Languages already moved stay in place and the stored version is not
            // updated.
            if (!shipped.renameTo(f)) {
                Log.e(getLogTag(),"Copying database failed");
                GOMetricsManager.from(mContext).sendException("Copying database failed",false);
                return FATAL_ERROR;
            }
            // Open the db to set its version.
            SQLiteDatabase schedule = mContext.openOrCreateDatabase(Build.getDatabaseName(i,getServerVersion()),Context.MODE_PRIVATE,null);
            // Sets the SQLite user version of the installed file to the server version it was
            // downloaded for.
            schedule.setVersion(getServerVersion());
            schedule.close();
        }
        // Remove temporary folder
        GOFileUtils.deleteHierarchy(new File(schedulePath),true);
        // Mark the previous database as deprecated.
        GOSQLiteProvider.getInstance(mContext).addDeprecatedDatabase(getLocalVersion());
        SharedPreferences preferences = mContext.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // Written only after every language is installed and the old version is marked deprecated.
        preferences.edit().putInt(getKey(), getServerVersion()).commit();
        // Reset the database
        GOSQLiteProvider.getInstance(mContext).resetDatabase();
        return DONE;
    }

    @Override
    protected String getLogTag() {
        return GOScheduleUpdaterTask.class.getSimpleName();
    }

    @Override
    protected int getOTAType() {
        // Sent as the OTA type extra in GOUpdateService's broadcast after this task returns DONE;
        // the images task uses 1.
        return 0;
    }

}

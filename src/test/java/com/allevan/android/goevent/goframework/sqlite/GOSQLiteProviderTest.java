/*
 * Tests how GOSQLiteProvider chooses and installs its database file. It covers the bundled version
 * 16 on first use, a reinstall after delete, and recovery when the version stored in
 * SharedPreferences names a missing file. Each test resets AppSingletons so getInstance builds a
 * new provider, and reads the AppConfiguration table to tell which copy is in use. Versions found
 * unusable are listed in a preference and removed only when deleteDeprecatedDatabases runs.
 */
package com.allevan.android.goevent.goframework.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GOSQLiteProviderTest {

    /**
     * Preference key, in the goevent preferences, under which the current database version is
     * stored.
     */
    private static final String VERSION_KEY = "current_database_version_summertime-2018";

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static String configValue(SQLiteDatabase db, String key) {
        try (Cursor c = db.rawQuery("SELECT value FROM AppConfiguration WHERE config_key = ?", new String[]{key})) {
            // Returns null when the key has no row; otherwise returns the first row's value.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** First run installs the bundled asset; a version change (delete, as on an app update) reinstalls it. */
    @Test
    public void installsBundledDatabaseAndReinstallsAfterVersionChange() {
        GOSQLiteProvider provider = GOSQLiteProvider.getInstance(app);
        SQLiteDatabase db = provider.getDatabase();
        assertTrue(app.getDatabasePath("goevent_0_16.db").exists());
        assertEquals(16, GOUpdateManager.from(app).getCurrentDatabaseVersion());
        assertEquals("2026-07-10", configValue(db, "general_date_start"));

        // Edits a config value first. Reading the original value back later then proves a fresh
        // copy was installed, not the edited one.
        db.execSQL("UPDATE AppConfiguration SET value = ? WHERE config_key = ?", new Object[]{"1999-01-01", "general_date_start"});
        provider.delete();
        // After delete the manager reports -1, meaning no current version, until the next
        // getDatabase installs the bundle and sets 16 again.
        assertEquals(-1, GOUpdateManager.from(app).getCurrentDatabaseVersion());
        assertEquals("2026-07-10", configValue(provider.getDatabase(), "general_date_start"));
        assertEquals(16, GOUpdateManager.from(app).getCurrentDatabaseVersion());
    }

    /** A stored version whose file is missing reinstalls the bundle and marks that version for deletion. */
    @Test
    public void missingVersionFileReinstallsAndDeprecatesIt() throws Exception {
        File stale = app.getDatabasePath("goevent_0_17.db");
        // Only the parent folder is created; the file for 17 itself is absent when the provider
        // starts.
        stale.getParentFile().mkdirs();
        app.getSharedPreferences("goevent", 0).edit().putInt(VERSION_KEY, 17).commit();
        GOSQLiteProvider provider = GOSQLiteProvider.getInstance(app);

        assertEquals("2026-07-12", configValue(provider.getDatabase(), "general_date_end"));
        assertEquals(16, GOUpdateManager.from(app).getCurrentDatabaseVersion());
        // The missing version 17 is recorded as the string "17" in the deprecated list.
        assertEquals("17", app.getSharedPreferences("goevent", 0).getString("deprecated_databases_summertime-2018", null));

        // The file is created now so that deleteDeprecatedDatabases has something to remove. After
        // it runs, the file is gone and the list is an empty string.
        assertTrue(stale.createNewFile());
        provider.deleteDeprecatedDatabases();
        assertFalse(stale.exists());
        assertEquals("", app.getSharedPreferences("goevent", 0).getString("deprecated_databases_summertime-2018", null));
    }

    /** When the missing file is the bundled version itself, the reinstalled database is kept. */
    @Test
    public void missingBundledVersionFileIsReinstalledAndKept() {
        // Deletes the bundled file while the stored version still names 16, the same version the
        // bundle installs.
        app.getDatabasePath("goevent_0_16.db").delete();
        app.getSharedPreferences("goevent", 0).edit().putInt(VERSION_KEY, 16).commit();
        GOSQLiteProvider provider = GOSQLiteProvider.getInstance(app);
        provider.getDatabase();

        // Even after cleanup the file for 16 exists, so the reinstalled bundle was not put on the
        // deprecated list.
        provider.deleteDeprecatedDatabases();
        assertTrue(app.getDatabasePath("goevent_0_16.db").exists());
        assertEquals(16, GOUpdateManager.from(app).getCurrentDatabaseVersion());
    }
}

/*
 * Loads the MobileHomeScreen table once into a date-ordered map of home features plus one fallback
 * feature, and answers which feature applies at a given date. The constructor and flush both run
 * loadFeatures, so calling flush re-reads the table. getCurrentHomeFeature then looks only at this
 * cached state.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class GOMobileHomeScreenManager implements GOManager {

    private static GOMobileHomeScreenManager instance;

    /**
     * The map is ordered by ascending date, which lets getCurrentHomeFeature stop at the first
     * date that is not before the query date.
     */
    private TreeMap<Date, String> featuresByDate;
    private String defaultFeature;

    public static GOMobileHomeScreenManager from(Context context) {
        if (instance == null) {
            instance = new GOMobileHomeScreenManager(context);
        }
        return instance;
    }

    private GOMobileHomeScreenManager(Context context) {
        loadFeatures(context);
        // Parse the database in order to get the different feature datas ordered by date.
    }

    /**
     * Results are built in locals and assigned to the fields only after the whole cursor is read.
     * If the query throws, the cursor stays null and both fields are reset to an empty map and a
     * null default.
     */
    private void loadFeatures(Context context) {
        TreeMap<Date, String> featuresByDate = new TreeMap<>();
        String defaultFeature = null;
        SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();
        Cursor c = null;
        try {
            c = GCSQLiteUtils.rawQuery(db,
                    "SELECT date_start, " +
                            "feature_url " +
                            "FROM MobileHomeScreen");
        } catch (Exception e) {
            Log.e(GOMobileHomeScreenManager.class.getSimpleName(), "could not query home screen table");
        }
        if (c != null) {
            while (c.moveToNext()) {
                Date date = GCSQLiteUtils.datetimeFromSQLiteDate(c.getString(0));
                String feature = c.getString(1);
                if (!TextUtils.isEmpty(feature)) {
                    // A row whose date is missing or does not parse becomes the fallback. If there
                    // are several such rows, the last one read wins, and rows with equal dates
                    // also overwrite each other.
                    if (date != null) {
                        featuresByDate.put(date, feature);
                    } else {
                        defaultFeature = feature;
                    }
                }
            }
            c.close();
        }
        this.featuresByDate = featuresByDate;
        this.defaultFeature = defaultFeature;
    }

    /**
     * Example: with Jan 1 → "shows" and Feb 1 → "maps", a query for Jan 15 gives "shows". A query
     * for exactly Feb 1 also gives "shows", because before() is strict.
     */
    public String getCurrentHomeFeature(Date date) {
        String currentHomeFeature = null;

        for (Map.Entry<Date, String> entry : featuresByDate.entrySet()) {
            if (entry.getKey().before(date)) {
                currentHomeFeature = entry.getValue();
            } else {
                break;
            }
        }

        if (currentHomeFeature != null) {
            return currentHomeFeature;
        }

        if (defaultFeature != null) {
            return defaultFeature;
        }
        // With no dated match and no fallback row, the first item of this list is returned, which
        // is "discover".
        String defaultHome = "discover,shows,artists,url/100001,maps,playlist,network,infos".split(",")[0];
        return defaultHome;
    }

    @Override
    public void flush(@NonNull Context context) {
        loadFeatures(context);
    }
}

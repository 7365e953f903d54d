package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper for managing {@link android.database.sqlite.SQLiteDatabase} that stores
 * data for {@link UserDataProvider}.
 */
public class UserDataDatabase extends SQLiteOpenHelper {
    private static final String TAG = "UserDataDatabase";

    private static final String DATABASE_NAME = "gouserdata.db";

    /**
     * Upgrades from this version keep every table; a schema change needs its own step in
     * onUpgrade.
     */
    private static final int VER_2013_BASE = 1;
    /**
     * Raising this value triggers onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = VER_2013_BASE;

    /**
     * Removes the whole database file, with every table.
     */
    public static void delete(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    public UserDataDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");

        // _id is the rowid, so the id in a marker URI is this column.
        db.execSQL("CREATE TABLE Markers ("
                + "_id INTEGER PRIMARY KEY,"
                + "map_id INTEGER,"
                + "latitude REAL,"
                + "longitude REAL"
                + ")");

        // One row per favorite (object_id, type): UserDataProvider's INSERT OR REPLACE keys on
        // this pair, so the newest action on a favorite replaces the older one.
        db.execSQL("CREATE TABLE FavoriteActions ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "object_id INTEGER NOT NULL,"
                + "type INTEGER NOT NULL,"
                + "timestamp INTEGER,"
                + "must_sync INTEGER DEFAULT 0,"
                + "added INTEGER DEFAULT 0,"
                + "UNIQUE (object_id, type)"
                + ")");

        // This table has no key, so nothing prevents several rows for the same (object_id, type).
        db.execSQL("CREATE TABLE Recommendations ("
                + "object_id INTEGER,"
                + "type INTEGER,"
                + "title TEXT,"
                + "photo_suffix TEXT,"
                + "score REAL,"
                + "perfect_match INTEGER DEFAULT 0"
                + ")");

        // id and type are set only for sources whose origin is "favorites".
        db.execSQL("CREATE TABLE RecommendationsFroms ("
                + "_id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "origin TEXT,"
                + "id INTEGER,"
                + "type INTEGER,"
                + "recommended_id INTEGER,"
                + "recommended_type INTEGER"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version other than the base version drops every table and recreates them, so
        // stored user data is lost.
        if (oldVersion != VER_2013_BASE) {
            // This also drops FavoriteActions rows still marked must_sync, which have not reached
            // the account server yet.
            db.execSQL("DROP TABLE IF EXISTS Markers");
            db.execSQL("DROP TABLE IF EXISTS FavoriteActions");
            db.execSQL("DROP TABLE IF EXISTS Recommendations");
            db.execSQL("DROP TABLE IF EXISTS RecommendationsFroms");
            onCreate(db);
        }
    }
}

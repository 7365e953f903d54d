/*
 * Creates and upgrades the SQLite file behind FeedProvider, holding one table for RSS entries and
 * one for tweets. Both tables carry a header_flag column that defaults to 0. The schema has a
 * single version. An upgrade from any other version drops both tables and recreates them empty,
 * and delete() removes the whole database file.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper for managing {@link android.database.sqlite.SQLiteDatabase} that stores
 * data for {@link FeedProvider}.
 */
public class FeedDatabase extends SQLiteOpenHelper {
    private static final String TAG = "FeedDatabase";

    private static final String DATABASE_NAME = "gofeed.db";

    private static final int VER_2013_BASE = 1;
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = VER_2013_BASE;

    /**
     * Deletes the file by name; a FeedDatabase opened afterwards recreates it through onCreate.
     */
    public static void delete(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    public FeedDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");

        // Column names here must match the projections in FeedProvider.RssQuery and TwitterQuery,
        // which read columns by fixed index.
        db.execSQL("CREATE TABLE Rss ("
                + "_id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "subtitle TEXT,"
                + "content TEXT,"
                + "content_url TEXT,"
                + "thumbnail_url TEXT,"
                + "image_url TEXT,"
                + "date DATE,"
                + "rss_type INTEGER,"
                + "priority INTEGER DEFAULT 0,"
                + "header_flag INTEGER DEFAULT 0"
                + ")");

        db.execSQL("CREATE TABLE Tweets ("
                + "_id INTEGER PRIMARY KEY,"
                + "user_name TEXT,"
                + "user_id INTEGER,"
                + "text TEXT,"
                + "created_at TEXT,"
                + "profile_image_url TEXT,"
                + "header_flag INTEGER DEFAULT 0"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An old version equal to the base version keeps its data; any other old version loses all
        // stored feed rows.
        if (oldVersion != VER_2013_BASE) {
            db.execSQL("DROP TABLE IF EXISTS Rss");
            db.execSQL("DROP TABLE IF EXISTS Tweets");
            onCreate(db);
        }

    }
}

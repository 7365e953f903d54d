package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper for managing {@link android.database.sqlite.SQLiteDatabase} that stores the photos and
 * videos named by {@link MultimediaContract}.
 */
public class MultimediaDatabase extends SQLiteOpenHelper {
    private static final String TAG = "MultimediaDatabase";

    private static final String DATABASE_NAME = "gomultimedia.db";

    /**
     * The base schema; onUpgrade keeps the stored data only when the old version is this one.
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

    public MultimediaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");

        // The columns PhotosHandler writes and the photo screens read; sort_order keeps the
        // feed's order within an album.
        db.execSQL("CREATE TABLE Photos ("
                + "_id INTEGER PRIMARY KEY,"
                + "goevent_id TEXT,"
                + "album_id INTEGER,"
                + "title TEXT,"
                + "author TEXT,"
                + "image_url TEXT,"
                + "thumbnail_url TEXT,"
                + "datetime TEXT,"
                + "sort_order INTEGER DEFAULT 0"
                + ")");

        // The columns VideosHandler writes and VideosListFragment reads.
        db.execSQL("CREATE TABLE Videos ("
                + "_id INTEGER PRIMARY KEY,"
                + "goevent_id INTEGER,"
                + "title TEXT,"
                + "copyright TEXT,"
                + "video_url TEXT,"
                + "thumbnail_url TEXT,"
                + "datetime TEXT,"
                + "sort_order INTEGER DEFAULT 0,"
                + "hosted_by INTEGER DEFAULT 0"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version other than the base version drops both tables and recreates them.
        if (oldVersion != VER_2013_BASE) {
            // An upgrade from the base version skips this whole block, so a schema change there
            // needs its own step in onUpgrade. Anything else loses every stored photo and video.
            db.execSQL("DROP TABLE IF EXISTS Photos");
            db.execSQL("DROP TABLE IF EXISTS Videos");
            onCreate(db);
        }
    }
}

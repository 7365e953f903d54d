/*
 * Reads typed values from the current row of an Android Cursor by column name rather than by
 * index. Each name is resolved with getColumnIndexOrThrow, so a missing column raises
 * IllegalArgumentException instead of reading a wrong index. Date, time and datetime values are
 * read as text and handed to GCSQLiteUtils for parsing, and booleans are read as integers.
 */
package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;

import java.util.Date;

public class GCCursor {

    /////////////////////////////////////
    // Getters with Column Names
    /////////////////////////////////////

    public static double getDouble(Cursor c, String columnName) {
        return c.getDouble(c.getColumnIndexOrThrow(columnName));
    }

    public static float getFloat(Cursor c, String columnName) {
        return c.getFloat(c.getColumnIndexOrThrow(columnName));
    }

    public static int getInt(Cursor c, String columnName) {
        return c.getInt(c.getColumnIndexOrThrow(columnName));
    }

    public static long getLong(Cursor c, String columnName) {
        return c.getLong(c.getColumnIndexOrThrow(columnName));
    }

    public static short getShort(Cursor c, String columnName) {
        return c.getShort(c.getColumnIndexOrThrow(columnName));
    }

    public static String getString(Cursor c, String columnName) {
        return c.getString(c.getColumnIndexOrThrow(columnName));
    }

    public static Date getDate(Cursor c, String columnName) {
        // Yields null when the text is null or does not match yyyy-MM-dd, because the parse error
        // is swallowed in GCSQLiteUtils.
        return GCSQLiteUtils.dateFromSQLiteDate(c.getString(c.getColumnIndexOrThrow(columnName)));
    }

    public static Date getTime(Cursor c, String columnName) {
        return GCSQLiteUtils.timeFromSQLiteDate(c.getString(c.getColumnIndexOrThrow(columnName)));
    }

    public static Date getDatetime(Cursor c, String columnName) {
        return GCSQLiteUtils.datetimeFromSQLiteDate(c.getString(c.getColumnIndexOrThrow(columnName)));
    }

    public static boolean getBoolean(Cursor c, String columnName) {
        // Only exactly 1 counts as true, so stored values such as 0, 2 or -1 all give false.
        return getInt(c, columnName) == 1;
    }

    public static boolean getBoolean(Cursor c, int column) {
        return c.getInt(column) == 1;
    }

    public static boolean isNull(Cursor c, String columnName) {
        return c.isNull(c.getColumnIndexOrThrow(columnName));
    }
}

/*
 * Converts between java.util.Date and the text forms SQLite stores (date, time and space-separated
 * datetime), and prepares raw SQL strings that carry ##SORT_ORDER## and ##TAG_FILTER##
 * placeholders. Every conversion goes through parseDate or formatDate, which share three US-locale
 * formatters. Request formatting fills the sort marker first, then lets the optional
 * ListTagFormatter handle the tag filter, then blanks whatever markers remain before the SQL is
 * run.
 */
package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SimpleDateFormat is not thread-safe and these formatters are shared statics, so parse and format
 * calls are serialised on the class.
 */
public class GCSQLiteUtils {

    public final static String SQL_DATETIME_FORMAT    = "yyyy-MM-dd HH:mm:ss";
    public final static String SQL_DATETIME_T_FORMAT  = "yyyy-MM-dd'T'HH:mm:ss";
    public final static String SQL_DATE_FORMAT        = "yyyy-MM-dd";
    public final static String SQL_TIME_FORMAT        = "HH:mm:ss";

    ////////////////////////////////////////////////
    // Private Constructor
    ////////////////////////////////////////////////

    private GCSQLiteUtils() {
    }

    ////////////////////////////////////////////////
    // DateFromSQLite methods
    ////////////////////////////////////////////////

    private static final SimpleDateFormat dateFormat     = new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US);
    /**
     * Locale.US keeps digits and separators fixed whatever the device locale, so stored strings
     * parse the same everywhere.
     */
    private static final SimpleDateFormat datetimeFormat = new SimpleDateFormat(SQL_DATETIME_FORMAT, Locale.US);
    private static final SimpleDateFormat timeFormat     = new SimpleDateFormat(SQL_TIME_FORMAT, Locale.US);

    public static Date dateFromSQLiteDate(String sqliteDate) {
        return parseDate(dateFormat, sqliteDate);
    }

    public static Date dateToSQLiteDate(Date date) {
        // Formats to date-only text and parses it back to drop the time of day, e.g. a Date at
        // 14:30 comes back as midnight of that day in the default time zone.
        return parseDate(dateFormat, formatDate(dateFormat, date));
    }

    public static Date datetimeFromSQLiteDate(String sqliteDatetime) {
        return parseDate(datetimeFormat, sqliteDatetime);
    }

    public static Date timeFromSQLiteDate(String sqliteTime) {
        // Only time fields are parsed, so the returned Date sits on the epoch day, e.g. 08:30:00
        // gives 08:30 local time on that day.
        return parseDate(timeFormat, sqliteTime);
    }

    public static String sqliteDateString(Date date) {
        return formatDate(dateFormat, date);
    }

    public static String sqliteTimeString(Date date) {
        return formatDate(timeFormat, date);
    }

    public static String sqliteDatetimeString(Date date) {
        return formatDate(datetimeFormat, date);
    }

    private static synchronized Date parseDate(SimpleDateFormat f, String sqliteDate) {
        // Null input and unparseable text both give null, so callers cannot tell a missing value
        // from a malformed one.
        if(sqliteDate != null) {
            try {
                return f.parse(sqliteDate);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    private static synchronized String formatDate(SimpleDateFormat f, Date date) {
        if(date == null)
            return null;

        return f.format(date);
    }

    ////////////////////////////////////////////////
    // Requests formating
    ////////////////////////////////////////////////

    private static String removePlaceholders(String sqlRequest) {

        if(sqlRequest != null) {
            // The markers hold no regex metacharacters, so replaceAll matches them literally; any
            // marker not filled earlier becomes empty text.
            if(sqlRequest.contains("##SORT_ORDER##")) {
                sqlRequest = sqlRequest.replaceAll("##SORT_ORDER##", "");
            }
            if(sqlRequest.contains("##TAG_FILTER##")) {
                sqlRequest = sqlRequest.replaceAll("##TAG_FILTER##", "");
            }
        }

        return sqlRequest;
    }

    public static String sqliteRequestsFormat(String request, ListTagFormatter formatter) {
        return removePlaceholders(formatter != null ? formatter.replaceTagFilterInRequest(request, true) : request);
    }

    public static String sqliteRequestsFormat(String request, ListTagFormatter formatter, String sort) {
        // Fills the sort marker before delegating; unlike the two-argument form, request must not
        // be null here.
        return sqliteRequestsFormat(((request.replaceAll("##SORT_ORDER##", sort))), formatter);
    }

    public static Cursor rawQuery(SQLiteDatabase db, String request) {
        Cursor cursor;

        try {
            // Any Throwable is logged and turned into a null cursor, so callers must null-check
            // the result and close any cursor returned.
            cursor = db.rawQuery(request, null);
        } catch (Throwable e) {
            Log.e("SQLiteUtils", "An error occured while querying the database", e);
            cursor = null;
        }

        return cursor;
    }
}

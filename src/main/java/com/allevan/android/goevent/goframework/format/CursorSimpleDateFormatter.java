/*
 * Reads one column of the current cursor row as a SQLite date string, parses it according to
 * dateType, and appends it formatted through GCDateUtils. It returns true only when the formatted
 * text is non-empty, so a combining formatter can tell whether anything was written. Each
 * constructor sets either a DateFormat or a pattern string; append uses dateFormat when it is set
 * and the pattern otherwise.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

public class CursorSimpleDateFormatter extends CursorFormatter {

    /**
     * These constants choose the parser in parseDate. Any value other than DATE or TIME, including
     * DATETIME, is parsed as a full date-time.
     */
    public static final int DATE = 0;
    public static final int TIME = 1;
    public static final int DATETIME = 2;

    private String columnName;

    private GCDateUtils.DateFormat dateFormat;
    /**
     * Set only by the String constructor, and used whenever dateFormat is null.
     */
    private String format;
    private int dateType;

    public CursorSimpleDateFormatter(String columnName, GCDateUtils.DateFormat dateFormat, int dateType) {
        this.columnName = columnName;
        this.dateFormat = dateFormat;
        this.dateType = dateType;
    }

    public CursorSimpleDateFormatter(String columnName, String dateFormat, int dateType) {
        this.columnName = columnName;
        this.format = dateFormat;
        this.dateType = dateType;
    }

    @Override
    protected boolean append(Context context, StringBuilder sb, Cursor cursor) {
        String date;
        if (dateFormat != null) {
            date = GCDateUtils.formatDate(context, dateFormat, parseDate(dateType, GCCursor.getString(cursor, columnName)));
        } else {
            date = GCDateUtils.formatDate(context, format, parseDate(dateType, GCCursor.getString(cursor, columnName)));
        }
        // A null or empty formatted result leaves sb unchanged.
        if(!TextUtils.isEmpty(date)) {
            sb.append(date);
            return true;
        } else {
            return false;
        }
    }

    private static final Date parseDate(int dateType, String date) {
        switch (dateType) {
            case DATE:
                return GCSQLiteUtils.dateFromSQLiteDate(date);
            case TIME:
                return GCSQLiteUtils.timeFromSQLiteDate(date);
            default:
                return GCSQLiteUtils.datetimeFromSQLiteDate(date);
        }
    }
}

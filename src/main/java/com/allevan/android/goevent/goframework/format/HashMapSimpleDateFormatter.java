package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Reads the value under key from the map as a SQLite date string, parses it by dateType, formats
 * it with either a DateFormat or a pattern string, and appends the result. It returns true only
 * when the formatted text is non-empty.
 */
public class HashMapSimpleDateFormatter extends HashMapFormatter {

    /**
     * Any dateType other than DATE or TIME is parsed as a full date-time.
     */
    public static final int DATE = 0;
    public static final int TIME = 1;
    public static final int DATETIME = 2;

    private String key;

    private GCDateUtils.DateFormat dateFormat;
    /**
     * Set only by the String constructor, and used whenever dateFormat is null.
     */
    private String format;
    private int dateType;

    public HashMapSimpleDateFormatter(String key, GCDateUtils.DateFormat dateFormat, int dateType) {
        this.key = key;
        this.dateFormat = dateFormat;
        this.dateType = dateType;
    }

    public HashMapSimpleDateFormatter(String key, String dateFormat, int dateType) {
        this.key = key;
        this.format = dateFormat;
        this.dateType = dateType;
    }

    @Override
    protected boolean format(Context context, StringBuilder sb, HashMap<String, String> model) {
        String date;
        if (dateFormat != null) {
            // An absent key passes null to the parser.
            date = GCDateUtils.formatDate(context, dateFormat, parseDate(dateType, model.get(key)));
        } else {
            date = GCDateUtils.formatDate(context, format, parseDate(dateType, model.get(key)));
        }
        // Nothing is appended when the result is null or empty.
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

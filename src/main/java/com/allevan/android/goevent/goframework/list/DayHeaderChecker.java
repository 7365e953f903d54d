/*
 * Feeds HeaderChecker a Date read through GCCursor as the group key and renders each header by
 * formatting that Date with the stored format.
 */
package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

/**
 * Groups rows by the day in a date column, and shows that day in the given format.
 */
public class DayHeaderChecker extends HeaderChecker<Date> {

    private final String columnName;
    private final GCDateUtils.DateFormat format;

    public DayHeaderChecker(Cursor cursor, String columnName, GCDateUtils.DateFormat format) {
        super(cursor);
        this.columnName = columnName;
        this.format = format;
    }

    @Override
    protected Date getValue(Cursor cursor) {
        // Keys compare with Date.equals, so two rows share a header only when their dates are
        // equal to the millisecond.
        return GCCursor.getDate(cursor, columnName);
    }

    @Override
    protected void appendHeader(Context context, Cursor cursor, StringBuilder sb) {
        Date date = getValue(cursor);
        // A null date leaves the builder empty, so a row that starts a group with no date gets
        // blank header text.
        String text = date != null ? GCDateUtils.formatDate(context, format, date) : null;
        if (text != null) {
            sb.append(text);
        }
    }
}

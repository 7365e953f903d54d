package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.format.CursorFormatter;

/**
 * Groups rows by the value of a column (an id, say), and writes each header with a formatter
 * (the name that goes with the id).
 */
public class FormatterHeaderChecker extends HeaderChecker<String> {

    private final String columnName;
    private final CursorFormatter formatter;

    public FormatterHeaderChecker(Cursor cursor, String columnName, CursorFormatter formatter) {
        super(cursor);
        this.columnName = columnName;
        this.formatter = formatter;
    }

    @Override
    protected String getValue(Cursor cursor) {
        int index = cursor.getColumnIndex(columnName);
        // A missing column yields null for every row, and two nulls count as one group, so only
        // the first row gets a header.
        return index != -1 ? cursor.getString(index) : null;
    }

    @Override
    protected void appendHeader(Context context, Cursor cursor, StringBuilder sb) {
        // The raw column string decides grouping; the formatter only writes the text, so rows with
        // equal values share one header.
        formatter.set(context, sb, cursor);
    }
}

package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * Joins several string columns of the current cursor row, in array order, with " - ", and skips
 * columns that are missing or empty.
 */
public class CursorStringFormatter extends CursorFormatter {

    private String[] columns;

    public CursorStringFormatter(String[] columns) {
        this.columns = columns;
    }

    @Override
    protected boolean append(Context context, StringBuilder sb, Cursor cursor) {
        int last = 0;
        int current = 0;

        for (String column : columns) {
            int i = cursor.getColumnIndex(column);
            if (i != -1) {
                String value = cursor.getString(i);
                if (!TextUtils.isEmpty(value)) {
                    // The check is on the builder's length, so text already in sb before this call
                    // also gets a separator ahead of the first value.
                    if (sb.length() > 0) {
                        sb.append(getSeparator(last, current));
                    }
                    sb.append(value);
                    last = current;
                }
            }
            // The counter advances for every column, including skipped ones.
            current++;
        }

        return last == 0;
    }

    private Object getSeparator(int last, int current) {
        return " - ";
    }

}

package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * Appends one column of the current cursor row unchanged and reports whether it wrote anything. A
 * missing column or a null or empty value appends nothing and returns false.
 */
public class CursorSimpleStringFormatter extends CursorFormatter {

    private String columnName;

    public CursorSimpleStringFormatter(String columnName) {
        this.columnName = columnName;
    }

    @Override
    protected boolean append(Context context, StringBuilder sb, Cursor cursor) {
        boolean ok = false;

        int i = cursor.getColumnIndex(columnName);
        if(i != -1) {
            String value = cursor.getString(i);
            if(!TextUtils.isEmpty(value)) {
                sb.append(value);
                ok = true;
            }
        }

        return ok;
    }

}

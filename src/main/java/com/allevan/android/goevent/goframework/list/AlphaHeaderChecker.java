/*
 * Supplies HeaderChecker with a one-character group key read from a text column and writes that
 * same key as the header, so consecutive rows with equal keys share one header.
 */
package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.util.GCStringUtils;

/**
 * Groups rows by the first letter of a column, accents dropped; rows that don't start with a
 * letter go under "#".
 */
public class AlphaHeaderChecker extends HeaderChecker<String> {

    private final String columnName;

    public AlphaHeaderChecker(Cursor cursor, String columnName) {
        super(cursor);
        this.columnName = columnName;
    }

    @Override
    protected String getValue(Cursor cursor) {
        // A missing column (index -1) is handled like an empty value, so every row then keys to
        // "#" and only the first row gets a header.
        int index = cursor.getColumnIndex(columnName);
        String text = index != -1 ? cursor.getString(index) : null;
        if (TextUtils.isEmpty(text)) {
            return "#";
        }
        char letter = GCStringUtils.toUpperCaseSansAccent(text.charAt(0));
        return Character.isLetter(letter) ? String.valueOf(letter) : "#";
    }

    @Override
    protected void appendHeader(Context context, Cursor cursor, StringBuilder sb) {
        sb.append(getValue(cursor));
    }
}

package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * Appends a quantity string for an integer column. The value is used both to choose the plural
 * form and as the format argument.
 */
public class CursorSimplePluralStringFormatter extends CursorFormatter {

    private String columnName;
    private int pluralResId;

    public CursorSimplePluralStringFormatter(String columnName, int pluralResId) {
        this.columnName = columnName;
        this.pluralResId = pluralResId;
    }

    @Override
    protected boolean append(Context context, StringBuilder sb, Cursor cursor) {
        int index = cursor.getColumnIndex(columnName);
        // A missing column or an SQL NULL appends nothing and returns false, while a stored 0 is
        // still formatted.
        if(index != -1 && !cursor.isNull(index)) {
            int value = cursor.getInt(index);
            // For a value of 3, getStringQuantity receives 3 as the count and 3 as the format
            // argument.
            sb.append(GOTextManager.from(context).getStringQuantity(pluralResId, value, value));
            return true;
        } else {
            return false;
        }
    }

}

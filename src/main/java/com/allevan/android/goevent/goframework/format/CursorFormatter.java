package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;

/**
 * Builds a text from the current row of a cursor.
 */
public abstract class CursorFormatter {

    /**
     * Empties the builder, then appends this formatter's text for the cursor's current row.
     *
     * @return the builder
     */
    public StringBuilder set(Context context, StringBuilder sb, Cursor cursor) {
        // Clearing first lets one builder be reused row after row without keeping the previous
        // row's text.
        sb.setLength(0);
        // The appended flag is dropped, so a row with nothing to show leaves the builder empty.
        append(context, sb, cursor);
        return sb;
    }

    /**
     * Appends this formatter's text for the cursor's current row.
     *
     * @return whether anything was appended
     */
    protected abstract boolean append(Context context, StringBuilder sb, Cursor cursor);
}

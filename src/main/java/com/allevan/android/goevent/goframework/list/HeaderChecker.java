package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

/**
 * Decides which rows of a sorted list start a group, and the header text shown above them: a row
 * starts a group when it is the first one or when its group value differs from the previous
 * row's.
 *
 * @param <T> the type of the group value
 */
public abstract class HeaderChecker<T> {

    private Cursor cursor;

    public HeaderChecker(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /** The group value of the cursor's current row. */
    protected abstract T getValue(Cursor cursor);

    /** Appends the header text of the group that the cursor's current row starts. */
    protected abstract void appendHeader(Context context, Cursor cursor, StringBuilder sb);

    /** Whether the current row of this checker's cursor starts a group. */
    public boolean isHeaderNecessary() {
        return isHeaderNecessary(cursor);
    }

    /**
     * Empties the builder, then appends the header of the cursor's current row if that row
     * starts a group.
     *
     * @return the builder, empty when the row continues the group above it
     */
    public StringBuilder computeHeader(Context context, Cursor cursor, StringBuilder sb) {
        // Cleared first so a reused builder never carries the previous row's header into a row
        // that continues its group.
        sb.setLength(0);
        if (isHeaderNecessary(cursor)) {
            appendHeader(context, cursor, sb);
        }
        return sb;
    }

    private boolean isHeaderNecessary(Cursor c) {
        // Position 0, or before the first row, always starts a group, without reading any value.
        int position = c.getPosition();
        if (position <= 0) {
            return true;
        }
        T value = getValue(c);
        // The cursor is stepped back to read the previous row and then returned, so callers find
        // it where they left it.
        c.moveToPosition(position - 1);
        T previous = getValue(c);
        c.moveToPosition(position);
        // Two nulls are one group, and null differs from any value.
        return value == null ? previous != null : !value.equals(previous);
    }
}

package com.allevan.android.goevent.goframework.widget.adapter;

import android.database.Cursor;

/**
 * Common interface for adapters backed by a cursor, usable whatever adapter
 * class they extend ({@link android.widget.BaseAdapter BaseAdapter} or
 * {@link android.widget.CursorAdapter CursorAdapter})
 *
 */
public interface BaseCursorAdapter {
    Cursor getCursor();

    /**
     * Replaces the backing cursor; implementations decide whether the previous cursor is closed.
     */
    void changeCursor(Cursor mCursor);
}

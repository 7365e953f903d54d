package com.allevan.android.goevent.gcframework.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the table and the WHERE clause of a query, update or delete step by step: each where()
 * adds a condition, joined to the others with AND, with its arguments bound as parameters.
 */
public class GCSelectionBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    public GCSelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /** Adds a condition; an empty one adds nothing. */
    public GCSelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // Parentheses keep an OR inside one condition from leaking into the AND: "a OR b" then "c"
        // give "(a OR b) AND (c)".
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            // Arguments are kept in call order, so they line up with the ? placeholders across all
            // conditions.
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(table, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        // With no condition the selection is empty, so update and delete reach every row of the
        // table.
        return selection.toString();
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[0]);
    }
}

package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cursor-backed adapter that forces subclasses to implement
 * {@link GOCursorAdapter#newView(android.content.Context, Cursor, ViewGroup)}
 * and {@link GOCursorAdapter#bindView(android.view.View, android.content.Context, Cursor)}.
 *
 * Cursor positions can be skipped with {@link #ignorePositionInAdapter(int)}.
 *
 */
public abstract class GOCursorAdapter extends BaseAdapter {


    /**
     * False whenever there is no cursor or the cursor reported that it was invalidated; while
     * false, getCount returns 0.
     */
    private boolean dataValid;
    private boolean autoRequery;
    private Cursor cursor;
    private ContentListener contentListener;
    private DataSetObserver dataSetListener;
    private Context context;
    /**
     * Column read by getItemId; it is -1 when there is no cursor.
     */
    private int idColumnIndex;

    private int idColumnMode;

    /**
     * Idcolumn mode meaning the "_id" column is looked up by name. Any other mode value is used
     * directly as the column index.
     */
    public static final int MODE_AUTO = -2;

    /**
     * Cursor positions, not adapter positions, hidden from the adapter. Each one lowers getCount
     * by one.
     */
    private List<Integer> ignoredPositions = new ArrayList<Integer>();

    /**
     * Constructor - Using MODE_AUTO
     */
    public GOCursorAdapter(Context context, Cursor cursor) {
        dataSetListener = new DataSetListener();
        init(context, cursor, MODE_AUTO, true);
    }

    /**
     * Constructor - Target one column
     */
    public GOCursorAdapter(Context context, Cursor cursor, int idColumnMode) {
        dataSetListener = new DataSetListener();
        init(context, cursor, idColumnMode, true);
    }

    /**
     * Focusing on a particular column and auto requery (if true)
     */
    public GOCursorAdapter(Context context, Cursor cursor, int idColumnMode,
                           boolean autoRequery) {
        dataSetListener = new DataSetListener();
        init(context, cursor, idColumnMode, autoRequery);
    }

    /**
     * Auto Mode with potential auto requery (if true)
     */
    public GOCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        dataSetListener = new DataSetListener();
        init(context, cursor, MODE_AUTO, autoRequery);
    }

    /**
     * Installs the adapter to get ready
     */
    protected void init(Context context, Cursor cursor, int idColumnMode,
                        boolean autoRequery) {
        boolean cursorPresent = cursor != null;
        this.autoRequery = autoRequery;
        this.cursor = cursor;
        this.dataValid = cursorPresent;
        this.context = context;
        this.idColumnMode = idColumnMode;
        if (!cursorPresent) {
            idColumnIndex = -1;
        } else {
            // getColumnIndexOrThrow throws when MODE_AUTO is used and the cursor has no "_id"
            // column.
            idColumnIndex = MODE_AUTO == idColumnMode ? cursor
                    .getColumnIndexOrThrow("_id") : idColumnMode;
        }
        contentListener = new ContentListener();
        if (cursorPresent) {
            cursor.registerContentObserver(contentListener);
            cursor.registerDataSetObserver(dataSetListener);
        }
    }

    public int getIdColumnIndex() {
        return idColumnIndex;
    }

    /**
     * Retrieve the result cursor
     */
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount() - ignoredPositions.size();
        }
        return 0;
    }

    /**
     * Walks the ignored cursor positions in ascending order and shifts past each one at or below
     * the running position. Example: with ignored [2], adapter position 2 maps to cursor position
     * 3.
     */
    private int toCursorPosition(int adapterPosition) {
        // The ignored positions are kept in ascending order, so a smaller position is always
        // checked before a larger one and the position shifts past every ignored row it reaches.
        for (int ignoredPosition : ignoredPositions) {
            if (adapterPosition >= ignoredPosition) {
                adapterPosition++;
            }
        }
        return adapterPosition;
    }

    /**
     * The position is converted to a cursor position first, so calling this repeatedly with the
     * same adapter position hides successive rows. Ignoring a cursor position twice is a no-op.
     */
    public void ignorePositionInAdapter(int adapterPositionToIgnore) {
        int actualPositionToRemove = toCursorPosition(adapterPositionToIgnore);
        if (!ignoredPositions.contains(actualPositionToRemove)) {
            ignoredPositions.add(actualPositionToRemove);
            Collections.sort(ignoredPositions);
        }
    }

    @Override
    public Object getItem(int position) {
        int cursorPosition = toCursorPosition(position);
        if (dataValid && cursor != null) {
            // Hands back the shared cursor after moving it, so the caller must read it before any
            // other call moves it again.
            cursor.moveToPosition(cursorPosition);
            return cursor;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        int cursorPosition = toCursorPosition(position);
        if (dataValid && cursor != null) {
            if (cursor.moveToPosition(cursorPosition)) {
                return cursor.getLong(idColumnIndex);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the id column, so this assumes that column holds unique, stable values.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int actualPosition = toCursorPosition(position);
        if (!dataValid) {
            // Both checks throw rather than returning an empty view, because a null view is not a
            // valid getView result.
            throw new IllegalStateException(
                    "this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(actualPosition)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + actualPosition);
        }
        if (convertView == null) {
            convertView = newView(context, cursor, parent);
        }
        bindView(convertView, context, cursor);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        int actualPosition = toCursorPosition(position);
        if (dataValid) {
            cursor.moveToPosition(actualPosition);
            if (convertView == null) {
                convertView = newDropDownView(context, cursor, parent);
            }
            bindView(convertView, context, cursor);
            return convertView;
        } else {
            // Returns null when the data is invalid, unlike getView, which throws.
            return null;
        }
    }

    /**
     * Creates a new view given a context, cursor and parent ViewGroup
     * Note that here, the cursor is already moved to the correct position
     */
    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    /**
     * Call abstract method {@link #newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)}
     */
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, cursor, parent);
    }

    /**
     * @param view    Existing view, returned earlier by newView
     * @param context Interface to application's global information
     * @param cursor  The cursor from which to get the data. The cursor is already
     *                moved to the correct position.
     */
    public abstract void bindView(View view, Context context, Cursor cursor);

    public void changeCursor(Cursor cursor) {
        // Passing the current cursor again does nothing, which keeps it from being closed while
        // still in use.
        if (cursor == this.cursor) {
            return;
        }
        // Ignored positions belong to the old cursor's rows, so they are cleared before the swap.
        ignoredPositions.clear();
        if (this.cursor != null) {
            this.cursor.unregisterContentObserver(contentListener);
            this.cursor.unregisterDataSetObserver(dataSetListener);
            // The old cursor is always closed here, so callers must not go on using it.
            this.cursor.close();
        }
        this.cursor = cursor;
        if (cursor != null) {
            cursor.registerContentObserver(contentListener);
            cursor.registerDataSetObserver(dataSetListener);
            idColumnIndex = idColumnMode == MODE_AUTO ? cursor
                    .getColumnIndexOrThrow("_id") : idColumnMode;
            dataValid = true;
            notifyDataSetChanged();
        } else {
            idColumnIndex = -1;
            dataValid = false;
            notifyDataSetInvalidated();
        }
    }

    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    protected void onContentChanged() {
        if (autoRequery && cursor != null && !cursor.isClosed()) {
            // requery is deprecated in the platform API; a false result marks the data invalid
            // until the next change.
            dataValid = cursor.requery();
        }
    }

    private class ContentListener extends ContentObserver {
        public ContentListener() {
            // The Handler binds to the looper of the thread that built the adapter, so that thread
            // needs a looper, and change callbacks run on it.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Content changes that this adapter causes itself also trigger a requery.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private class DataSetListener extends DataSetObserver {
        @Override
        public void onChanged() {
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            notifyDataSetInvalidated();
        }
    }
}

package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

/**
 * Loader that runs a raw SQL query on the shared provider database and caches the last cursor
 * across start and stop.
 */
public class GOSQLiteCursorLoader extends AsyncTaskLoader<Cursor> {


    String query = null;
    String[] queryArgs = null;

    Cursor lastCursor;

    boolean autoClose = true;

    public GOSQLiteCursorLoader(Context context, String query, ListTagFormatter formatter, boolean filter, String[] args) {
        super(context);


        if (formatter != null) {
            query = formatter.replaceTagFilterInRequest(query, filter);
        }

        setQuery(context, query, args);
    }

    public GOSQLiteCursorLoader(Context context, String query, ListTagFormatter formatter, boolean filter, String sortOrder, String[] args) {
        super(context);
        if (formatter != null) {
            query = formatter.replaceTagFilterInRequest(query, filter);
        }

        // replaceAll treats sortOrder as a regex replacement, so a "$" or "\" in it is taken as a
        // group reference or escape, and a null sortOrder throws.
        setQuery(context, (null != query ? query.replaceAll("##SORT_ORDER##", sortOrder) : null), args);
    }


    /**
     * @param sortOrder replaces the ##SORT_ORDER## placeholder in the query
     */
    public GOSQLiteCursorLoader(Context context, String query, String sortOrder , String[] args) {
        super(context);

        setQuery(context,(null != query ? query.replaceAll("##SORT_ORDER##", sortOrder) : null), args);

    }


    /**
     * @param sortOrder replaces the ##SORT_ORDER## placeholder in the query
     * @param tagName replaces the ##TAG_FILTER## placeholder in the query
     */
    public GOSQLiteCursorLoader(Context context, String query, String sortOrder, String tagName, String[] args) {
        super(context);

        // Both placeholders are filled from the arguments; any left over are stripped later in
        // setQuery.
        if (null != query) {
            query = query.replaceAll("##SORT_ORDER##", sortOrder);
            query = query.replaceAll("##TAG_FILTER##", tagName);

        }

        setQuery(context, query, args);
    }

    public GOSQLiteCursorLoader(Context context, String query, String[] args) {
        super(context);

        setQuery(context,query, args);
    }


    // Strips any placeholders that were not replaced before storing the query
    private void setQuery(Context c, String query, String[] args) {

        // Unfilled placeholders are removed so the raw SQL still parses; a null query is stored as
        // null.
        if (query != null ) {

            if (query.contains("##SORT_ORDER##")) {
                query = query.replaceAll("##SORT_ORDER##", "");
            }

            if (query.contains("##TAG_FILTER##")) {
                query = query.replaceAll("##TAG_FILTER##", "");
            }

        }

        this.query = query;

        queryArgs = args;

    }

    public void setAutocloseOnReset(boolean mustAutoCloseOnReset) {
        this.autoClose = mustAutoCloseOnReset;
    }


    /* Runs on a worker thread */
    @Override
    public Cursor loadInBackground() {

        Cursor cursor = GOSQLiteProvider.getInstance(getContext()).getDatabase().rawQuery(query, queryArgs);

        if (cursor != null) {
            // getCount forces the query to run here on the worker thread, so the cursor window is
            // filled before the result reaches the UI thread.
            cursor.getCount();
        }

        return cursor;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(Cursor cursor) {
        // A result arriving after reset is never stored or delivered, so it is closed here or it
        // would leak.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = lastCursor;
        lastCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // The previous cursor is closed only after the new one is delivered, so the UI never holds
        // a closed cursor; the identity check keeps a redelivered cursor open.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }

    }

    @Override
    protected void onStartLoading() {
        if (lastCursor != null) {
            deliverResult(lastCursor);
        }
        // Reload when content changed while stopped or when nothing is cached yet; otherwise the
        // cached cursor delivered above is enough.
        if (takeContentChanged() || lastCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        super.onCanceled(cursor);

        onReleaseResources(cursor);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        if (lastCursor != null) {
            onReleaseResources(lastCursor);
        }

        lastCursor = null;
    }

    /**
     * Closes the cursor if it exists and is not closed, except if
     * {@code autoClose} is <code>false</code>.
     */
    protected void onReleaseResources(Cursor cursor) {
        // With autoClose false the caller owns the cursor and must close it itself; this applies
        // to both cancel and reset.
        if (cursor != null && !cursor.isClosed() && autoClose) {
            cursor.close();
        }
    }


}

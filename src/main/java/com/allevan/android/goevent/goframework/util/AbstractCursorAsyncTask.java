/*
 * Runs a subclass's cursor-to-list conversion on a background thread and hands the list to a
 * listener on the UI thread. The context and the listener are both held through weak references.
 * If the context has been collected, the conversion is skipped. If the listener is gone, or
 * clearListener was called first, the result is dropped.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class AbstractCursorAsyncTask extends AsyncTask<Cursor, Void, List> {

    private static final String LOG_TAG = "AbstractCursorAsyncTask";

    /**
     * Set to null by clearListener, so onPostExecute checks the reference itself before calling
     * get.
     */
    private WeakReference<OnCompleteListener> listenerRef;
    private WeakReference<Context> contextRef;

    public AbstractCursorAsyncTask(Context context, OnCompleteListener listener) {
        listenerRef = new WeakReference<OnCompleteListener>(listener);
        contextRef = new WeakReference<Context>(context);
    }

    public void clearListener() {
        listenerRef = null;
    }

    @Override
    protected List doInBackground(Cursor... data) {
        Context context = null;
        if (contextRef != null) {
            context = contextRef.get();
        }

        // Only the first cursor is converted. With no cursor or a collected context the result is
        // null, and a live listener still receives that null.
        if (context != null && data.length > 0) {
            return doPrepareItems(context, data[0]);
        }
        return null;
    }

    protected abstract List doPrepareItems(Context context, Cursor data);

    @Override
    protected void onPostExecute(List result) {
        OnCompleteListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }
        if (listener != null) {
            listener.onComplete(result);
        }
    }

    public static interface OnCompleteListener {

        public void onComplete(List result);

    }
}

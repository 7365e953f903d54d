/*
 * Runs a provider-specific SQL request through a GOSQLiteCursorLoader and turns each cursor row
 * into a GODatabaseHashMap. Each map is given an object type, an optional tag colour and an
 * optional section header. run() restarts the loader only once an activity and a sort order are
 * set, since createCursor reads the sort expression from mSortOrder. When the load finishes, the
 * list first goes to onDataReady, where subclasses may change it, and then to every registered
 * listener. An absent or closed cursor sends onDataLoadedWithError to the listeners instead.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.ArrayList;

public abstract class DataProvider implements LoaderManager.LoaderCallbacks<Cursor>,  Runnable {
    
    protected FragmentActivity activity;
    protected Context context;
    protected ListTagFormatter tagFormatter;
    private ArrayList<DataProviderListener> mListeners;
    private GOSortOrderView.GOSortOrderItem mSortOrder;
    /**
     * Set true when a loader is created and false when it finishes; run() uses it to destroy a
     * load still in progress before restarting.
     */
    protected boolean isRunning = false;
    /**
     * Row position suggested by the sort order's SmartIndexFinder. It keeps its previous value
     * when a load has no preferred position, and starts at 0.
     */
    private int mSmartIndex;
    
    public interface DataProviderListener {
        public void onDataLoaded(ArrayList<GOUtils.BaseType> items);
        public void onDataLoadedWithError();
    }
    
    public DataProvider(FragmentActivity activity, DataProviderListener listenerActivity) {
        this.activity = activity;
        context = activity.getBaseContext();
        tagFormatter = null;
        mListeners = new ArrayList<DataProviderListener>();
        setListener(listenerActivity);
        mSmartIndex = 0;
    }
    
    public void setListener(DataProviderListener listenerActivity) {
        // Null listeners and duplicates are ignored, so each listener is notified at most once per
        // load.
        if (listenerActivity != null && !mListeners.contains(listenerActivity)) {
            mListeners.add(listenerActivity);
        }
    }

    public void removeListener(DataProviderListener listenerActivity) {
        if (listenerActivity != null && mListeners.contains(listenerActivity)) {
            mListeners.remove(listenerActivity);
        }
    }
    
    public void setSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        mSortOrder = sortOrder;
    }
    public GOSortOrderView.GOSortOrderItem getSortOrder() {
        return mSortOrder;
    }
    
    public void setTagFormatter(ListTagFormatter tagFormatter) {
        this.tagFormatter = tagFormatter;
    }
    
    public int getSmartIndex() {
        return mSmartIndex;
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        GOSQLiteCursorLoader loader = createCursor();
        isRunning = true;
        return loader;
    }
    
    protected GOSQLiteCursorLoader createCursor() {
        return new GOSQLiteCursorLoader(context, getRequest(), tagFormatter, getTagFormatterInWhereCondition(), mSortOrder.mSqlSortExpression, null);
    }
    
    /**
     * Builds one item from the row the cursor currently points at, copying every column as a
     * string keyed by its column name.
     */
    private GODatabaseHashMap buildItem(Cursor GOSQLiteCursorWrapper) {
        
        //get class type from the cursor
        int objectTypeIndex = GOSQLiteCursorWrapper.getColumnIndex("ObjectType");
        // A non-negative default type from the subclass wins; only a negative default lets the
        // row's ObjectType column, if present, decide.
        int objectType = getDefaultObjectType();
        
        if (objectType < 0 && objectTypeIndex >= 0) {
            objectType = GOSQLiteCursorWrapper.getInt(objectTypeIndex);
        }
        GODatabaseHashMap item = new GODatabaseHashMap(objectType);
        
        for (int j = 0; j < GOSQLiteCursorWrapper.getColumnCount(); j++) {
            item.put(GOSQLiteCursorWrapper.getColumnName(j), GOSQLiteCursorWrapper.getString(j));
        }
        
        if (tagFormatter != null)
            item.setTagColor(tagFormatter.getTagColorForCurrentItem(context, GOSQLiteCursorWrapper));
        
        if (mSortOrder != null) {
            HeaderChecker checker = mSortOrder.getHeaderChecker(GOSQLiteCursorWrapper);
            // The header text is stored only when the sort order's checker says this row starts a
            // new section.
            if (checker != null && checker.isHeaderNecessary()) {
                item.setHeader(checker.computeHeader(context, GOSQLiteCursorWrapper, new StringBuilder()).toString());
            }
        }
        
        return item;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        isRunning = false;
        if(data == null || data.isClosed()) {
            for (DataProviderListener listener : mListeners){
               listener.onDataLoadedWithError();
            }
        } else {
            // Rewinds to before the first row so the moveToNext loop below visits every row from
            // the first.
            data.moveToPosition(-1);
            
            if (mSortOrder != null) {
                SmartIndexFinder smartIndexFinder = mSortOrder.getSmartIndexFinder(data);
                // -2 and -1 mean that no preferred position is available
                if (smartIndexFinder != null && smartIndexFinder.getPreferredPosition() != -2 && smartIndexFinder.getPreferredPosition() != -1) {
                    mSmartIndex = smartIndexFinder.getPreferredPosition();
                }
            }
            
            ArrayList<GOUtils.BaseType> items = new ArrayList<GOUtils.BaseType>();
            while (data.moveToNext()) {
                items.add(buildItem(data));
            }
            // Subclasses run first and may add rows, such as an ad, to this same list before
            // listeners see it.
            onDataReady(items);
            for(DataProviderListener listener : mListeners) {
                listener.onDataLoaded(items);
            }
        }
        
    }

    @Override
    public void onLoaderReset(Loader loader) {
        
    }
    
    @Override
    public void run() {
        // Without an activity or a sort order nothing is started, and listeners get no callback.
        if(loaderInfoIsValid()) {
            if(isRunning){
                activity.getLoaderManager().destroyLoader(getLoaderId());
            }
            activity.getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
        }
    }

    protected boolean loaderInfoIsValid() {
        return ((activity != null) && (mSortOrder != null));
    }

    public void onDataReady(ArrayList<GOUtils.BaseType> items) {
        // This is supposed to be overridden in sub classes
        
    }
    
    /**
     * Passed to the cursor loader with the tag formatter; subclasses return true to have it
     * applied in the where condition.
     */
    protected boolean getTagFormatterInWhereCondition() {
        return false;
    }

    public abstract String getRequest();
    public abstract int getLoaderId();
    public abstract int getDefaultObjectType();
    
}

/*
 * Adds one ad banner to the rows a DataProvider loads. run() fetches the banner before the load is
 * restarted. When the load finishes, onDataReady places the banner in the same list that listeners
 * then receive, at the smart index plus a fixed ad offset.
 */
package com.allevan.android.goevent.goframework.provider;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.ads.Ad;

import java.util.ArrayList;

public abstract class AdDataProvider extends DataProvider {

    /**
     * Refreshed on each run(); when it is null, no row is added.
     */
    private Ad adBanner;
    
    public AdDataProvider(FragmentActivity context, DataProviderListener listenerActivity) {
        super(context, listenerActivity);
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        
    }
    
    @Override
    public void onDataReady(ArrayList<GOUtils.BaseType> items) {
        super.onDataReady(items);
        // An empty result gets no banner. A position past the end appends the banner instead: with
        // a position of 5 and 3 rows, it goes at index 3.
        if (items.size() > 0) {
            int position = getSmartIndex()+Ad.AD_ROW_INDEX;
            if (adBanner != null) {
                if (items.size() >= position) {
                    items.add(position, adBanner);
                } else {
                    items.add(items.size(), adBanner);
                }
            }
        }
    }
    
    @Override
    public void run() {
        // first search the ad
        adBanner = GOAdManager.from(activity).getAdBanner();
        
        super.run();
    }
    
}

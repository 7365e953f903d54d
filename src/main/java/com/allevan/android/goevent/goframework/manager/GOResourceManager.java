/*
 * Resolves drawable resource names to numeric ids in the app's package through a process-wide
 * singleton, and caches each lookup in a map so that Resources resolves a name only once.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import java.util.HashMap;

public class GOResourceManager implements GOManager {

    private static GOResourceManager instance;
    private HashMap<String, Integer> identifierCache;
    private Context context;

    /**
     * Keeps the application context when one exists, so the singleton does not hold on to the
     * caller's context, and otherwise falls back to the given context.
     */
    private GOResourceManager(Context context) {
        this.context = context.getApplicationContext();
        if(this.context == null) {
            this.context = context;
        }

        identifierCache = new HashMap<String, Integer>();
    }

    public int getIdentifier(final String id) {
        // A name with no matching drawable yields 0, and that 0 is cached like any other result.
        if (identifierCache.get(id) == null) {
            final int f = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
            identifierCache.put(id, f);
            return f;
        }
        return identifierCache.get(id).intValue();
    }

    //region GOManager implementation
    @Override
    public void flush(Context context) {

    }

    public static GOResourceManager from(Context context) {
        if (instance == null) {
            instance = new GOResourceManager(context);
        }

        return instance;
    }

}

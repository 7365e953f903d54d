package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * A manager that the application keeps, and flushes when its data changes (for example after an
 * over-the-air update), so that it reloads what it caches.
 */
public interface GOManager {

    /**
     * Drops what the manager caches so that its next use reloads from the current data.
     */
    void flush(Context context);
}

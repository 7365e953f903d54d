package com.allevan.android.goevent.goframework;

import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import org.robolectric.util.ReflectionHelpers;

/**
 * The data layer's singletons keep the first context they are given, for the life of the
 * process; Robolectric makes a new application (with its own files) for every test in the same
 * JVM, so a test drops them first and they are made again from the current application.
 */
public final class DataLayerTestSupport {

    private DataLayerTestSupport() {
    }

    public static void resetSingletons() {
        for (Class<?> c : new Class<?>[]{GOSQLiteProvider.class, GOLocaleManager.class, GOUpdateManager.class,
                GOConfigManager.class, GOTextManager.class, GODateManager.class, GOTagManager.class,
                GOFavoriteManager.class, GOAccountManager.class, GOAlertManager.class, GOMetricsManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }
}

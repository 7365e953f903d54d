/*
 * Checks, under Robolectric, that GOMetricsComponent turns one sendViewMetric call into a hit on
 * the analytics Tracker for each registered name provider that gives a real screen name.
 * AppSingletons is reset before the class and after each test, so the component always starts from
 * fresh application state.
 */
package com.allevan.android.goevent.goframework.metrics;

import static org.junit.Assert.assertEquals;

import com.allevan.android.goevent.goframework.AppSingletons;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GOMetricsComponentTest {

    @BeforeClass
    public static void fresh() throws Exception {
        AppSingletons.reset();
    }

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** A screen's view reaches the analytics tracker; a provider that opts out sends nothing. */
    @Test
    public void viewMetricReachesTheTracker() {
        GOMetricsComponent component = new GOMetricsComponent(RuntimeEnvironment.getApplication());
        component.actAsMetricsNameProvider(() -> "favorites");
        // The second provider is registered after the first. The expected list holds only
        // "favorites", so this NO_ANALYTICS provider must add no hit of its own.
        component.actAsMetricsNameProvider(() -> "NO_ANALYTICS");
        // SENT is cleared after both providers are registered. Any hits made while registering are
        // dropped, so the count below covers only sendViewMetric.
        Tracker.SENT.clear();

        component.sendViewMetric();

        List<String> screens = new ArrayList<>();
        // Loops over a copy of SENT, so the test reads a snapshot rather than the list the Tracker
        // keeps.
        for (Map<String, String> hit : new ArrayList<>(Tracker.SENT)) {
            screens.add(hit.get("screenName"));
        }
        assertEquals(List.of("favorites"), screens);
    }
}

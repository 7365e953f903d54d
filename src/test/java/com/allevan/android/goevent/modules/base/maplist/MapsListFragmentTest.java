/*
 * Opens the "maps" feature and checks that the festival map is listed before the site plan.
 * Singletons are reset before and after each test, so every run starts from fresh app state.
 */
package com.allevan.android.goevent.modules.base.maplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsListFragmentTest {

    @Before
    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void listsTheMapsBySortOrder() throws Exception {
        String shown = FeatureScreens.texts(FeatureScreens.open("maps").getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Festival map]"));
        // indexOf gives -1 for an absent title, so a missing site plan also fails this comparison.
        assertTrue(shown, shown.indexOf("[Festival map]") < shown.indexOf("[Site plan]"));
    }
}

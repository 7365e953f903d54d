package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.ads.Ad;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts and ends with the app singletons dropped, so no manager built for another
 * test's application or database leaks in.
 */
@RunWith(RobolectricTestRunner.class)
public class GOAdManagerTest {

    @BeforeClass
    public static void fresh() throws Exception {
        AppSingletons.reset();
    }

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** The bundled ad_config's banner, whose image ships with the app, shows as a row of the artists list. */
    @Test
    public void bannerFromTheDataShowsInTheArtistsList() throws Exception {
        // Opens the artists screen and searches its whole view tree for the first ListView.
        ListView list = firstList(FeatureScreens.open("artists").getWindow().getDecorView());
        // Stays -1 until an Ad row is found; when several rows hold ads, the last one is kept.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Ad) {
                row = i;
            }
        }
        Ad ad = (Ad) list.getAdapter().getItem(row);
        assertEquals(1, ad.getId());
        assertEquals("https://www.summertime.example/sponsor", ad.getLink());
        // A null convertView makes the adapter inflate a new row rather than reuse one.
        View banner = list.getAdapter().getView(row, null, list);
        // A drawable is set only when the banner image was found among the app's bundled images.
        assertNotNull(((ImageView) banner.findViewById(R.id.banner_ad)).getDrawable());
    }

    /**
     * Depth-first, in child order; returns null when the tree holds no ListView.
     */
    private static ListView firstList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView found = firstList(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Only ads with a weight and an image on the device are picked. */
    @Test
    public void adsWithoutWeightOrImageAreNeverPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A manager left from the test before (its background tasks) would write to that test's database.
        AppSingletons.reset();
        // Replaces the bundled ad_config with two ads, each lacking one of the two things a pick
        // needs.
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL(
                "UPDATE AppConfiguration SET value = ? WHERE config_key = 'ad_config'",
                new Object[] {"[{\"id\": 1, \"ad_type\": \"1\", \"state\": \"1\", \"weight\": 0, \"image_suffix\": \"png\"},"
                        + "{\"id\": 2, \"ad_type\": \"1\", \"state\": \"1\", \"weight\": 5, \"image_suffix\": \"png\"}]"});
        // Dropped again so that the manager built next reads this ad_config.
        AppSingletons.reset();

        // Ad 1 has its image but no weight; ad 2 has a weight but no image (ad_1_2_png_eng).
        assertNull(GOAdManager.from(app).getAdBanner());
    }
}

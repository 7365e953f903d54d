package com.allevan.android.goevent.modules.base.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.derivation.MainScreen;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    @BeforeClass
    public static void fresh() throws Exception {
        AppSingletons.reset();
    }

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /**
     * After the festival the left menu's Discover shows the festival header, the discoverable
     * artists and events as cells, and the data's ad banner after the first row of cells.
     */
    @Test
    public void leftMenuOpensTheFeedWithItsHeaderCellsAndAd() throws Exception {
        MainMobileActivity activity = MainScreen.launch();

        MainScreen.tap(activity.findViewById(R.id.left_drawer), "Discover");

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(DiscoverFragment.class, shown.getClass());
        RecyclerView grid = shown.getView().findViewById(R.id.grid);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        assertEquals(7, adapter.getItemCount());
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        assertEquals("[2, 1, 1, 8, 1, 1, 1]", java.util.Arrays.toString(types));

        String texts = FeatureScreens.texts(grid);
        for (String title : new String[] {"[The Northern Lights]", "[Mira Solis]", "[Opening Parade]"}) {
            assertTrue(texts, texts.contains(title));
        }
        View adRow = grid.findViewHolderForAdapterPosition(3).itemView;
        assertNotNull(((ImageView) adRow.findViewById(R.id.banner_ad)).getDrawable());
        adRow.performClick();
        assertEquals("https://www.summertime.example/sponsor",
                String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
        // The festival header opens the app's own shows screen.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(FeatureHelper.getFragmentIntentForFeature(activity, "shows").clzz, shadowOf(activity)
                .getNextStartedActivity().getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
    }
}

package com.allevan.android.goevent.modules.base.schedule.artist;

import com.allevan.android.goevent.derivation.FeatureScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArtistsListFragmentTest {

    @Test
    public void listsTheBundledData() throws Exception {
        String shown = FeatureScreens.texts(FeatureScreens.open("artists").getWindow().getDecorView());
        assertTrue(shown, shown.contains("Mira Solis"));
    }
}

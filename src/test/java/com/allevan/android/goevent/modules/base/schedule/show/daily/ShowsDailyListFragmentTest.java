package com.allevan.android.goevent.modules.base.schedule.show.daily;

import com.allevan.android.goevent.derivation.FeatureScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShowsDailyListFragmentTest {

    @Test
    public void listsTheBundledData() throws Exception {
        String shown = FeatureScreens.texts(FeatureScreens.open("showsdaily").getWindow().getDecorView());
        assertTrue(shown, shown.contains("Main Stage"));
    }
}

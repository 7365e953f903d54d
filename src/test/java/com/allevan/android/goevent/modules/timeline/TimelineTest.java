/*
 * Opens the timeline screen through FeatureScreens and checks only that its recycler view adapter
 * holds at least one item, not which venues or shows appear.
 */
package com.allevan.android.goevent.modules.timeline;

import android.support.v7.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Test
    public void timelineShowsVenuesAndShowsOfTheDay() throws Exception {
        RecyclerView timeline = FeatureScreens.open("timeline").findViewById(R.id.timeline_view);
        assertTrue(timeline.getAdapter().getItemCount() > 0);
    }
}

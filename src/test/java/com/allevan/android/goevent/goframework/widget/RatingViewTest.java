/*
 * Checks RatingView against the ratings that GORatingManager loads from the backend set up by
 * BackendTestFixture. Stars appear only once enough voters have rated; otherwise a text says why
 * they are missing.
 */
package com.allevan.android.goevent.goframework.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class RatingViewTest extends BackendTestFixture {

    private static final int ARTIST = GOUtils.BaseType.ARTIST;

    /**
     * Ratings fetched from the server at start: stars from object_rating_minimum (3) voters, a text
     * below it or with none; the user's own unsent vote counts as one more voter.
     */
    @Test
    public void starsOnlyFromTheMinimumVoterCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GORatingManager ratings = GORatingManager.from(app);
        // Waits up to 250 × 20 ms, about 5 seconds, for artist 1's ratings to reach the RATING
        // state before the view is built.
        for (int i = 0; i < 250 && ratings.getRatingState(ARTIST, 1) != GORatingManager.RatingState.RATING; i++) {
            Thread.sleep(20);
        }
        RatingView view = new RatingView(app);
        TextView state = view.findViewById(R.id.rating_state);
        View stars = view.findViewById(R.id.five_stars_with_number);

        view.setRating(ARTIST, 1);
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertEquals(View.GONE, state.getVisibility());
        // Artist 2 has voters, but fewer than the minimum, so the stars are hidden and the text is
        // shown instead.
        view.setRating(ARTIST, 2);
        assertEquals("Not enough ratings yet", state.getText().toString());
        assertEquals(View.GONE, stars.getVisibility());
        // Artist 3 has no ratings at all, which gives a different text.
        view.setRating(ARTIST, 3);
        assertEquals("Not rated yet", state.getText().toString());

        // With the user's 5-star vote added, artist 2 reaches the minimum, so the same view now
        // shows stars.
        ratings.submitRating(ARTIST, 2, 5);
        view.setRating(ARTIST, 2);
        assertEquals(View.VISIBLE, stars.getVisibility());
    }
}

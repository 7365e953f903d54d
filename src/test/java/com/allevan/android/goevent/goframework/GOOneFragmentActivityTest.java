/*
 * Checks that the intent FeatureHelper builds for a modal fragment screen makes a one-fragment
 * activity host the named fragment with its arguments, and that a title extra reaches the menu
 * bar's center view. Each test builds the intent, runs the activity through its full setup
 * lifecycle, then reads the fragment or view it produced.
 */
package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.modules.richpush.RichPushFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GOOneFragmentActivityTest {

    /**
     * The casts are unchecked because the loop holds the two activity classes as Class<?>; both
     * are passed on as GCOneFragmentActivity subclasses.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void modalIntentShowsTheFragmentInBothActivities() {
        Bundle args = new Bundle();
        args.putString(RichPushFragment.EXTRA_MESSAGE, "Gates open");
        // The same checks run against the plain and the blurred modal activity, so both hosts must
        // put the fragment in R.id.fragment.
        for (Class<?> activityClass : new Class<?>[] {GOOneFragmentActivity.class, GOBlurModalOneFragmentActivity.class}) {
            Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(),
                    (Class<? extends GCOneFragmentActivity>) activityClass, RichPushFragment.class, args);
            GCOneFragmentActivity activity = Robolectric.buildActivity((Class<GCOneFragmentActivity>) activityClass, intent).setup().get();

            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(fragment instanceof RichPushFragment);
            assertEquals("Gates open", fragment.getArguments().getString(RichPushFragment.EXTRA_MESSAGE));
            // A view with the alert content shows the fragment went through onCreateView, not only
            // that it was attached.
            assertNotNull(fragment.getView().findViewById(R.id.alert_content));
            assertFalse(activity.isFinishing());
        }
    }

    /** A fragment that doesn't put the festival's logo in the menu bar leaves the title there. */
    @Test
    public void aTitleExtraShowsInTheMenuBar() {
        // A bare Fragment with no arguments bundle is used, so only the title extra decides what
        // the menu bar shows.
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), Fragment.class);
        intent.putExtra(GCOneFragmentActivity.EXTRA_TITLE, "Line-up");
        GCOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();

        assertEquals("Line-up", ((TextView) activity.getMenuBar().getCenterView()).getText().toString());
    }
}

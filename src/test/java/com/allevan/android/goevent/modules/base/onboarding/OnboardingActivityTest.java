/*
 * Runs OnboardingActivity through at most six steps and expects it to finish. On each pass the
 * test idles the looper, reads the fragment in the pager, answers it according to its type and
 * idles again. The subscribe step must refuse a malformed email and then store consent for a valid
 * one. The location step gets the permission and is accepted, and every other step is declined.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.steps.LocationOnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.SubscribeOnboardingStepFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Onboarding walks its steps one after the other and finishes. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    /**
     * Searches depth first in child order and returns the first EditText found, the view itself
     * included, or null if there is none.
     */
    private static EditText findEditText(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void walksTheStepsAndFinishes() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        List<String> seen = new ArrayList<>();
        // The cap of six passes stops the loop if onboarding never finishes, so the final
        // assertion can report the steps seen instead of the test hanging.
        for (int i = 0; i < 6 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager);
            seen.add(step.getClass().getSimpleName());
            android.view.View page = step.getView();
            if (step instanceof SubscribeOnboardingStepFragment) {
                // A bad address is refused, a good one with the newsletter ticked goes on.
                ((CheckBox) page.findViewById(R.id.checkbox)).performClick();
                EditText email = findEditText(page);
                email.setText("not an email");
                page.findViewById(R.id.onboarding_positive_button).performClick();
                // The same fragment is still in the pager after the tap, which shows that the bad
                // address kept the user on this step.
                assertTrue(step == activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_pager));
                email.setText("fan@example.com");
                page.findViewById(R.id.onboarding_positive_button).performClick();
                // Consent is read from the "goevent" preferences under the key from GOUtils,
                // defaulting to false, so a flag that was never stored fails.
                assertTrue(activity.getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getConsent(), false));
            } else if (step instanceof LocationOnBoardingStepFragment) {
                // The permission is granted before the tap, so the step finds it already held.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
                page.findViewById(R.id.onboarding_positive_button).performClick();
            } else {
                // Steps without special handling are skipped through their negative button.
                page.findViewById(R.id.onboarding_negative_button).performClick();
            }
            ShadowLooper.idleMainLooper();
        }
        // The message lists the simple class name of each step visited, in order.
        assertTrue("steps " + seen, activity.isFinishing());
    }
}

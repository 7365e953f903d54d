/*
 * Supplies the onboarding on/off flag from Config_Android and a shared static list of step
 * fragments, which is built on first request with the Facebook, location and subscribe steps.
 */
package com.allevan.android.goevent.derivation;

import com.allevan.android.goevent.modules.base.onboarding.steps.FacebookOnboardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.LocationOnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStepFragment;
import com.allevan.android.goevent.modules.base.onboarding.steps.SubscribeOnboardingStepFragment;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingConfig {
    /**
     * Created in the static initializer, so it is never null. Every caller receives this same
     * list.
     */
    private static ArrayList<OnBoardingStepFragment> stepFragments;

    public static Boolean isEnabled() {
        return Config_Android.Features.Onboarding.ENABLED;
    }

    static {
        stepFragments = new ArrayList<OnBoardingStepFragment>();
    }

    public static ArrayList<OnBoardingStepFragment> getOnboardingListFragments() {
        // Fills the list only when it is empty, so repeated calls return the same fragment
        // instances. If a caller empties the returned list, the next call builds new ones.
        if (stepFragments.size() == 0)
            fillOnboardingListFragments();
        return stepFragments;
    }

    private static List<OnBoardingStepFragment> fillOnboardingListFragments() {
        stepFragments.clear();

        // The order of these adds sets the step order in the list.
        stepFragments.add(new FacebookOnboardingStepFragment());
        stepFragments.add(new LocationOnBoardingStepFragment());
        stepFragments.add(new SubscribeOnboardingStepFragment());

        return stepFragments;
    }
}

/*
 * Contract a host implements to give GOOnboardingView its context and activity, and to learn when
 * onboarding finishes.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public interface OnboardingListener
{
    void proceedToNextStep();

    Context getOnboardingContext();

    void onBoardingIsFinished();

    AppCompatActivity getOnboardingActivity();
}

/*
 * Shows an onboarding step whose positive button opens a URL taken from text 106915. Leaving for
 * that URL sets a flag. The next onFragmentStart sees the flag, advances to the next step and
 * clears it, so returning moves the flow on once.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOIntentHelper

class WristbandOnboardingStepFragment : OnBoardingStepFragment() {

    private var proceedOnResume = false
    override val positiveButtonText: String? get() = GOTextManager.from(context).getString(108008)

    override val negativeButtonText: String? get() = GOTextManager.from(context).getString(108009)

    override val positiveButtonImage: String? get() = "onboarding_wristband_icon"

    /**
     * Always false.
     */
    override fun hasPermission(context: Context): Boolean? = false

    override fun bindFragmentContent(stepFragment: OnBoardingStepFragment) {

        stepFragment.titleTextView.text = GOTextManager.from(context).getString(106911)

        stepFragment.bodyTextView.text = GOTextManager.from(context).getString(106912)
    }

    override fun onPositiveButtonClicked() {

        super.onPositiveButtonClicked()

        val urlIntent = GOIntentHelper.getUrlIntent(
            context,
            GOTextManager.from(context).getString(106915)
        )

        urlIntent?.let { context?.startActivity(it) }

        // Set even when no intent was built or started, so the next fragment start advances
        // anyway.
        proceedOnResume = true
    }

    override fun onFragmentStart() {

        super.onFragmentStart()

        if (proceedOnResume) {

            proceedToNextStep()

            // Cleared after advancing, so a later start won't move the step forward a second time.
            proceedOnResume = false
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}

/*
 * Shows the onboarding step that asks for fine location permission, switching to a settings
 * variant once the user has refused permanently or needs an explanation. `onCreateView` reads a
 * stored never-ask flag and the helper's explanation state into `settingsRequired`, which selects
 * the button, title and body texts. The positive button runs the permission check. A grant
 * advances the step. A refusal either records the never-ask flag and advances, or opens the app's
 * system settings and marks `settingsWasOpened`. When that flag is set, `onFragmentStart` advances
 * on return.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper

/**
 * Onboarding step fragment to enable / grant the device's location access.
 */
class LocationOnBoardingStepFragment : OnBoardingStepFragment() {

    private var textManager: GOTextManager? = null

    private var onboardingContext: Context? = null

    /**
     * True when the stored flag is set or the helper says more explanation is needed; it selects
     * texts 108006, 106932 and 106935 instead of 108005, 106931 and 106934.
     */
    private var settingsRequired = false

    /**
     * Only the stored flag; on refusal it decides between recording and advancing or opening
     * settings.
     */
    private var hasCheckNeverAskForLocationAgain = false

    private var permissionHelper: PermissionHelper? = null

    /**
     * Set after launching the settings screen and cleared by `onFragmentStart` once consumed.
     */
    private var settingsWasOpened = false

    override val positiveButtonImage: String?
        get() = "onboarding_location_icon"

    override val positiveButtonText: String?
        get() = if (!settingsRequired) {
            textManager?.getString(108005)
        } else {
            textManager?.getString(108006)
        }

    override val negativeButtonText: String?
        get() = textManager?.getString(108007)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The helper needs an activity. Without one, `permissionHelper` stays null and the
        // positive button's check does nothing.
        if (onboardingListener?.onboardingActivity != null) {
            permissionHelper = PermissionHelper.with(onboardingListener?.onboardingActivity as FragmentActivity?)
        }

        onboardingContext = onboardingListener?.onboardingContext

        textManager = GOTextManager.from(onboardingContext)

        // Example: with the stored flag false but the helper asking for explanations,
        // `settingsRequired` is true while `hasCheckNeverAskForLocationAgain` is false. The texts
        // then show the settings variant, yet a refusal still takes the record-and-advance path.
        settingsRequired = onboardingContext?.getSharedPreferences("goevent", Context.MODE_PRIVATE)?.getBoolean(GOUtils.getLocationNeverAskAgain(), false) == true
                || permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == true

        hasCheckNeverAskForLocationAgain = onboardingContext?.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                ?.getBoolean(GOUtils.getLocationNeverAskAgain(), false) == true

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The context must be a FragmentActivity or null; any other Context fails the cast.
     */
    override fun hasPermission(context: Context): Boolean? = PermissionHelper.with(context as FragmentActivity?)
            .isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun bindFragmentContent(stepFragment: OnBoardingStepFragment) {
        if (!settingsRequired) {
            stepFragment.apply {
                titleTextView.text = textManager?.getString(106931)
                bodyTextView.text = textManager?.getString(106934)
            }
        } else {
            stepFragment.apply {
                titleTextView.text = textManager?.getString(106932)
                bodyTextView.text = textManager?.getString(106935)
            }
        }
    }

    override fun onPositiveButtonClicked() {
        super.onPositiveButtonClicked()

        permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionHelper.RequestPermissionListener() {
            override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantedResults: IntArray) {
                proceedToNextStep()
            }

            override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, refusedResults: IntArray) {
                // On a refusal where the system will no longer show a rationale, the never-ask
                // flag is stored so the next run takes the settings path. The step advances either
                // way.
                if (!hasCheckNeverAskForLocationAgain) {
                    if (permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                        onboardingContext?.getSharedPreferences("goevent", Context.MODE_PRIVATE)?.edit()?.putBoolean(GOUtils.getLocationNeverAskAgain(), true)?.apply()
                    }

                    proceedToNextStep()
                } else {
                    // Opens this app's system details page, identified by the onboarding context's
                    // package name.
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", onboardingContext?.packageName, null)
                    onboardingContext?.startActivity(intent)
                    settingsWasOpened = true
                }
            }

            // Runs the check again through the helper with a simple listener whose only callback
            // advances to the next step.
            override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
                val listener = object : PermissionHelper.SimpleRequestPermissionListener() {
                    override fun onRequestPermissions() {
                        proceedToNextStep()
                    }
                }
                permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, listener, false, true)
            }
        })
    }

    /**
     * Returning from settings advances whether or not permission was granted. Clearing the flag
     * keeps later starts from advancing again.
     */
    override fun onFragmentStart() {
        super.onFragmentStart()
        if (settingsWasOpened) {
            // the user comes back to the app after the settings screen was opened
            proceedToNextStep()
            settingsWasOpened = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

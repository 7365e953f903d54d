/*
 * Base fragment for one onboarding page that inflates a shared layout, colors and fills its title,
 * body, two action buttons and an info line, and lets subclasses change what is shown and done by
 * overriding its open members. onAttach takes the hosting activity as the OnboardingListener.
 * onViewCreated sets up the views from the overridable texts, images and link, then calls
 * bindFragmentContent. onStart calls onFragmentStart. The negative button advances the flow
 * through the listener by default. The view accessors use requireView, so they work only between
 * onCreateView and onDestroyView.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed
import com.allevan.android.goevent.gcframework.util.GCViewUtils
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.modules.base.onboarding.OnboardingListener

open class OnBoardingStepFragment : Fragment() {

    /**
     * Set in onAttach from the hosting activity; proceedToNextStep does nothing while this is
     * null.
     */
    var onboardingListener: OnboardingListener? = null

    /**
     * Each accessor looks the view up by id on every read, and requireView throws
     * IllegalStateException when no view exists yet or it was destroyed.
     */
    open val titleTextView: TextView
        get() = requireView().findViewById(R.id.onboarding_title)

    open val bodyContainerLayout: LinearLayout
        get() = requireView().findViewById(R.id.onboarding_body_container)

    open val bodyTextView: TextView
        get() = requireView().findViewById(R.id.onboarding_body_text)

    open val positiveButton: Button
        get() = requireView().findViewById(R.id.onboarding_positive_button)

    open val negativeButton: Button
        get() = requireView().findViewById(R.id.onboarding_negative_button)

    open val infoButton: Button
        get() = requireView().findViewById(R.id.onboarding_info_button)

    /**
     * Read fresh from GOTextManager on every access; a non-blank value makes the info button
     * visible with underlined text.
     */
    open val infoButtonText: String?
        get() = GOTextManager.from(context).getString(108001)

    /**
     * When this is blank, onViewCreated hides both the info text and the info button, and
     * onInfoButtonClicked does nothing.
     */
    open val infoButtonLink: String?
        get() = GOTextManager.from(context).getString(108002)

    /**
     * Unlike the other accessors this uses view, so it returns null instead of throwing when there
     * is no view.
     */
    open val infoTextView: TextView?
        get() = view?.findViewById(R.id.onboarding_info_textview)

    open val infoText: String?
        get() = GOTextManager.from(context).getString(108000)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Every step inflates the same layout; subclasses vary only texts, images and behavior.
        return inflater.inflate(R.layout.onboarding_page, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The main color goes to the title, body, info line and button backgrounds, while the alt
        // color is used for button labels and icons.
        val mainColor = GOColorManager.from(context).getColor("onboarding_main_color")

        requireView().findViewById<TextView>(R.id.onboarding_title).setTextColor(mainColor)
        requireView().findViewById<TextView>(R.id.onboarding_body_text).setTextColor(mainColor)

        requireView().findViewById<Button>(R.id.onboarding_positive_button).apply {
            // A button is hidden only when both its text and image are blank; INVISIBLE keeps its
            // layout space, and in that case no click listener is attached.
            if(positiveButtonText.isNullOrBlank() && positiveButtonImage.isNullOrBlank()) {
                visibility = View.INVISIBLE
            } else {
                if(!positiveButtonText.isNullOrBlank()) {
                    text = positiveButtonText
                    setTextColor(GOColorManager.from(context).getColor("onboarding_alt_color"))
                }

                if(!positiveButtonImage.isNullOrBlank()) {
                    // The icon is placed on the start side, tinted with the alt color, with a
                    // pressed state.
                    setCompoundDrawablesWithIntrinsicBounds(AutoColorDrawableAutoPressed(context, positiveButtonImage, "onboarding_alt_color"), null, null, null)
                }

                setOnClickListener{ onPositiveButtonClicked() }
            }

            // The rounded background is applied whether or not the button was hidden.
            GCViewUtils.setBackground(
                    requireView().findViewById(R.id.onboarding_positive_button),
                    GOColorManager.from(this@OnBoardingStepFragment.context).getButtonRoundedBackgroundDrawableAutoPressed("onboarding_main_color", R.dimen.onboarding_cta_button_corner_radius))
        }

        requireView().findViewById<Button>(R.id.onboarding_negative_button).apply {
            if(negativeButtonText.isNullOrBlank() && negativeButtonImage.isNullOrBlank()) {
                visibility = View.INVISIBLE
            } else {
                if(!negativeButtonText.isNullOrBlank()) {
                    text = negativeButtonText
                    setTextColor(GOColorManager.from(context).getColor("onboarding_alt_color"))
                }

                if(!negativeButtonImage.isNullOrBlank()) {
                    setCompoundDrawablesWithIntrinsicBounds(AutoColorDrawableAutoPressed(context, negativeButtonImage, "onboarding_alt_color"), null, null, null)
                }

                setOnClickListener{ onNegativeButtonClicked() }
            }

            GCViewUtils.setBackground(
                    requireView().findViewById(R.id.onboarding_negative_button),
                    GOColorManager.from(this@OnBoardingStepFragment.context).getButtonRoundedBackgroundDrawableAutoPressed("onboarding_main_color", R.dimen.onboarding_cta_button_corner_radius))

        }

        requireView().findViewById<TextView>(R.id.onboarding_info_textview).apply {
            setTextColor(GOColorManager.from(context).getColor("onboarding_main_color"))
            // Without text the info line is hidden but still keeps its space in the layout.
            if(!infoText.isNullOrBlank()) {
                text = infoText
            } else {
                visibility = View.INVISIBLE
            }
        }

        requireView().findViewById<Button>(R.id.onboarding_info_button).apply {
            setTextColor(GOColorManager.from(context).getColorStateListWithPressedColor("onboarding_main_color"))
            if(!infoButtonText.isNullOrBlank()) {
                // The underline span covers the whole label, from 0 to its length.
                val content = SpannableString(infoButtonText)
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                text = content
            } else {
                visibility = View.INVISIBLE
            }

            setOnClickListener{ onInfoButtonClicked() }
        }

        // A blank link hides the info text and button even when their texts were set above, so
        // both need a link to appear.
        if(infoButtonLink.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.onboarding_info_textview).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.onboarding_info_textview).setTextColor(GOColorManager.from(context).getColor("onboarding_main_color"))

            requireView().findViewById<Button>(R.id.onboarding_info_button).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.onboarding_info_button).setTextColor(GOColorManager.from(context).getColorStateListWithPressedColor("onboarding_main_color"))
        }

        // Runs after all default setup, so a subclass can overwrite any text, color or visibility
        // set here.
        bindFragmentContent(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Called on every start, including when the page becomes visible again, not only the first
        // time.
        onFragmentStart()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            // Fails with a descriptive ClassCastException when the hosting activity does not
            // implement OnboardingListener.
            onboardingListener = activity as OnboardingListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity?.toString() + " must implement the Onboarding contract!")
        }
    }

    /**
     * For subclasses to advance the onboarding flow.
     */
    protected fun proceedToNextStep() {
        onboardingListener?.proceedToNextStep()
    }

    open val positiveButtonText: String?
        get() = null

    open val positiveButtonImage: String?
        get() = null

    /**
     * The base does nothing; a subclass that shows a positive button supplies its action here.
     */
    open fun onPositiveButtonClicked() {}

    open val negativeButtonText: String?
        get() = null

    open val negativeButtonImage: String?
        get() = null

    /**
     * By default the negative button simply moves on to the next step.
     */
    open fun onNegativeButtonClicked() {
        proceedToNextStep()
    }

    /**
     * Open a link or a internal link or url
     */
    open fun onInfoButtonClicked() {
        if(!infoButtonLink.isNullOrBlank()) {
            if(infoButtonLink?.startsWith("internal://") == true && GOInternalUrlHelper.isAvailable(context, infoButtonLink)) {
                //Click on internal link
                activity?.startActivity(GOInternalUrlHelper.getIntent(context, infoButtonLink))
            } else {
                //Click on external link
                GOIntentHelper.getUrlIntent(context, infoButtonLink)?.let { activity?.startActivity(it) }
            }
        }
    }

    /**
     * The base always returns false; subclasses override it to report their own permission state.
     */
    open fun hasPermission(context: Context): Boolean? {
        return false
    }

    /**
     * Hook called at the end of onViewCreated with this fragment; the base does nothing.
     */
    open fun bindFragmentContent(stepFragment: OnBoardingStepFragment) { }
    /**
     * Hook called from onStart; the base does nothing.
     */
    open fun onFragmentStart() {}
}

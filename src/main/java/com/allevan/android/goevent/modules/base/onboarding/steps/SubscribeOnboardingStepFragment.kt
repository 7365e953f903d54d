/*
 * Shows an onboarding step that asks for an email address and newsletter consent.
 * bindFragmentContent fills the title and body from text ids, then adds two checkbox rows and an
 * email field to the body container. Checking either box enables the positive button through a
 * shared click listener. onPositiveButtonClicked checks the email against emailPattern, reads both
 * checkboxes, sends a metrics event, stores a consent flag in the "goevent" preferences and
 * advances. hasPermission reads that same flag back.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOUtils

class SubscribeOnboardingStepFragment : OnBoardingStepFragment() {

    /**
     * Inflated checkbox_left_text row, not the CheckBox itself; the box is found again by
     * R.id.checkbox in the click listener and on submit.
     */
    private var newsletterCheckBox: ViewGroup? = null
    private var newsletterPartnerCheckBox: ViewGroup? = null
    /**
     * Read on submit; if it is null, submit falls through to the error.
     */
    private var emailEditText: TextInputEditText? = null
    private var emailInputLayout: TextInputLayout? = null

    override val positiveButtonText: String? get() {
        return GOTextManager.from(context).getString(109006)
    }

    override val negativeButtonText: String? get() {
        return GOTextManager.from(context).getString(109007)
    }

    /**
     * Returns true unless text 109010 parses as "true" (case-insensitive); only then does the
     * result depend on the stored consent flag, which defaults to false until
     * onPositiveButtonClicked saves true.
     */
    override fun hasPermission(context: Context): Boolean? {

        val enableSubscriptionsText = GOTextManager.from(context).getString(109010)
        val shouldDisableOnCgu = enableSubscriptionsText?.let { it.toBoolean() } ?: false
        if (shouldDisableOnCgu) {
            val sharedPreferences = context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean(GOUtils.getConsent(), false)
        }

        return true
    }

    override fun bindFragmentContent(stepFragment: OnBoardingStepFragment) {
        val onboardingLayout: LinearLayout? = view?.findViewById(R.id.onboarding_body_container)
        
        if (onboardingLayout != null) {

            val goTextManger = GOTextManager.from(requireContext())

            val goColorManager = GOColorManager.from(requireContext())

            val inflater = LayoutInflater.from(requireContext())
            titleTextView.text = goTextManger.getString(109001)
            bodyTextView.text = goTextManger.getString(109002)

            // True for a null view, null text or whitespace-only text, because null != false is
            // true.
            fun TextView?.isTextEmpty() = this?.text?.isBlank() != false

            if (bodyTextView.isTextEmpty()) {
                bodyTextView.visibility = View.GONE
            }

            // Starts disabled; only the checkbox listener turns it back on.
            positiveButton.isEnabled = false

            // Newsletter checkbox
            val newsletterString = goTextManger.getString(109005)

            // The row is inflated and given its listener even when its text is null, but it is
            // added to the container only inside the let below.
            newsletterCheckBox = inflater.inflate(R.layout.checkbox_left_text, null) as ViewGroup
            newsletterCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.setOnClickListener(createCheckBoxListener())

            newsletterString?.let { title ->

                newsletterCheckBox?.findViewById<TextView>(R.id.check_text)?.let { newsletterLabel ->
                    newsletterLabel.text = title
                    // Lets long consent text wrap without a line limit.
                    newsletterLabel.maxLines = Integer.MAX_VALUE
                    
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        @Suppress("DEPRECATION")
                        newsletterLabel.setTextAppearance(newsletterLabel.context, R.style.FontTextSmallAlt)
                    } else {
                        newsletterLabel.setTextAppearance(R.style.FontTextSmallAlt)
                    }

                    newsletterLabel.setTextColor(goColorManager.getColor("onboarding_main_color"))
                }

                val onboardingBodyLayout = requireView().findViewById<LinearLayout>(R.id.onboarding_body_container)
                onboardingBodyLayout.addView(newsletterCheckBox)
            }

            // Partner newsletter checkbox
            val newsletterPartnerString = goTextManger.getString(109004)

            // Same setup as the first row; both rows use the same layout, so each lookup must go
            // through its own row to reach the right CheckBox.
            newsletterPartnerCheckBox = inflater.inflate(R.layout.checkbox_left_text, null) as ViewGroup
            newsletterPartnerCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.setOnClickListener(createCheckBoxListener())

            newsletterPartnerString?.let { partnerTitle ->
                
                newsletterPartnerCheckBox?.findViewById<TextView>(R.id.check_text)?.let { newsletterPartnerLabel ->
                    newsletterPartnerLabel.text = partnerTitle
                    newsletterPartnerLabel.maxLines = Integer.MAX_VALUE

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        @Suppress("DEPRECATION")
                        newsletterPartnerLabel.setTextAppearance(newsletterPartnerLabel.context, R.style.FontTextSmallAlt)
                    } else {
                        newsletterPartnerLabel.setTextAppearance(R.style.FontTextSmallAlt)
                    }

                    newsletterPartnerLabel.setTextColor(goColorManager.getColor("onboarding_main_color"))
                }

                val onboardingBodyLayout2 = requireView().findViewById<LinearLayout>(R.id.onboarding_body_container)
                onboardingBodyLayout2.addView(newsletterPartnerCheckBox)
            }

            // TextInputLayout for email
            emailInputLayout = TextInputLayout(requireContext())
            // The layout gets a single-space hint, and the label text goes on the edit text below.
            emailInputLayout?.hint = " "

            emailEditText = TextInputEditText(requireContext()).apply {
                hint = goTextManger.getString(109008)
                inputType = 48
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setTextAppearance(R.style.FontTextReading)
                } else {
                    @Suppress("DEPRECATION")
                    setTextAppearance(context, R.style.FontTextReading)
                }
                
                setTextColor(goColorManager.getColorStateList("onboarding_main_color"))
                
                setHintTextColor(goColorManager.getColorStateList("onboarding_main_color"))
                
                maxLines = 1
                gravity = android.view.Gravity.START
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setFocusable(true);
                }
                // Together with the container settings below, decides where focus lands when the
                // step is shown.
                setFocusableInTouchMode(true);
            }.also { editText ->
                emailInputLayout?.addView(editText)
            }

            val lastView = requireView().findViewById<LinearLayout>(R.id.onboarding_body_container)
            lastView.addView(emailInputLayout)


            // With FOCUS_BEFORE_DESCENDANTS and touch-mode focusability, the container itself is
            // offered focus before any of its children, including the email field.
            requireView().findViewById<LinearLayout>(R.id.onboarding_body_container).apply {
                isFocusableInTouchMode = true
            }
            requireView().findViewById<LinearLayout>(R.id.onboarding_body_container).apply {
                descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            }
        }
    }

    private val emailPattern = "[a-zA-Z0-9._%+\\-]+@[a-zA-Z0-9.\\-]+\\.[a-zA-Z]{2,}$".toRegex()

    /**
     * super runs first, whatever the outcome. A valid email ends in proceedToNextStep and returns
     * early; any other case, including a null field, reaches the error line at the end.
     */
    override fun onPositiveButtonClicked() {

        super.onPositiveButtonClicked()

        emailEditText?.text?.let { enteredEmail ->

            if (enteredEmail.matches(emailPattern)) {

                val bundle = Bundle()


                // Collects consent types in a fixed order; with both boxes checked, joinToString
                // gives "festival, partner", and with none, an empty string.
                val items = ArrayList<String>()

                if (newsletterCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.isChecked == true) {
                    items.add("festival")
                }

                if (newsletterPartnerCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.isChecked == true) {
                    items.add("partner")
                }

                bundle.putString("event_consent_email", emailEditText?.text.toString())
                bundle.putString("event_consent_type", items.joinToString())
                GOMetricsManager.from(context).sendUserEvent("email_consent", bundle)


                // Saved with apply, so it is written asynchronously; hasPermission later reads
                // this key as the stored consent.
                context?.let {
                    it.getSharedPreferences("goevent", Context.MODE_PRIVATE)?.
                    edit()?.
                    putBoolean(GOUtils.getConsent(), true)?.
                    apply()
                }

                proceedToNextStep()

                return
            }
        }

        // Shown on the input layout, so the message appears under the email field; nothing clears
        // it on a later success.
        emailInputLayout?.error = GOTextManager.from(context).getString(109009)
    }


    /**
     * Each call builds a new listener, but every one recomputes the button state from both rows,
     * so the order of clicks doesn't matter.
     */
    private fun createCheckBoxListener(): android.view.View.OnClickListener {
        return object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {

                positiveButton.apply {
                    // Enabled when at least one box is checked, for example checking then
                    // unchecking the only checked box disables the button again.
                    isEnabled = newsletterCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.isChecked == true || newsletterPartnerCheckBox?.findViewById<CheckBox>(R.id.checkbox)?.isChecked == true
                }
            }
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}

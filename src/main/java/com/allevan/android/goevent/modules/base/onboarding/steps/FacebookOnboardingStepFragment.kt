/*
 * Shows the onboarding step that asks the user to log in with Facebook, listing the features that
 * would use the login. `hasPermission` first refreshes four feature flags from the account, map
 * and config managers. If no flag is set, the step counts as permitted; otherwise the result is
 * the Facebook connection state. `bindFragmentContent` uses the same flags to pick the title and
 * fill `bodyLines`, and `onViewCreated` turns each of those lines into a chevron-indented text
 * view. The positive button starts a Facebook session with this fragment as user listener, and a
 * successful connection enables favorite sharing and moves to the next step.
 */
package com.allevan.android.goevent.modules.base.onboarding.steps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatTextView
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.facebook.GOFacebook
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.map.GOMapManager

/**
 * Displays the step where the user is asked to login with Facebook.
 */
class FacebookOnboardingStepFragment : OnBoardingStepFragment(), GOFacebook.FacebookUserListener {

    /**
     * One flag per Facebook-backed feature, indexed by the companion constants; only
     * `refreshSharingFlags` writes them, so they stay all false until it runs.
     */
    private val stepFlags = BooleanArray(4)

    companion object {

        // Indices into `stepFlags`; the four values must stay below the array size of 4.
        private const val favoriteSharingIndex = 0
        private const val friendsIndex = 1
        private const val mapFriendFinderIndex = 2
        private const val webDeployedIndex = 3
    }

    override val positiveButtonImage: String?
        get() = null

    override val positiveButtonText: String?
        get() = textManager?.getString(108003)

    override val negativeButtonText: String?
        get() = textManager?.getString(108004)

    private var colorManager: GOColorManager? = null

    private var textManager: GOTextManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        colorManager = GOColorManager.from(context)
        textManager = GOTextManager.from(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Removes the base layout's body views so each entry in `bodyLines` appears exactly once,
        // even if the view is created again.
        bodyContainerLayout.removeAllViews()

        // Converts dp to pixels: at density 2 the chevron margin is 40 px and the spacing under
        // each line is 20 px.
        val factor = resources.displayMetrics.density

        val maxChevronWidth = (20 * factor).toInt()
        val verticalSpacing = (10 * factor).toInt()

        for (text in bodyLines) {

            val textView = AppCompatTextView(context)

            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, 0, 0, verticalSpacing)
            textView.layoutParams = params

            if (bodyLines.isNotEmpty()) {
                textView.gravity = Gravity.START

                // Null or blank entries leave the text view empty. Other entries get the paragraph
                // span on their first character, which indents the whole paragraph.
                if (!text.isNullOrBlank()) {
                    // Creates a new SpannableString to add a span on a particular character
                    val str = SpannableString(text)
                    // Defines the span size
                    str.setSpan(ChevronLeadingMarginSpan(maxChevronWidth), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    textView.text = str
                }
            } else {
                textView.gravity = Gravity.CENTER_HORIZONTAL
                textView.text = text
            }

            // Falls back to color 0 (fully transparent) when `colorManager` was not set in
            // `onCreate`.
            var textColor = 0
            colorManager?.let {
                textColor = it.getColor("onboarding_main_color")
            }
            textView.setTextColor(textColor)

            // `getDimension` returns pixels and the `textSize` setter expects sp, so dividing by
            // density restores the dp value: 28 px at density 2 becomes 14.
            var textSize = textView.resources.getDimension(R.dimen.text_small)
            textSize /= textView.resources.displayMetrics.density
            textView.textSize = textSize

            bodyContainerLayout.addView(textView)
        }
    }


    /**
     * Indents every line of the paragraph by `gap` pixels and draws a chevron glyph inside that
     * indent.
     */
    private inner class ChevronLeadingMarginSpan constructor(// Defines the width of the chevron.
            private val gap: Int) : LeadingMarginSpan {

        override fun getLeadingMargin(first: Boolean): Int {
            // Controls the left margin of the whole paragraph.
            return gap
        }

        /**
         * Android calls this once per line of the paragraph. Only the line where this span starts
         * draws the glyph, at x 0 with its baseline at the line bottom minus the paint's descent.
         */
        override fun drawLeadingMargin(
                c: Canvas,
                p: Paint,
                x: Int,
                dir: Int,
                top: Int,
                baseline: Int,
                bottom: Int,
                text: CharSequence,
                start: Int,
                end: Int,
                first: Boolean,
                layout: Layout) {
            // Draws the chevron symbol only once for all the span paragraph.
            if ((text as Spanned).getSpanStart(this) == start) {
                // The Paint is shared with the text drawing, so its style is saved and restored
                // around the glyph.
                val style = p.style
                p.style = Paint.Style.FILL
                c.drawText("\u3009", 0f, (bottom - p.descent()), p)
                p.style = style
            }
        }
    }
    /**
     * Filled by `bindFragmentContent`; entries are null when `textManager` is null.
     */
    private val bodyLines = ArrayList<String?>()

    /**
     * Also refreshes `stepFlags` as a side effect. When no feature uses Facebook, the step is
     * treated as already granted.
     */
    override fun hasPermission(context: Context): Boolean? {
        val hasPermission: Boolean?

        if (refreshSharingFlags(context)) {
            hasPermission = GOFacebook.from(context).isConnected()
        } else {
            hasPermission = true
        }

        return hasPermission
    }

    /**
     * With only favorite sharing set, the title is 106901 with one line. With favorite sharing and
     * the map set, the title is 106905 with two lines (106906, 106908). With no flags set, the
     * else branch shows title 106905 and no lines. `bodyLines` must be filled before
     * `onViewCreated`, or no text views are added.
     */
    override fun bindFragmentContent(stepFragment: OnBoardingStepFragment) {
        val titleTextView = stepFragment.titleTextView

        bodyLines.clear()

        val multipleFlags = hasMultipleFlags()

        if (!multipleFlags && stepFlags[favoriteSharingIndex]) {
            titleTextView.text = textManager?.getString(106901)
            bodyLines.add(textManager?.getString(106902))
        } else {
            titleTextView.text = textManager?.getString(106905)

            if (stepFlags[favoriteSharingIndex]) {
                bodyLines.add(textManager?.getString(106906))
            }
            if (stepFlags[friendsIndex]) {
                bodyLines.add(textManager?.getString(106907))
            }
            if (stepFlags[mapFriendFinderIndex]) {
                bodyLines.add(textManager?.getString(106908))
            }
            if (stepFlags[webDeployedIndex]) {
                bodyLines.add(textManager?.getString(106909))
            }
        }
    }

    private fun refreshSharingFlags(): Boolean {
        return refreshSharingFlags(context)
    }

    /**
     * `friendsIndex` is always cleared here, so its body line never appears. Returns true if at
     * least one flag ends up set.
     */
    private fun refreshSharingFlags(context: Context?): Boolean {
        val accountManager = GOAccountManager.from(context)

        stepFlags[favoriteSharingIndex] = accountManager.isFavoriteSharingActivated()
        stepFlags[friendsIndex] = false
        stepFlags[mapFriendFinderIndex] = GOMapManager.from(context).hasMapWithFriendFinder()
        stepFlags[webDeployedIndex] = GOConfigManager.from(context).getBoolean("web_deployed")

        return stepFlags.any { it }
    }

    /**
     * True only when two or more flags are set; a single flag other than favorite sharing still
     * takes the generic title.
     */
    private fun hasMultipleFlags(): Boolean {
        return stepFlags.count { it } > 1
    }

    /**
     * The listener is registered before `execute` so the login result reaches `onUserConnected`.
     * The session callbacks below do nothing, so that listener is the only path to the next step.
     */
    override fun onPositiveButtonClicked() {
        val facebook = GOFacebook.from(context)
        facebook.registerUserListener(context, this)
        facebook.execute(
            onboardingListener?.onboardingActivity as FragmentActivity?,
            object : GOFacebook.FacebookSessionTask(facebook) {
                override fun sessionOpened(context: Context) {
                    // nothing
                }

                override fun permissionsEnsured(context: Context) {
                    // nothing
                }

                override fun permissionsDenied(context: Context) {
                    // nothing
                }

                override fun sessionClosed(context: Context) {
                    // nothing
                }
            }
        )
    }

    /**
     * Turns favorite sharing on before advancing, so the account reflects the successful login.
     */
    override fun onUserConnected(context: Context) {
        GOAccountManager.from(context).enableFavoriteSharing(true, true)

        proceedToNextStep()
    }

    override fun onUserDisconnected(context: Context) {
        // not used
    }

    override fun onUserNotConnected(context: Context) {
        // not used
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows a sequence of child fragments inside its own container. Once its view exists, it asks
 * computeNextScreen() for a fragment and fades it into R.id.fragment_container. Subclasses call
 * presentNextScreen() again to advance. A null next screen leaves the current fragment shown. The
 * stored listener is set to this instance in onCreateView and exposed to subclasses, but
 * presentNextScreen does not read it.
 */
package com.allevan.android.goevent.gcframework

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.GOFragment

/**
 * This object displays a sequence of fragments.
 *
 * Calling presentNextScreen() replaces the current fragment with the next screen returned by computeNextScreen().
 */
abstract class GOFragmentSwitcher : GOFragment(), FragmentSwitcherListener {
    private var switcherListener: FragmentSwitcherListener? = null

    protected fun getFragmentSwitcherListener(): FragmentSwitcherListener? = switcherListener

    protected fun setFragmentSwitcherListener(listener: FragmentSwitcherListener?) {
        this.switcherListener = listener
    }

    //region GOFragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The `!!` throws if inflate returns no view.
        val view = inflate(inflater, R.layout.fragment_switcher, container)!!
        this.switcherListener = this

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Presenting only after the view exists ensures fragment_container is in the hierarchy for
        // the replace.
        presentNextScreen()
    }
    //endregion


    //region Interface
    override fun presentNextScreen() {
        computeNextScreen()?.let(::replaceFragment2)
    }
    //endregion

    //region Transactions
    private fun replaceFragment2(fragment: GOFragment) {
        // Without a host the fragment is not attached, so no transaction is made and the
        // replacement is skipped.
        val fragmentManager = if (host != null) childFragmentManager.beginTransaction() else null

        fragmentManager?.let {
            it.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            it.replace(R.id.fragment_container, fragment)
            // The commit proceeds even after state has been saved, though the change may then be
            // lost on restore.
            it.commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //endregion
}

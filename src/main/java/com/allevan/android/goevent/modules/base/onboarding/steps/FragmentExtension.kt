package com.allevan.android.goevent.modules.base.onboarding.steps

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view, which must exist: between onCreateView and onDestroyView.
 * (The support library's Fragment has no requireView.)
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this has no view: called before onCreateView or after onDestroyView")

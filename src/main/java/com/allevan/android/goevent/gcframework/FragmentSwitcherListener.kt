/*
 * Contract for a screen sequence: compute the next screen, then present it.
 */
package com.allevan.android.goevent.gcframework

import com.allevan.android.goevent.goframework.GOFragment

interface FragmentSwitcherListener {
    fun presentNextScreen()
    fun computeNextScreen(): GOFragment?
}

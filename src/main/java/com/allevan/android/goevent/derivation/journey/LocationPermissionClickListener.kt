/*
 * Handles a tap on the location button of a FanJourneyWebFragment by asking PermissionHelper for
 * fine location access. A grant hides the fragment's web_view_button. A refusal either stores a
 * never-ask-again flag in the "goevent" preferences or, when that flag was already set as the tap
 * began, opens this app's page in the system settings.
 */
package com.allevan.android.goevent.derivation.journey

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper

class LocationPermissionClickListener(private val button: Button, private val fragment: FanJourneyWebFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val permissionHelper = PermissionHelper.with(fragment.activity)
        val sharedPreferences = button.context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
        // Read once per tap, before the request runs, so the tap that stores the flag does not
        // also open settings; only a later tap does.
        val neverAskAgain = sharedPreferences?.getBoolean(GOUtils.getLocationNeverAskAgain(), false) ?: false

        permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionHelper.RequestPermissionListener() {
            override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<out String>, grantedResults: IntArray) {
                fragment.requireView().findViewById<Button>(R.id.web_view_button)?.apply {
                    visibility = View.GONE
                }
            }

            override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<out String>, refusedResults: IntArray) {
                if (!neverAskAgain) {
                    // Only a false answer stores the flag; null or true leave it unset, so the
                    // next refusal is checked again.
                    if (permissionHelper.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                        button.context.getSharedPreferences("goevent", Context.MODE_PRIVATE)?.edit()
                                ?.putBoolean(GOUtils.getLocationNeverAskAgain(), true)?.apply()
                    }

                } else {
                    Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // Builds a package: URI for this app so the settings screen opens on its
                        // own details page.
                        data = Uri.fromParts("package", button.context.packageName, null)
                    }.run {
                        button.context.startActivity(this)
                    }
                }
            }

            override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
                // Repeats the check with a listener whose callback does nothing.
                permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, object : PermissionHelper.SimpleRequestPermissionListener() {
                    override fun onRequestPermissions() {}
                }, false, true)
            }
        })
    }
}

package com.allevan.android.goevent.derivation.journey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.LocationResult

/**
 * Receives the location updates that FanJourneyAntiDozeService requests. The updates only keep
 * the device's location fresh during Doze, so the geofences still fire; nothing is stored here.
 */
class LocationUpdateReceiver : BroadcastReceiver() {
    private val tag = "LocationUpdateReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        // hasResult must come first: a broadcast without a location result has nothing to extract.
        // The location is only logged.
        if (intent != null && LocationResult.hasResult(intent)) {
            // The result and its last location may be null; the log then shows null.
            val location = LocationResult.extractResult(intent)?.lastLocation
            Log.d(tag, "Location update: " + location?.latitude + ", " + location?.longitude)
        }
    }
}

/*
 * Holds one geofence transition at a venue, with its time, position and optional show, and prints
 * it as a pipe-separated line.
 */
package com.allevan.android.goevent.derivation.journey

import com.google.android.gms.location.Geofence
import java.util.Date

data class FanJourneyEvent(val venueId: String, val transitionType: Int, val timestamp: Date?, val latitude: Double, val longitude: Double, val showId: Int? = null) {
    override fun toString(): String {
        val typeString = when (transitionType) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> "enter"
            // Padded to five characters like enter and dwell. Unknown types print ?, and a null
            // showId prints 0.
            Geofence.GEOFENCE_TRANSITION_EXIT -> "exit "
            Geofence.GEOFENCE_TRANSITION_DWELL -> "dwell"
            else -> "?"
        }
        return venueId + " | " + typeString + " | " + timestamp + " | " + latitude + " | " + longitude + " | " + (showId ?: 0)
    }
}

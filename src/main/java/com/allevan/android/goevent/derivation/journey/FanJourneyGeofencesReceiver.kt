/*
 * Hands each geofence broadcast to FanJourneyGeofencesService as queued work, ignoring calls where
 * the context or intent is null.
 */
package com.allevan.android.goevent.derivation.journey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class FanJourneyGeofencesReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            FanJourneyGeofencesService.enqueueWork(context, intent)
        }
    }
}

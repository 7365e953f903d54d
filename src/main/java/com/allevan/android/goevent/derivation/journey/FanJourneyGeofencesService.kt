/*
 * Decodes a geofencing broadcast queued by FanJourneyGeofencesReceiver and passes it to
 * FanJourneyManager once for each triggering geofence.
 */
package com.allevan.android.goevent.derivation.journey

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import android.util.Log
import com.google.android.gms.location.GeofencingEvent

class FanJourneyGeofencesService : JobIntentService() {
    private val tag = "GeofencesService"

    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // On an error the code is logged and no geofence is handled.
        if (geofencingEvent.hasError()) {
            val errorMessage = geofencingEvent.errorCode
            Log.e(tag, "Geofencing error: $errorMessage")
            return
        }
        geofencingEvent.triggeringGeofences.forEach {
            // The whole event goes with each call, so the manager sees the transition, while the
            // request id tells which geofence fired.
            FanJourneyManager.from(this).handleGeofencingEvent(geofencingEvent, it.requestId)
        }
    }

    companion object {
        /**
         * Differs from the anti-doze service's 1010, since JobIntentService needs one fixed id per
         * service class.
         */
        private const val JOB_ID = 1000

        /*
         * Convenience method for enqueuing work in to this service.
         */
        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(context, FanJourneyGeofencesService::class.java, JOB_ID, intent)
        }
    }

}

package com.allevan.android.goevent.derivation.journey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Woken by the alarm that FanJourneyAntiDozeUtil sets; the location request is made in a
 * JobIntentService, which arms the next alarm.
 */
class FanJourneyAntiDozeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Both are nullable in this signature; without either nothing is enqueued, so the service
        // that arms the next alarm does not run.
        if (context != null && intent != null) {
            FanJourneyAntiDozeService.enqueueWork(context, intent)
        }
    }
}

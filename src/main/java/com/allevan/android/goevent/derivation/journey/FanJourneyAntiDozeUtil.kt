/*
 * Arms and clears a single exact RTC wake-up alarm that broadcasts to FanJourneyAntiDozeReceiver
 * and fires even in idle mode.
 */
package com.allevan.android.goevent.derivation.journey

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.AlarmManagerCompat
import com.allevan.android.goevent.derivation.journey.extension.string

object FanJourneyAntiDozeUtil {
    private const val TAG = "AlarmHelper"

    fun setLocationRequestAlarm(context: Context) {
        val intervalMillis = getAlarmIntervalMillis(context)
        val triggerAt = System.currentTimeMillis() + intervalMillis
        val pendingIntent = getReceiverPendingIntent(context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Both methods build an equal PendingIntent (same receiver, request code 0), so cancelling
        // first drops any earlier alarm and only one stays pending.
        alarmManager.cancel(pendingIntent)
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
    }

    fun clearLocationRequestAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getReceiverPendingIntent(context))
    }

    private fun getAlarmIntervalMillis(context: Context): Long {
        // Parses the value string returns for its key, falls back to
        // FanJourneyManager.LOITERING_DEFAULT when it is not an integer, then doubles it. For
        // example, a parsed 300000 gives a 600000 ms delay.
        return (string(600110, context).toIntOrNull() ?: FanJourneyManager.LOITERING_DEFAULT) * 2L
    }

    private fun getReceiverPendingIntent(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(context, 0, Intent(context, FanJourneyAntiDozeReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
    }
}

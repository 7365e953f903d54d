/*
 * Keeps location updates flowing while the device may be dozing. Each run of the queued job first
 * re-arms the exact wake-up alarm through FanJourneyAntiDozeUtil. It then gets a fused location
 * client and, if fine location is granted, registers the request below so that updates are
 * broadcast to LocationUpdateReceiver. onHandleWork sets the client field before
 * startLocationUpdates reads it.
 */
package com.allevan.android.goevent.derivation.journey

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.allevan.android.goevent.goframework.util.PermissionHelper

class FanJourneyAntiDozeService : JobIntentService() {
    private val tag = "AntiDozeService"
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Asks for updates after moves of at least 10 m, every 10 s with a 15 s fastest interval,
     * batched for up to an hour. The request expires after 2*24*60*60*1000 = 172,800,000 ms, which
     * is two days.
     */
    private val locationRequest: LocationRequest = LocationRequest.create().apply {
        setSmallestDisplacement(10f)
        setExpirationDuration(2 * 24 * 60 * 60 * 1000L)
        maxWaitTime = 1 * 60 * 60 * 1000L
        fastestInterval = 15 * 1000L
        interval = 10 * 1000L
        priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
    }

    override fun onHandleWork(intent: Intent) {
        FanJourneyAntiDozeUtil.setLocationRequestAlarm(applicationContext)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        startLocationUpdates()
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Without fine location permission nothing is requested and no error is raised.
        if (PermissionHelper.isPermissionGranted(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            fusedLocationClient?.requestLocationUpdates(locationRequest, getLocationUpdatePendingIntent())
        }
    }

    private fun getLocationUpdatePendingIntent(): PendingIntent {
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on every run, so
        // each new location request replaces the one already registered on it.
        return PendingIntent.getBroadcast(this, 0, Intent(this, LocationUpdateReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {
        private const val JOB_ID = 1010

        /*
         * Convenience method for enqueuing work in to this service.
         */
        fun enqueueWork(context: Context, intent: Intent) {
            JobIntentService.enqueueWork(context, FanJourneyAntiDozeService::class.java, JOB_ID, intent)
        }
    }
}

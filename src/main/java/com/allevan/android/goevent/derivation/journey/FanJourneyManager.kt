/*
 * Tracks which shows a fan attends by registering Play services geofences around the venues in a
 * '|'-separated configuration string and recording dwell events. A single instance is built from
 * the application context by from. Its init block sets up a shared Geofence.Builder, a broadcast
 * PendingIntent to FanJourneyGeofencesReceiver and the persistence store. startIfDuringFestival,
 * resetOnReboot and the permission callbacks lead into registerGeofences, which also stores a
 * running flag in shared preferences and sets an anti-Doze alarm; stopMonitoring undoes both.
 * handleGeofencingEvent matches a dwell to the show on at that venue and persists it, and the
 * stored logs can be written out and attached to a share intent.
 */
package com.allevan.android.goevent.derivation.journey

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.Log

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.derivation.journey.extension.fromPartial
import com.allevan.android.goevent.derivation.journey.extension.minus
import com.allevan.android.goevent.derivation.journey.extension.string
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOManager
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.Locale

/**
 * Acts as a PermissionHelper.RequestPermissionListener, so a granted location permission registers
 * geofences and a granted storage permission finishes a pending log share; the private constructor
 * means instances come only from from.
 */
class FanJourneyManager private constructor(private val context: Context) :
    PermissionHelper.RequestPermissionListener(), GOManager {
    private val logTag = "FanJourneyManager"
    private val logExtension = ".log"
    private val geofencingClient: GeofencingClient
    private val geofencePendingIntent: PendingIntent
    private val baseGeofenceBuilder: Geofence.Builder
    /**
     * Null when dateFromSQLiteDate returns null for general_date_end, in which case init makes
     * geofences never expire.
     */
    private val endDate: Date?
    private val persistence: FanJourneyPersistence

    /**
     * Read again on every access, and a missing or non-numeric value falls back to
     * LOITERING_DEFAULT (1800000 ms); init copies it into the builder once, while
     * findCurrentShowId reads it per event.
     */
    val geofenceLoiteringDelay: Int
        get() = string(600110, context).toIntOrNull()
            ?: LOITERING_DEFAULT

    /**
     * Falls back to notificationResponsivenessDefault (900000 ms) when the value does not parse as
     * an Int.
     */
    private val notificationResponsiveness: Int
        get() = string(600111, context).toIntOrNull()
            ?: notificationResponsivenessDefault

    /**
     * Holds the share intent while the storage permission is requested, so
     * onRequestPermissionsGranted can finish the share.
     */
    private var pendingShareIntent: Intent? = null

    /**
     * Loaded from persistence in init; clearShowsRemoved empties it and saves the empty set.
     */
    private var showsRemoved: HashSet<String>

    /**
     * Kotlin's split with a String delimiter treats "|" literally, not as a regex; an empty value
     * gives a list with one empty string.
     */
    private fun getVenueIds(): List<String> {
        return string(600100, context).split("|")
    }

    /**
     * With a singleRequestId only the geofence with that request id is added, as resetGeofence
     * does after a dwell; without one every venue is registered. Nothing is added unless the fine
     * location permission is held at this moment.
     */
    @SuppressLint("MissingPermission") // Checked manually
    private fun registerGeofences(singleRequestId: String? = null) {
        var success = false
        // fromPartial works from the shared builder, so every geofence gets the expiration,
        // loitering delay, transitions and responsiveness set in init; null results are dropped.
        val geofenceList = getVenueIds()
            .mapNotNull { baseGeofenceBuilder.fromPartial(it)?.build() }
            .filter { singleRequestId == null || it.requestId == singleRequestId}
        if (geofenceList.isNotEmpty()) {
            val locationPermission =
                PermissionHelper.isPermissionGranted(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
            if (locationPermission) {
                val geofenceRequest = GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER or GeofencingRequest.INITIAL_TRIGGER_DWELL)
                    .addGeofences(geofenceList).build()
                // The task returned by addGeofences is not observed, so success only means the
                // request was sent with the permission held.
                geofencingClient.addGeofences(geofenceRequest, geofencePendingIntent)
                // Refresh the updates to avoid Doze mode
                FanJourneyAntiDozeUtil.setLocationRequestAlarm(context)
                success = true
            }
        }
        // If we only wanted to re-register a single Geofence, then we don't need to update the journey status
        if (singleRequestId == null) {
            // A full registration records running as true only when geofences were added; an empty
            // venue list or missing permission records false.
            setJourneyRunning(context, success)
        }
    }

    private fun stopMonitoring() {
        // Removing by PendingIntent drops every geofence registered through it, covering all
        // venues at once.
        geofencingClient.removeGeofences(geofencePendingIntent)
        setJourneyRunning(context, false)
        // Cancel the Doze mode updates
        FanJourneyAntiDozeUtil.clearLocationRequestAlarm(context)
    }

    private fun removeGeofence(id: String) {
        geofencingClient.removeGeofences(listOf(id))
    }

    /**
     * Re-adding the single venue geofence with the initial DWELL trigger lets the same venue
     * report a dwell again.
     */
    private fun resetGeofence(id: String) {
        removeGeofence(id)
        registerGeofences(id)
    }

    /**
     * Clears all geofences and the running flag first, then registers again only if the configured
     * period is During.
     */
    fun resetMonitoringAfterOTA(activity: FragmentActivity) {
        stopMonitoring()
        startIfDuringFestival(activity)
    }

    /**
     * Writes each persisted log entry to a file named after its key plus ".log" in external
     * storage; a file whose write fails is logged and left out, and a null intent does nothing.
     */
    private fun shareLogs(intent: Intent?) {
        if (intent != null) {
            val files = ArrayList<Uri>()
            for ((key, value) in persistence.filenameToLog()) {
                val f = File(Environment.getExternalStorageDirectory(), key + logExtension)
                try {
                    val outputStream = FileOutputStream(f)
                    outputStream.write(value.toByteArray())
                    outputStream.close()
                    files.add(Uri.fromFile(f))
                } catch (e: IOException) {
                    Log.e(logTag, "Was not able to write log file")
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
            intent.type = "text/plain"
            // The flag is needed because context is the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // If no app handles the intent, the share is dropped without notice.
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {

            }
        }
    }

    /**
     * Outside the During period nothing happens and the running flag keeps its value. Without the
     * permission, the request goes through checkPermissionPassively and registration continues in
     * onRequestPermissionsGranted or moreExplanationsNeeded.
     */
    fun startIfDuringFestival(activity: FragmentActivity) {
        val configManager = GOConfigManager.from(context)
        val period = configManager.currentPeriod
        if (period == Constants.GOSchedulePeriod.During) {
            val locationPermission =
                PermissionHelper.isPermissionGranted(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
            if (locationPermission) {
                registerGeofences()
            } else {
                PermissionHelper.with(activity).checkPermissionPassively(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    this
                )
            }
        }
    }

    /**
     * Having no activity, it cannot ask for permission and instead records the journey as not
     * running, as it also does outside the During period. The context parameter shadows the field
     * for the config and permission checks.
     */
    fun resetOnReboot(context: Context) {
        val configManager = GOConfigManager.from(context)
        val period = configManager.currentPeriod
        if (period == Constants.GOSchedulePeriod.During) {
            val locationPermission = PermissionHelper.isPermissionGranted(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            )
            if (locationPermission) {
                registerGeofences()
            } else {
                setJourneyRunning(context, false)
            }
        } else {
            setJourneyRunning(context, false)
        }
    }

    fun handleGeofencingEvent(geofencingEvent: GeofencingEvent, venueId: String) {
        // The show is looked up before the transition is checked, so every event is logged with a
        // show id, null when no show matches.
        val showId = findCurrentShowId(venueId)
        when (geofencingEvent.geofenceTransition) {
            // Only DWELL counts as attendance: it stores the show and re-arms the venue geofence.
            Geofence.GEOFENCE_TRANSITION_DWELL -> {
                persistence.addAttendedShow(showId)
                resetGeofence(venueId)
            }
            else -> Log.w(logTag, "Unsupported transition: " + geofencingEvent.geofenceTransition)
        }
        // Each event, supported or not, is appended with the transition code, the current time and
        // the triggering coordinates.
        val event = FanJourneyEvent(
            venueId,
            geofencingEvent.geofenceTransition,
            Date(),
            geofencingEvent.triggeringLocation.latitude,
            geofencingEvent.triggeringLocation.longitude,
            showId
        )
        persistence.appendEvent(event)
    }

    private fun setJourneyRunning(context: Context, running: Boolean) {
        val sharedPref = context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
        // apply writes asynchronously, so a read right after may still see the old value on disk
        // but not in memory.
        sharedPref.edit().putBoolean(GOUtils.getJourneyIsRunningKey(), running).apply()
    }

    /**
     * A show matches when its start is at or before beginDate and its end is at or after now;
     * without time_end it is taken to end 75 minutes after time_start on date_end, and rows
     * lacking time_start or date_end never match.
     */
    private fun findCurrentShowId(venueId: String): Int? {
        val date = Date()
        // Integer division turns milliseconds into whole minutes: 1800000 gives 30, and 90000
        // gives 1.
        val minuteOffset = (geofenceLoiteringDelay/60000).toLong()
        val beginDate: String = GCSQLiteUtils.sqliteDatetimeString(minus(date, minuteOffset.toInt()))
        val endDate: String = GCSQLiteUtils.sqliteDatetimeString(date)

        val query = String.format(Locale.ROOT,
            "SELECT _id          AS ShowId, object_title AS Title, date_start   AS ShowDateStart, time_start   AS ShowTimeStart, date_end     AS ShowDateEnd, time_end     AS ShowTimeEnd FROM ShowsExtended WHERE venue_id = %1\$s AND time_start IS NOT NULL AND date_end IS NOT NULL AND DATETIME(date_start, time_start) <= '%2\$s' AND ( (time_end IS NOT NULL AND DATETIME(date_end, time_end) >= '%3\$s') OR (time_end IS NULL AND DATETIME(date_end, TIME(time_start, '+75 minutes')) >= '%3\$s') )",
            venueId, beginDate, endDate)
        val dB = GOSQLiteProvider.getInstance(context).database
        // venueId is placed into the SQL through %1$s unquoted.
        val cursor = GCSQLiteUtils.rawQuery(dB, query)
        var showId: Int? = null
        // Only the first row is read; with no ORDER BY, which show wins when several match is not
        // fixed.
        if (cursor != null && cursor.moveToFirst()) {
            showId = GCCursor.getInt(cursor, "ShowId")
        }
        // A null cursor leaves showId null.
        cursor?.close()
        return showId
    }

    fun shouldAttachLog(): Boolean {
        // True unless persistence reports isEmpty.
        return !persistence.isEmpty
    }

    /**
     * The GOManager hook does nothing here.
     */
    override fun flush(context: Context?) {}

    fun addAttachmentAndStartActivity(activity: FragmentActivity, intent: Intent) {
        // WRITE_EXTERNAL_STORAGE is checked because shareLogs writes to external storage; if
        // missing, the intent is kept and onRequestPermissionsGranted resumes the share.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            shareLogs(intent)
        } else {
            pendingShareIntent = intent
            PermissionHelper.with(activity).checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, this)
        }
    }

    override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>?, grantedResults: IntArray?) {
        // One callback serves both requests, dispatched by which permission is in the granted
        // array.
        if (permissions?.contains(android.Manifest.permission.ACCESS_FINE_LOCATION) == true) {
            registerGeofences()
        }
        if (permissions?.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == true) {
            shareLogs(pendingShareIntent)
        }
    }

    override fun moreExplanationsNeeded(permission: String?, requestCode: Int) {
        if (permission == android.Manifest.permission.ACCESS_FINE_LOCATION) {
            // registerGeofences checks the permission itself and records not running if it is
            // still missing.
            registerGeofences()
        }
    }

    override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<out String>?, refusedResults: IntArray?) {
        // Any refusal, location or storage, marks the journey not running and cancels the
        // anti-Doze alarm.
        setJourneyRunning(context, false)
        FanJourneyAntiDozeUtil.clearLocationRequestAlarm(context)
    }

    /**
     * Sends the action twice: sendEvent with the count as its label text, and sendUserEvent with a
     * bundle of action and count.
     */
    fun sendMetrics(action: String, count: Int) {
        val metricsManager = GOMetricsManager.from(context)
        val eventBundle = Bundle()

        eventBundle.putString("event_spotify_fan_journey_action", action)
        eventBundle.putInt("event_spotity_fan_journey_count", count)

        metricsManager.sendEvent("fan_journey", action, "" + count, null)
        metricsManager.sendUserEvent("fan_journey", eventBundle)
    }

    /**
     * Without a count the action doubles as the label and the bundle carries only the action.
     */
    fun sendMetrics(action: String) {
        val metricsManager = GOMetricsManager.from(context)
        val eventBundle = Bundle()

        eventBundle.putString("event_spotify_fan_journey_action", action)

        metricsManager.sendEvent("fan_journey", action, action, null)
        metricsManager.sendUserEvent("fan_journey", eventBundle)
    }

    fun removeShow(showId: Int?) {
        // A null id, as findCurrentShowId gives when nothing matches, is ignored; a fresh
        // persistence instance is used rather than the field.
        showId?.let { FanJourneyPersistence(context).removeNonAttendedShow(showId) }
    }

    fun fetchAttendedShows(): Set<Int> {
        // Reads through a new FanJourneyPersistence each call rather than the field.
        return FanJourneyPersistence(context).fetchAttendedShows()
    }

    /**
     * Notifies the listener, if any, only after the empty set is saved.
     */
    fun clearShowsRemoved() {
        showsRemoved.clear()
        FanJourneyPersistence(context).saveShowsRemoved(showsRemoved)
        listenerShowsRemoved?.onShowsRemovedCleared()
    }

    /**
     * A single slot; assigning replaces any previous listener.
     */
    var listenerShowsRemoved: ListenerShowsRemoved? = null
    interface ListenerShowsRemoved {
        fun onShowsRemovedCleared()
    }

    companion object {
        /**
         * Created lazily by from and kept for the life of the process.
         */
        private var instance: FanJourneyManager? = null
        private var loiteringDelayDefault = 1800000 // 30 minutes by default
        private var notificationResponsivenessDefault = 900000 // 15 minutes by default

        fun from(context: Context): FanJourneyManager {
            var currentInstance = instance
            if (currentInstance == null) {
                // Passing the application context keeps the singleton from holding an activity.
                val applicationContext = context.applicationContext
                currentInstance = FanJourneyManager(applicationContext)
                instance = currentInstance
            }
            return currentInstance
        }

        val LOITERING_DEFAULT: Int
            get() = loiteringDelayDefault
    }

    /**
     * Sets the default values on the FanJourneyManager constructor
     */
    init {
        baseGeofenceBuilder = Geofence.Builder()
        // A null result leaves geofences with no expiration.
        endDate = GCSQLiteUtils.dateFromSQLiteDate(GOConfigManager(context).getString("general_date_end"))
        geofencingClient = LocationServices.getGeofencingClient(context)
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, which
        // lets removeGeofences by PendingIntent clear every venue.
        geofencePendingIntent = with(Intent(context, FanJourneyGeofencesReceiver::class.java)) {
            PendingIntent.getBroadcast(
                context, 0, this, PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        // Geofences never expire when no end date is configured. Otherwise the expiration is the
        // milliseconds left until that end date, measured from when the manager is constructed.
        baseGeofenceBuilder
            .setExpirationDuration(if (endDate == null) Geofence.NEVER_EXPIRE else endDate.time - System.currentTimeMillis())
            .setLoiteringDelay(geofenceLoiteringDelay)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_DWELL)
            .setNotificationResponsiveness(notificationResponsiveness)

        // handleGeofencingEvent and shareLogs use this instance, while several public methods
        // build their own.
        persistence = FanJourneyPersistence(context)

        // Loaded through a separate FanJourneyPersistence instance from the field above.
        showsRemoved = FanJourneyPersistence(context).loadShowsRemoved()
    }
}

/*
 * Keeps the fan journey on the device in SharedPreferences. Recorded events live in the "journey"
 * file as one Gson JSON string that maps a venue id to its event list, and attended show ids sit
 * as a string set in the same file. Removed shows are kept as a string set in the "goevent" file.
 * Every event read parses the whole stored JSON afresh, and every event write re-reads the map,
 * replaces one venue entry and writes the full map back with apply().
 */
package com.allevan.android.goevent.derivation.journey

import android.content.Context
import android.content.SharedPreferences
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.allevan.android.goevent.goframework.util.GOUtils

class FanJourneyPersistence(val context: Context) {

    private val emptyJson:String = "[]"
    private val prefs = context.getSharedPreferences("journey", Context.MODE_PRIVATE)
    /**
     * Parses the entire stored map on each access, so its cost grows with the number of saved
     * events.
     */
    val isEmpty: Boolean
        get() = readEvents().isEmpty()

    /** Read the data stored: Events in JSON format. The return is ***not*** lazy. */
    private fun readEvents(): HashMap<String, List<FanJourneyEvent>> {
        val parser = Gson()
        val savedData:String = prefs.getString(GOUtils.getJourneyEventsKey(), emptyJson)!!
        val loadedEvents = parser.fromJson<HashMap<String, List<FanJourneyEvent>>>(savedData)
        return loadedEvents
    }

    fun appendEvent(event: FanJourneyEvent) {
        // A venue with no stored list gets a fresh list, and the event goes at the end, so each
        // venue's list stays in insertion order.
        val venueEvents = (readEvents()[event.venueId] as? MutableList<FanJourneyEvent>) ?: mutableListOf()
        venueEvents.add(event)
        saveEvents(event.venueId, venueEvents)
    }

    private fun saveEvents(key: String, events: List<FanJourneyEvent>) {
        // Re-reads the map so the entries of other venues are kept; the given list replaces the
        // old list for that key entirely.
        val events = readEvents().also { it[key] = events.toMutableList() }
        prefs.edit().putString(GOUtils.getJourneyEventsKey(), Gson().toJson(events)).apply()
    }

    fun addAttendedShow(showId: Int?): Boolean {
        if (showId == null) return false
        // Copied because the set returned by getStringSet must not be changed in place.
        val attended = prefs.getStringSet(GOUtils.getJourneyShowsIds(), HashSet())!!.toMutableSet()
        // add returns false for an id already stored, so nothing is written and the method reports
        // false; for example, adding 7 twice returns true and then false.
        if (attended.add(showId.toString())) {
            prefs.edit().remove(GOUtils.getJourneyShowsIds())
                    .putStringSet(GOUtils.getJourneyShowsIds(), attended).apply()
            return true
        }
        return false
    }

    fun removeNonAttendedShow(showId: Int?) {
        if (showId == null) return
        val attended = prefs.getStringSet(GOUtils.getJourneyShowsIds(), HashSet())!!.toMutableSet()
        if (attended.remove(showId.toString())) {
            prefs.edit().putStringSet(GOUtils.getJourneyShowsIds(), attended).apply()
        }
    }

    fun fetchAttendedShows():Set<Int> {
        val attendedShowsId = HashSet<Int>()
        val attendedShowsIdStrings = prefs.getStringSet(GOUtils.getJourneyShowsIds(), HashSet())!!
        attendedShowsIdStrings.forEach {
            // Ids were written as Int.toString() by addAttendedShow, so they parse back to the
            // same numbers.
            attendedShowsId.add(it.toInt())
        }
        return attendedShowsId
    }

    fun filenameToLog(): MutableMap<String, String> {
        val findTags = fun(it: List<FanJourneyEvent>): String {
            return it.joinToString("\n")
        }

        val allEvents: Map<String, List<FanJourneyEvent>> = readEvents()
        // Each venue key maps to its events' toString() forms, one per line.
        return allEvents.mapValues { findTags(it.value) }.toMutableMap()
    }

    fun loadShowsRemoved():HashSet<String> {
        val shared = context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
        val showsRemoved = shared.getStringSet(GOUtils.getJourneyShowsRemovedKey(), HashSet())
        return showsRemoved as HashSet<String>
    }

    fun saveShowsRemoved(showsRemoved:HashSet<String>) {
        val shared: SharedPreferences = context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
        shared.edit().putStringSet(GOUtils.getJourneyShowsRemovedKey(), showsRemoved).apply()
    }
}

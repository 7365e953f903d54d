/*
 * Loads the fan journey and object links of every attended show and picks one audio link per show.
 * It keeps two in-memory lookups: show id to chosen URL and link type, and URL back to show id.
 * getRequest feeds createCursor, and the loaded rows arrive in onDataReady. The lookup methods
 * return null for a show until a load has included it, and playingShowId maps the audio manager's
 * current track back to a show.
 */
package com.allevan.android.goevent.derivation.journey

import android.support.v4.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap
import com.allevan.android.goevent.goframework.provider.DataProvider
import com.allevan.android.goevent.goframework.provider.LoaderId
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.LinkType
import com.allevan.android.goevent.goframework.util.GOUtils
import java.util.Locale

class FanJourneyAudioUrlProvider(activity: FragmentActivity, listener: DataProvider.DataProviderListener) : DataProvider(activity, listener) {
    data class FanJourneyObject(
        var audioUrl: String?,
        var linkType: LinkType?
    )

    /**
     * Neither map is cleared on reload, so entries from earlier loads stay until a later row with
     * the same key replaces them.
     */
    private val objectsByShowId = HashMap<Int, FanJourneyObject>()
    private val showIdsByAudioUrl = HashMap<String?, Int>()

    override fun getRequest(): String {
        /**
         * The ids are joined with ", " into the IN list; with no attended shows the clause becomes
         * IN ().
         */
        val showIds = FanJourneyManager.from(context).fetchAttendedShows().joinToString()
        return String.format(Locale.US, "SELECT ShowsExtended._id AS Id, Artists.fanjourney_streaming_link AS LinkFanJourney, ShowsExtended.object_link1 AS Link1, ShowsExtended.object_link2 AS Link2, ShowsExtended.object_link3 AS Link3, ShowsExtended.object_link4 AS Link4, ShowsExtended.object_link5 AS Link5, ShowsExtended.object_link6 AS Link6 FROM ShowsExtended LEFT OUTER JOIN Artists ON  ShowsExtended.object_id = Artists._id " +
                "WHERE ShowsExtended._id IN (%1\$s)", showIds)
    }

    override fun createCursor(): GOSQLiteCursorLoader {
        return GOSQLiteCursorLoader(context, getRequest(), tagFormatter, tagFormatterInWhereCondition, "", null)
    }

    override fun getDefaultObjectType(): Int = -1
    override fun getLoaderId(): Int = LoaderId.LOADER_ID_FANJOURNEY

    override fun loaderInfoIsValid(): Boolean {
        return activity != null
    }

    override fun onDataReady(data: ArrayList<GOUtils.BaseType>?) {
        super.onDataReady(data)

        data?.forEach {
            val linkRecognizer = GOLinkRecognizer()
            val row = it as GODatabaseHashMap?
            val links = ArrayList<String>()

            row?.let {
                // Order matters here: the artist's fan journey link is checked first and Link6
                // last.
                links.add(it.getString("LinkFanJourney"))
                links.add(it.getString("Link1"))
                links.add(it.getString("Link2"))
                links.add(it.getString("Link3"))
                links.add(it.getString("Link4"))
                links.add(it.getString("Link5"))
                links.add(it.getString("Link6"))
            }

            val fanJourneyObject = FanJourneyObject(null, null)

            // Every recognised link overwrites the previous choice, so the last matching link
            // wins. If nothing matches, the object keeps a null URL and type but is still stored.
            links.forEach { link ->
                if (linkRecognizer.getFastAudioLinkType(link) != LinkType.UNKNOWN) {
                    // A piped value keeps the part after the first bar, so "A|B" yields B, while a
                    // link without a bar is used whole.
                    val media = link.split("\\|".toRegex())
                    fanJourneyObject.audioUrl = if (media.size > 1) media[1] else media[0]
                    fanJourneyObject.linkType = linkRecognizer.getLinkType(fanJourneyObject.audioUrl)
                }
            }
            val showId = row?.getInt("Id")
            if (showId != null) {
                objectsByShowId[showId] = fanJourneyObject
                // Rows without an audio URL get no reverse entry, and when two shows share a URL
                // the later row owns it.
                fanJourneyObject.audioUrl?.let { audioUrl ->
                    showIdsByAudioUrl[audioUrl] = showId
                }
            }
        }
    }

    fun audioUrl(showId: Int): String? {
        return objectsByShowId[showId]?.audioUrl
    }

    fun linkType(showId: Int): LinkType? {
        return objectsByShowId[showId]?.linkType
    }

    fun showId(audioUrl: String?): Int? {
        return showIdsByAudioUrl[audioUrl]
    }

    /**
     * Looks up the show whose audio URL matches the ongoing track's extraURL
     */
    fun playingShowId(): Int? {
        val manager = GOAudioManager.from(context)
        val track = manager.currentTrack
        // The track's extraURL is the lookup key. With no current track the key is null, and since
        // null URLs are never stored, the result is null.
        val showId = track?.extraURL
        return showId(showId)
    }
}

/*
 * Fetches the user's top items from the Spotify Web API on a background thread. It sends an
 * authenticated request built by GOSpotify, reads the "items" array, and maps each entry's "name"
 * to a RankedArtist ranked by position. IO and JSON failures give an empty list, while other
 * exceptions propagate.
 */
package com.allevan.android.goevent.goframework.audio.spotify

import android.content.Context
import android.os.AsyncTask
import com.squareup.okhttp.HttpUrl
import com.squareup.okhttp.OkHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.lang.ref.WeakReference

open class SpotifyTopTask(private val contextRef: WeakReference<Context>, val type: String, val limit: Int, val range: String): AsyncTask<Void, Void, List<RankedArtist>>() {

    /**
     * Open so subclasses can supply the context, as SpotifyTopArtistTask does.
     */
    open fun getContext(): WeakReference<Context> {
        return contextRef
    }

    val client = OkHttpClient()

    override fun doInBackground(vararg params: Void?): List<RankedArtist> {
        // The reference may already be cleared, in which case null is passed on to
        // getAuthenticatedRequest.
        val context = getContext().get()
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("api.spotify.com")
            .addPathSegment("v1")
            .addPathSegment("me")
            .addPathSegment("top")
            .addPathSegment(type)
            .addQueryParameter("limit", limit.toString())
            .addQueryParameter("time_range", range)
            .build()

        try {
            // execute() runs the call synchronously, blocking this worker thread until the
            // response arrives.
            val artists: JSONArray = JSONObject(client.newCall(GOSpotify.getAuthenticatedRequest(url.toString(), context).build()).execute().body().string())
                    .getJSONArray("items")
            // Ranks start at 1, so the third item gets rank 3. An empty array gives 0..-1, which
            // yields an empty list.
            return (0..artists.length() - 1).map { index -> RankedArtist(artists.getJSONObject(index).getString("name"), index + 1) }
        } catch (e: Exception) {
            if (e is JSONException || e is IOException) {
                return emptyList()
            }
            throw e
        }
    }
}

package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.content.Context
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOTextManager
import org.json.JSONArray
import org.json.JSONObject

class AppleMusicUtils {

    enum class AppleMusicUrl {
        GENERAL {
            override fun pattern(): Regex = Regex(".*/itunes.apple.com/.*")
            override fun urlPath(): String = ""
        },
        ALBUM {
            override fun pattern(): Regex = Regex(".*/itunes.apple.com/.*/album/.*/[0-9]*$")
            override fun urlPath(): String = "albums"
        },
        TRACK {
            override fun pattern(): Regex = Regex(".*/itunes.apple.com/.*/album/.*/[0-9]*\\?i=[0-9]*$")
            override fun urlPath(): String = "songs"
        },
        PLAYLIST {
            override fun pattern(): Regex = Regex(".*/itunes.apple.com/.*/playlist/.*")
            override fun urlPath(): String = "playlists"
        },
        ARTIST {
            override fun pattern(): Regex = Regex(".*/itunes.apple.com/.*/artist/.*/[0-9]*$")
            override fun urlPath(): String = "songs"
        };

        abstract fun pattern(): Regex

        abstract fun urlPath(): String
    }

    /**
     * Order matters for the album and track patterns. A track URL ends in "?i=<digits>", so it
     * never matches ALBUM, whose last segment must be "/" plus digits to the end. GENERAL is never
     * returned, so unmatched URLs give null.
     */
    fun getType(url: String): AppleMusicUrl? {
        return when {
            AppleMusicUrl.ALBUM.pattern().matches(url) -> AppleMusicUrl.ALBUM
            AppleMusicUrl.TRACK.pattern().matches(url) -> AppleMusicUrl.TRACK
            AppleMusicUrl.PLAYLIST.pattern().matches(url) -> AppleMusicUrl.PLAYLIST
            AppleMusicUrl.ARTIST.pattern().matches(url) -> AppleMusicUrl.ARTIST
            else -> null
        }
    }

    /**
     * Returns null when the URL is null or matches no known type; otherwise returns the localized
     * label for the type.
     */
    fun getDefaultTitle(url: String?, context: Context): String? {
        if (url == null) {
            return null
        }
        val type = getType(url)
        var str: String? = null
        val textManager = GOTextManager.from(context)
        if (type === AppleMusicUrl.PLAYLIST) {
            str = textManager.getString(503033)
        } else if (type === AppleMusicUrl.ALBUM) {
            str = textManager.getString(503030)
        } else if (type === AppleMusicUrl.TRACK) {
            str = textManager.getString(503031)
        } else if (type === AppleMusicUrl.ARTIST) {
            str = textManager.getString(503032)
        }
        return str
    }

    // Two-letter storefront code following ".com/", "us" when absent
    private fun parseCountryCode(url: String): String {
        return url.split(".com/".toRegex())
                .dropLastWhile { it.isEmpty() }
                .let {
                    if (it.size > 1) {
                        it[1].substring(0, 2)
                    } else {
                        "us"
                    }
                }
    }

    private fun extractResourceId(url: String): String? {
        var id: String? = null
        // The last digit run is the ID. For ".../album/x/123?i=456" that is 456, the song. For
        // ".../album/x/123" it is 123, the album.
        if (AppleMusicUrl.ALBUM.pattern().matches(url) || AppleMusicUrl.TRACK.pattern().matches(url)) {
            val matches = Regex("[0-9]+")
            val result = matches.findAll(url)
            id = result.last().value
        } else if (AppleMusicUrl.PLAYLIST.pattern().matches(url)) {
            // A playlist ID is everything after the final slash, including any query string.
            id = url.substring(url.lastIndexOf('/') + 1)
        } else if (AppleMusicUrl.ARTIST.pattern().matches(url)) {
            // An artist URL's second-to-last segment is the name, for example "some name" in
            // ".../artist/some name/123". It becomes the search term "some+name", not a catalog
            // ID.
            val artistDetails = url.split("/")
            if (artistDetails.size > 1) {
                id = artistDetails[artistDetails.size - 2]
                id = id.replace(" ", "+")
            }
        }
        // Null when the URL matches none of the four patterns.
        return id
    }

    fun resolveUrl(url: String, type: AppleMusicUrl): String {
        val countryCode = parseCountryCode(url)
        val resourceId = extractResourceId(url)
        var requestUrl = "/v1/catalog/" + countryCode + "/" + type.urlPath() + "/" + resourceId

        // Artists are looked up by name through search, limited to 10 song results. For example,
        // "/v1/catalog/us/search?term=some+name&limit=10&types=songs".
        if (type == AppleMusicUrl.ARTIST) {
            requestUrl = "/v1/catalog/" + countryCode + "/search?"
            requestUrl += "term=" + resourceId
            requestUrl += "&limit=10"
            requestUrl += "&types=" + type.urlPath()
        }
        return "https://api.music.apple.com$requestUrl"

    }

    /**
     * @param url         url of apple music resource
     * @param tracks      json array containing track data
     * @param valuesArray list the parsed tracks are added to
     */
    fun computeJSONTracks(url: String, tracks: JSONArray, valuesArray: ArrayList<GOAudioTrackItem>) {
        // An empty array adds nothing. A non-object element throws ClassCastException, and tracks
        // already added before it stay in valuesArray.
        for (i in 0..tracks.length() - 1) {
            computeJSONTrack(url, tracks.get(i) as JSONObject, valuesArray)
        }
    }

    /**
     * Parse track object returned from Apple Music response and add it to the given list.
     *
     * @param url         url of apple music resource
     * @param track       json object containing track data
     * @param valuesArray list the parsed [GOAudioTrackItem] is added to
     */
    fun computeJSONTrack(url: String, track: JSONObject, valuesArray: ArrayList<GOAudioTrackItem>) {
        // Every get* call below throws JSONException when its key is missing, so one malformed
        // track aborts the rest. aTrack is added only after all fields succeed.
        val aTrack = GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeAppleMusic, url)
        aTrack.trackId = track.getLong(JSONNodes.IDENTIFIER)
        val attributes = track.getJSONObject(JSONNodes.ATTRIBUTES)
        aTrack.trackName = attributes.getString(JSONNodes.NAME)
        val previews = attributes.getJSONArray(TrackJSONNodes.PREVIEWS)
        // Previews are optional. With none, trackUrl is left unset.
        if (previews.length() > 0) {
            val trackUrl = previews.getJSONObject(0).getString(JSONNodes.URL)
            aTrack.trackUrl = trackUrl
        }
        aTrack.artistName = attributes.getString(JSONNodes.ARTIST_NAME)
        aTrack.albumName = attributes.getString(TrackJSONNodes.ALBUM_NAME)
        aTrack.setShareURL(url)
        val artwork = attributes.getJSONObject(JSONNodes.ARTWORK)
        val thumbnail = artwork.getString(ArtworkJSONNodes.URL)

        // The artwork URL is a template with {w}, {h} and {f} placeholders. Here it gives a
        // 300x300 PNG image and a 100x100 PNG thumbnail.
        aTrack.albumImageURL = thumbnail.replace("{w}", 300.toString()).replace("{h}", 300.toString()).replace("{f}", "png")
        aTrack.albumThumbnailURL = thumbnail.replace("{w}", 100.toString()).replace("{h}", 100.toString()).replace("{f}", "png")
        // The duration is fixed at 30 000 ms. The response's durationInMillis is not read.
        aTrack.trackDuration = 30000L
        valuesArray.add(aTrack)
    }

    /**
     * Parse album object returned from Apple Music response and add its tracks to the given list.
     *
     * @param url         url of apple music resource
     * @param data        json object containing album relevant data
     * @param valuesArray list the parsed tracks are added to
     */
    fun computeJSONAlbum(url: String, data: JSONObject, valuesArray: ArrayList<GOAudioTrackItem>) {
        // Album and playlist responses share the same relationships.tracks.data layout, so both
        // parse identically.
        val relationships = data.getJSONObject(AlbumPlaylistJSONNodes.RELATIONSHIPS)
        val tracks = relationships.getJSONObject(AlbumPlaylistJSONNodes.TRACKS).getJSONArray(RootJSONNodes.DATA)
        computeJSONTracks(url, tracks, valuesArray)
    }

    /**
     * Parse playlist object returned from Apple Music response and add its tracks to the given list.
     *
     * @param url         url of apple music resource
     * @param data        json object containing playlist relevant data
     * @param valuesArray list the parsed tracks are added to
     */
    fun computeJSONPlaylist(url: String, data: JSONObject, valuesArray: ArrayList<GOAudioTrackItem>) {
        val relationships = data.getJSONObject(AlbumPlaylistJSONNodes.RELATIONSHIPS)
        val tracks = relationships.getJSONObject(AlbumPlaylistJSONNodes.TRACKS).getJSONArray(RootJSONNodes.DATA)
        computeJSONTracks(url, tracks, valuesArray)
    }

    /**
     * Parse artist object returned from Apple Music response and add its songs to the given list.
     *
     * @param url         url of apple music resource
     * @param data        json object containing artist relevant data
     * @param valuesArray list the parsed tracks are added to
     */
    fun computeJSONArtist(url: String, data: JSONObject, valuesArray: ArrayList<GOAudioTrackItem>) {
        // Artist search results carry songs.data directly, with no relationships wrapper.
        val tracks = data.getJSONObject(ArtistJSONNodes.SONGS).getJSONArray(RootJSONNodes.DATA)
        computeJSONTracks(url, tracks, valuesArray)
    }

    /**
     * Root JSON response nodes provided by Apple Music API
     */
    interface RootJSONNodes {
        companion object {
            val DATA = "data"
            val RESULTS = "results"
        }
    }

    /**
     * JSON nodes provided by Apple Music API
     */
    interface JSONNodes {
        companion object {
            val IDENTIFIER = "id"
            val ATTRIBUTES = "attributes"
            val ARTWORK = "artwork"
            val ARTIST_NAME = "artistName"
            val NAME = "name"
            val URL = "url"
        }
    }

    /**
     * Album/Playlist JSON nodes provided by Apple Music API
     */
    interface AlbumPlaylistJSONNodes {
        companion object {
            val TRACK_COUNT = "trackCount"
            val COPYRIGHT = "copyright"
            val RELATIONSHIPS = "relationships"
            val TRACKS = "tracks"
        }
    }

    /**
     * Track JSON nodes provided by Apple Music API
     */
    interface TrackJSONNodes {
        companion object {
            val PREVIEWS = "previews"
            val DURATION_MS = "durationInMillis"
            val ALBUM_NAME = "albumName"
            val TRACK_NUMBER = "trackNumber"
        }
    }

    /**
     * Artwork JSON nodes provided by Apple Music API
     */
    interface ArtworkJSONNodes {
        companion object {
            val HEIGHT = "height"
            val WIDTH = "width"
            val URL = "url"
        }
    }

    /**
     * Artist JSON nodes provided by Apple Music API
     */
    interface ArtistJSONNodes {
        companion object {
            val SONGS = "songs"
        }
    }

}

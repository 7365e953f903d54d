// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): a track of the
// web API, read from its JSON ("stream" holds "false" when no full stream may be played).
package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Track implements PlayableEntity {

    private final long id;
    private final String title;
    private final int duration;
    private final String previewUrl;
    private final String stream;
    private final Artist artist;
    private final Album album;

    public Track(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title", null);
        duration = json.optInt("duration");
        previewUrl = json.optString("preview", null);
        stream = json.has("stream") ? String.valueOf(json.opt("stream")) : null;
        JSONObject artistJson = json.optJSONObject("artist");
        artist = artistJson == null ? null : new Artist(artistJson);
        JSONObject albumJson = json.optJSONObject("album");
        album = albumJson == null ? null : new Album(albumJson);
    }

    @Override
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getStream() {
        return stream;
    }

    public Artist getArtist() {
        return artist;
    }

    public Album getAlbum() {
        return album;
    }
}

// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): an album of
// the web API, read from its JSON.
package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Album {

    private final long id;
    private final String title;
    private final String coverUrl;

    public Album(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title", null);
        coverUrl = json.optString("cover", null);
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}

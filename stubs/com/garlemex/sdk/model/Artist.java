// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): an artist of
// the web API, read from its JSON.
package com.garlemex.sdk.model;

import org.json.JSONObject;

public class Artist {

    private final long id;
    private final String name;
    private final String pictureUrl;

    public Artist(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name", null);
        pictureUrl = json.optString("picture", null);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}

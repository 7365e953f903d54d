/*
 * Turns a Qobuz playlist reply into a new track list by parsing it as a JSON object and handing it
 * to QobuzUtils.computeJSONPlaylist. Malformed JSON surfaces as GCHandlerException carrying the
 * JSONException.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QobuzPlaylistHandler {

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws GCHandlerException {
        ArrayList<GOAudioTrackItem> psTracks = new ArrayList<GOAudioTrackItem>();
        try {
            JSONObject result = new JSONObject(json);
            // Adds nothing when the object has no tracks key, so a valid but trackless reply
            // yields an empty list.
            QobuzUtils.computeJSONPlaylist(url, result, psTracks);
            return psTracks;
        } catch (JSONException e) {
            throw new GCHandlerException("Unable to parse JSON stream", e);
        }
    }
}

/*
 * Parses a SoundCloud resolve reply that describes one track as a JSON object, appending at most
 * one item through SoundcloudUtils.computeJSONTrack. A JSONException is rethrown as
 * GCHandlerException with its cause.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundcloudOneTrackHandler {

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws GCHandlerException {
        ArrayList<GOAudioTrackItem> psTracks = new ArrayList<GOAudioTrackItem>();
        try {
            JSONObject result = new JSONObject(json);
            // A track lacking title, permalink_url or stream_url is dropped, which returns an
            // empty list.
            SoundcloudUtils.computeJSONTrack(url, result, psTracks);
            return psTracks;
        } catch (JSONException e) {
            throw new GCHandlerException("Unable to parse JSON stream", e);
        }
    }
}

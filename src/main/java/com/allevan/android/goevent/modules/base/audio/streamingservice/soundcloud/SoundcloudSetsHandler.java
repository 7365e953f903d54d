/*
 * Parses a SoundCloud playlist reply. The body is a JSON object whose tracks array is handed to
 * SoundcloudUtils.computeJSONTracks to fill a new list.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundcloudSetsHandler {
	private final String tracksKey = "tracks";

	public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws GCHandlerException {
		ArrayList<GOAudioTrackItem> psTracks = new ArrayList<GOAudioTrackItem>();
		try {
			JSONObject result = new JSONObject(json);
			// getJSONArray throws if tracks is missing or is not an array, which ends as
			// GCHandlerException rather than an empty list.
			JSONArray jaDetail = result.getJSONArray(tracksKey);

			SoundcloudUtils.computeJSONTracks(url, jaDetail, psTracks);

			return psTracks;
		} catch (JSONException e) {
			throw new GCHandlerException("Unable to parse JSON stream", e);
		}
	}


}

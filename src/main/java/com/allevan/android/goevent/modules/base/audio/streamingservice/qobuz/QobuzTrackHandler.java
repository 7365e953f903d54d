/*
 * Parses a single-track Qobuz reply as one JSON object and lets QobuzUtils.computeJSONTrack append
 * at most one item to a new list. JSON parse errors become GCHandlerException.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QobuzTrackHandler {

	public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws GCHandlerException {
		ArrayList<GOAudioTrackItem> psTracks = new ArrayList<GOAudioTrackItem>();
		try {
			JSONObject result = new JSONObject(json);
			// An object without id or title leaves the list empty.
			QobuzUtils.computeJSONTrack(url, result, psTracks);
			return psTracks;
		} catch (JSONException e) {
			throw new GCHandlerException("Unable to parse JSON stream", e);
		}
	}
}

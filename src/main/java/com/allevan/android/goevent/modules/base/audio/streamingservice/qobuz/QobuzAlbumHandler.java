/*
 * Parses a Qobuz album reply into a new track list. The text is read as one JSON object and passed
 * to QobuzUtils.computeJSONAlbum, and any JSONException is rethrown as GCHandlerException with its
 * cause kept.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QobuzAlbumHandler {

	public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws GCHandlerException {
		ArrayList<GOAudioTrackItem> psTracks = new ArrayList<GOAudioTrackItem>();
		try {
			JSONObject result = new JSONObject(json);
			// An object without title or tracks adds nothing, so the caller gets an empty list
			// rather than an error.
			QobuzUtils.computeJSONAlbum(url, result, psTracks);
			return psTracks;
		} catch (JSONException e) {
			throw new GCHandlerException("Unable to parse JSON stream", e);
		}
	}
}

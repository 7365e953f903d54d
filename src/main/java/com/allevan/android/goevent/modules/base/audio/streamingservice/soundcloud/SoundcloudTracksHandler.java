/*
 * Parses a SoundCloud reply whose body is a top-level JSON array of tracks into a new list through
 * SoundcloudUtils.computeJSONTracks. A body that is not an array fails as GCHandlerException.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SoundcloudTracksHandler {

	public ArrayList<GOAudioTrackItem> parseAndGet(String url, String json) throws GCHandlerException {
		ArrayList<GOAudioTrackItem> psTracks = new ArrayList<GOAudioTrackItem>();
		try {
			JSONArray result = new JSONArray(json);
			// Entries missing required fields are skipped, not reported.
			SoundcloudUtils.computeJSONTracks(url, result, psTracks);
			return psTracks;
		} catch (JSONException e) {
			throw new GCHandlerException("Unable to parse JSON stream", e);
		}
	}


}

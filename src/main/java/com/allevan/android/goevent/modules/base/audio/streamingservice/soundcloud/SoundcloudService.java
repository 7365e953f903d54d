/*
 * Resolves a SoundCloud playlist, track or profile link through the resolve endpoint and parses
 * the reply into tracks. A profile link is first extended with /tracks. The reply is fetched with
 * a blocking call, and the parser is chosen from the link as the caller gave it.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;

public class SoundcloudService extends AbstractAudioPlaylistService {

	private static final String SERVICE_NAME = SoundcloudService.class.getSimpleName();
	public static final String EXTRA_URL = "com.allevan.android.goevent.service.URL";

	public SoundcloudService() {
		super(SERVICE_NAME);
	}

	@Override
	public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {

		final String soundcloudUrl = SoundcloudUtils.ensureTracksUrl(url);
		final String soundcloudFormat = SoundcloudUtils.resolveUrl(soundcloudUrl);
		Request get = new Request.Builder().url(soundcloudFormat).build();

		Response response = getHttpClient().newCall(get).execute();

		// A status outside 2xx aborts with the status code and message.
		if (!response.isSuccessful()) {
			String message = "Http error " + response.code() + " " + response.message();
			throw new RuntimeException(message);
		} else {
			String content = response.body().string();
			ArrayList<GOAudioTrackItem> result = null;
			// Tested on the original url, not soundcloudUrl. Playlists come first, then single
			// tracks. Everything else, profiles included, goes to the handler that expects a
			// top-level JSON array.
			if (SoundcloudUtils.isPlaylistUrl(url)) {
				SoundcloudSetsHandler handler = new SoundcloudSetsHandler();
				result = handler.parseAndGet(url, content);
			} else if (SoundcloudUtils.isOneTrackUrl(url)) {
				SoundcloudOneTrackHandler handler = new SoundcloudOneTrackHandler();
				result = handler.parseAndGet(url, content);
			} else {
				SoundcloudTracksHandler handler = new SoundcloudTracksHandler();
				result = handler.parseAndGet(url, content);
			}
			return result;
		}
	}


}

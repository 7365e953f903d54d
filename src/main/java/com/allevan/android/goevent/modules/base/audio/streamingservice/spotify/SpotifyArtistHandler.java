/*
 * Turns the JSON text of an artist response into a list of audio track items. It parses the text
 * into a JSONObject, then GOSpotify.computeJSONArtist fills a fresh list using the premium flag
 * held by the SpotifyHandler base class.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotifyArtistHandler extends SpotifyHandler {

    public SpotifyArtistHandler(boolean isUserPremium) {
        super(isUserPremium);
    }

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, String jsonStream) throws GCHandlerException {
        final ArrayList<GOAudioTrackItem> tracksList = new ArrayList<GOAudioTrackItem>();
        try {
            GOSpotify.computeJSONArtist(url, new JSONObject(jsonStream), tracksList, isUserPremium());
        } catch (JSONException e) {
            // Malformed JSON comes out as a GCHandlerException that keeps the parse error as its
            // cause. Any list built so far is dropped.
            throw new GCHandlerException("Unable to parse JSON stream", e);
        }
        return tracksList;
    }

}

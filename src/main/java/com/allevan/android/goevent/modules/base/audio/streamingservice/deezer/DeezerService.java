/*
 * Loads the track list for a Deezer playlist, album, artist or radio address. The address is
 * checked, rewritten into a relative API request by DeezerUtils and sent through the session's
 * Deezer client. The JSON reply is then turned into track items, read in one of two shapes
 * depending on whether the address names an album.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.os.Bundle;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeezerService extends AbstractAudioPlaylistService {

    private static final String TAG = "DeezerService";

    public DeezerService() {
        super(TAG);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        if (!DeezerUtils.isDeezerUrl(url)) {
            throw new Exception("Incorrect deezer url: " + url);
        } else {
            Bundle parameters = null;
            // Only playlist requests carry nb_items, set to 150; every other request kind is sent
            // with null parameters.
            if (DeezerUtils.isPlaylistUrl(url)) {
                parameters = new Bundle();
                parameters.putString(DeezerUtils.NB_ITEMS, String.valueOf(DeezerUtils.DEFAULT_NB_ITEMS));
            }
            boolean isAlbum = DeezerUtils.isAlbumUrl(url);
            // Throws IllegalArgumentException for a Deezer address whose path matches none of the
            // known kinds.
            String request = DeezerUtils.getDeezerRequestFromUrl(url);
            String deezerStr = GOUserSession.from(this).getGCDeezer().executeRequest(request, parameters);
            JSONObject body = new JSONObject(deezerStr);
            ArrayList<GOAudioTrackItem> gcPlaylistItems = new ArrayList<>();
            DeezerUtils.computePlaylistJSONTracks(this, url, body, isAlbum, gcPlaylistItems);
            return gcPlaylistItems;
        }
    }
}

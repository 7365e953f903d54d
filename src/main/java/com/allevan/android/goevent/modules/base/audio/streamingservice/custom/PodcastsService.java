/*
 * Downloads an XML playlist over HTTP and turns it into audio track items. The request runs
 * synchronously on the inherited HTTP client. The body stream goes to PodcastsHandler, which
 * builds one item from the attributes of each "music" element, and the URL serves as every item's
 * session id.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.custom;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.ArrayList;

public class PodcastsService extends AbstractAudioPlaylistService {

    private static final String TAG = "PodcastsService";

    public PodcastsService() {
        super(TAG);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Call call = getHttpClient().newCall(request);
        Response response = call.execute();

        // Any status outside 200–299 stops here, so the parser never sees an error page.
        if (!response.isSuccessful()) {
            throw new RuntimeException("Http error " + response.code() + " " + response.message());
        }
        InputStream inputStream = response.body().byteStream();
        PodcastsHandler handler = new PodcastsHandler();
        return handler.parseAndGet(url, inputStream, getContentResolver());
    }
}

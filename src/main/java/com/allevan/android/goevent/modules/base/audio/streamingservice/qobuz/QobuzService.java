/*
 * Fetches the tracks behind a Qobuz album, track or playlist URL and fills in a stream address for
 * each. getGCAudioTrackItems makes one blocking metadata request and picks a parser by URL
 * pattern. It then fires one asynchronous getFileUrl request per track and waits on a latch until
 * all of them have finished before returning. The callbacks write into the same GOAudioTrackItem
 * objects that the method returns.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

public class QobuzService extends AbstractAudioPlaylistService {

    private static final String SERVICE_NAME = QobuzService.class.getSimpleName();

    public QobuzService() {
        super(SERVICE_NAME);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        final String qobuzFormat = QobuzUtils.resolveUrl(url);
        Request getList = new Request.Builder().url(qobuzFormat).build();

        OkHttpClient client = getHttpClient();

        Response response = client.newCall(getList).execute();

        // Any status outside 2xx aborts with the code and reason in the message, before any
        // parsing.
        if (!response.isSuccessful()) {
            String message = "Http error " + response.code() + " " + response.message();
            throw new RuntimeException(message);
        } else {
            String content = response.body().string();
            ArrayList<GOAudioTrackItem> result;
            // Album is tested first, then track, then playlist. A URL matching none gives an empty
            // list, which ends in the "No tracks available" exception below.
            if (QobuzUtils.isAlbumUrl(url)) {
                QobuzAlbumHandler handler = new QobuzAlbumHandler();
                result = handler.parseAndGet(url, content);
            } else if (QobuzUtils.isTrackUrl(url)) {
                QobuzTrackHandler handler = new QobuzTrackHandler();
                result = handler.parseAndGet(url, content);
            } else if (QobuzUtils.isPlaylistUrl(url)) {
                QobuzPlaylistHandler handler = new QobuzPlaylistHandler();
                result = handler.parseAndGet(url, content);
            } else {
                result = new ArrayList<>();
            }

            // There is one count per track, and each call counts down once from either callback,
            // so await returns only after every request has failed or answered. With zero tracks
            // it returns at once.
            final CountDownLatch latch = new CountDownLatch(result.size());
            for (final GOAudioTrackItem item : result) {
                final String streamingUrl = QobuzUtils.resolveStreamingUrl(item.getTrackId());
                Request streamingTrackListRequest = new Request.Builder().url(streamingUrl).build();
                client.newCall(streamingTrackListRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Counts down on failure too, so the waiting thread is not left blocked.
                        // The item keeps whatever track URL it already had.
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            String content = response.body().string();
                            String streamingTrack = QobuzUtils.computeJSONStreamingTrack(content);
                            item.setTrackUrl(streamingTrack);
                        } catch (JSONException e) {
                            Log.e(QobuzService.class.getSimpleName(), "Error retrieving streaming url for track.", e);
                        } finally {
                            // Placed in finally so that an IOException thrown while reading the
                            // body still releases the latch.
                            latch.countDown();
                        }
                    }
                });
            }

            // Besides waiting, the latch makes the track URLs written on OkHttp's callback threads
            // visible to this thread once await returns.
            latch.await();

            if (result == null || result.size() == 0) {
                AudioPlayerException ex = new AudioPlayerException("No tracks available", 0, 112, 101108);
                throw ex;
            }
            return result;
        }
    }
}

/*
 * Runs one sync of the video list on a worker thread. It reports running to an optional
 * ResultReceiver, fetches the videos endpoint for the current language with OkHttp, and passes the
 * response stream to VideosHandler, which writes the rows into the provider. It then reports
 * finished, or an error with a text description. Without a receiver, the outcome is not reported.
 */
package com.allevan.android.goevent.modules.videos;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.Locale;

public class VideosService extends GCSyncService{
	
	private static final String TAG = VideosService.class.getSimpleName();

    public VideosService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The receiver is optional; every send below is guarded by a null check.
        ResultReceiver rec = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        if (rec != null) rec.send(GCSyncService.STATUS_RUNNING, Bundle.EMPTY);

		// Fills the path's placeholders with the current language code and an empty string.
		// Locale.US keeps the formatting independent of the device locale.
		String url = String.format(Locale.US, GOWebServiceUtils.VIDEOS_PATH_GET_VIDEOS, GOLocaleManager.from(this).getLanguage(), "");

        Log.i(TAG, "API URL : " + url);

        Request request = new Request.Builder().url(url).build();

        try {

			Response response = getHttpClient().newCall(request).execute();

            // For a non-2xx status the body is closed before returning, and the description reads
            // like "Http error 404".
            if (!response.isSuccessful()) {
				response.body().close();
				Bundle b = new Bundle();
				b.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + response.code());
				if (rec != null) rec.send(GCSyncService.STATUS_ERROR, b);
				return;
			}
			
			InputStream is = response.body().byteStream();

			// Parsing and the bulk insert run synchronously here, so FINISHED is sent only after
			// the rows are written.
			new VideosHandler().parseAndApply(is, getContentResolver());
			
            if (rec != null) rec.send(GCSyncService.STATUS_FINISHED, Bundle.EMPTY);

		}
		catch (Throwable t) {

            if (rec != null) {

                Log.e(TAG, "An error occured while retrieving videos", t);

                Bundle b = new Bundle();
                b.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", t.toString());
                rec.send(GCSyncService.STATUS_ERROR, b);
            }
        }
    }
}

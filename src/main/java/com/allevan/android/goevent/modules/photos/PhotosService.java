/*
 * Downloads an album's photo list and stores it through the content resolver, reporting progress
 * to an optional ResultReceiver passed in the intent. The request URL is built from the album's
 * event id and the current language. The response stream goes to PhotosHandler, keyed by the local
 * album id. The receiver gets STATUS_RUNNING first, then either STATUS_FINISHED or STATUS_ERROR
 * with a text description: "Http error" plus the status code for a non-2xx reply, or the
 * exception's toString for a thrown error.
 */
package com.allevan.android.goevent.modules.photos;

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

public class PhotosService extends GCSyncService {

	private static final String LOG_TAG = "PhotosService";

	public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.ALBUM_ID";
	public static final String EXTRA_ALBUM_GOEVENT_ID = "com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID";

	public PhotosService() {
		super(LOG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

		if (receiver != null) {
			receiver.send(GCSyncService.STATUS_RUNNING, Bundle.EMPTY);
		}

		final GOLocaleManager localeManager = GOLocaleManager.from(this);

		// The format gets the event id, the language code and an empty string as its three
		// arguments.
		String url = String.format(Locale.US, GOWebServiceUtils.PICTURE_PATH_GET_ALBUM_PICTURES, intent.getStringExtra(EXTRA_ALBUM_GOEVENT_ID),
				localeManager.getLanguage(), "");

		Request httpGet = new Request.Builder().url(url).build();

		try {
			Response response = getHttpClient().newCall(httpGet).execute();

			if (!response.isSuccessful()) {
				// The body is closed before returning so the connection is released.
				response.body().close();
				Bundle resultData = new Bundle();
				resultData.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + response.code());
				receiver.send(GCSyncService.STATUS_ERROR, resultData);
				return;
			}

			final InputStream input = response.body().byteStream();

			// -1 is used when the intent has no local album id.
			PhotosHandler photosHandler = new PhotosHandler(intent.getIntExtra(EXTRA_ALBUM_ID, -1));
			photosHandler.parseAndApply(input, getContentResolver());

			if (receiver != null) {
				receiver.send(GCSyncService.STATUS_FINISHED, Bundle.EMPTY);
			}
		} catch (Throwable t) {
			if (receiver != null) {
				Log.e(LOG_TAG, "An error occured while retrieving photos", t);
				Bundle resultData = new Bundle();
				resultData.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", t.toString());
				receiver.send(GCSyncService.STATUS_ERROR, resultData);
			}
		}
	}
}

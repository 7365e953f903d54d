/*
 * Runs one feed synchronization per intent. It reads the feed type from the intent and gets that
 * type's handler. It downloads the handler's URL with the service's HTTP client, then passes the
 * response body to the handler, which parses it and writes through the content resolver. When the
 * intent carries a ResultReceiver, the service reports progress to it: running first, then either
 * finished with the number of new items or error with a description. HTTP failures and thrown
 * errors also go to the metrics manager.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class RssService extends GCSyncService
{
    private static final String LOG_TAG = "RssService";

    /**
     * Key under which callers put the FeedType, as a Serializable, that names which feed to fetch.
     */
    public static final String EXTRA_FEED_TYPE = "com.allevan.android.goevent.extra.FEED_TYPE";

    public RssService()
    {
        super(LOG_TAG);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        ResultReceiver receiver = null;

        // The receiver is optional. Every send below is guarded, so the sync still runs when no
        // receiver was passed.
        receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

        // Notify start
        if (receiver != null)
            receiver.send(GCSyncService.STATUS_RUNNING, Bundle.EMPTY);

        // Get the feed type to synchronize
        FeedType feedType = (FeedType) intent.getSerializableExtra(EXTRA_FEED_TYPE);

        // The handler and its URL are resolved before the try block, so anything thrown while
        // getting them is not caught below and sends no error status.
        Context applicationContext = getApplicationContext();

        // Get the handler for this type of feed
        FeedHandler feedHandler = feedType.getHandler(applicationContext);

        // Build the Request
        Request okRequest = new Request.Builder().url(feedHandler.getUrl()).build();

        // Make the request

        try
        {
            // execute() blocks on the service's worker thread. A network failure throws and is
            // handled by the catch block.
            Response okResponse = getHttpClient().newCall(okRequest).execute();

            if (!okResponse.isSuccessful())
            {
                // For a non-2xx code the body is closed unread so the connection is released, and
                // the status code is reported to metrics and the receiver.
                okResponse.body().close();
                GOMetricsManager.from(this).sendException("Rss Service - HTTP response - " + okResponse.code(), false);

                if (receiver != null)
                {
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + okResponse.code()); //$NON-NLS-1$
                    receiver.send(GCSyncService.STATUS_ERROR, resultBundle);
                }

                // Returning here skips parsing and the finished status, so the receiver sees only
                // the error.
                return;
            }

            // Parse the feed content and apply it
            int newItemsNb = feedHandler.parseAndApply(okResponse.body().byteStream(), getContentResolver());

            // Notify finish
            if (receiver != null)
            {
                Bundle resultBundle = new Bundle();
                // Carries the count returned by parseAndApply, the number of items new to this
                // sync.
                resultBundle.putInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS", newItemsNb);
                receiver.send(GCSyncService.STATUS_FINISHED, resultBundle);
            }
        }
        catch (Throwable ex)
        {
            // Catching Throwable also covers runtime errors thrown by the handler while parsing.
            // The log line is written only when a receiver exists, but the metrics report below is
            // sent in every case.
            if (receiver != null)
            {
                Log.e(LOG_TAG, "An error occured while retrieving RSS", ex);

                Bundle resultBundle = new Bundle();
                resultBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", ex.toString()); //$NON-NLS-1$
                receiver.send(GCSyncService.STATUS_ERROR, resultBundle);
            }

            GOMetricsManager.from(this).sendException("Rss Service - error - " + ex.getMessage(), false);
        }
    }
}

/*
 * Uploads one photo per intent as a multipart POST to an album endpoint, on the IntentService
 * worker thread. While the request runs, an ongoing progress notification is shown, and the
 * counting request body updates it through transferred(). The progress notification is then
 * replaced by a result notification, and the result text is broadcast. onHandleIntent must set
 * notificationManager, totalBytes and lastUpdateTime before the upload starts, because the
 * notification helpers and the progress callback all read them. Every notification uses the same
 * id, so each one replaces the previous one.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.CountingFileRequestBody;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.Locale;

public class PhotoSendService extends IntentService implements CountingFileRequestBody.ProgressListener {

    private static final String TAG = "PhotoSendService";

    /**
     * Intent extra keys. A missing photo path makes new File throw inside the try block, which
     * ends in the failure notification.
     */
    public static final String EXTRA_PHOTO_PATH = "com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH";
    public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.EXTRA_ALBUM_ID";
    public static final String EXTRA_PHOTO_TITLE = "com.allevan.android.goevent.extra.EXTRA_PHOTO_TITLE";
    public static final String EXTRA_PHOTO_COPYRIGHT = "com.allevan.android.goevent.extra.EXTRA_PHOTO_COPYRIGHT";

    private NotificationManager notificationManager;
    /**
     * Kept so that transferred() can update the same progress notification instead of building a
     * new one.
     */
    private NotificationCompat.Builder progressBuilder;

    /**
     * Time of the last progress update, used to throttle notification updates to about one per
     * Time.GD_SECOND.
     */
    private long lastUpdateTime;
    /**
     * Length of the whole multipart body, not only the file, used as the divisor for the
     * percentage.
     */
    private long totalBytes = 0;

    private OkHttpClient client;
    private Handler handler;

    public PhotoSendService() {
        super(TAG);
        this.handler = new Handler();
        client = new OkHttpClient();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Must be set before showProgressNotification, because that method and notifyResult both
        // post through it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        showProgressNotification();
        final String photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH);
        // The album id fills the first placeholder and an empty string fills the second. Locale.US
        // keeps the formatting independent of the device locale.
        final String restCallPath = String.format(Locale.US, GOWebServiceUtils.PICTURE_PATH_POST_ALBUM_PICTURE, intent.getStringExtra(EXTRA_ALBUM_ID), "");
        boolean success = false;
        try {
            final File f = new File(photoPath);

            // The image part is wrapped in CountingFileRequestBody with this service as listener,
            // so bytes written for the file are reported to transferred().
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("image", f.getName(),
                            new CountingFileRequestBody(f, "image/jpeg", this))
                    .addFormDataPart("title", intent.getStringExtra(EXTRA_PHOTO_TITLE))
                    .addFormDataPart("copyright", intent.getStringExtra(EXTRA_PHOTO_COPYRIGHT))
                    .build();

            totalBytes = requestBody.contentLength();
            // Resetting here means the first percentage update comes at least one interval after
            // the upload starts.
            lastUpdateTime = System.currentTimeMillis();

            Request request = new Request.Builder()
                    .url(restCallPath)
                    .post(requestBody)
                    .build();

            Log.i(TAG, "Photo upload : about to execute");

            // A blocking call, which is allowed because onHandleIntent runs off the main thread.
            Response resp = client.newCall(request).execute();

            Log.i(TAG, "Photo upload : executed");
            Log.i(TAG, "Photo upload : response code: " + resp.code());

            String response = resp.body().string();

            // Success is judged by the body text containing "OK", not by the HTTP code; any
            // exception above leaves success false.
            success = response.contains("OK");
        } catch (Exception ex) {
            Log.e(TAG, "An error occured while sending photos", ex);
        }

        if (success) {
            notifyResult(GOTextManager.from(this).getString(102414));

            GOMetricsManager.from(this).sendSocial("gomanager", "share_media",
                    String.format(Locale.US, "/media/album/%s/post", intent.getStringExtra(EXTRA_ALBUM_ID)));
            Bundle params = new Bundle();
            params.putString("event_service", "gomanager");
            params.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("share_media"));
            // event_identifier is stored as an explicit null value.
            params.putString("event_identifier", null);
            GOMetricsManager.from(this).sendUserEvent("share", params);
        } else {
            notifyResult(GOTextManager.from(this).getString(102420));
        }
    }

    /**
     * Posts a dismissable notification under the progress notification's id, so it replaces the
     * ongoing one. It then broadcasts the same message to any registered receiver.
     */
    private void notifyResult(String message) {
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_bar)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setTicker(message)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                                new Intent(),
                                0)
                ).build();

        notificationManager.notify(51966,
                notification);

        Intent intent = new Intent("com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND");
        intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT", message);
        sendBroadcast(intent);
    }

    /**
     * Starts with an indeterminate bar and "0%" until the first throttled transferred() call makes
     * it determinate.
     */
    private void showProgressNotification() {
        progressBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_bar)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentTitle(GOTextManager.from(this).getString(121))
                .setContentText(String.format(Locale.US, "%d%%", 0))
                .setProgress(100, 0, true)
                .setTicker(GOTextManager.from(this).getString(121))
                .setContentIntent(PendingIntent.getActivity(this, 0,
                                new Intent(),
                                0)
                );
        notificationManager.notify(51966,
                progressBuilder.build());
    }

    /*
    Callback from the file upload progress.
     */
    @Override
    public void transferred(long num) {
        // Called from the upload thread as bytes are written. With totalBytes 2,000,000 and num
        // 500,000, the result is 100*500000/2000000 = 25, giving "25%". The multiplication is done
        // in long arithmetic before the division.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime > Time.GD_SECOND) {
            lastUpdateTime = currentTime;
            final int progress = (int) (100 * num / totalBytes);
            progressBuilder.setContentText(String.format(Locale.US, "%d%%", progress));
            progressBuilder.setProgress(100, progress, false);
            notificationManager.notify(51966, progressBuilder.build());
        }
    }
}

/*
 * Runs a playlist fetch in a background sync service and reports through a ResultReceiver passed
 * in the intent. onHandleIntent sends a running status and asks the subclass's
 * getGCAudioTrackItems for tracks at the URL extra. It then sends them back under RESULT with a
 * finished status. Any throwable becomes an error status whose bundle holds a description, an
 * optional error id, and a title and subtitle; these come from an AudioPlayerException when there
 * is one and from default texts otherwise. The error is also reported to metrics.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.ArrayList;

public abstract class AbstractAudioPlaylistService extends GCSyncService {

    public static final String RESULT = "com.allevan.android.goevent.service.RESULT";
    public static final String EXTRA_URL = "com.allevan.android.goevent.service.URL";

    private static final String logTag = "AbstractAudioPlaylistService";

    public AbstractAudioPlaylistService(String name) {
        super(name);
    }

    /**
     * Subclasses fetch and parse the track list. A thrown AudioPlayerException supplies the code
     * and texts shown to the user.
     */
    public abstract ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String PodcastUrl) throws Exception;

    /**
     * Defaults to false for every URL; subclasses can override it per URL.
     */
    protected boolean isLoginRequired(String podcastUrl) {
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        /* Keep the reference to the status receiver. */
        ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        // Without a receiver the fetch still runs, but no status or result is delivered.
        if (receiver != null) {
            // running
            receiver.send(GCSyncService.STATUS_RUNNING, Bundle.EMPTY);
        }
        try {
            String PodcastUrl = intent.getStringExtra(EXTRA_URL);
            // A missing URL extra arrives here as null and is handed to the subclass as is.
            ArrayList<GOAudioTrackItem> podcasts = getGCAudioTrackItems(PodcastUrl);

            // Send the podcast items back to the receiver.
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(RESULT, podcasts);
                // finished
                receiver.send(GCSyncService.STATUS_FINISHED, bundle);
            }

        } catch (Throwable t) {
            // Logging and the error reply happen only when a receiver exists; the metrics report
            // below is sent either way.
            if (receiver != null) {
                Log.e(logTag, "An error occured while retrieving podcasts", t);
                sendErrorToReceiver(receiver, t);
            }

            // Because Throwable is caught, errors as well as exceptions end here instead of
            // escaping onHandleIntent.
            GOMetricsManager.from(this).sendException("AbstractAudioPlaylistService Service - error - " + t.getMessage(), false);
        }
    }

    protected void sendErrorToReceiver(ResultReceiver receiver, Throwable t) {
        // Only AudioPlayerException carries an error code and text ids. Its title and subtitle are
        // resolved with the application context.
        if (t instanceof AudioPlayerException) {
            AudioPlayerException apt = (AudioPlayerException) t;

            sendErrorToReceiver(receiver, t.getMessage(), apt.getErrorCode(), apt.getErrorTitle(getApplicationContext()), apt.getErrorSubtitle(getApplicationContext()));
        } else {
            // -1 means no code, so the ERROR_ID key is left out, and the null texts are replaced
            // with the default texts.
            sendErrorToReceiver(receiver, t.getMessage(), -1, null, null);
        }
    }

    protected void sendErrorToReceiver(ResultReceiver receiver, String error,
                                       int resultCode, String errorTitle, String errorSubtitle) {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", error);
            // The ERROR_ID key is present only for real codes, so a reader must treat its absence
            // as an unknown code.
            if (resultCode != -1) {
                bundle.putInt("com.allevan.android.goevent.util.GCSyncService.ERROR_ID", resultCode);
            }
            // A null title or subtitle falls back to GOTextManager text ids 101105 and 101106.
            bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE", (errorTitle == null ? GOTextManager.from(this).getString(101105) : errorTitle));
            bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE", (errorSubtitle == null ? GOTextManager.from(this).getString(101106) : errorSubtitle));

            // error
            receiver.send(GCSyncService.STATUS_ERROR, bundle);
        }
    }

}

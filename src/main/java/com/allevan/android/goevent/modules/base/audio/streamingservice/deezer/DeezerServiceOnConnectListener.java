/*
 * Click handler that starts the Deezer login flow and relays its outcome to the caller's listener.
 * The activity is held weakly, so a click after it has been collected does nothing. The inner
 * dialog listener keeps only the application context. On success it stores the returned user
 * status in private preferences and records a login metric before passing the result on.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garlemex.sdk.network.connect.event.DialogListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;

import java.lang.ref.WeakReference;

public class DeezerServiceOnConnectListener implements View.OnClickListener {

    private WeakReference<FragmentActivity> activityRef;
    private ConnectDialogListener connectListener;

    public DeezerServiceOnConnectListener(FragmentActivity activity, AudioServiceConnectionListener listener) {
        activityRef = new WeakReference<FragmentActivity>(activity);
        connectListener = new ConnectDialogListener(activity.getApplicationContext(), listener);
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = activityRef.get();
        if (activity != null) {
            GOUserSession.from(activity).getGCDeezer().connectToDeezer(activity, connectListener);
        }
    }

    /**
     * Built in the constructor from the application context rather than the activity, so the
     * pending login does not hold the activity.
     */
    private class ConnectDialogListener implements DialogListener {

        private WeakReference<Context> contextRef;
        private AudioServiceConnectionListener listener;

        public ConnectDialogListener(Context applicationContext, AudioServiceConnectionListener listener) {
            this.contextRef = new WeakReference<Context>(applicationContext);
            this.listener = listener;
        }

        /**
         * Login errors reach the caller's onError, and nothing is stored.
         */
        @Override
        public void onException(Exception exception) {
            listener.onError();
        }

        @Override
        public void onComplete(Bundle values) {
            Context context = contextRef.get();
            if (context != null) {
                // Deezer user Status
                int status = values.getInt(DeezerUtils.STATUS);
                // Bundle.getInt yields 0 when no status key is present, so 0 is stored in that
                // case; commit writes synchronously before the metric is sent.
                context.getSharedPreferences(GOUtils.getDeezer(), Context.MODE_PRIVATE).edit().putInt(DeezerUtils.STATUS, status).commit();
                GOMetricsManager.from(context).sendEvent("user_deezer", "login", null, null);
            }
            // The caller is notified even when the context was collected and nothing was stored.
            listener.onComplete(values);
        }

        /**
         * Cancelling the dialog notifies no one.
         */
        @Override
        public void onCancel() {
        }
    }
}

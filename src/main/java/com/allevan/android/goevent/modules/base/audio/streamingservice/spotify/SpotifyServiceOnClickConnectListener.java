/*
 * Click listener that starts the Spotify login from the activity given at construction. The
 * activity is held through a weak reference, so the listener does not keep it in memory.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;

import java.lang.ref.WeakReference;

public class SpotifyServiceOnClickConnectListener implements
        View.OnClickListener {

    private WeakReference<FragmentActivity> activityRef;

    public SpotifyServiceOnClickConnectListener(FragmentActivity activity) {
        activityRef = new WeakReference<FragmentActivity>(activity);
    }

    @Override
    public void onClick(View v) {
        // After the activity has been collected, a click does nothing.
        if (activityRef.get() != null)
            GOSpotify.login(activityRef.get());
    }

}

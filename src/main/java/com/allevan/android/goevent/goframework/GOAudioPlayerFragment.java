package com.allevan.android.goevent.goframework;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.allevan.android.goevent.goframework.manager.GOAudioManager;

/**
 * Fragment that registers broadcast receivers for audio playback. Its syncing intent is null, so
 * isOutdated always returns false.
 */
public abstract class GOAudioPlayerFragment extends GOSyncingFragment {

    protected GOAudioManager mAudioManager;

    private static final String logTag = "GOAudioPlayerFragment";
    /**
     * Guards against registering or unregistering twice. It tracks a single receiver, so connect
     * and disconnect must be given the same one.
     */
    private boolean connected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Get the audio manager
        mAudioManager = (GOAudioManager) getGoeventService(GOBaseActivity.AUDIO_SERVICE);

        // The audio manager is fetched before super.onCreate, so it is available to any code that
        // the base class runs during creation.
        super.onCreate(savedInstanceState);
    }

    /**
     * Connect the receiver to all the required action.
     * @param receiver the receiver.
     * @param playbackState true if listen to playback state.
     * @param playbackProgress true if listen to playback progress.
     */
    protected void connect(BroadcastReceiver receiver,
                           boolean playbackState, boolean playbackProgress) {

        if (!connected) {
            IntentFilter filter = new IntentFilter();

            // Add the state filter.
            if (playbackState) {
                filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED");
            }

            // Add the progress filter.
            if (playbackProgress) {
                filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS");
            }

            // Add the category.
            filter.addCategory(getActivity().getPackageName());
            filter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");

            // Needs an attached activity. Calling this after detach throws, and the receiver has
            // to be unregistered before the fragment loses its activity.
            getActivity().registerReceiver(receiver, filter);

            connected = true;
        }
    }

    /**
     * Disconnect the given receiver.
     * @param receiver the receiver.
     */
    protected void disconnect(BroadcastReceiver receiver) {
        if (connected) {
            getActivity().unregisterReceiver(receiver);

            connected = false;
        }
    }

    @Override
    protected boolean isOutdated() {
        return getSyncingIntent() != null;
    }

    @Override
    protected Intent getSyncingIntent() {
        return null;
    }

    @Override
    protected boolean isFragmentRetained() {
        return true;
    }
}

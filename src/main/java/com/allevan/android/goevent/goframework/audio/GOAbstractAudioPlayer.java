/*
 * Base class for audio players. Subclasses do the playback and report each state change through
 * notifyService, which keeps the status that getPlayerStatus returns and forwards every event to
 * the listener set with setListener.
 */
package com.allevan.android.goevent.goframework.audio;

import android.content.Context;
import android.os.Bundle;

import static com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE;
import static com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK;
import static com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_PROGRESS;

public abstract class GOAbstractAudioPlayer {

    protected GOAudioPlayerListener mListener;
    protected GOAudioTrackItem mCurrentItem;
    /**
     * Starts idle and changes only in notifyService.
     */
    private int status = AUDIO_STATUS_IDLE;

    public abstract void play(Context context, GOAudioTrackItem item) throws Exception;

    public abstract void pause();

    public abstract void resume();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract boolean isHandlingPause();

    public void setListener(GOAudioPlayerListener listener) {
        this.mListener = listener;
    }

    protected void notifyService(int state, int songId) {
        // Passes Bundle.EMPTY, so listeners get an empty bundle from this overload rather than
        // null.
        notifyService(state, songId, Bundle.EMPTY);
    }

    protected void notifyService(int state, int songId, Bundle bundle) {
        if (state == AUDIO_STATUS_END_OF_TRACK) //The end of a track puts the player back to idle.
            status = AUDIO_STATUS_IDLE;
        else if (state != AUDIO_STATUS_PROGRESS) //The progress isn't saved as status.
            status = state;
        // Precondition: setListener must have been called with a non-null listener first, or this
        // throws a NullPointerException.
        mListener.onGCAudioPlayerAudioStateChanged(state, songId, bundle);
    }

    /**
     * For example, PLAYING followed by PROGRESS still returns PLAYING, while END_OF_TRACK returns
     * IDLE.
     */
    public int getPlayerStatus() {
        return status;
    }

    public void setCurrentItem(GOAudioTrackItem item) {
        this.mCurrentItem = item;
    }
}

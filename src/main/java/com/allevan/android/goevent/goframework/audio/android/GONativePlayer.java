package com.allevan.android.goevent.goframework.audio.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.Time;

/**
 * Plays an item's stream with the platform MediaPlayer: the track URL, or for a live item built
 * from its link alone, the extra URL. States go to the service with the item's session id: 2 while
 * preparing, 1 once playing, 0 when paused or released, 6 at the end of the track, 3 on error, and
 * 5 with the position every second while playing.
 */
public class GONativePlayer extends GOAbstractAudioPlayer
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String LOG_TAG = GONativePlayer.class.getSimpleName();

    private static final long TIMER_INTERVAL_MS = 1 * Time.GD_SECOND;

    /**
     * False for live streams: they can't be paused, so pausing one stops it.
     */
    private final boolean handlingPause;

    private Context context;
    private MediaPlayer mediaPlayer;
    private boolean prepared = false;
    private boolean paused = false;

    // Reports the playback position to the service every interval while playing
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mediaPlayer != null && prepared && !paused) {
                Bundle b = new Bundle();
                b.putInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", mediaPlayer.getCurrentPosition());
                notifyService(5, mCurrentItem.getSessionId(), b);

                sendEmptyMessageDelayed(291, TIMER_INTERVAL_MS);
            }
        }
    };

    public GONativePlayer(boolean handlingPause) {
        this.handlingPause = handlingPause;
    }

    @Override
    public void play(Context context, GOAudioTrackItem item) throws Exception {
        this.context = context;

        // A paused item is resumed where it stopped; any other play starts over with a fresh
        // MediaPlayer.
        if (paused && item.equals(mCurrentItem)) {
            resume();
            return;
        }
        releaseMediaPlayer();
        mCurrentItem = item;

        String url = !TextUtils.isEmpty(item.getTrackUrl()) ? item.getTrackUrl() : item.getExtraURL();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();

        notifyService(2, item.getSessionId());
    }

    @Override
    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        if (!handlingPause) {
            release();
            return;
        }
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        paused = true;
        progressHandler.removeMessages(291);
        notifyService(0, mCurrentItem.getSessionId());
    }

    @Override
    public void resume() {
        if (mediaPlayer == null || !paused) {
            // Nothing paused: a stopped item is started again.
            if (mediaPlayer == null && mCurrentItem != null && context != null) {
                try {
                    play(context, mCurrentItem);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error while resuming player", e);
                    notifyService(3, mCurrentItem.getSessionId());
                }
            }
            return;
        }
        paused = false;
        if (prepared) {
            mediaPlayer.start();
            notifyService(1, mCurrentItem.getSessionId());
            progressHandler.sendEmptyMessage(291);
        }
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        // Like the other players, a release always reports idle, which also clears an error
        // status.
        if (mCurrentItem != null) {
            notifyService(0, mCurrentItem.getSessionId());
        }
    }

    private void releaseMediaPlayer() {
        progressHandler.removeMessages(291);
        if (mediaPlayer != null) {
            try {
                if (prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, "Error while stopping player", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        paused = false;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isHandlingPause() {
        return handlingPause;
    }

    /* MediaPlayer callbacks */

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        // A pause asked while preparing is kept: the track waits for resume.
        if (!paused) {
            mp.start();
            notifyService(1, mCurrentItem.getSessionId());
            progressHandler.sendEmptyMessage(291);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        GOAudioTrackItem item = mCurrentItem;
        releaseMediaPlayer();
        notifyService(6, item.getSessionId());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) {
            return true;
        }
        Log.e(LOG_TAG, "MediaPlayer error " + what + " " + extra);
        GOAudioTrackItem item = mCurrentItem;
        releaseMediaPlayer();
        notifyService(3, item.getSessionId());
        // Handled here, so no completion follows.
        return true;
    }
}

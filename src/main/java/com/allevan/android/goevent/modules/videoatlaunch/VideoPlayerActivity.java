/*
 * Plays the video at the launching intent's data URI with a media controller, showing a progress
 * bar until the player is prepared. Playback pauses in onPause and restarts in onResume. The
 * position is saved across recreation and sought to in onCreate, before onResume starts playing. A
 * playback error or completion finishes the activity. When a metrics platform extra is present,
 * each resume starts a timing and sends a start event, and each pause stops that timing.
 */
package com.allevan.android.goevent.modules.videoatlaunch;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.Locale;

public class VideoPlayerActivity extends FragmentActivity
{
    /**
     * Suffix of the metrics category; for example, "teaser" gives "media_video_teaser".
     */
    public static final String EXTRA_METRICS_PLATFORM = "com.allevan.android.goevent.extra.METRICS_PLATFORM";
    /**
     * Metrics label; when it is absent, the data URI's string form is used instead.
     */
    public static final String EXTRA_METRICS_LABEL = "com.allevan.android.goevent.extra.METRICS_LABEL";
    /**
     * Read with a default of true; false suppresses the exit transition after completion.
     */
    public static final String EXTRA_ANIMATE_ON_FINISH = "com.allevan.android.goevent.extra.ANIMATE_ON_FINISH";

    private VideoView videoView;
    private ProgressBar progressBar;

    private boolean animateOnFinish;
    private String metricsPlatform = null;

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            progressBar.setVisibility(View.GONE);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            progressBar.setVisibility(View.GONE);
            finish();
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            finish();

            if (!animateOnFinish)
            {
                // Called right after finish, this replaces the exit animation, and 0, 0 means
                // none.
                overridePendingTransition(0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.animateOnFinish = getIntent().getBooleanExtra(EXTRA_ANIMATE_ON_FINISH, true);

        setContentView(R.layout.video_player);

        videoView = findViewById(R.id.video);
        progressBar = findViewById(R.id.progress_bar);

        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(getIntent().getData());
        videoView.requestFocus();

        // Restores the position saved in onSaveInstanceState; playback itself starts only in
        // onResume.
        if (savedInstanceState != null)
        {
            videoView.seekTo(savedInstanceState.getInt("videoPosition", 0));
        }

        videoView.setOnErrorListener(errorListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);

        metricsPlatform = getIntent().getStringExtra(EXTRA_METRICS_PLATFORM);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Detached first, so no completion callback reaches this activity during teardown.
        videoView.setOnCompletionListener(null);
        videoView.stopPlayback();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        videoView.pause();
        stopMetrics();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        videoView.start();
        startMetrics();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("videoPosition", videoView.getCurrentPosition());
    }

    private void startMetrics()
    {
        // Requires the platform extra plus either a label extra or a data URI, so a label can
        // always be built; the explicit label wins over the URI.
        if (metricsPlatform != null && (getIntent().getData() != null || getIntent().hasExtra(EXTRA_METRICS_LABEL)))
        {
            String metricsLabel;
            if (getIntent().hasExtra(EXTRA_METRICS_LABEL))
            {
                metricsLabel = getIntent().getStringExtra(EXTRA_METRICS_LABEL);
            }
            else
            {
                metricsLabel = getIntent().getData().toString();
            }
            // Timing is keyed by category, action "play" and label, and stopMetrics uses the same
            // three values, so each resume's timing is closed on the next pause.
            GOMetricsManager.from(this).startTiming(String.format(Locale.US, "media_video_%s", metricsPlatform), "play", metricsLabel);
            GOMetricsManager.from(this).sendEvent(String.format(Locale.US, "media_video_%s", metricsPlatform), "start", metricsLabel, null);
        }
    }

    private void stopMetrics()
    {
        // Same guard and label choice as startMetrics, so this stop call matches the timing
        // started there.
        if (metricsPlatform != null && (getIntent().getData() != null || getIntent().hasExtra(EXTRA_METRICS_LABEL)))
        {
            String metricsLabel;
            if (getIntent().hasExtra(EXTRA_METRICS_LABEL))
            {
                metricsLabel = getIntent().getStringExtra(EXTRA_METRICS_LABEL);
            }
            else
            {
                metricsLabel = getIntent().getData().toString();
            }
            GOMetricsManager.from(this).stopTiming(String.format(Locale.US, "media_video_%s", metricsPlatform), "play", metricsLabel);
        }
    }
}

/*
 * A FrameLayout button that switches between play, pause, stop and loading looks. setState swaps
 * which child is visible and which caller-supplied drawable the image shows. A separate progress
 * circle shows the value given to setProgress. Drawables should be set before the state that uses
 * them is entered, because a setter alone does not refresh the image shown.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.ProgressCircleView;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

public class AudioPlayerButton extends FrameLayout
{
    public enum State
    {
        Stop, Play, Loading, Pause
    }

    private ImageView playerButton;

    private ProgressBar progressBar;

    private ProgressCircleView progressCircle;
    /**
     * Null until the first setState, so the first call with a non-null state always applies.
     */
    private State state;

    private Drawable playDrawable;

    private Drawable pauseDrawable;

    private Drawable stopDrawable;

    public AudioPlayerButton(Context context) {
        this(context, null);
    }

    public AudioPlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The accessibility label comes from the text manager.
        setContentDescription(GOTextManager.from(context).getString(50401));

        LayoutInflater.from(getContext()).inflate(R.layout.audioplayer_button, this);

        playerButton = findViewById(R.id.widget_player_button);
        progressBar = findViewById(R.id.widget_player_progress_bar);
        progressCircle = findViewById(R.id.widget_player_progress_circle);
    }

    public void setPlayDrawable(Drawable pDrawable) {
        playDrawable = pDrawable;
    }

    public void setPauseDrawable(Drawable pDrawable) {
        pauseDrawable = pDrawable;
    }

    public void setStopDrawable(Drawable pDrawable) {
        stopDrawable = pDrawable;
    }

    public ProgressCircleView getProgressCircle() {
        return progressCircle;
    }


    public void setProgress(int progress) {
        progressCircle.setProgress(progress);
    }

    public void setState(State newState) {
        // Repeating the current state does nothing, so a drawable changed since then is not shown
        // until the state changes.
        if(state != newState) {
            switch (newState) {
                case Loading:
                    // Loading resets the circle to 0 and makes the button unclickable, and the
                    // progress bar replaces the image.
                    setProgress(0);

                    setClickable(false);
                    playerButton.setImageDrawable(null);
                    playerButton.setVisibility(INVISIBLE);
                    progressBar.setVisibility(VISIBLE);

                    break;
                case Play:
                    setClickable(true);
                    // Clearing first makes the next call replace the drawable even if it is the
                    // same object as before.
                    playerButton.setImageDrawable(null);
                    playerButton.setImageDrawable(playDrawable);
                    progressBar.setVisibility(INVISIBLE);
                    playerButton.setVisibility(VISIBLE);

                    break;
                case Pause:
                    setClickable(true);
                    playerButton.setImageDrawable(null);
                    playerButton.setImageDrawable(pauseDrawable);
                    playerButton.setVisibility(VISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                    break;
                case Stop:
                default:
                    setClickable(true);
                    playerButton.setImageDrawable(null);
                    playerButton.setImageDrawable(stopDrawable);
                    playerButton.setVisibility(VISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                    break;
            }
            // Recorded only after the views are updated.
            state = newState;
        }
    }

    public State getState() {
        return state;
    }
}

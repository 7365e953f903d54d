/*
 * Text view drawn over a circular countdown. It paints a full white disc, a pie wedge filling
 * clockwise from the top in proportion to progress over maxProgress, and a smaller centered button
 * disc, then the text on top. Sizes come from dimension resources and colors from GOColorManager,
 * both read once in init, which every constructor calls. progress and maxProgress survive state
 * saving through SavedState when saving is enabled.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class CountDownProgressView extends AppCompatTextView {
    /**
     * Progress value at which the wedge covers the whole circle; set to 30 in init and otherwise
     * changed only by state restore.
     */
    private int maxProgress;

    private int progress;
    private RectF buttonBounds = new RectF();
    private RectF ringBounds = new RectF();

    private Paint buttonPaint;
    private Paint ringPaint;
    private Paint progressPaint;

    private int buttonSize;
    private int ringSize;

    public CountDownProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CountDownProgressView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context, attrs, 0);
    }

    public CountDownProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        maxProgress = 30;
        progress = 0;

        //TODO : set those values depending on view size
        Resources res = getResources();
        // The button disc is drawn over the ring and wedge, so it must be smaller than ringSize
        // for any progress to show.
        buttonSize = res.getDimensionPixelSize(R.dimen.quizaudio_countown_size_button);
        ringSize = res.getDimensionPixelSize(R.dimen.quizaudio_countown_size);

        // create paints
        buttonPaint = new Paint();
        buttonPaint.setColor(GOColorManager.from(getContext()).getColor("button_background"));
        buttonPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(GOColorManager.from(getContext()).getColor("audioquiz_progress_bar"));
        progressPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setColor(GOColorManager.from(getContext()).getColor("white"));
        ringPaint.setAntiAlias(true);

    }

    /**
     * invalidate schedules onDraw, which reads the new value. The value isn't clamped; drawArc
     * draws a full circle for sweeps of 360 or more.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Initialize circle to actual width and height. Because we need the size of the view.
        buttonBounds.set(0,0, buttonSize, buttonSize);
        // Centers each square in the view; integer division can leave a disc one pixel off center
        // when the difference is odd.
        buttonBounds.offset((getWidth()-buttonSize)/2,(getHeight()-buttonSize)/2);
        ringBounds.set(0,0,ringSize,ringSize);
        ringBounds.offset((getWidth()-ringSize)/2,(getHeight()-ringSize)/2);

        canvas.drawArc(ringBounds, 0, 360, true, ringPaint);
        // Starts at -90 degrees, which is twelve o'clock, and sweeps clockwise by whole degrees.
        // Example: progress 15 of 30 gives 15 * 360 / 30 = 180, the right half of the disc.
        canvas.drawArc(ringBounds, -90, (progress * 360) / maxProgress, true, progressPaint);
        // Drawn after the wedge so it covers its center, leaving the progress visible as a band
        // around the button.
        canvas.drawArc(buttonBounds, 0, 360, true, buttonPaint);

        // Text is drawn last so it sits above the discs.
        super.onDraw(canvas);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // When saving is disabled only the parent state is returned and progress resets on
        // restore.
        if (isSaveEnabled()) {
            SavedState ss = new SavedState(superState);
            ss.maxProgress = maxProgress;
            ss.progress = progress;

            return ss;
        }

        return superState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        // The parent receives its own unwrapped state, not the SavedState wrapper.
        super.onRestoreInstanceState(ss.getSuperState());

        maxProgress = ss.maxProgress;
        progress = ss.progress;
    }

    public static class SavedState extends View.BaseSavedState {
        private int maxProgress;
        private int progress;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the order writeToParcel writes them, progress then maxProgress; changing
         * one order without the other swaps the values.
         */
        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
            maxProgress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
            out.writeInt(maxProgress);
        }

        /**
         * Parcelable requires this static CREATOR so the framework can rebuild the state from a
         * parcel.
         */
        public static final Parcelable.Creator<CountDownProgressView.SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}

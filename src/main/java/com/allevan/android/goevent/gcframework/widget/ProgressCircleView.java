/*
 * Draws a ring-shaped progress indicator: a full background circle with a progress arc on top,
 * both stroked with the same width. setProgress clamps the value and asks for a redraw, onDraw
 * turns it into a sweep angle, and onMeasure keeps the view square.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.allevan.android.goevent.R;

/**
 * class representing a progress circle, with a background circle and a progress indicator circle,
 * located on top of it.
 */
public class ProgressCircleView extends View {

    private Paint progressPaint;
    private Paint backgroundPaint;
    private int progress = 0;
    private RectF progressBounds = new RectF();
    /**
     * Field initializers run after the View constructor returns, so getResources() works here and
     * the width is set before the constructor configures both paints.
     */
    private int strokeWidth = getResources().getDimensionPixelSize(R.dimen.audioplayerwidget_playpause_paintersize_internalsize);

    public ProgressCircleView(Context context) {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgressPaintColor(int color) {
        progressPaint.setColor(color);
    }

    public void setBackgroundPaintColor(int color) {
        backgroundPaint.setColor(color);
    }

    public void setProgress(int progress) {
        // Keeps progress within 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.min(Math.max(0, progress), 100);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Insets the oval by half the stroke on each side so the stroke stays inside the view: a
        // 100px view with a 10px stroke gets an oval from 5 to 95.
        progressBounds.set(0, 0, getWidth() - strokeWidth, getHeight() - strokeWidth);
        progressBounds.offset(strokeWidth / 2, strokeWidth / 2);
        canvas.drawArc(progressBounds, 0, 360, false, backgroundPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; integer math gives 33 percent a
        // sweep of 118 degrees.
        canvas.drawArc(progressBounds, -90, progress * 360 / 100, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int finalSize;
        // Under EXACTLY or AT_MOST the smaller size wins, so 300 by 200 measures as 200 by 200.
        if (widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
            finalSize = Math.min(widthSize, heightSize);
        } else if (widthMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.AT_MOST) {
            finalSize = Math.min(widthSize, heightSize);
        } else {
            finalSize = Math.min(getSuggestedMinimumHeight(), getSuggestedMinimumWidth());
        }

        setMeasuredDimension(finalSize, finalSize);
    }
}

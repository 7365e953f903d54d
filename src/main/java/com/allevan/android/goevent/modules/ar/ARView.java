/*
 * Renders the AR overlay: each frame it draws every point-of-interest view that reports itself
 * visible and within distance, cuts an upward triangle into the bottom edge line under each
 * selected one, then draws a radar in the top-left corner. Callers push state in through the
 * setters, and onDraw reads the view collection, azimuth and maximum distance. The radar gets the
 * same azimuth, range and collection, so its blips match the views on screen.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

import java.util.Collection;

/**
 * Main view of the AR module
 * This draws all the POIViews
 */
public class ARView extends View
{

    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    private Paint linePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint whitePaint;

    private int measuredHeight;
    private int measuredWidth;

    private double azimut;
    private double pitch;
    private double roll;

    private Collection<PoiView> views;
    private double maxDistance;
    private double fov;

    private Path arrowPath;
    /**
     * These are field initializers, which run after the View super constructor, so resources are
     * already available here; the sizes are in pixels, taken from dimension resources.
     */
    private int arrowHeight = getResources().getDimensionPixelSize(R.dimen.ar_arrow_height);
    private int arrowWidth = getResources().getDimensionPixelSize(R.dimen.ar_arrow_width);
    private Radar radar;



    public ARView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        fillPaint.setColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias((true));

        linePaint.setColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias((true));
        linePaint.setStrokeWidth(1f);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);

        radar = new Radar(context);

        arrowPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the offered sizes whatever the spec mode, so the view fills the space the parent
        // gives; onDraw uses the stored copies to place the bottom line and arrow.
        this.measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Records whether any arrow was drawn, so the plain full-width bottom line is drawn only
        // when none was.
        boolean isSelected = false;

        if (views != null)
        {
            for (PoiView view : views)
            {
                if (view.isVisible() && view.isVisibleDistance())
                {
                    view.draw(canvas);

                    if (view.isSelected())
                    {
                        // Draw the selected poi arrow.
                        isSelected = true;

                        arrowPath.reset();

                        // The triangle's base sits on the bottom edge, arrowWidth either side of
                        // the view's x, and its tip rises arrowHeight pixels. With x=300, width 20
                        // and height 30 on an 800-pixel-tall view, the points are (280,800),
                        // (300,770) and (320,800).
                        arrowPath.moveTo(view.getCustomX() - arrowWidth, measuredHeight);
                        arrowPath.lineTo(view.getCustomX(), measuredHeight - arrowHeight);
                        arrowPath.lineTo(view.getCustomX() + arrowWidth, measuredHeight);

                        arrowPath.close();

                        canvas.drawPath(arrowPath, fillPaint);

                        // The bottom line is split into four segments, so it runs up and over the
                        // arrow outline instead of straight through it.
                        canvas.drawLine(0, measuredHeight, view.getCustomX() - arrowWidth, measuredHeight, linePaint);
                        canvas.drawLine(view.getCustomX() - arrowWidth, measuredHeight, view.getCustomX(), measuredHeight - arrowHeight, linePaint);
                        canvas.drawLine(view.getCustomX(), measuredHeight - arrowHeight, view.getCustomX() + arrowWidth, measuredHeight, linePaint);
                        canvas.drawLine(view.getCustomX() + arrowWidth, measuredHeight, measuredWidth, measuredHeight, linePaint);
                    }
                }
            }
        }

        // Draw the plain bottom line when no arrow was drawn.
        if (!isSelected)
            canvas.drawLine(0, measuredHeight, measuredWidth, measuredHeight, linePaint);

        // The radar is repositioned and laid out on every draw, at the same 5-pixel offset that
        // getRadarCenterY adds.
        radar.setCurrentX(5);
        radar.setCurrentY(5);
        radar.updateLayout();

        // The radar is refreshed here on each frame, not when the setters are called.
        radar.update(azimut, maxDistance, views);
        radar.draw(canvas);
    }

    public void setAzimut(double azimut)
    {
        this.azimut = azimut;
    }

    public void setPitch(double pitch)
    {
        this.pitch = pitch;
    }

    public void setRoll(double roll)
    {
        this.roll = roll;
    }

    public void setViews(Collection<PoiView> views)
    {
        this.views = views;
    }

    public double getMaxDistance()
    {
        return maxDistance;
    }

    public void setMaxDistance(double maxDistance)
    {
        this.maxDistance = maxDistance;
    }

    public double getFov()
    {
        return fov;
    }

    public void setFov(double fov)
    {
        this.fov = fov;
    }

    public void setOrientation(ScreenOrientation orientation)
    {
        this.orientation = orientation;
    }

    public int getArrowHeight()
    {
        return arrowHeight;
    }

    public int getArrowWidth()
    {
        return arrowWidth;
    }

    public int getRadarCenterY()
    {
        // Adds the same 5-pixel top offset used in onDraw; a radar 200 pixels high gives 105.
        return (radar.getHeight() / 2) + 5;
    }
}

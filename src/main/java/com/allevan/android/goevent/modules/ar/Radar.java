/*
 * Draws a circular radar: a background, a vision overlay and one PoiRadar marker per PoiView
 * within range. update rebuilds the markers, turning each bearing into an angle relative to
 * addAzimut and each distance into a radius scaled by distanceMax. onDraw then paints the images
 * and markers, rotated for the screen orientation. Run updateLayout after setting the position,
 * since onDraw uses the laid-out left and top while the markers use the current position.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Radar extends StaticView {
    private Bitmap backgroundImage;

    private Bitmap visionImage;

    private Bitmap poiImage;

    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    private List<PoiRadar> poiRadars = new ArrayList<PoiRadar>();

    public Radar(Context context) {
        super(context);
        backgroundImage = GOImageManager.from(context).getDesignBitmap("ar_radar_background");
        visionImage = GOImageManager.from(context).getDesignBitmap("ar_radar_vision");
        poiImage = GOImageManager.from(getContext()).getDesignBitmap("ar_radar_poi");
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        poiRadars.clear();
        backgroundImage = null;
        visionImage = null;
        poiImage = null;
    }

    public void update(double addAzimut, double distanceMax, Collection<PoiView> poiViews) {
        // Markers are rebuilt from scratch on every call; nothing carries over from the previous
        // update.
        this.poiRadars.clear();

        int radarWidth = getBackgroundImage().getWidth();

        if (poiViews != null) {
            for (PoiView poiView : poiViews) {
                if (!poiView.isVisibleDistance()) {
                    continue;
                }

                // A negative result is wrapped once by adding 2π; values at or above 2π are left
                // as they are.
                double azimutPoi = addAzimut - poiView.getBearing();
                // distanceMax must be nonzero; 0 makes the fraction infinite or NaN.
                double distance = (double) poiView.getDistance() / distanceMax;
                if (azimutPoi < 0) {
                    azimutPoi += StrictMath.PI * 2;
                }

                // Both center coordinates use half the background width. The radius is the
                // fraction times 2/5 of that width, e.g. width 200, distanceMax 1000 and distance
                // 500 give 0.5 × 2 × 200 / 5 = 40 pixels.
                PoiRadar poiRadar = new PoiRadar(getContext(),
                        getCurrentX() + radarWidth / 2,
                        getCurrentY() + radarWidth / 2,
                        azimutPoi,
                        distance * 2 * radarWidth / 5,
                        poiImage);
                poiRadars.add(poiRadar);
            }
        }
    }

    @Override
    public void updateLayout() {
        layout((int)getCurrentX(),
               (int)getCurrentY(),
               (int)getCurrentX() + getBackgroundImage().getWidth(),
               (int)getCurrentY() + getBackgroundImage().getHeight());
    }

    /**
     * Draw radar
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (this.isVisible() && this.getBackgroundImage() != null) {
            canvas.save();
            // Compensate for the orientation when not in portrait
            if (orientation != ScreenOrientation.PORTRAIT) {
                // Turns the whole radar, markers included, by the orientation's roll angle around
                // the background's center.
                canvas.rotate((float) Math.toDegrees(this.orientation.getRollAngle()), this.getLeft() + this.getBackgroundImage().getWidth() / 2, this.getTop() + this.getBackgroundImage().getHeight() / 2);
            }
            // draw the radar
            canvas.drawBitmap(backgroundImage, getLeft(), getTop(), getPaint());
            canvas.drawBitmap(visionImage, getLeft(), getTop(), getPaint());
            // Markers are drawn straight onto this canvas rather than as child views, so they
            // share its rotation.
            for (PoiRadar poiRadar : poiRadars) {
                poiRadar.draw(canvas);
            }
            canvas.restore();
        }
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    public void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }
}

/*
 * Draws one point-of-interest marker on the radar, placed by polar coordinates around a center:
 * distance is the radius in pixels and azimut the angle fed to sin and cos. Radar creates these
 * and draws them itself.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PoiRadar extends StaticView {

    private double centerX;
    private double centerY;
    private double azimut;
    private double distance;
    private Bitmap image;

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public PoiRadar(Context activity, double centerX, double centerY, double azimut, double distance, Bitmap image) {
        super(activity);
        setAzimut(azimut);
        setDistance(distance);
        setCenterX(centerX);
        setCenterY(centerY);
        setVisible(true);
        setImage(image);
    }

    public double getCenterX() {
        return centerX;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public void setAzimut(double azimut) {
        this.azimut = azimut;
    }

    public double getAzimut() {
        return azimut;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public void updateLayout() {
        // Lays out a box the size of the marker image at the current position, which is separate
        // from where onDraw paints it.
        layout((int) getCurrentX(), (int) getCurrentY(), (int) getCurrentX() + image.getWidth(), (int) getCurrentY() + image.getHeight());
    }

    /**
     * Draw the poi marker on the radar
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (isVisible()) {
            // Angle 0 puts the marker straight above the center and π/2 to its left, e.g. center
            // (100, 100), distance 40, azimut 0 and a 10×10 image give a top-left corner of (95,
            // 55).
            canvas.drawBitmap(image,
                    (float) ((double) (getCenterX() - distance * Math.sin(azimut) - image.getWidth() / 2)),
                    (float) ((double) (getCenterY() - distance * Math.cos(azimut) - image.getHeight() / 2)),
                    getPaint());
        }
    }
}

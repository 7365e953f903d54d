/*
 * Provides a base view with a visibility flag and a floating-point position, which subclasses turn
 * into layout bounds in updateLayout and read in onDraw.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

public class StaticView extends View {
    /**
     * Static, so every StaticView draws with the same Paint, and setPaint replaces it for all of
     * them.
     */
    private static Paint paint = new Paint();

    private boolean visible = true;
    private float currentX = 0.0f;
    private float currentY = 0.0f;

    public void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    public void setCurrentY(float currentY) {
        this.currentY = currentY;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static Paint getPaint() {
        return paint;
    }

    public static void setPaint(Paint paint) {
        StaticView.paint = paint;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public StaticView(Context context) {
        super(context);
    }

    public StaticView(Context context, boolean visible) {
        super(context);
        this.visible = visible;
    }

    /**
     * Does nothing here; subclasses override it to lay themselves out at the current position.
     */
    public void updateLayout() {
        // This method could be implemented by descendents
    }
}

/*
 * Lists four screen orientations, each carrying a roll angle in radians that Radar rotates its
 * drawing by; PORTRAIT's 0 means no rotation.
 */
package com.allevan.android.goevent.modules.ar;

public enum ScreenOrientation {
    PORTRAIT(0),
    LANDSCAPE(Math.PI / 2),
    /**
     * Portrait orientation reversed
     */
    PORTRAIT_REVERSE(Math.PI),
    /**
     * Landscape orientation reversed
     */
    LANDSCAPE_REVERSE(-Math.PI / 2);

    private double rollAngle = 0f;

    ScreenOrientation(double rollAngle) {
        this.rollAngle = rollAngle;
    }

    public double getRollAngle() {
        return this.rollAngle;
    }
}

package com.allevan.android.goevent.modules.photobooth;

import android.view.OrientationEventListener;

/**
 * Utility methods for orientation.
 */
public class OrientationUtils {

    /**
     * Static helpers only.
     */
    private OrientationUtils(){}

    /**
     * Rounds the orientation so that the UI is more stable.
     * @param orientation The device orientation.
     * @return The rounded orientation.
     */
    public static int roundOrientation(int orientation) {
        int newOrientation = 0;
        // Unknown orientation counts as 0; the modulo folds 360 back to 0.
        int orientationTemp = ((orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                ? 0 : orientation) % 360;
        // Snaps to the nearest right angle, e.g. 100 gives 90 and 330 gives 0.
        if (orientationTemp >= 45) {
            if (orientationTemp < 135) {
                newOrientation = 90;
            } else if (orientationTemp < 225) {
                newOrientation = 180;
            } else if (orientationTemp < 315) {
                newOrientation = 270;
            }
        }
        return newOrientation;
    }
}

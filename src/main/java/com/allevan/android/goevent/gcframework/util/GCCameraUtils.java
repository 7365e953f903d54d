/*
 * Reports whether any camera faces the given direction, such as
 * Camera.CameraInfo.CAMERA_FACING_FRONT, reusing one CameraInfo while scanning; with no cameras it
 * returns false.
 */
package com.allevan.android.goevent.gcframework.util;

import android.hardware.Camera;

public class GCCameraUtils {

    public static boolean checkCameraAvailable(int faceDirection) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);

            if (faceDirection == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }

}

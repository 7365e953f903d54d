package com.allevan.android.goevent.modules.ar;

/**
 * Receives the device orientation computed by an IOrientationSensorListener.
 */
public interface OrientationChangeListener {

    /**
     * Angles in radians, each in [0, 2π].
     */
    void onSensorUpdate(float azimuth, float pitch, float roll);

    /**
     * accuracyStatus is one of the SensorManager.SENSOR_STATUS_* values.
     */
    void onAccuraryChanged(int accuracyStatus);
}

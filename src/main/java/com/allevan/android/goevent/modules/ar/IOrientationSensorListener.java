package com.allevan.android.goevent.modules.ar;

import android.hardware.SensorManager;

/**
 * Source of orientation angles built on the device sensors.
 */
public interface IOrientationSensorListener {

    /**
     * This listener receives the angles computed from the sensor events.
     */
    void setOrientationChangeListener(OrientationChangeListener listener);

    /**
     * @return True if sensor listener was registered correctly.
     */
    boolean registerListener(SensorManager sensorManager);

    /**
     * Counterpart of registerListener, to be called with the same SensorManager.
     */
    void unregisterListener(SensorManager sensorManager);
}

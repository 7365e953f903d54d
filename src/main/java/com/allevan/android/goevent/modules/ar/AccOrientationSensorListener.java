/*
 * Derives device azimuth, pitch and roll from the accelerometer and magnetometer and reports them,
 * smoothed, to an OrientationChangeListener. Each accepted reading replaces the stored vector for
 * its sensor. A rotation matrix is then rebuilt from both vectors, remapped and turned into
 * angles, and each angle is blended with its previous value. The listener gets the current
 * smoothed angles after every accepted event, even when no matrix could be computed.
 */
package com.allevan.android.goevent.modules.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public class AccOrientationSensorListener implements SensorEventListener, IOrientationSensorListener
{

    private OrientationChangeListener orientationChangeListener = null;

    private Sensor accelerometer = null;
    private Sensor magnetometer = null;
    
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues  = new float[3];

    private float[] orientationAngles = new float[3];
    /**
     * These are 4x4 buffers, which both getRotationMatrix and remapCoordinateSystem accept, and
     * they are reused for every event.
     */
    private float[] rotationMatrix = new float[16];
    private float[] remappedMatrix = new float[16];

    private float azimuthAngle;
    private float pitchAngle;
    private float rollAngle;

    /**
     * This is the weight kept on the previous angle, so each update moves only 7.5% of the way
     * toward the new reading.
     */
    private static final float SMOOTH_FACTOR = 0.925f;

    public AccOrientationSensorListener()
    {
        azimuthAngle = 0.0f;
        pitchAngle = 0.0f;
        rollAngle = 0.0f;
    }

    @Override
    public void setOrientationChangeListener(OrientationChangeListener listener)
    {
        this.orientationChangeListener = listener;
    }

    /**
     * @return True if sensor listener was registered correctly.
     */
    @Override
    public boolean registerListener(SensorManager sensorManager)
    {
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Fails without registering either sensor if one is missing, since the orientation needs
        // both.
        if ((accelerometer == null) || (magnetometer == null))
            return false;

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);

        return true;
    }

    @Override
    public void unregisterListener(SensorManager sensorManager)
    {
        sensorManager.unregisterListener(this);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {       
        if (orientationChangeListener != null)
            orientationChangeListener.onAccuraryChanged(accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // From API 18, unreliable accelerometer readings are still accepted and only other
        // sensors' unreliable readings are dropped; on older versions any unreliable reading is
        // dropped.
        if (Build.VERSION.SDK_INT >= 18)
        {
            if ((event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) && (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE))
                return;   
        }
        else
        {
            if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
                return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            accelerometerValues = event.values;

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            magnetometerValues = event.values;

        if ((accelerometerValues != null) && (magnetometerValues != null))
            updateOrientation();
        
        if (orientationChangeListener != null)
            orientationChangeListener.onSensorUpdate(azimuthAngle, pitchAngle, rollAngle);
    }

    private void updateOrientation()
    {        
        // When this is false, the previous smoothed angles are kept unchanged.
        boolean hasComputedMatrices = SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);

        if (hasComputedMatrices)
        {
            SensorManager.getOrientation(rotationMatrix, orientationAngles);

            // Using the device Z axis as the new Y gives angles for a device held upright, as when
            // looking through the camera; the second getOrientation overwrites the first result.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
            SensorManager.getOrientation(remappedMatrix, orientationAngles);

            // Interpolate the angles.
            azimuthAngle = smoothAngle(azimuthAngle, orientationAngles[0]);
            pitchAngle = smoothAngle(pitchAngle, orientationAngles[1]);
            rollAngle = smoothAngle(rollAngle, orientationAngles[2]);
        }
    }

    private static float smoothAngle(float oldAngle, float newAngle)
    {
        float output;

        // Moves the new angle from the -π..π range of getOrientation into 0..2π, the range the
        // stored angles use.
        if (newAngle < 0d)
            newAngle += 2 * Math.PI;

        // The difference is wrapped into -π..π so the blend takes the short way round. With old
        // 0.1 and new 6.2 it is -6.1, rewrapped to 0.183, so the output is 6.2 + 0.169 = 6.369,
        // folded below to about 0.086.
        float deltaAngle = oldAngle - newAngle;

        if (deltaAngle > Math.PI)
            deltaAngle = (float) (oldAngle - (newAngle + 2 * Math.PI));
        else if (deltaAngle < -Math.PI)
            deltaAngle = (float) (oldAngle + 2 * Math.PI - newAngle);

        // Once the delta is wrapped, this equals 0.925 × old + 0.075 × new.
        output = newAngle + (deltaAngle * SMOOTH_FACTOR);

        if (output < 0f)
            output += (2 * Math.PI);
        else if (output > (2 * Math.PI))
            output -= (2 * Math.PI);
        
        return output;
    }
}

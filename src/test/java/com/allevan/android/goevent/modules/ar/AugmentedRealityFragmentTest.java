/*
 * Opens AugmentedRealityFragment in a GOOneFragmentActivity with shadowed location and sensors,
 * feeds it a position and an orientation, and reads which venue the footer names. The location
 * permission and GPS provider are set up before the screen starts; until a location arrives, the
 * footer shows a waiting text. hold sends paired accelerometer and magnetometer readings from
 * which the fragment works out where the camera points.
 */
package com.allevan.android.goevent.modules.ar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityFragmentTest {

    /**
     * Sensors created by the test and added to the shadow manager; hold sends its events for these
     * two.
     */
    private Sensor accelerometer;
    private Sensor magnetometer;

    /** The phone held upright, its camera facing the way the horizontal field points away from. */
    private void hold(ShadowSensorManager sensors, float[] magneticField) {
        // Sends the same pair 150 times with rising timestamps, so the heading reached comes from
        // these steady readings rather than earlier ones.
        for (int i = 0; i < 150; i++) {
            // Gravity of 9.81 along y alone means the device is standing upright.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0f, 9.81f, 0f}).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(i).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(magneticField).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(i).build());
        }
    }

    @Test
    public void placesTheVenuesByTheirBearing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Intent intent = FeatureHelper.createModalFragmentActivity(app, AugmentedRealityFragment.class, new Bundle());
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        // The footer is the second child of the fragment's root view.
        TextView footer = (TextView) root.getChildAt(1);
        assertEquals("Looking for your position…", footer.getText().toString());

        // Standing south of the Lake Stage and west of the Forest Tent.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.2000);
        here.setLongitude(6.1530);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        // Idling the looper delivers the simulated location to the fragment.
        ShadowLooper.idleMainLooper();

        hold(sensors, new float[]{0f, -40f, -20f});
        assertEquals("Lake Stage", footer.getText().toString());

        // Between the two holds only the horizontal part of the field moves, from the z axis to
        // the x axis. That turns the heading a quarter turn, from facing the stage to facing the
        // tent.
        hold(sensors, new float[]{-20f, -40f, 0f});
        assertEquals("Forest Tent", footer.getText().toString());
    }
}

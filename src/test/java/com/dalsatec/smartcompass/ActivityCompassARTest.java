package com.dalsatec.smartcompass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.dalsatec.anglemeterpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityCompassARTest {

    @Test
    public void showsTheHeadingOfTheReadingsWhileResumed() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        ActivityController<ActivityCompassAR> controller = Robolectric.buildActivity(ActivityCompassAR.class).setup();

        // Lying flat with its top turned east of magnetic north, the device feels gravity on z and
        // sees north (20 µT horizontal, 40 µT down) at that angle to its left: (-20 sin a, 20 cos a, -40).
        // A quadrant bearing counts from north or south: 120° is S60E.
        String[][] expected = {{"30", "N30E"}, {"120", "S60E"}};
        for (String[] shown : expected) {
            double heading = Math.toRadians(Integer.parseInt(shown[0]));
            float[] field = {(float) (-20 * Math.sin(heading)), (float) (20 * Math.cos(heading)), -40};
            // The listener smooths the field, so a steady device sends it many times.
            for (int i = 0; i < 60; i++) {
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0, 0, 9.81f}).build());
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), field).build());
            }
            ActivityCompassAR activity = controller.get();
            assertEquals(shown[0] + "°", ((TextView) activity.findViewById(R.id.tvCompassHeading)).getText().toString());
            assertEquals(shown[1], ((TextView) activity.findViewById(R.id.tvCompassBearing)).getText().toString());
        }

        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }
}

package com.dalsatec.smartcompass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.dalsatec.anglemeterpro.R;
import com.libs.sensors.SensorController;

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

    /** The laser level's controller with a rotation vector also reads the tilt from gravity. */
    @Test
    public void sensorControllerReadsTiltBesideTheRotationVector() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        SensorController controller = new SensorController(RuntimeEnvironment.getApplication());
        controller.isCalculateRotationAngles = true;
        controller.onResume(SensorManager.SENSOR_DELAY_UI);
        Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // as a device does, the reading goes only to the gravity sensor's listeners
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gravity, new float[] {0, 9.81f, 0}).build(), gravity);
        assertEquals(9.81f, controller.accelY, 0);
        assertEquals(90f, controller.angleYX, 0.001f);
    }

    /** Held upright and swaying either side of north, the heading stays near north. */
    @Test
    public void sensorControllerHeadingNearNorthStaysThere() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        SensorController controller = new SensorController(RuntimeEnvironment.getApplication());
        controller.onResume(SensorManager.SENSOR_DELAY_UI);
        // Upright, its back facing heading a: gravity on y and the field (-20 sin a, -40, -20 cos a).
        for (int i = 0; i < 40; i++) {
            double heading = Math.toRadians(i % 2 == 0 ? 5 : -5);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0, 9.81f, 0}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(
                    Sensor.TYPE_MAGNETIC_FIELD), new float[] {(float) (-20 * Math.sin(heading)), -40, (float) (-20 * Math.cos(heading))}).build());
            assertTrue(controller.azimuth + "", controller.azimuth < 5 || controller.azimuth > 355);
        }
    }
}

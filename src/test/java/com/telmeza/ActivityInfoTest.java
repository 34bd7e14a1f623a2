/*
 * Robolectric test of the sensor info activity. Two shadow sensors are registered before setup.
 * The list must hold one row per sensor, and the magnetic row must read "Unreliable" at first.
 * After the activity's listener is told of high accuracy and the main looper advances 100 ms, the
 * row shows name, vendor and "High" in green. Pausing must unregister that listener.
 */
package com.telmeza;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalsatec.anglemeterpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityInfoTest {

    @Test
    public void listsEverySensorAndFollowsItsAccuracyWhileShown() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(magnetic).setName("Magnetic field");
        // The vendor is written straight into the Sensor's mVendor field through reflection.
        ReflectionHelpers.setField(magnetic, "mVendor", "Acme");
        shadowOf(sensorManager).addSensor(gravity);
        shadowOf(sensorManager).addSensor(magnetic);

        ActivityController<ActivityInfo> controller = Robolectric.buildActivity(ActivityInfo.class).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recyclerViewSensors);
        assertEquals(2, list.getAdapter().getItemCount());
        // The test relies on the adapter listing sensors in the order getSensorList(TYPE_ALL)
        // returns.
        int position = sensorManager.getSensorList(Sensor.TYPE_ALL).indexOf(magnetic);
        assertEquals("Unreliable", text(list, position, R.id.tvSensorAccuracy).getText().toString());

        // Takes the first registered listener and checks that it listens to the magnetic sensor.
        SensorEventListener listener = shadowOf(sensorManager).getListeners().get(0);
        assertTrue(shadowOf(sensorManager).hasListener(listener, magnetic));
        listener.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        // Advancing 100 ms of simulated time runs whatever the accuracy change posted or delayed,
        // so the row is current when read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals("Magnetic field", text(list, position, R.id.tvSensorName).getText().toString());
        assertEquals("Acme", text(list, position, R.id.tvSensorVendor).getText().toString());
        TextView accuracy = text(list, position, R.id.tvSensorAccuracy);
        assertEquals("High", accuracy.getText().toString());
        // Color.rgb packs an opaque ARGB int, which getCurrentTextColor must equal exactly.
        assertEquals(Color.rgb(67, 160, 71), accuracy.getCurrentTextColor());

        controller.pause();
        assertFalse(shadowOf(sensorManager).hasListener(listener));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this helper
     * only works while both rows are on screen.
     */
    private static TextView text(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return (TextView) row.findViewById(id);
    }
}

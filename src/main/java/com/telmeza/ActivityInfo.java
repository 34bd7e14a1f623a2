/*
 * Lists the device's sensors. It builds one CustomSensor row per entry of getSensorList(TYPE_ALL),
 * in the same order, and shows the rows through SensorListAdapter. One listener is registered for
 * every sensor on resume and removed from all of them on pause. Its accuracy callback finds the
 * row by the sensor's index in mSensors and refreshes only that item. The rows are built once in
 * onCreate, so each keeps its last accuracy across pause and resume.
 */
package com.telmeza;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalsatec.anglemeterpro.R;
import com.telmeza.adapters.SensorListAdapter;
import com.telmeza.sensors.CustomSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Help screen: every sensor of the device with its vendor and the accuracy it last reported.
 * Accuracy is followed only while the screen shows: listeners are registered on resume and
 * released on pause.
 */
public class ActivityInfo extends AppCompatActivity {

    private SensorManager mSensorManager;
    /**
     * The device's sensors, in the order of the rows in mSensorRows.
     */
    private List<Sensor> mSensors;
    /**
     * Parallel to mSensors: index i of both lists describes the same sensor.
     */
    private List<CustomSensor> mSensorRows = new ArrayList<>();
    private SensorListAdapter mAdapter;

    private final SensorEventListener mAccuracyListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only the accuracy is shown.
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // A sensor missing from the list gives -1 and is ignored.
            int position = mSensors.indexOf(sensor);
            if (position >= 0) {
                mSensorRows.get(position).setAccuracy(accuracy);
                // Rebinds only the changed row instead of the whole list.
                mAdapter.notifyItemChanged(position);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_sensor_list);
        Toolbar toolbar = findViewById(R.id.toolbarInfo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.activity_info_title);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The list is fixed when the screen is created; it is not read again on resume.
        mSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : mSensors) {
            // Unreliable until the sensor reports its accuracy.
            mSensorRows.add(new CustomSensor(sensor.getName(), sensor.getVendor(),
                    SensorManager.SENSOR_STATUS_UNRELIABLE));
        }
        mAdapter = new SensorListAdapter(this, mSensorRows);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewSensors);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Sensor sensor : mSensors) {
            // Registering is what makes the accuracy callbacks arrive. The rate matters little,
            // because onSensorChanged ignores the readings.
            mSensorManager.registerListener(mAccuracyListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This single call removes the listener from every sensor it was registered for.
        mSensorManager.unregisterListener(mAccuracyListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen; every other item goes to the superclass.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

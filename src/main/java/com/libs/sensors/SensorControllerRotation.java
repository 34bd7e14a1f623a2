/*
 * Tracks only tilt, from the gravity sensor or, where it is missing, the accelerometer. The
 * constructor records whether gravity exists, and onResume registers one of the two at UI rate.
 * Each event overwrites the public acceleration fields and three angles from pairs of axes, which
 * stay 0 until the first event arrives. onPause unregisters. There is no compass or orientation
 * here, and the static helpers only report whether a rotation vector or magnetometer exists.
 */
package com.libs.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorControllerRotation implements SensorEventListener {
    private static final float RAD_TO_DEG = (float) (180.0f / Math.PI);
    public float accelX, accelY, accelZ;
    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor sensorGravity;
    /**
     * Fixed in the constructor; it chooses both the registered sensor and which events are used.
     */
    private boolean hasGravitySensor = false;
    public float angleXZ, angleYX, angleYZ;
    private static final float ALPHA = 0.15f;

    public SensorControllerRotation(Context context) {
        this.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        hasGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null;

        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GRAVITY:
                computeAccelerationAndAngleValues(event);
                break;

            case Sensor.TYPE_ACCELEROMETER:
                // With a gravity sensor only gravity is registered, so this branch matters only
                // without one.
                if (!hasGravitySensor)
                    computeAccelerationAndAngleValues(event);
                break;

            default:
                break;
        }

    }

    private void computeAccelerationAndAngleValues(SensorEvent event) {
        accelX = event.values[0];
        accelY = event.values[1];
        accelZ = event.values[2];

        angleYX = SensorFilters.convertToAngle(accelY, -accelX);
        angleYZ = SensorFilters.convertToAngle(accelY, accelZ);
        // The third angle takes X then Z without negation, so it differs from the negated Z-X
        // angle in SensorController.
        angleXZ = SensorFilters.convertToAngle(accelX, accelZ);
    }

    public void onResume() {
        if (hasGravitySensor)
            mSensorManager.registerListener(this, sensorGravity, SensorManager.SENSOR_DELAY_UI);
        else
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
    }

    /**
     * Static, so it can be checked before deciding which controller to create.
     */
    public static boolean hasRotationVector(Context context) {
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null);
    }

    public static boolean hasMFSensor(Context context) {
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
    }

}

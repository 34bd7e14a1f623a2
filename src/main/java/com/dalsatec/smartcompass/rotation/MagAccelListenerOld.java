/*
 * Fuses gravity and magnetic field readings into a device rotation matrix and pushes it to a
 * delegate. Accelerometer and magnetometer samples are smoothed through SensorFilters.lowPass, and
 * gravity-sensor samples are stored as they come. A rotation update is computed only after a
 * magnetic event.
 */
package com.dalsatec.smartcompass.rotation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.libs.sensors.SensorFilters;

/**
 * MagAccelListener listens to accelerometer and magnetometer readings.
 * The readings help determine the rotation angle matrix that is passed
 * to RotationUpdateDelegate as a float array.
 *
 */

public class MagAccelListenerOld implements SensorEventListener
{
    private final float ALPHA = 0.8f;
    private boolean mIsReady = false;
    /**
     * Seed vectors let a rotation matrix be computed before both sensors have reported, with
     * gravity along z.
     */
    private float[] mGravityReadings = {0, 0, 9.8f};
    private float[] mMagneticReadings = {0.5f, 0, 0};

    /**
     * Sixteen entries make getRotationMatrix write a 4x4 matrix, and this same array is handed to
     * the delegate on every update.
     */
    private float[] mRotationM = new float[16];
    private RotationUpdateDelegate mRotationUpdateDelegate;

    /**
     * Constructor
     * @param rotationUpdateDelegate
     */
    public MagAccelListenerOld(RotationUpdateDelegate rotationUpdateDelegate){
        this.mRotationUpdateDelegate = rotationUpdateDelegate;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {

        switch(event.sensor.getType()){
            case Sensor.TYPE_ACCELEROMETER:
                // The clone keeps the stored vector apart from the event's own array.
                mGravityReadings = SensorFilters.lowPass(event.values.clone(), mGravityReadings);
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagneticReadings = SensorFilters.lowPass(event.values.clone(), mMagneticReadings);
                // Only this case sets the flag, so accelerometer or gravity events alone never
                // trigger an update.
                mIsReady = true;
                break;
            case Sensor.TYPE_GRAVITY:
                // Gravity sensor values overwrite the stored vector without filtering.
                mGravityReadings = event.values.clone();
                System.out.println("GRAVITY x"+mGravityReadings[0]+", y "+ mGravityReadings[1]+",z "+ mGravityReadings[2]);
        }

        if (mIsReady) {
            mIsReady = false;
            fuseValues();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    private void fuseValues(){
        // Passing null skips computing the inclination matrix.
        SensorManager.getRotationMatrix(mRotationM, null, mGravityReadings, mMagneticReadings);
        mRotationUpdateDelegate.onRotationUpdate(mRotationM);
    }
}

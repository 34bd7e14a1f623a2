package com.dalsatec.smartcompass.math;

/**
 * A 4x4 matrix in the row-major layout that SensorManager.getRotationMatrix fills into a
 * 16-element array, as RotationUpdateDelegate hands it on.
 */
public class Matrix4 {

    public final float[] val = new float[16];

    /**
     * Copies the 16 values, so the matrix stays valid after the sensor listener refills its
     * shared array.
     */
    public Matrix4 set(float[] values) {
        System.arraycopy(values, 0, val, 0, 16);
        return this;
    }
}

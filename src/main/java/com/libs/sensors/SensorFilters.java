package com.libs.sensors;

import java.util.List;

/**
 * Small filters for sensor readings.
 */
public final class SensorFilters {

    /**
     * Weight of the new sample in the array form of lowPass, the same smoothing SensorController
     * uses for the compass angles.
     */
    private static final float ALPHA = 0.15f;

    /**
     * Number of samples movingAverage keeps.
     */
    private static final int MOVING_AVERAGE_SIZE = 10;

    private SensorFilters() {
    }

    /**
     * Angle in degrees (-180..180) of the vector (x, y) in the plane of two axes, measured from x
     * towards y: atan2(y, x). Callers pass the gravity components of the two axes, e.g.
     * convertToAngle(accelY, accelZ) is 0 when the device lies flat, and add 360 to negative
     * results.
     */
    public static float convertToAngle(float y, float x) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * The turn in degrees from one direction to another, the shorter way round: -180..180, so
     * from 179 to -179 is 2, not -358.
     */
    public static float shorterTurn(float from, float to) {
        return ((to - from) % 360 + 540) % 360 - 180;
    }

    /**
     * Moves the old value towards the new one by alpha (0 keeps the old value, 1 takes the new).
     */
    public static float lowPass(float oldValue, float newValue, float alpha) {
        return oldValue + alpha * (newValue - oldValue);
    }

    /**
     * Element-wise lowPass of output towards input with ALPHA, in place; returns input when there
     * is no previous output yet.
     */
    public static float[] lowPass(float[] input, float[] output) {
        if (output == null) {
            return input;
        }
        for (int i = 0; i < input.length && i < output.length; i++) {
            output[i] = lowPass(output[i], input[i], ALPHA);
        }
        return output;
    }

    /**
     * Adds the value to the caller's list, drops the oldest samples beyond MOVING_AVERAGE_SIZE and
     * returns the mean of what is left.
     */
    public static float movingAverage(List<Float> samples, float value) {
        samples.add(value);
        while (samples.size() > MOVING_AVERAGE_SIZE) {
            samples.remove(0);
        }
        float sum = 0;
        for (Float sample : samples) {
            sum += sample;
        }
        return sum / samples.size();
    }
}

package com.dalsatec.model;

/**
 * One protractor record: the angle measured on screen and the device's pitch and roll.
 */
public class MeasurementProtractor extends Measurement {

    private float angle;
    private float pitch;
    private float roll;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }
}

package com.dalsatec.model;

/**
 * One laser level record: the measured angle with the device's orientation and the compass
 * bearing as text (e.g. "N30E").
 */
public class MeasurementLaser extends Measurement {

    private double angle;
    private double azimuth;
    private double pitch;
    private double roll;
    private String bearing;

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public double getPitch() {
        return pitch;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public double getRoll() {
        return roll;
    }

    public void setRoll(double roll) {
        this.roll = roll;
    }

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }
}

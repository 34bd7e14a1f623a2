package com.dalsatec.model;

/**
 * One angle meter record. Which fields are filled depends on the mode: the single angle, the two
 * angles of the difference mode, or the two bubble level angles.
 */
public class MeasurementAnglemeter extends Measurement {

    private double angleSingle;
    private double angle1;
    private double angle2;
    private double angleHorizontal;
    private double angleVertical;

    public double getAngleSingle() {
        return angleSingle;
    }

    public void setAngleSingle(double angleSingle) {
        this.angleSingle = angleSingle;
    }

    public double getAngle1() {
        return angle1;
    }

    public void setAngle1(double angle1) {
        this.angle1 = angle1;
    }

    public double getAngle2() {
        return angle2;
    }

    public void setAngle2(double angle2) {
        this.angle2 = angle2;
    }

    /**
     * Derived from the two angles, as the angle meter shows it, because the screens that save a
     * difference record set only angle1 and angle2.
     */
    public double getAngleDiff() {
        return Math.abs(angle2 - angle1);
    }

    /**
     * Nothing to keep: the stored difference of a row is |angle2 - angle1| of the same row, which
     * getAngleDiff derives.
     */
    public void setAngleDiff(double angleDiff) {
    }

    public double getAngleHorizontal() {
        return angleHorizontal;
    }

    public void setAngleHorizontal(double angleHorizontal) {
        this.angleHorizontal = angleHorizontal;
    }

    public double getAngleVertical() {
        return angleVertical;
    }

    public void setAngleVertical(double angleVertical) {
        this.angleVertical = angleVertical;
    }
}

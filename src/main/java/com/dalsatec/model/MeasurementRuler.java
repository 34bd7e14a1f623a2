package com.dalsatec.model;

/**
 * One ruler record in its own unit ("cm" or "inch"): a length, or length, width and area.
 */
public class MeasurementRuler extends Measurement {

    private float length;
    private float width;
    private float area;

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }
}

package com.telmeza.sensors;

/**
 * One row of the help screen's sensor list: the sensor's name and vendor and its last reported
 * accuracy (a SensorManager.SENSOR_STATUS_* value).
 */
public class CustomSensor {

    private final String name;
    private final String vendor;
    private int accuracy;

    public CustomSensor(String name, String vendor, int accuracy) {
        this.name = name;
        this.vendor = vendor;
        this.accuracy = accuracy;
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public int getAccuracy() {
        return accuracy;
    }

    /**
     * The help screen updates the row when the sensor reports a new accuracy.
     */
    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }
}

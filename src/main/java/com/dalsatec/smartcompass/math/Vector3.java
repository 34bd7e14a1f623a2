package com.dalsatec.smartcompass.math;

/**
 * A point in 3D space that a DrawingComponent adds to find the extent of what it draws.
 */
public class Vector3 {

    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}

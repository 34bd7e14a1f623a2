/*
 * Fills an orientation array from a rotation matrix and gravity-coordinate index.
 */
package com.dalsatec.smartcompass;

import com.dalsatec.smartcompass.math.Matrix4;

public interface OrientationCalculator {
	void getOrientation(Matrix4 rotationMatrix, int gravityCoordinate, float[] outOrientation);
}

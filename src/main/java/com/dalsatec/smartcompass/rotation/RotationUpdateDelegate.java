package com.dalsatec.smartcompass.rotation;

/**
 * Delegate interface used by MagAccelListener to communicate rotation matrix
 * 
 *
 */
public interface RotationUpdateDelegate {
	/**
	 * Receives a shared 4x4 array that is overwritten on the next update.
	 */
	void onRotationUpdate(float[] rotationMatrix);
}

/*
 * Callback signalling a ruler touch, carrying no event details.
 */
package com.dalsatec.rulermaterial.rulerview;

public interface OnRulerTouchListener {

    void onRulerTouched();
}

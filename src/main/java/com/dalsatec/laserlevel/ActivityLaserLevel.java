/*
 * Placeholder until issue 9 (laser level) completes this screen.
 */
package com.dalsatec.laserlevel;

import android.os.Handler;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * The libGDX host of the laser level. AndroidDeviceCameraController runs its camera calls on the
 * UI thread through post.
 */
public class ActivityLaserLevel extends AndroidApplication {

    private final Handler mHandler = new Handler();

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}

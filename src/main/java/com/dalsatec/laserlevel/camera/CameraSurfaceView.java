/*
 * Placeholder until issue 9 (laser level) completes this view.
 */
package com.dalsatec.laserlevel.camera;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The camera preview surface behind the laser level's libGDX view.
 */
public class CameraSurfaceView extends SurfaceView {

    public CameraSurfaceView(Context context) {
        super(context);
    }
}

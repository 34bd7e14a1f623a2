package com.dalsatec.laserlevel.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview surface behind the laser level's libGDX view. The camera can draw here only
 * while the surface exists, so the preview starts when both the open camera and the surface are
 * there, whichever comes last.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final DeviceCameraControl cameraControl;
    private boolean isSurfaceCreated = false;

    public CameraSurfaceView(Context context, DeviceCameraControl cameraControl) {
        super(context);
        this.cameraControl = cameraControl;
        getHolder().addCallback(this);
    }

    /**
     * Hands this surface to the open camera and starts its preview; does nothing while either is
     * missing.
     */
    public void startPreview() {
        Camera camera = cameraControl.getCurrentCamera();
        if (isSurfaceCreated && camera != null) {
            try {
                camera.setPreviewDisplay(getHolder());
                cameraControl.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceCreated = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceCreated = false;
        cameraControl.stopPreview();
    }
}

package com.dalsatec.laserlevel;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.dalsatec.config.Config;
import com.dalsatec.laserlevel.camera.AndroidDeviceCameraController;
import com.dalsatec.laserlevel.camera.CameraSettings;
import com.dalsatec.laserlevel.camera.CameraSurfaceView;
import com.dalsatec.laserlevel.libgdx.LibGDXMain;
import com.libs.adnetworks.AdManager;
import com.libs.adnetworks.AdManagerAdmob;
import com.libs.sensors.SensorController;

/**
 * The libGDX host of the laser level: the camera preview fills the screen and the translucent
 * libGDX view running LibGDXMain draws the level lines, readouts and buttons over it. The camera
 * is held only while the activity is resumed, so other apps can use it meanwhile.
 */
public class ActivityLaserLevel extends AndroidApplication implements AndroidDeviceCameraController.PreviewRefresher {

    private static final int REQUEST_CAMERA_LOCATION = 4;

    private final Handler mHandler = new Handler();
    private AndroidDeviceCameraController mCameraControl;
    private CameraSurfaceView mCameraSurfaceView;
    private SensorController mSensorController;
    private AdManager mAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout and the level lines' turn by the roll are made for landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mSensorController = new SensorController(this);
        mSensorController.isCalculateRotationAngles = true;
        mCameraControl = new AndroidDeviceCameraController(this, new CameraSettings());
        mCameraControl.setPreviewRefresher(this);
        mAdManager = new AdManagerAdmob(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // An alpha channel lets the preview show through wherever the screen draws nothing.
        config.r = 8;
        config.g = 8;
        config.b = 8;
        config.a = 8;
        // SensorController reads the sensors; libGDX need not listen as well.
        config.useAccelerometer = false;
        config.useCompass = false;
        View gameView = initializeForView(new LibGDXMain(this, mCameraControl, mAdManager, mSensorController), config);
        if (gameView instanceof SurfaceView) {
            ((SurfaceView) gameView).getHolder().setFormat(PixelFormat.TRANSLUCENT);
            ((SurfaceView) gameView).setZOrderMediaOverlay(true);
        }

        mCameraSurfaceView = new CameraSurfaceView(this, mCameraControl);
        mCameraControl.setCameraPreviewSurface(mCameraSurfaceView);

        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(mCameraSurfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(gameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(layout);

        // Ads only in the builds that show them, as on the angle meter.
        if (Config.VERSION_PREMIUM_STATUS != Config.VERSION_PAID_FULL) {
            mAdManager.setUpAds(layout, RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // Without these the preview stays black and no location is shown; the camera opens on the
        // resume that follows the answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CAMERA_LOCATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorController.onResume(SensorManager.SENSOR_DELAY_UI);
        startCameraPreview();
        if (Config.VERSION_PREMIUM_STATUS != Config.VERSION_PAID_FULL) {
            mAdManager.resume();
        }
    }

    @Override
    protected void onPause() {
        stopCameraPreview();
        mSensorController.onPause();
        if (Config.VERSION_PREMIUM_STATUS != Config.VERSION_PAID_FULL) {
            mAdManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdManager.destroy();
        super.onDestroy();
    }

    /**
     * AndroidDeviceCameraController runs its camera calls on the UI thread through this.
     */
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Releases the camera; switching cameras and pausing both go through here.
     */
    @Override
    public void stopCameraPreview() {
        mCameraControl.releaseCamera();
    }

    /**
     * Opens the camera with its current id and the saved settings, then shows it once the surface
     * is there.
     */
    @Override
    public void startCameraPreview() {
        mCameraControl.start();
        mCameraSurfaceView.startPreview();
    }

    /**
     * The newest fix the device already has (GPS, else network), or null when there is none or
     * the location permission is missing. The screen shows it and the camera writes it to EXIF.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

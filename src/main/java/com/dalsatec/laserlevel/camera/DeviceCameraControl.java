/*
 * Declares the camera operations that the rest of the app calls without depending on a concrete
 * class. These cover opening, switching and releasing a camera, preview control, capture and JPEG
 * saving, zoom, exposure, white balance, color effects, scene and focus modes, flash, and
 * parameter access by key. Many actions come in pairs, a plain method and one ending in Async, so
 * callers can choose either form.
 */
package com.dalsatec.laserlevel.camera;

import android.hardware.Camera;
import android.os.Bundle;

import com.badlogic.gdx.graphics.Pixmap;
import com.libs.gallery.model.ImageDetails;

import java.util.List;

/**
 * Interface to access device camera.
 */
public interface DeviceCameraControl {

    /**
     * Exposes the android.hardware.Camera object itself, so callers can reach the legacy camera
     * API directly.
     */
    Camera getCurrentCamera();

    boolean isReady();

    void takePicture();

    void takePictureAsync();

    boolean isZoomSupported();

    int getMinExposureCompensation();

    int getMaxExposureCompensation();

    int getExposureComensationIndex();

    float getExposureCompensationStep();

    void setExposureCompensation(int index);

    void setZoom(int zoom);

    void setZoomAsync(int zoom);

    void setCameraParameters();

    String getWhiteBalance();

    void setWhiteBalance(String whiteBalance);

    List<String> getSupportedWhiteBalance();

    void setAutoWhiteBalanceLock(boolean isWhiteBalanceLock);

    String getColorEffect();

    void setColorEffect(String effectName);

    List<String> getSupportedColorEffects();

    void setAutoExposureLock(boolean isExposureLocked);

    /**
     * The gallery row stored once the next saveAsJpeg has named its file.
     */
    void setImageDetails(ImageDetails imageDetails);

    /**
     * Takes a libGDX Pixmap, the same type ImageSaver.saveImage accepts.
     */
    void saveAsJpeg(Pixmap p);

    void startPreview();

    void startPreviewAsync();

    void stopPreview();

    void stopPreviewAsync();

    boolean setFlashMode(String flashMode);

    boolean isWriteExternalPermissionGranted();

    byte[] getImageData();

    boolean checkCameraFront();

    boolean checkCameraFrontAsync();

    void switchCamera(int cameraID);

    void switchCameraAsync(int cameraID);

    void getCameraInstance(int cameraID);

    void getCameraInstanceAsync(int cameraID);

    String get(String key);

    void set(String key, int value);

    void set(String key, String value);

    String getSceneMode();

    void setSceneMode(String sceneMode);

    List<String> getSupportedScenesModes();

    void setFocusMode(String focusMode);

    String getFocusMode();

    List<String> getSupportedFocusModes();

    float getZoomRatio();

    void unflatten(String flatten);

    String flatten();

    void releaseCamera();

    /**
     * Ties the interface to AndroidDeviceCameraController, whose nested PreviewRefresher type
     * callers must supply.
     */
    void setPreviewRefresher(AndroidDeviceCameraController.PreviewRefresher previewRefresher);

    void checkPermissionsAsync();

    void setImageResolution(boolean isImageHd);

    void startRecordActivityAsync(Bundle bundle);

    void start();

    void startRecordActivity(Bundle bundle);
}

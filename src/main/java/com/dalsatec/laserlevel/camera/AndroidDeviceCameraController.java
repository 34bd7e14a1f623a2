/*
 * Drives an Android legacy camera for the laser level screen: it opens a camera, applies the
 * user's CameraSettings to its Parameters, takes JPEG pictures with EXIF tags and records saved
 * pictures in the gallery database. Most actions have an Async twin that wraps the call in a
 * Runnable and hands it to activity.post, so callers never touch the camera directly. A capture
 * runs from takePictureAsync, which clears imageData, to takePicture, which rebuilds exifData and
 * fires the shutter, to onPictureTaken, which stores the bytes that getImageData returns. Saving a
 * Pixmap goes through ImageSaver, built with the same exifData map; onImageSaveSuccess then fills
 * and inserts the pending ImageDetails. start must run before the mode setters, because params is
 * only set when a camera opens.
 */
package com.dalsatec.laserlevel.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.Surface;
import android.widget.Toast;

import com.badlogic.gdx.graphics.Pixmap;
import com.libs.exif.EXIFGPSConvertor;
import com.libs.exif.ExifManager;
import com.libs.gallery.model.ImageDetails;
import com.libs.permissions.PermissionsUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.laserlevel.ActivityLaserLevel;
import com.dalsatec.laserlevel.camera.imagesaver.ImageSaver;
import com.dalsatec.laserlevel.camera.imagesaver.ImageSaver.OnImageSaveStateListener;
import com.dalsatec.record.ActivityRecordLaser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the camera's JPEG and autofocus callback, and as the ImageSaver listener while a
 * preview runs.
 */
public class AndroidDeviceCameraController implements DeviceCameraControl,
        PictureCallback, AutoFocusCallback, OnImageSaveStateListener {
	private final ActivityLaserLevel activity;
	
	public Camera mCamera;
	private CameraSurfaceView cameraSurface;
	/**
	 * Parameters cached when the camera opens; the mode setters edit and push this object, while
	 * flatten, set, get and zoom read a fresh copy from the camera each time.
	 */
	private Parameters params;
	private ImageSaver mImageSaver;
	private PreviewRefresher refresher;
	private CameraSettings mCameraSettings;
	private boolean isImageHD = false;
	private boolean isFrontCamAvailable = false;
	
	private boolean isWhiteBalanceLock = false;
	private boolean isExposureLock = false;
	
	private int cameraId = 0;
	/**
	 * Null while a capture is pending; onPictureTaken fills it and releaseCamera clears it.
	 */
	private byte[] imageData;
	/**
	 * This map instance is handed to ImageSaver in the constructor; takePicture clears and refills
	 * it in place for each picture.
	 */
	private Map<String, String> exifData = new HashMap<String,String>();
	/**
	 * The gallery row of the picture being saved; the saver names the file only when it is done.
	 */
	private ImageDetails imageDetails;
	
	/**
	 * These defaults are overwritten from mCameraSettings by setCameraModeSettings each time
	 * setCameraParameters runs.
	 */
	private String focusMode = "auto";
	private String sceneMode = "auto";
	private String whiteBalance = "auto";
	private String colorEffect = "none";
	private String antiBanding = "auto";
	private int exposureCompensationIndex = 0;
	
	public AndroidDeviceCameraController(ActivityLaserLevel activity, CameraSettings cameraSettings) {
		this.activity = activity;
		mCameraSettings = cameraSettings;
		mImageSaver = new ImageSaver(activity, exifData, mCameraSettings);
	}

	public synchronized void checkPermissions() {
		PermissionsUtils.requestWriteExternalPermission(activity);
	}
	
	@Override
	public synchronized void getCameraInstance(int cameraId) {
		// The id is stored even when a camera is already open, and the open camera is not
		// replaced, so a new id takes effect only after releaseCamera followed by start.
		this.cameraId = cameraId;
		if (mCamera == null) {
			try {
				// If opening fails, mCamera stays null, params keeps any earlier value and isReady
				// reports false.
				mCamera = Camera.open(cameraId);
				params = mCamera.getParameters();
				setCameraDisplayOrientation(activity, cameraId, mCamera);
			} catch (Exception e) {
				// cannot get camera or does not exist				
			}
		}
	}

	@Override
	public synchronized Camera getCurrentCamera() {
		return mCamera;
	}

	@Override
	public synchronized boolean checkCameraFront() {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	@Override
	public void switchCamera(int cameraId) {
		this.cameraId = cameraId;
		refresher.stopCameraPreview();
		refresher.startCameraPreview();
	}
	
	/**
	 * Does nothing without an open camera, and a RuntimeException raised for a rejected
	 * combination is logged, so the previous settings stay in force.
	 */
	private void setParameters(Camera.Parameters parameters) {
		if (mCamera != null) {
			try {
				mCamera.setParameters(parameters);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads whatever mCameraSettings holds; start loads it from shared preferences just before
	 * setCameraParameters calls this.
	 */
	private void setCameraModeSettings() {
		antiBanding = mCameraSettings.getAntiBanding();
		focusMode = mCameraSettings.getFocusMode();
		sceneMode = mCameraSettings.getSceneMode();
		colorEffect = mCameraSettings.getColorEffect();
		whiteBalance = mCameraSettings.getWhiteBalance();
		exposureCompensationIndex = mCameraSettings.getExposureCompensationIndex();
		isWhiteBalanceLock = mCameraSettings.isWhiteBalanceLock();
		isExposureLock = mCameraSettings.isExposureLock();
	}

	@Override
	public synchronized boolean isWriteExternalPermissionGranted() {
		return ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void setImageResolution(boolean isImageHd) {
		this.isImageHD = isImageHd;
	}

	public synchronized void setCameraPreviewSurface(CameraSurfaceView surfaceView) {
		cameraSurface = surfaceView;
	}

	@Override
	public String flatten() {
		// Needs an open camera; unlike the list getters, there is no null check here.
		return mCamera.getParameters().flatten();
	}

	@Override
	public void unflatten(String flattened) {
		// Works on a fresh Parameters object, so the change does not reach the cached params.
		Parameters params = mCamera.getParameters();
		params.unflatten(flattened);
		setParameters(params);
	}

	@Override
	public void set(String key, String value) {
		Parameters params = mCamera.getParameters();
		params.set(key, value);
		setParameters(params);
	}

	@Override
	public void set(String key, int value) {
		Parameters params = mCamera.getParameters();
		params.set(key, value);
		setParameters(params);
	}

	@Override
	public String get(String key) {
		return mCamera.getParameters().get(key);
	}

    private void setCameraDisplayOrientation(ActivityLaserLevel activity, 
            int cameraId, android.hardware.Camera camera) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default:
             break;
        }

        // Example: a back camera mounted at 90 degrees with the display at ROTATION_0 gives (90 -
        // 0 + 360) % 360 = 90; a front camera at 270 with the display at ROTATION_90 gives (270 +
        // 90) % 360 = 0, then (360 - 0) % 360 = 0.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
    
	@Override
	public void setCameraParameters() {
		// Order matters: the picture size comes first, then the settings are copied in, then the
		// modes, locks and exposure are applied, and JPEG format and quality are set before the
		// final push.
		if (mCamera != null && params != null) {

			try {
				// A null or empty size list makes getCameraSize throw a RuntimeException, which is
				// caught here; the picture size is then left unchanged.
				Camera.Size size = getCameraSize(params, isImageHD);
				params.setPictureSize(size.width, size.height);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

			setCameraModeSettings();
			setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);

			setSceneMode(sceneMode);
			setFocusMode(focusMode);
			setColorEffect(colorEffect);
			setWhiteBalance(whiteBalance);

			// The stored antibanding value is applied only if the device lists it; otherwise the
			// camera keeps its current value.
			List<String> antiBandings = params.getSupportedAntibanding();
			if (antiBandings != null) {
				for (String supported : antiBandings) {
					if (supported.equals(antiBanding)) {
						params.setAntibanding(antiBanding);
					}
				}
			}
			
			if (params.isAutoWhiteBalanceLockSupported()) {
				params.setAutoWhiteBalanceLock(isWhiteBalanceLock);
			}
			
			if (params.isAutoExposureLockSupported()) {
				params.setAutoExposureLock(isExposureLock);
			}
			
			setExposureCompensation(exposureCompensationIndex);
						
			params.setPictureFormat(ImageFormat.JPEG);
			params.setJpegQuality(mCameraSettings.getImageQuality());
			setParameters(params);
		}
	}

	/**
	 * Falls back to the first supported size. HD takes the first entry 1920 wide, whatever its
	 * height. Otherwise it stops at an exact 1280x720, or else keeps the last entry 720 wide seen
	 * along the way. Example: [4000x3000, 720x480, 1280x720] gives 1280x720; [4000x3000, 720x480]
	 * gives 720x480; HD with no 1920 entry gives 4000x3000.
	 */
	private Camera.Size getCameraSize(Parameters params, boolean isImageHD) {
		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		Camera.Size size = sizes.get(0);

		for (int i = 0; i < sizes.size(); i++) {
			if (isImageHD) {
				if (sizes.get(i).width == 1920) {
					size = sizes.get(i);
					break;
				}
			} else {
				if (sizes.get(i).width == 1280 &&
						sizes.get(i).height == 720) {
					size = sizes.get(i);
					break;
				} else if (sizes.get(i).width == 720) {
					size = sizes.get(i);
				}
			}
		}
		return size;
	}
	
	@Override
	public float getZoomRatio() {
		// Stays -1 when zoom is unsupported, the ratio list is null, or any exception occurs,
		// including a null camera.
		float ratio = -1;

		try {
			Parameters params = mCamera.getParameters();
			if (params.isZoomSupported() && params.getZoomRatios() != null) {
				// Zoom ratios are given in hundredths, so an entry of 250 at the current zoom
				// index gives 2.5.
				ratio = params.getZoomRatios().get(params.getZoom()) / 100f;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ratio;
	}

	@Override
	public boolean isZoomSupported() {
		boolean isZoomSupported = false;
		if (mCamera != null) {
			Parameters params = mCamera.getParameters();
			isZoomSupported = params.isZoomSupported();
		}
		return isZoomSupported;
	}

	/**
	 * The argument is a step added to the current zoom index and clamped to the range 0 to
	 * getMaxZoom. Example: current 8, max 10, step +5 gives 10; step -20 gives 0.
	 */
	@Override
	public synchronized void setZoom(int zoom) {
		if (mCamera != null) {

			// Support is checked on the cached params, then a fresh copy is read so the step
			// starts from the live zoom index.
			if (params.isZoomSupported()) {
				Parameters params = mCamera.getParameters();
				int maxZoom = params.getMaxZoom();
				int finalZoom = params.getZoom();

				if (params.isZoomSupported()) {
					finalZoom += zoom;
					if (finalZoom > maxZoom) {
						finalZoom = maxZoom;
					}  else if (finalZoom < 0) {
						finalZoom = 0;
					}
					params.setZoom(finalZoom);
				}

				setParameters(params);
			}
		}
	}
	
	@Override
	public synchronized void setZoomAsync(final int zoom) {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				setZoom(zoom);
			}
        };
        activity.post(r);
	}
	
	@Override
	public synchronized void startPreview() {
		if (cameraSurface != null && mCamera != null) {
			mCamera.startPreview();
			// The controller is registered as the saver's listener only while a preview runs;
			// stopPreview sets it back to null.
			mImageSaver.setListener(this);
		}
	}

	@Override
	public synchronized void stopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mImageSaver.setListener(null);
		}
	}

	@Override
	public synchronized boolean setFlashMode(String flashMode) {
		if (mCamera != null) {
			try {
				Parameters params = mCamera.getParameters();
				List<String> flashModes = params.getSupportedFlashModes();
				if (flashModes != null) {
					if (flashModes.contains(flashMode)) {
						// Flash is applied only for camera id 0; any other id, an unsupported mode
						// or a missing camera returns false.
						if (cameraId == 0) {
							params.setFlashMode(flashMode);
							setParameters(params);
							return true;
						}
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public synchronized void takePicture() {
		if (mCamera != null) {
			try {
				// Each picture carries only the tags that the settings and location give now.
				exifData.clear();
				setExifData();
				setExifLocation();
				// Shutter and raw callbacks are null; this object is the JPEG callback, so the
				// result arrives in onPictureTaken.
				mCamera.takePicture(null, null, this);
			} catch (RuntimeException e) {
				e.printStackTrace();
				Toast.makeText(activity, R.string.cam_ctrl_take_picture_failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, R.string.cam_ctrl_camera_not_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public synchronized void onPictureTaken(byte[] data, android.hardware.Camera camera) {
        if (mCameraSettings.isWriteExifData() && mCameraSettings.isExifExtended()) {
        	setExifExtendedData(data);
        }
        
		imageData = data;
	}

	@SuppressLint("InlinedApi")
	private void setExifData() {
		// With EXIF writing off, the map stays empty for this picture, because takePicture cleared
		// it.
		if (mCameraSettings.isWriteExifData()) {

			exifData.put(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
			exifData.put(ExifInterface.TAG_MODEL, Build.MODEL);
			
			if (mCamera != null) {
				Parameters params = mCamera.getParameters();
				exifData.put(ExifInterface.TAG_FOCAL_LENGTH,
						(int)(params.getFocalLength() * 1000) + "/1000");
			}
			
			// The software and text tags are added only on Android N (API 24) and later; empty or
			// null texts are skipped, so those tags stay absent from the map.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				exifData.put(ExifInterface.TAG_SOFTWARE,  "Angle Meter");

				if (mCameraSettings.getExifArtist() != null && !mCameraSettings.getExifArtist().equals("")) {
					exifData.put(ExifInterface.TAG_ARTIST, mCameraSettings.getExifArtist());
				}
				if (mCameraSettings.getExifCopyright() != null && !mCameraSettings.getExifCopyright().equals("")) {
					exifData.put(ExifInterface.TAG_COPYRIGHT, mCameraSettings.getExifCopyright());
				}
				if (mCameraSettings.getExifDescription() != null && !mCameraSettings.getExifDescription().equals("")) {
					exifData.put(ExifInterface.TAG_IMAGE_DESCRIPTION, mCameraSettings.getExifDescription());
				}
				if (mCameraSettings.getExifComment() != null && !mCameraSettings.getExifComment().equals("")) {
					exifData.put(ExifInterface.TAG_USER_COMMENT, mCameraSettings.getExifComment());
				}
			}
		}
	}

	/**
	 * GPS tags are added at each picture from the last known location, when the settings ask for
	 * them.
	 */
	private void setExifLocation() {
		// The location is fetched before the settings are checked; with no known location, no GPS
		// tags are added.
		Location location = ActivityLaserLevel.getLastKnownLocation(activity);
		if (mCameraSettings.isWriteExifData() && mCameraSettings.isExifLocationEnabled() && location != null) {
			exifData.put(ExifInterface.TAG_GPS_LATITUDE, EXIFGPSConvertor.convertCoordinateToExif(location.getLatitude()));
			exifData.put(ExifInterface.TAG_GPS_LATITUDE_REF, EXIFGPSConvertor.latitudeRef(location.getLatitude()));
			exifData.put(ExifInterface.TAG_GPS_LONGITUDE, EXIFGPSConvertor.convertCoordinateToExif(location.getLongitude()));
			exifData.put(ExifInterface.TAG_GPS_LONGITUDE_REF, EXIFGPSConvertor.longitudeRef(location.getLongitude()));
		}
	}

	/**
	 * Writes the bytes to temp.jpg at the external storage root, passes that path and exifData to
	 * ExifManager, and deletes the file in finally, even after an IOException.
	 */
	private void setExifExtendedData(byte[] data) {
		final String imageTempName = "temp.jpg";
		
		File outputFile = null;
		FileOutputStream fos = null;
		
		try {
			outputFile = new File(Environment.getExternalStorageDirectory(), imageTempName);
			fos = new FileOutputStream(outputFile);
			fos.write(data);
			
			ExifManager.addExifData(exifData, outputFile.getAbsolutePath());
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (outputFile != null && outputFile.exists()) {
					outputFile.delete();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public synchronized byte[] getImageData() {
		return imageData;
	}

	@Override
	public void getCameraInstanceAsync(final int cameraId) {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				// Posted, so camera opening happens in whatever context activity.post runs the
				// Runnable.
				getCameraInstance(cameraId);			}
        };

        activity.post(r);
	}

	@Override
	public void switchCameraAsync(final int cameraId) {
        Runnable r = new Runnable(){
			@Override
			public void run() {
				switchCamera(cameraId);
			}
        };

        activity.post(r);
	}

	/**
	 * Returns the field as it stands when the post returns, which is false until a posted check
	 * has run; the result of this call's own check is seen only on a later call.
	 */
	@Override
	public boolean checkCameraFrontAsync() {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				isFrontCamAvailable = checkCameraFront();
			}
        };

        activity.post(r);
		return isFrontCamAvailable;
	}

	@Override
	public synchronized void startPreviewAsync() {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				startPreview();
			}
		};
		activity.post(r);
	}
	
	@Override
	public synchronized void stopPreviewAsync() {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				stopPreview();
			}
		};
		activity.post(r);
	}
	
	@Override
	public synchronized void takePictureAsync() {
		
		// Cleared before posting, so a caller polling getImageData sees null until the new
		// picture's bytes arrive, not the previous picture.
		imageData = null;
		
		Runnable r = new Runnable(){
			@Override
			public void run() {
				takePicture();
			}
        };
        activity.post(r);
	}
	
	@Override
	public void startRecordActivityAsync(final Bundle bundle) {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				startRecordActivity(bundle);
			}
        };
        activity.post(r);
	}
	
	@Override
	public void checkPermissionsAsync() {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				checkPermissions();
			}
        };
        activity.post(r);
	}

	@Override
	public void setImageDetails(ImageDetails imageDetails) {
		this.imageDetails = imageDetails;
	}

	@Override
	public void saveAsJpeg(Pixmap pixmap) {
		mImageSaver.saveImage(pixmap);
	}

	@Override
	public boolean isReady() {
		return cameraSurface != null && mCamera != null;
	}

	@Override
	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
		if (imageData != null) {
			imageData = null;
		}
	}

	@Override
	public void start() {
		getCameraInstance(cameraId);
		mCameraSettings.getSettingsFromSharedPrefs(activity);
		setCameraParameters();
	}

	@Override
	public void setPreviewRefresher(PreviewRefresher listener) {
		refresher = listener;
	}

	@Override
	public List<String> getSupportedFocusModes() {
		// Returns null without an open camera or cached parameters; the same holds for the other
		// getSupported lists.
		List<String> supportedModes = null;
		if (mCamera != null && params != null) {
			supportedModes = params.getSupportedFocusModes();
		}
		return supportedModes;
	}
	
	@Override
	public String getFocusMode() {
		return params.getFocusMode();
	}
	
	@Override
	public synchronized void setFocusMode(String focusMode) {
		// Reads the cached params, so a camera must have been opened at least once. An unsupported
		// mode leaves focus unchanged and starts no autofocus.
		List<String> focusModes = params.getSupportedFocusModes();
		boolean isSet = false;
		if (focusModes != null) {
			for (String supportedFocusMode : focusModes) {
				if (supportedFocusMode.equals(focusMode)) {
					params.setFocusMode(focusMode);
					setParameters(params);
					isSet = true;
				}
			}
			checkAutoFocus(focusMode, isSet);
		}
	}
	
	/**
	 * Only auto, macro and continuous-picture start an autofocus pass; its result comes back in
	 * onAutoFocus as a toast.
	 */
	private void checkAutoFocus(String focusMode, boolean isSet) {
		if (isSet) {
			switch (focusMode) {
				case android.hardware.Camera.Parameters.FOCUS_MODE_AUTO:
				case android.hardware.Camera.Parameters.FOCUS_MODE_MACRO:
				case android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
					try {
						mCamera.autoFocus(this);		
					} catch (RuntimeException e) {
						e.printStackTrace();
					}				
					break;
				default:
			}
		}
	}
	
	@Override
	public List<String> getSupportedScenesModes() {
		List<String> supportedModes = null;
		if (mCamera != null && params != null) {
			supportedModes = params.getSupportedSceneModes();
		}
		return supportedModes;
	}

	@Override
	public String getSceneMode() {
		return params.getSceneMode();
	}
	
	@Override
	public synchronized void setSceneMode(String sceneMode) {
		List<String> sceneModes = params.getSupportedSceneModes();
		if (sceneModes != null) {
			for (String mode : sceneModes) {
				if (mode.equals(sceneMode)) {
					params.setSceneMode(sceneMode);
					setParameters(params);
				}
			}
		}
	}
	
	@Override
	public List<String> getSupportedWhiteBalance() {
		List<String> supportedModes = null;
		if (mCamera != null && params != null) {
			supportedModes = params.getSupportedWhiteBalance();
		}
		return supportedModes;
	}
	
	@Override
	public String getWhiteBalance() {
		return params.getWhiteBalance();
	}
	
	@Override
	public synchronized void setWhiteBalance(String whiteBalance) {
		// Goes through getSupportedWhiteBalance, so without an open camera this is a no-op, unlike
		// the other setters that read params directly.
		List<String> whiteBalances = getSupportedWhiteBalance();
		if (whiteBalances != null) {
			for (String mode : whiteBalances) {
				if (mode.equals(whiteBalance)) {
					params.setWhiteBalance(whiteBalance);
					setParameters(params);
				}
			}
		}
	}
	
	@Override
	public synchronized void setAutoWhiteBalanceLock(boolean toggle) {
		if (params.isAutoWhiteBalanceLockSupported()) {
			params.setAutoWhiteBalanceLock(toggle);
			setParameters(params);
		}
	}
	
	@Override
	public int getMaxExposureCompensation() {
		return params.getMaxExposureCompensation();
	}
	
	@Override
	public int getMinExposureCompensation() {
		return params.getMinExposureCompensation();
	}
	
	@Override
	public float 	getExposureCompensationStep() {
		return params.getExposureCompensationStep();
	}
	
	@Override
	public int	getExposureComensationIndex() {
		return params.getExposureCompensation();
	}
	
	/**
	 * Sets the EV compensation index, clamped to the range of
	 * {@link #getMinExposureCompensation()} and
	 * {@link #getMaxExposureCompensation()}
	 * 
	 * @param index the requested EV compensation index
	 */
	@Override
	public synchronized void setExposureCompensation(int index) {
		int indexMin = params.getMinExposureCompensation();
		int indexMax = params.getMaxExposureCompensation();
		
		// Android reports min and max of 0 when compensation is unsupported; here a range with
		// either end at 0 is skipped as well. Example: min -12, max 12, index 20 sets 12.
		if (indexMin < indexMax && indexMax != 0 && indexMin != 0){
			if (index > indexMax) {
				index = indexMax;
			} else if (index < indexMin) {
				index = indexMin;
			}
			params.setExposureCompensation(index);
			setParameters(params);
		}
	}
	
	@Override
	public synchronized void setAutoExposureLock(boolean toggle) {
		if (params.isAutoExposureLockSupported()) {
			params.setAutoExposureLock(toggle);
			setParameters(params);
		}
	}
	
	@Override
	public List<String> getSupportedColorEffects() {
		List<String> supportedEffects = null;
		if (mCamera != null && params != null) {
			supportedEffects = params.getSupportedColorEffects();			
		}
		return supportedEffects;
	}

	@Override
	public synchronized void setColorEffect(String colorEffect) {
		List<String> colorEffects = params.getSupportedColorEffects();
		if (colorEffects != null) {
			for (String mode : colorEffects) {
				if (mode.equals(colorEffect)) {
					params.setColorEffect(colorEffect);
					setParameters(params);
				}
			}
		}
	}
	
	@Override
	public String getColorEffect() {
		return params.getColorEffect();
	}

	@Override
	public void onAutoFocus(final boolean success, Camera camera) {
		// runOnUiThread makes sure the toast is shown from the UI thread.
		activity.runOnUiThread(new Runnable() {
			  public void run() {
				  if (success) {
					  Toast.makeText(activity, R.string.cam_ctrl_focus_success, Toast.LENGTH_LONG).show();
				  } else {
					  Toast.makeText(activity, R.string.cam_ctrl_focus_failed, Toast.LENGTH_LONG).show();
				  }
			  }
			});
	}
	
	@Override
	public void startRecordActivity(Bundle bundle) {
		Intent intent = new Intent(activity, ActivityRecordLaser.class);
		// The caller's bundle is nested under the key "bundle", not merged into the intent extras.
		intent.putExtra("bundle", bundle);
		activity.startActivity(intent);
	}

	@Override
	public void onImageSaveSuccess(final String path, String name) {
		// The gallery row gets the picture's path, by which the gallery finds it, and the EXIF
		// texts written into it.
		if (imageDetails != null) {
			imageDetails.setName(path);
			// Tags that were not put for this picture return null, and that null is stored.
			imageDetails.setArtist(exifData.get(ExifInterface.TAG_ARTIST));
			imageDetails.setCopyright(exifData.get(ExifInterface.TAG_COPYRIGHT));
			imageDetails.setComment(exifData.get(ExifInterface.TAG_USER_COMMENT));
			imageDetails.setDescription(exifData.get(ExifInterface.TAG_IMAGE_DESCRIPTION));
			DatabaseManager.getDatabaseManager(activity).insertImageDetails(imageDetails);
			// Cleared so a later save with no new setImageDetails inserts no row.
			imageDetails = null;
		}
		activity.runOnUiThread(new Runnable() {
			  public void run() {				  
				  Toast.makeText(activity, activity.getString(R.string.export_image_save_success) + " " + path,
						  Toast.LENGTH_LONG).show();
			  }
			});
	}
	
	@Override
	public void onImageSaveFailed(String error) {
	}
	
	/**
	 * Implemented by the owner of the preview surface; switchCamera calls stopCameraPreview and
	 * then startCameraPreview.
	 */
	public interface PreviewRefresher {
		void stopCameraPreview();
		void startCameraPreview();
	}
}

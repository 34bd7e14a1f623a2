/*
 * Holds the camera, image-saving and EXIF options used when capturing and storing pictures, with
 * defaults set in the field initializers. getSettingsFromSharedPrefs fills the fields from the
 * app's default SharedPreferences, using keys taken from string resources. After that the getters
 * and setters read and change the fields only in memory. saveImageOptionToPrefs is the one method
 * that writes back, storing the save option so that a later load returns the same value.
 */
package com.dalsatec.laserlevel.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;

public class CameraSettings {

    private int previewWidth = 1920;
    private int previewHeight = 1080;
    private int pictureWidth = 1920;
    private int pictureHeigt = 1080;

    // camera common preferences
    private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    private String sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
    private String whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
    private String colorEffect = Camera.Parameters.EFFECT_NONE;
    private String antiBanding = Camera.Parameters.ANTIBANDING_AUTO;
    /**
     * An index into the camera's exposure compensation steps; 0 means no compensation.
     */
    private int exposureCompensationIndex = 0;

    // camera locks
    private boolean isWhiteBalanceLock = false;
    private boolean isExposureLock = false;

    // image saving preference
    private String imageFormat = "jpg";
    /**
     * The JPEG quality is kept twice: as the string stored in preferences, and at 35 as the int
     * parsed from it, which Bitmap.compress needs in the range 0 to 100.
     */
    private String imageJPEGQuality = "100";
    private int imageQuality = 100;
    /**
     * getSettingsFromSharedPrefs does not load this value, so it stays 0 unless setImageRotation
     * changes it.
     */
    private int imageRotation = 0;
    private String imagePrefix = "IMG_";
    /**
     * Compared against Config constants such as IMAGE_SAVE_OPTION_CUSTOM to choose where images
     * are written.
     */
    private int imageSaveOption = Config.IMAGE_SAVE_OPTION_APP_DEFAULT;
    private String imageDateFormat = "yyyy_MM_dd_HH_mm_ss";
    /**
     * Empty until loaded. With the custom save option it holds the document-tree URI string that
     * ImageSaver matches against persisted URI permissions.
     */
    private String imageSaveUri = "";

    // EXIF
    private boolean isExifEnabled = false;
    private boolean isExifExtended = false;
    private boolean isExifLocationEnabled = false;
    private String exifArtist = "";
    private String exifCopyright = "";
    private String exifComment = "";
    private String exifDescription = "";

    /**
     * Load camera, image and EXIF settings from the default shared preferences
     */
    public void getSettingsFromSharedPrefs(Context context) {
        // The default SharedPreferences file, which saveImageOptionToPrefs also writes.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The camera keys fall back to fixed constants, so a missing key resets a field to auto
        // even after a setter ran. The image keys from 67 on fall back to the field's current
        // value, so a missing key keeps whatever was set before.
        focusMode = sharedPreferences.getString(context.getString(R.string.key_cam_focus_mode), Camera.Parameters.FOCUS_MODE_AUTO);
        sceneMode = sharedPreferences.getString(context.getString(R.string.key_cam_scene_mode), Camera.Parameters.SCENE_MODE_AUTO);
        whiteBalance = sharedPreferences.getString(context.getString(R.string.key_cam_white_balance), Camera.Parameters.WHITE_BALANCE_AUTO);
        colorEffect = sharedPreferences.getString(context.getString(R.string.key_cam_color_effect), Camera.Parameters.EFFECT_NONE);
        antiBanding = sharedPreferences.getString(context.getString(R.string.key_cam_antibanding), Camera.Parameters.ANTIBANDING_AUTO);
        isWhiteBalanceLock = sharedPreferences.getBoolean(context.getString(R.string.key_cam_auto_white_balance_lock), false);
        isExposureLock = sharedPreferences.getBoolean(context.getString(R.string.key_cam_auto_exposure_lock), false);
        // getInt needs the value stored as an int; a value stored under this key with another type
        // throws ClassCastException.
        exposureCompensationIndex = sharedPreferences.getInt(context.getString(R.string.key_cam_exposure_compensation_index), 0);

        // IMAGE SETTINGS
        imageFormat = sharedPreferences.getString(context.getString(R.string.key_image_format), imageFormat);
        imageJPEGQuality = sharedPreferences.getString(context.getString(R.string.key_image_jpg_quality), imageJPEGQuality);
        // For example, a stored "85" gives imageQuality 85. A stored "abc" prints the stack trace
        // and gives 100, while imageJPEGQuality still holds "abc".
        try {
            imageQuality = Integer.parseInt(imageJPEGQuality);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            imageQuality = 100;
        }
        imagePrefix = sharedPreferences.getString(context.getString(R.string.key_image_prefix), imagePrefix);
        imageDateFormat = sharedPreferences.getString(context.getString(R.string.key_save_date_format), imageDateFormat);
        // The option is stored as a string and parsed without a catch, so the stored value must be
        // an integer string. saveImageOptionToPrefs writes it in that form, for example option 2
        // as "2", and a missing key gives 0.
        imageSaveOption = Integer.parseInt(sharedPreferences.getString(context.getString(R.string.key_image_save_option), "0"));
        imageSaveUri = sharedPreferences.getString(context.getString(R.string.key_image_save_uri), imageSaveUri);


        // EXIF
        isExifEnabled = sharedPreferences.getBoolean(context.getString(R.string.key_image_exif_enabled), false);
        isExifExtended = sharedPreferences.getBoolean(context.getString(R.string.key_image_exif_extended), false);
        isExifLocationEnabled = sharedPreferences.getBoolean(context.getString(R.string.key_image_exif_location), false);
        // The EXIF text fields are read only on API 24 and later. On older versions they keep
        // their current values, which start as empty strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exifArtist = sharedPreferences.getString(context.getString(R.string.key_image_exif_artist), exifArtist);
            exifCopyright = sharedPreferences.getString(context.getString(R.string.key_image_exif_copyright), exifCopyright);
            exifDescription = sharedPreferences.getString(context.getString(R.string.key_image_exif_description), exifDescription);
            exifComment = sharedPreferences.getString(context.getString(R.string.key_image_exif_comment), exifComment);
        }
    }

    public String getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public String getSceneMode() {
        return sceneMode;
    }

    public void setSceneMode(String sceneMode) {
        this.sceneMode = sceneMode;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public String getColorEffect() {
        return colorEffect;
    }

    public void setColorEffect(String colorEffect) {
        this.colorEffect = colorEffect;
    }

    public String getAntiBanding() {
        return antiBanding;
    }

    public void setAntiBanding(String antiBanding) {
        this.antiBanding = antiBanding;
    }

    public int getExposureCompensationIndex() {
        return exposureCompensationIndex;
    }

    public void setExposureCompensationIndex(int exposureCompensationIndex) {
        this.exposureCompensationIndex = exposureCompensationIndex;
    }

    public boolean isWhiteBalanceLock() {
        return isWhiteBalanceLock;
    }

    public void setWhiteBalanceLock(boolean whiteBalanceLock) {
        isWhiteBalanceLock = whiteBalanceLock;
    }

    public boolean isExposureLock() {
        return isExposureLock;
    }

    public void setExposureLock(boolean exposureLock) {
        isExposureLock = exposureLock;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public String getImageJPEGQuality() {
        return imageJPEGQuality;
    }

    public void setImageJPEGQuality(String imageJPEGQuality) {
        this.imageJPEGQuality = imageJPEGQuality;
    }

    public int getImageQuality() {
        return imageQuality;
    }

    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }

    public int getImageRotation() {
        return imageRotation;
    }

    public void setImageRotation(int imageRotation) {
        this.imageRotation = imageRotation;
    }

    public String getImagePrefix() {
        return imagePrefix;
    }

    public void setImagePrefix(String imagePrefix) {
        this.imagePrefix = imagePrefix;
    }

    public int getImageSaveOption() {
        return imageSaveOption;
    }

    public void setImageSaveOption(int imageSaveOption) {
        this.imageSaveOption = imageSaveOption;
    }

    public String getImageDateFormat() {
        return imageDateFormat;
    }

    public void setImageDateFormat(String imageDateFormat) {
        this.imageDateFormat = imageDateFormat;
    }

    public String getImageSaveUri() {
        return imageSaveUri;
    }

    public void saveImageOptionToPrefs(Context context, int imageSaveOption) {
        this.imageSaveOption = imageSaveOption;
        SharedPreferences sharedPrefences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefences.edit();

        editor.putString(context.getString(R.string.key_image_save_option), "" + imageSaveOption);
        // commit writes synchronously, so a getSettingsFromSharedPrefs call made after it returns
        // already sees the new option.
        editor.commit();
    }

    /**
     * Reports the EXIF-enabled preference loaded at 82; ImageSaver writes EXIF only when this is
     * true and the format is "jpg".
     */
    public boolean isWriteExifData() {
        return isExifEnabled;
    }

    public void setWriteExifData(boolean writeExifData) {
        isExifEnabled = writeExifData;
    }

    public boolean isExifExtended() {
        return isExifExtended;
    }

    public void setExifExtended(boolean exifExtended) {
        isExifExtended = exifExtended;
    }

    public boolean isExifLocationEnabled() {
        return isExifLocationEnabled;
    }

    public void setExifLocationEnabled(boolean exifLocationEnabled) {
        isExifLocationEnabled = exifLocationEnabled;
    }

    public String getExifArtist() {
        return exifArtist;
    }

    public void setExifArtist(String exifArtist) {
        this.exifArtist = exifArtist;
    }

    public String getExifCopyright() {
        return exifCopyright;
    }

    public void setExifCopyright(String exifCopyright) {
        this.exifCopyright = exifCopyright;
    }

    public String getExifComment() {
        return exifComment;
    }

    public void setExifComment(String exifComment) {
        this.exifComment = exifComment;
    }

    public String getExifDescription() {
        return exifDescription;
    }

    public void setExifDescription(String exifDescription) {
        this.exifDescription = exifDescription;
    }
}

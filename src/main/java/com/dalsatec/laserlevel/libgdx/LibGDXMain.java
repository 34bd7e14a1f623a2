/*
 * Game subclass that loads display and measurement settings from the default SharedPreferences,
 * plus localised labels, into fields its screens read. create() loads assets, builds a camera,
 * viewport and sprite batch on a world 1280 units wide, and opens ScreenLaserLevel. The database
 * is opened at construction, closed on pause and reopened on resume, where settings are read
 * again; dispose closes it and frees the batch and assets.
 */
package com.dalsatec.laserlevel.libgdx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.libs.adnetworks.AdManager;
import com.libs.sensors.SensorController;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.laserlevel.camera.DeviceCameraControl;
import com.dalsatec.laserlevel.libgdx.ui.AssetManager;

/**
 * Superclass of the libgdx modules.
 * <p>
 * Setting variables from preferences are initialized here, and shared with each Screen.
 */
public class LibGDXMain extends Game {

    /**
     * World units rather than pixels, set by setCameraViewportBatch; static, so every screen reads
     * the same values.
     */
    protected static float SCREEN_HEIGHT;
    protected static float SCREEN_WIDTH;
    /**
     * English fallbacks, replaced by localised resource strings when an instance is constructed.
     */
    protected static String stringNoAddress = "No address info available";
    protected static String stringAzimuth = "Azimuth";
    protected static String stringBearing = "Bearing";
    protected static String stringPitch = "Pitch";
    protected static String stringRoll = "Roll";
    /**
     * Pure red at half opacity.
     */
    protected final Color RED_TRANSLUCENT = new Color(1, 0, 0, 0.5f);
    protected final DeviceCameraControl deviceCameraControl;
    protected Viewport viewport;
    protected OrthographicCamera camera;
    protected SpriteBatch batch;
    protected Context context;
    protected boolean isAccuracyDigit;
    protected AdManager adManager;
    protected SensorController sensorController;
    /**
     * Default to 0 when no calibration has been saved.
     */
    protected float angleCalibrationRoll = 0;
    protected float angleCalibrationPitch = 0;
    protected boolean isCompassEnabled = true;
    protected boolean isLocationEnabled = true;
    protected boolean isDateEnabled = true;
    protected boolean isAddressEnabled = true;
    protected boolean isQuickSave;
    protected boolean isSoundPlay = true;
    protected boolean isAngleIndicatorEnabled = false;
    protected boolean isFontCenterEnabled;
    protected String levelingStyle = "None";
    protected String dateFormatString = "MM/dd/yy HH:mm:ss";
    protected String styleDisplayBackground = "0";
    protected DatabaseManager mDatabaseManager;
    protected String stringColorText;
    protected Color colorText;
    private SharedPreferences mSharedPreferences;

    public LibGDXMain(Context context, DeviceCameraControl deviceCameraControl, AdManager adManager, SensorController sensorController) {
        // Assigned first because getSettings reads resources through this field.
        this.context = context;
        this.deviceCameraControl = deviceCameraControl;
        this.adManager = adManager;
        this.sensorController = sensorController;

        // Opened here, before create(), so the database is usable as soon as the first screen
        // exists.
        mDatabaseManager = DatabaseManager.getDatabaseManager(context);
        mDatabaseManager.openDatabase();

        getSettings(context);

        setButtonStringLocalication(context);
    }

    private void setButtonStringLocalication(Context context) {
        stringNoAddress = context.getString(R.string.location_address_unavailable);
        stringAzimuth = context.getString(R.string.measurement_azimuth);
        stringBearing = context.getString(R.string.measurement_bearing);
        stringPitch = context.getString(R.string.measurement_pitch);
        stringRoll = context.getString(R.string.measurement_roll);
    }

    private void getSettings(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Set calibration angles
        angleCalibrationRoll = mSharedPreferences.getFloat(context.getString(R.string.key_calibration_roll), 0);
        angleCalibrationPitch = mSharedPreferences.getFloat(context.getString(R.string.key_calibration_pitch), 0);

        //setMeasurementOptions
        isFontCenterEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_font_center), false);
        isQuickSave = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_save_quick_laser_level), true);
        isAccuracyDigit = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_accuracy_digit_laser_level), false);

        isCompassEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_compass), true);
        // The default is the field's current value, so a missing key keeps whatever was read
        // before.
        dateFormatString = mSharedPreferences.getString(getStringFromResources(R.string.key_display_date_format), dateFormatString);  // Default to MM/dd/yy HH:mm:ss
        isSoundPlay = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_sounds), true);
        isDateEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_date_enabled), true);
        isLocationEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_location), true);
        isAddressEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_address), true);
        isAngleIndicatorEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_display_angle_indicator), true);
        styleDisplayBackground = mSharedPreferences.getString(getStringFromResources(R.string.key_display_style), "0");
        // Called for its side effect of refreshing levelingStyle.
        getLevelingStyle();

        stringColorText = mSharedPreferences.getString(getStringFromResources(R.string.key_display_font_color), "#FFFF00");
        // Parses the stored hex string; the fallback is opaque yellow.
        colorText = Color.valueOf(stringColorText);

    }



    /**
     * Rereads the preference on every call, so callers get the latest saved value.
     */
    public String getLevelingStyle() {
        levelingStyle = mSharedPreferences.getString(getStringFromResources(R.string.key_display_leveling), "None");
        return levelingStyle;
    }

    private String getStringFromResources(int id) {
        return context.getResources().getString(id);
    }

    @Override
    public void create() {
        AssetManager.load();

        // Camera, viewport and batch are built before the first screen is constructed, so they
        // already exist when it receives this game.
        setCameraViewportBatch();

        // Set first screen. Where the game goes next is determined by each screen
        setScreen(new ScreenLaserLevel(this));
    }

    private void setCameraViewportBatch() {
        // The world width is fixed at 1280 and the height keeps the device aspect. For example,
        // 1920x1080 gives an aspect of 1.777…, so the height is 720. A portrait 1080x1920 gives
        // 0.5625, so the height is about 2275.6.
        SCREEN_WIDTH = Gdx.graphics.getWidth();
        SCREEN_HEIGHT = Gdx.graphics.getHeight();
        float aspectRatio = SCREEN_WIDTH / SCREEN_HEIGHT;

        SCREEN_WIDTH = 1280f;
        SCREEN_HEIGHT = SCREEN_WIDTH / aspectRatio;

        // Create camera
        camera = new OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT);
        viewport = new StretchViewport(SCREEN_WIDTH, SCREEN_HEIGHT, camera);
        viewport.apply();
        // Centring the camera puts world (0,0) at the bottom-left corner of the screen.
        camera.position.set(camera.viewportWidth / 2f, camera.viewportHeight / 2f, 0);
        camera.update();

        // Create sprite batch
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void resize(int width, int height) {
        // StretchViewport scales the fixed world to fill the window, distorting it if the aspect
        // changes; this overload does not recentre the camera.
        viewport.update(width, height);
    }

    @Override
    public void pause() {
        super.pause();
        this.mDatabaseManager.closeDatabase();
    }

    @Override
    public void resume() {
        // Reopened before settings are reloaded, so preference changes made while paused take
        // effect.
        this.mDatabaseManager.openDatabase();

        getSettings(context);

        super.resume();
    }

    @Override
    public void dispose() {
        super.dispose();
        this.mDatabaseManager.closeDatabase();

        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        AssetManager.dispose();
    }

    public void saveCalibrationAngle(float roll, float pitch) {
        // Returns without saving if preferences were never loaded.
        if (mSharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(context.getString(R.string.key_calibration_roll), roll);
        editor.putFloat(context.getString(R.string.key_calibration_pitch), pitch);
        // commit writes synchronously and its result is ignored. The angleCalibration fields are
        // not updated here; they pick up the new values only when getSettings next runs, on
        // resume.
        editor.commit();
    }
}

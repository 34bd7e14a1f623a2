/*
 * Runs the laser level activity under Robolectric in landscape, with faked sensors, camera,
 * location and permissions, and checks what its screen shows and what its buttons do. Every test
 * calls start() to build the activity, hand the camera preview its surface and feed one rotation
 * reading. It then drives the activity through touch(), tap() and tilt(), each of which ends by
 * letting the main looper run for 200 ms so the work they trigger finishes before the asserts.
 * Preferences are written before start() or between steps where a test needs them, and database
 * rows, EXIF tags and camera shadow state are read back to check the effects.
 */
package com.dalsatec.laserlevel.libgdx;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.charts.ActivityChartLineTest;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.laserlevel.ActivityLaserLevel;
import com.dalsatec.laserlevel.libgdx.ui.AssetManager;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.record.ActivityRecordLaser;
import com.google.common.util.concurrent.MoreExecutors;
import com.libs.gallery.model.ImageDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The laser level driven as a user does: through ActivityLaserLevel, its libGDX screen and buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LaserLevelTest {

    private Application app;
    private SharedPreferences prefs;
    private SensorManager sensorManager;
    private ActivityController<ActivityLaserLevel> controller;
    private ActivityLaserLevel activity;
    private SurfaceView preview;
    /**
     * Filled in by start(); they stay null in a test until it calls start().
     */
    private LibGDXMain game;
    private ScreenLaserLevel screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Granted up front so start() meets no permission prompt; the capture test denies storage
        // again to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registers the rotation vector sensor that tilt() feeds and a magnetic field sensor, so
        // getDefaultSensor finds them.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // One camera with id 0 and default info for the activity to open; the switch test adds id
        // 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // just west of Greenwich
        location.setLatitude(51.5007);
        location.setLongitude(-0.1246);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void start() {
        // setup() runs create, start and resume and makes the activity visible, so the camera and
        // sensors are set up before the preview gets its surface below.
        controller = Robolectric.buildActivity(ActivityLaserLevel.class).setup();
        activity = controller.get();
        View gameView = gameView();
        // The preview is taken as the first child of the view holding the libGDX view; the first
        // test checks that the libGDX view sits above it at index 1.
        preview = (SurfaceView) ((ViewGroup) gameView.getParent()).getChildAt(0);
        // The system makes the preview's surface.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Sends one rotation reading so the sensor controller holds values before the tests read
        // the screen.
        tilt(0.1f, 0.2f, 0.3f);
        game = (LibGDXMain) activity.getApplicationListener();
        screen = (ScreenLaserLevel) game.getScreen();
    }

    private View gameView() {
        return ((AndroidGraphics) activity.getGraphics()).getView();
    }

    private void idle() {
        // Moves the paused main looper's clock forward 200 ms and runs every task due within that
        // span, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void tilt(float... rotationVector) {
        // The values are the rotation vector's x, y and z components, handed to the registered
        // listeners as one event.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), rotationVector).build());
        idle();
    }

    /**
     * Sends a touch of one or more fingers (x, y pairs in view pixels) to the libGDX view.
     */
    private void touch(int action, float... xy) {
        // Integer division: an odd count of numbers drops the last one; two pairs make a
        // two-finger event.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the pairs, so the second pair is always pointer 1,
            // the index the POINTER_DOWN and POINTER_UP actions name.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0; the 1, 1 are the x and y precision, and the meta, button,
        // device, edge, source and flag fields stay 0.
        gameView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    private void tap(Actor actor) {
        // Maps the actor's centre from its own coordinates through the stage to view pixels, the
        // space touch() expects, so the tap lands on the actor wherever the layout puts it.
        Vector2 point = screen.stage.stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        // A down and an up at the same point make one click.
        touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(MotionEvent.ACTION_UP, point.x, point.y);
    }

    private Camera camera() {
        return game.deviceCameraControl.getCurrentCamera();
    }

    private String degrees(String pattern, float angle) {
        // For example, pattern "0.0" and 12.34f give "12.3°".
        return new DecimalFormat(pattern).format(angle) + "°";
    }

    @Test
    public void previewUnderTranslucentGameWithSensorsWhileResumed() {
        start();
        View gameView = gameView();
        // Index 1 in the shared parent, so the game is drawn over the camera preview at index 0.
        assertSame(gameView, ((ViewGroup) preview.getParent()).getChildAt(1));
        // A translucent surface lets the preview show through wherever the game draws nothing.
        assertEquals(PixelFormat.TRANSLUCENT, shadowOf((SurfaceView) gameView).getFakeSurfaceHolder().getRequestedFormat());
        Camera camera = camera();
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(preview.getHolder(), shadowOf(camera).getPreviewDisplay());
        assertTrue(shadowOf(sensorManager).hasListener(game.sensorController));
        assertTrue(game.sensorController.isCalculateRotationAngles);

        // Pausing must release the camera and drop the sensor listener. Resuming opens a new
        // camera, which is why camera() is called again instead of reusing the old one.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(sensorManager).hasListener(game.sensorController));
        controller.resume();
        idle();
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void screenDrawsReadingsAsSetAndPinchZooms() {
        // Centred font, red text, circle leveling, one decimal, short date, no compass and a roll
        // calibration of 10 degrees, all stored before start() builds the screen.
        prefs.edit().putBoolean("key_display_font_center", true).putString("key_display_font_color", "#FF0000")
                .putString("key_display_leveling", "Circle").putBoolean("key_accuracy_digit_laser_level", true)
                .putString("key_display_date_format", "yyyy-MM-dd").putBoolean("key_display_compass", false)
                .putFloat("key_calibration_roll", 10).commit();
        start();
        // With a calibration of 10, the shown roll is the raw roll minus 10; for example, a raw
        // 12.5 shows as 2.5.
        float roll = game.sensorController.roll - 10;
        assertEquals(roll, screen.roll, 1e-4);
        assertEquals(LibGDXMain.stringRoll + ": " + degrees("0.0", roll), screen.labelRoll.getText().toString());
        assertEquals(LibGDXMain.stringPitch + ": " + degrees("0.0", game.sensorController.pitch), screen.labelPitch.getText().toString());
        assertEquals(LibGDXMain.stringBearing + ": " + game.sensorController.getBearing((int) game.sensorController.azimuth),
                screen.labelBearing.getText().toString());
        Label angle = (Label) ((Container) screen.labelAngle.getChildren().first()).getActor();
        // Rounded to tenths: a roll of 2.46 gives round(24.6) = 25, so the label reads "2.5°".
        assertEquals(Math.round(roll * 10) / 10f + "°", angle.getText().toString());
        assertSame(AssetManager.fontCenter, angle.getStyle().font);
        assertEquals(Color.RED, screen.labelRoll.getStyle().fontColor);
        // The Circle setting selects the circle sprite, which turns with the roll just like the
        // horizontal line.
        assertSame(AssetManager.spriteCircleLevel, screen.spriteLevel);
        assertEquals(roll, AssetManager.lineHorizontal1.getRotation(), 1e-4);
        assertEquals(roll, AssetManager.spriteCircleLevel.getRotation(), 1e-4);
        // With the compass off, the direction sprite stays unturned.
        assertEquals(0, AssetManager.spriteCompassDirections.getRotation(), 0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), screen.labelDate.getText().toString());
        // 51.5007 is 51° plus 0.5007 × 60 = 30.042', and 0.042 × 60 = 2.52", shown as 3". Likewise
        // 0.1246 gives 7.476' and then 28.56", shown as 29", with W for the negative longitude.
        assertEquals("51° 30' 3\" N  0° 7' 29\" W", screen.labelLocation.getText().toString());
        assertEquals(app.getString(R.string.location_address_unavailable), screen.labelAddress.getText().toString());

        Camera.Parameters parameters = camera().getParameters();
        // Zoom has to be declared supported, with a maximum, before a pinch can change it; it
        // starts at 0.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        parameters.setZoom(0);
        touch(MotionEvent.ACTION_DOWN, 200, 150);
        // The second finger joins 50 px to the right of the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 150, 250, 150);
        // The second finger moves out and the first stays put, widening the spread from 50 to 150
        // px, three times as wide.
        touch(MotionEvent.ACTION_MOVE, 200, 150, 350, 150);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 150, 350, 150);
        touch(MotionEvent.ACTION_UP, 200, 150);
        // That widening is expected to leave the zoom at 5 out of 30.
        assertEquals(5, camera().getParameters().getZoom());
    }

    @Test
    public void captureAsksForStorageThenSavesJpegWithExifAndGalleryRow() throws Exception {
        prefs.edit().putBoolean("key_image_exif_enabled", true).putBoolean("key_image_exif_location", true)
                .putString("key_image_exif_artist", "Tester").commit();
        // Runs AsyncTask work on the calling thread, so the save finishes during the tap instead
        // of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        // A device's camera reports its focal length, which goes into EXIF.
        Camera device = Camera.open(0);
        device.getParameters().set("focal-length", "4.2");
        device.release();
        // With storage denied, the first capture must ask for the permission instead of saving.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        tap(AssetManager.buttonCapture);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the grant in place, this second tap takes the picture; the extra idle gives the
        // capture callbacks more looper time.
        tap(AssetManager.buttonCapture);
        idle();
        List<ImageDetails> rows = DatabaseManager.getDatabaseManager(app).getImageDetailsList(null);
        // Exactly one row, which shows that the denied tap saved nothing.
        assertEquals(1, rows.size());
        ImageDetails row = rows.get(0);
        assertEquals(screen.roll, row.getRoll(), 1e-4);
        assertEquals("Tester", row.getArtist());
        // The file lands in a fixed folder under external storage, and its path is stored as the
        // row's name.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Smart Tool Factory/Angle Meter"),
                new File(row.getName()).getParentFile());
        ExifInterface exif = new ExifInterface(row.getName());
        assertEquals("Tester", exif.getAttribute(ExifInterface.TAG_ARTIST));
        assertEquals(320, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        float[] latLong = new float[2];
        // The file carries the location from setUp, read back within 0.001 degrees.
        assertTrue(exif.getLatLong(latLong));
        assertEquals(51.5007, latLong[0], 1e-3);
        assertEquals(-0.1246, latLong[1], 1e-3);
        // Taking a picture stops the preview, and it must be running again afterwards.
        assertTrue(shadowOf(camera()).isPreviewing());

        // Location and artist switched off in the settings: the next photo carries neither.
        prefs.edit().putBoolean("key_image_exif_location", false).putString("key_image_exif_artist", "").commit();
        // Pausing and resuming releases and reopens the camera, as the first test shows, before
        // the next capture.
        controller.pause().resume();
        idle();
        tap(AssetManager.buttonCapture);
        idle();
        rows = DatabaseManager.getDatabaseManager(app).getImageDetailsList(null);
        exif = new ExifInterface(rows.get(rows.size() - 1).getName());
        // getLatLong returns false when no GPS tags are stored; with a blank artist, the artist
        // tag is left out.
        assertFalse(exif.getLatLong(latLong));
        assertNull(exif.getAttribute(ExifInterface.TAG_ARTIST));
    }

    @Test
    public void captureIntoAPickedFolderThatTakesNoFileSavesNothing() {
        // Registers the provider under authority "tree", so the tree URI below resolves to it.
        Robolectric.setupContentProvider(FullTreeProvider.class, "tree");
        Uri tree = Uri.parse("content://tree/tree/picked");
        // A persisted write grant for the tree, as a folder picker leaves behind.
        app.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Save option 3, with that tree as the target folder.
        prefs.edit().putString("key_image_save_option", "3").putString("key_image_save_uri", tree.toString()).commit();
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        start();
        tap(AssetManager.buttonCapture);
        idle();
        // The provider answers every call with an empty Bundle, so no document is made; no gallery
        // row may appear, and the preview must keep running.
        assertTrue(DatabaseManager.getDatabaseManager(app).getImageDetailsList(null).isEmpty());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void recordQuickSavesOrOpensRecordScreenWhichSaves() {
        start();
        // With the quick-save setting absent, the tap writes a row at once and shows the saved
        // toast.
        tap(AssetManager.buttonRecord);
        List<MeasurementLaser> rows = DatabaseManager.getDatabaseManager(app).getAllLaserAngle();
        assertEquals(1, rows.size());
        assertEquals(screen.roll, rows.get(0).getRoll(), 1e-4);
        assertEquals(app.getString(R.string.measurement_saved), ShadowToast.getTextOfLatestToast());

        // With quick save off, the same tap must open the record screen instead.
        prefs.edit().putBoolean("key_save_quick_laser_level", false).commit();
        controller.pause().resume();
        tap(AssetManager.buttonRecord);
        // The roll travels inside a Bundle extra named "bundle".
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.roll, intent.getBundleExtra("bundle").getFloat("roll"), 1e-4);
        // The record screen is built from that intent, given a title and saved from its menu,
        // which adds the second row.
        ActivityRecordLaser record = Robolectric.buildActivity(ActivityRecordLaser.class, intent).setup().get();
        ((EditText) record.findViewById(R.id.etTitle)).setText("Wall");
        shadowOf(record).clickMenuItem(R.id.menu_option_save);
        rows = DatabaseManager.getDatabaseManager(app).getAllLaserAngle();
        assertEquals(2, rows.size());
        assertEquals("Wall", rows.get(1).getTitle());
        assertEquals(screen.roll, rows.get(1).getRoll(), 1e-4);
    }

    @Test
    public void freezeFlashAndSwitchDriveTheCamera() {
        start();
        // Freeze holds the reading: a new tilt no longer changes the roll, the preview stops and
        // the button switches to its play style.
        tap(AssetManager.buttonFreeze);
        float roll = screen.roll;
        tilt(0.3f, 0.1f, 0.2f);
        assertEquals(roll, screen.roll, 0);
        assertFalse(shadowOf(camera()).isPreviewing());
        assertSame(AssetManager.ibsFreezePlay, AssetManager.buttonFreeze.getStyle());
        // Unfreezing resumes both: the reading from the earlier tilt now shows, and the preview
        // runs again.
        tap(AssetManager.buttonFreeze);
        assertTrue(roll != screen.roll);
        assertTrue(shadowOf(camera()).isPreviewing());

        // Flash needs its supported modes declared; each tap then moves to the next mode in the
        // order on, auto, off, and the button style follows.
        camera().getParameters().set("flash-mode-values", "off,on,auto");
        String[] modes = {"on", "auto", "off"};
        Object[] styles = {AssetManager.ibsFlashOn, AssetManager.ibsFlashAuto, AssetManager.ibsFlashOff};
        for (int i = 0; i < modes.length; i++) {
            tap(AssetManager.buttonFLash);
            assertEquals(modes[i], camera().getParameters().getFlashMode());
            assertSame(styles[i], AssetManager.buttonFLash.getStyle());
        }

        Camera back = camera();
        // A front camera appears only once both the feature flag and the camera info for id 1 are
        // added. Switching then releases the back camera and previews on id 1.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        tap(AssetManager.buttonSwitchCam);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void angleDragAndAngleTouchMeasureAndResetClears() {
        start();
        // Measure shows the measurement group, which holds the angle tools used below.
        tap(AssetManager.buttonMeasure);
        assertTrue(screen.groupMeasurement.isVisible());
        tap(AssetManager.buttonAngleDrag);
        // Drags the first arm rightward from (100, 250), pauses, then turns upward and lifts.
        touch(MotionEvent.ACTION_DOWN, 100, 250);
        touch(MotionEvent.ACTION_MOVE, 250, 250);
        // A pause longer than touch()'s own 200 ms, placed between the two arms of the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(MotionEvent.ACTION_MOVE, 250, 230);
        touch(MotionEvent.ACTION_MOVE, 250, 100);
        touch(MotionEvent.ACTION_UP, 250, 100);
        float dragged = screen.actorCustomAngle.angleMeasured;
        // 97.6 is the angle at (250, 230) between the arm back to (100, 250), vector (-150, 20),
        // and the arm up to (250, 100), vector (0, -130): cos = -2600 / (151.3 × 130) ≈ -0.132.
        assertEquals(97.6, dragged, 0.5);
        Label angle = (Label) ((Container) screen.labelAngle.getChildren().first()).getActor();
        assertEquals(degrees("0", dragged), angle.getText().toString());
        ActorCustomAngle drawn = screen.actorCustomAngle;
        // Reset replaces the drawn angle actor with a new one and brings the angle back to 0.
        tap(AssetManager.buttonReset);
        assertNotSame(drawn, screen.actorCustomAngle);
        assertEquals(0, screen.getAngle(), 0);

        tap(AssetManager.buttonAngleTouch);
        // In angle touch mode, a tap holds the current roll and records the tapped point in stage
        // coordinates.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        float held = screen.roll;
        assertEquals(held, screen.angleHeld, 0);
        assertEquals(screen.stage.screenToStageCoordinates(new Vector2(200, 200)), screen.holdPoint);
        // Later tilts leave the held angle as the shown angle.
        tilt(0.3f, 0.1f, 0.2f);
        assertEquals(held, screen.getAngle(), 0);
        tap(AssetManager.buttonReset);
        // Reset clears the hold, which it marks with NaN.
        assertTrue(Float.isNaN(screen.angleHeld));
    }

    @Test
    public void angleDragLeftwardAcrossTheHorizontalKeepsTheFirstArmFollowing() {
        start();
        tap(AssetManager.buttonMeasure);
        tap(AssetManager.buttonAngleDrag);
        // The first arm points left and wavers a pixel across the horizontal (+-180 degrees).
        touch(MotionEvent.ACTION_DOWN, 300, 250);
        // Leftward and 1 px above the start, so the arm's direction sits just on one side of
        // ±180°; the next move puts it just below.
        touch(MotionEvent.ACTION_MOVE, 150, 249);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(MotionEvent.ACTION_MOVE, 100, 251);
        touch(MotionEvent.ACTION_MOVE, 60, 251);
        touch(MotionEvent.ACTION_MOVE, 60, 230);
        touch(MotionEvent.ACTION_MOVE, 60, 100);
        // The vertex at (60, 230) has one arm to (300, 250), vector (240, 20), and one straight
        // up, vector (0, -130): cos = -2600 / (240.8 × 130) ≈ -0.083, which gives about 94.8°.
        touch(MotionEvent.ACTION_UP, 60, 100);
        // The vertex is at (60, 230): arms to (300, 250) and straight up.
        assertEquals(94.8, screen.actorCustomAngle.angleMeasured, 0.5);
    }

    @Test
    public void calibrateTakesResetsAndSavesTheZero() {
        start();
        tap(AssetManager.buttonMeasure);
        tap(AssetManager.buttonCalibrate);
        assertTrue(screen.groupCalibration.isVisible());
        // Cal takes the current reading as the zero, so roll and pitch both read 0 afterwards.
        tap(AssetManager.buttonCal);
        assertEquals(0, screen.roll, 1e-4);
        assertEquals(0, screen.pitch, 1e-4);
        // Cal Reset drops the offset, so the raw sensor roll shows again.
        tap(AssetManager.buttonCalReset);
        assertEquals(game.sensorController.roll, screen.roll, 1e-4);
        tap(AssetManager.buttonCal);
        // OK stores the taken offset in the preferences, switches back to laser mode and hides the
        // calibration group.
        tap(AssetManager.buttonCalOk);
        assertEquals(game.sensorController.roll, prefs.getFloat("key_calibration_roll", 0), 1e-4);
        assertEquals(game.sensorController.pitch, prefs.getFloat("key_calibration_pitch", 0), 1e-4);
        assertSame(AssetManager.buttonLaser, AssetManager.buttonGroupMeasurement.getChecked());
        assertFalse(screen.groupCalibration.isVisible());
    }

    /** A picked folder whose provider cannot create a document in it (it is full). */
    public static class FullTreeProvider extends ActivityChartLineTest.TreeProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }
    }
}

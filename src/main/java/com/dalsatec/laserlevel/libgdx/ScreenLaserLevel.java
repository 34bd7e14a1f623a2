/*
 * Each frame, render reads the sensor angles unless frozen, refreshes the labels from them, and
 * then draws onto a transparent clear: an optional dark panel, the level sprites through the
 * shared batch, the dragged-angle lines and handles, and finally the stage. Every button click
 * goes to ButtonClickListener, which dispatches on which button was clicked. A GestureDetector
 * placed behind the stage in an InputMultiplexer handles taps and pinches. Camera work goes
 * through game.deviceCameraControl. A capture sets a flag that render checks every frame until
 * image data arrives; on that frame render draws without the buttons and composites the result
 * onto the photo.
 */
package com.dalsatec.laserlevel.libgdx;

import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.laserlevel.ActivityLaserLevel;
import com.dalsatec.laserlevel.libgdx.ui.AssetManager;
import com.dalsatec.laserlevel.libgdx.ui.ContainerRotatable;
import com.dalsatec.model.MeasurementLaser;
import com.libs.exif.EXIFGPSConvertor;
import com.libs.gallery.model.ImageDetails;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The laser level's screen over the camera preview: level lines turned by the roll, the angle and
 * the readouts the settings ask for, and the buttons that capture, record, freeze, cycle the flash,
 * switch the camera and measure (laser, angle by drag, angle held at a tap, calibration).
 */
public class ScreenLaserLevel extends ScreenAdapter {

    /**
     * Buttons sit on a grid STEP apart, MARGIN in from the screen edges, in stage units.
     */
    private static final float MARGIN = 20;
    private static final float STEP = 100;
    /**
     * Pixels the fingers move apart or together for one zoom step.
     */
    private static final float ZOOM_STEP_DISTANCE = 20;
    /**
     * The index into this array is flashMode, and the style array in cycleFlash follows the same
     * order.
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};

    private final LibGDXMain game;
    final Stage stage;
    private final ShapeRenderer shapeRenderer = new ShapeRenderer();
    private final Group groupReadouts = new Group();
    private final Group groupButtons = new Group();
    /**
     * groupMeasurement stays hidden until Measure toggles it; updateActors shows groupCalibration
     * only while calibrate is the chosen measurement.
     */
    final Group groupMeasurement = new Group();
    final Group groupCalibration = new Group();
    /**
     * applySettings recreates these labels, so their references change on every show and resume.
     */
    ContainerRotatable labelAngle;
    Label labelPitch, labelRoll, labelAzimuth, labelBearing, labelDate, labelLocation, labelAddress;
    ActorCustomAngle actorCustomAngle;
    /**
     * The sprite of the leveling style, null for none.
     */
    Sprite spriteLevel;
    private DecimalFormat decimalFormat;
    private SimpleDateFormat dateFormat;

    /**
     * Readings less the calibration, held while frozen.
     */
    float roll, pitch, azimuth;
    String bearing = "-";
    boolean isFrozen = false;
    /**
     * The roll held by angle-touch at holdPoint, NaN while none is held.
     */
    float angleHeld = Float.NaN;
    /**
     * Stored in stage coordinates, set by a tap in angle-touch mode.
     */
    final Vector2 holdPoint = new Vector2();
    /**
     * Set by capture and cleared by savePicture; render checks it each frame until the camera has
     * image data.
     */
    private boolean isPictureRequested = false;
    /**
     * Toggles between 0 and 1 when the camera is switched.
     */
    private int cameraId = 0;
    private int flashMode = 0;
    /**
     * 0 while no pinch is under way; otherwise the finger distance at which the last zoom step was
     * applied.
     */
    private float zoomDistance = 0;
    private Location location;
    /**
     * Written by the geocoder thread and read on the render thread, hence volatile.
     */
    private volatile String address;

    public ScreenLaserLevel(LibGDXMain game) {
        this.game = game;
        stage = new Stage(game.viewport, game.batch);
        float width = LibGDXMain.SCREEN_WIDTH;
        // The y of the top button row; the other rows step down from it by STEP.
        float top = LibGDXMain.SCREEN_HEIGHT - MARGIN - 80;

        // The angle actor is inserted at index 0 of the root, so the groups added next draw over
        // it and receive touches before it.
        addActorCustomAngle();
        // Readouts let touches through to the angle being drawn and the taps below them.
        groupReadouts.setTouchable(Touchable.disabled);
        stage.addActor(groupReadouts);
        stage.addActor(groupButtons);
        // The right column holds the camera controls, from top to bottom: switch, flash, capture,
        // record, freeze.
        addButton(groupButtons, AssetManager.buttonSwitchCam, width - MARGIN - 80, top);
        addButton(groupButtons, AssetManager.buttonFLash, width - MARGIN - 80, top - STEP);
        addButton(groupButtons, AssetManager.buttonCapture, width - MARGIN - 80, top - 2 * STEP);
        addButton(groupButtons, AssetManager.buttonRecord, width - MARGIN - 80, top - 3 * STEP);
        addButton(groupButtons, AssetManager.buttonFreeze, width - MARGIN - 80, top - 4 * STEP);
        addButton(groupButtons, AssetManager.buttonMeasure, MARGIN, top);
        addButton(groupButtons, AssetManager.buttonReset, MARGIN, top - STEP);
        // The measurement and calibration groups sit inside groupButtons, so hiding groupButtons
        // for a picture hides them as well.
        groupButtons.addActor(groupMeasurement);
        groupButtons.addActor(groupCalibration);
        addButton(groupMeasurement, AssetManager.buttonAngleDrag, MARGIN + STEP, top);
        addButton(groupMeasurement, AssetManager.buttonAngleTouch, MARGIN + 2 * STEP, top);
        addButton(groupMeasurement, AssetManager.buttonLaser, MARGIN + 3 * STEP, top);
        addButton(groupMeasurement, AssetManager.buttonCalibrate, MARGIN + 4 * STEP, top);
        addButton(groupCalibration, AssetManager.buttonCal, MARGIN + STEP, top - STEP);
        addButton(groupCalibration, AssetManager.buttonCalReset, MARGIN + 2 * STEP, top - STEP);
        addButton(groupCalibration, AssetManager.buttonCalOk, MARGIN + 3 * STEP, top - STEP);
        groupMeasurement.setVisible(false);
        // The laser is the first measurement; AssetManager's group starts with angle-drag checked.
        AssetManager.buttonLaser.setChecked(true);
    }

    /**
     * Each button gets its own ButtonClickListener, which identifies the button by identity.
     */
    private void addButton(Group group, ImageButton button, float x, float y) {
        button.setPosition(x, y);
        button.addListener(new ButtonClickListener());
        group.addActor(button);
    }

    /**
     * ActorCustomAngle draws one angle only, so reset puts a fresh one in its place, under the
     * buttons and covering the screen so that its touches land on it.
     */
    private void addActorCustomAngle() {
        actorCustomAngle = new ActorCustomAngle();
        actorCustomAngle.setSize(LibGDXMain.SCREEN_WIDTH, LibGDXMain.SCREEN_HEIGHT);
        // scene2d sends drag and up events to this listener only after touchDown returns true, so
        // ActorCustomAngle's touchDown result decides whether a drag is followed.
        actorCustomAngle.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return actorCustomAngle.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                actorCustomAngle.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                actorCustomAngle.touchUp(event, x, y, pointer, button);
            }
        });
        // Index 0 is drawn first and hit-tested last, so any button above it takes a touch before
        // the angle does.
        stage.getRoot().addActorAt(0, actorCustomAngle);
    }

    @Override
    public void show() {
        // The stage sees each event first; the GestureDetector receives it only when the stage
        // does not handle it.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, new GestureDetector(new GestureListener())));
        applySettings();
    }

    /**
     * The settings may have changed while paused; LibGDXMain has read them again.
     */
    @Override
    public void resume() {
        applySettings();
    }

    /**
     * Builds the readouts in the text colour, fonts and formats of the settings, picks the level
     * sprite and looks the location up again.
     */
    private void applySettings() {
        // Clearing first keeps repeated calls on resume from stacking duplicate labels.
        groupReadouts.clear();
        // With one decimal, 12.34 is shown as "12.3"; otherwise it is shown as "12".
        decimalFormat = new DecimalFormat(game.isAccuracyDigit ? "0.0" : "0");
        dateFormat = new SimpleDateFormat(game.dateFormatString, Locale.getDefault());
        BitmapFont fontAngle = game.isFontCenterEnabled ? AssetManager.fontCenter : AssetManager.font;
        labelAngle = new ContainerRotatable(0, new Label.LabelStyle(fontAngle, game.colorText), decimalFormat, game.isAccuracyDigit);
        groupReadouts.addActor(labelAngle);

        Label.LabelStyle style = new Label.LabelStyle(AssetManager.font, game.colorText);
        // The readouts stack up from the bottom margin one font line apart: bearing at the bottom,
        // pitch at the top.
        float lineHeight = AssetManager.font.getLineHeight();
        labelBearing = addLabel(style, MARGIN, MARGIN);
        labelAzimuth = addLabel(style, MARGIN, MARGIN + lineHeight);
        labelRoll = addLabel(style, MARGIN, MARGIN + 2 * lineHeight);
        labelPitch = addLabel(style, MARGIN, MARGIN + 3 * lineHeight);
        // A second column of readouts starts a third of the way across the screen.
        labelDate = addLabel(style, LibGDXMain.SCREEN_WIDTH / 3f, MARGIN);
        labelLocation = addLabel(style, LibGDXMain.SCREEN_WIDTH / 3f, MARGIN + lineHeight);
        labelAddress = addLabel(style, LibGDXMain.SCREEN_WIDTH / 3f, MARGIN + 2 * lineHeight);
        labelDate.setVisible(game.isDateEnabled);
        labelLocation.setVisible(game.isLocationEnabled);
        labelAddress.setVisible(game.isAddressEnabled);

        // Any style name not listed here leaves no level sprite drawn.
        switch (game.getLevelingStyle()) {
            case "Line":
                spriteLevel = AssetManager.spriteLineLevel;
                break;
            case "Circle":
                spriteLevel = AssetManager.spriteCircleLevel;
                break;
            case "Rectangle":
                spriteLevel = AssetManager.spriteSquareLevel;
                break;
            default:
                spriteLevel = null;
        }
        lookUpLocation();
    }

    private Label addLabel(Label.LabelStyle style, float x, float y) {
        Label label = new Label("", style);
        label.setPosition(x, y);
        groupReadouts.addActor(label);
        return label;
    }

    /**
     * The last known location, and its address from the Geocoder, which may ask a server and so
     * answers off the render thread.
     */
    private void lookUpLocation() {
        location = ActivityLaserLevel.getLastKnownLocation(game.context);
        // The address is cleared so that an old one is not shown; the label reads stringNoAddress
        // until the thread writes a new one.
        address = null;
        if (location == null || !game.isAddressEnabled || !Geocoder.isPresent()) {
            return;
        }
        // A final copy for the thread, since a later lookup may replace the location field.
        final Location place = location;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(game.context, Locale.getDefault())
                            .getFromLocation(place.getLatitude(), place.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void updateReadings() {
        // Calibration is subtracted from the raw reading: a raw roll of 3.5 with a calibration of
        // 1.5 shows 2.0. The azimuth is not calibrated.
        roll = game.sensorController.roll - game.angleCalibrationRoll;
        pitch = game.sensorController.pitch - game.angleCalibrationPitch;
        azimuth = game.sensorController.azimuth;
        // The bearing is looked up from the azimuth truncated to whole degrees.
        bearing = game.sensorController.getBearing((int) azimuth);
    }

    /**
     * The angle of the current measurement: the dragged angle, the held one, or the roll.
     */
    float getAngle() {
        ImageButton mode = AssetManager.buttonGroupMeasurement.getChecked();
        if (mode == AssetManager.buttonAngleDrag) {
            return actorCustomAngle.angleMeasured;
        } else if (mode == AssetManager.buttonAngleTouch && !Float.isNaN(angleHeld)) {
            return angleHeld;
        }
        return roll;
    }

    private void updateActors(ImageButton mode) {
        float angle = getAngle();
        // Rounded to one decimal place, so 12.34 becomes 12.3.
        labelAngle.setText(Math.round(angle * 10) / 10f);
        // The text lies along the level line; a dragged angle stays level.
        labelAngle.rotate(mode == AssetManager.buttonAngleDrag ? 90 : 90 - angle);
        if (mode == AssetManager.buttonAngleTouch && !Float.isNaN(angleHeld)) {
            labelAngle.setPosition(holdPoint.x + MARGIN, holdPoint.y + MARGIN);
        } else {
            labelAngle.setPosition(LibGDXMain.SCREEN_WIDTH / 2f + MARGIN, LibGDXMain.SCREEN_HEIGHT / 2f + MARGIN);
        }
        labelPitch.setText(LibGDXMain.stringPitch + ": " + decimalFormat.format(pitch) + "°");
        labelRoll.setText(LibGDXMain.stringRoll + ": " + decimalFormat.format(roll) + "°");
        labelAzimuth.setText(LibGDXMain.stringAzimuth + ": " + decimalFormat.format(azimuth) + "°");
        labelBearing.setText(LibGDXMain.stringBearing + ": " + bearing);
        labelDate.setText(dateFormat.format(new Date()));
        labelLocation.setText(location == null ? "" : EXIFGPSConvertor.convertLatLonToDegMinSec(location.getLatitude(), location.getLongitude(), "  "));
        labelAddress.setText(address == null ? LibGDXMain.stringNoAddress : address);

        // The angle actor's own visibility follows the mode, while render draws its lines and
        // handles separately.
        actorCustomAngle.setVisible(mode == AssetManager.buttonAngleDrag);
        groupCalibration.setVisible(mode == AssetManager.buttonCalibrate);
        // The buttons' styles have no checked image, so the chosen measurement is shown by tint.
        for (ImageButton button : AssetManager.buttonGroupMeasurement.getButtons()) {
            button.setColor(button == mode ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    public void render(float delta) {
        if (!isFrozen) {
            updateReadings();
        }
        ImageButton mode = AssetManager.buttonGroupMeasurement.getChecked();
        updateActors(mode);
        stage.act(delta);
        // The picture is ready only on the first frame after a capture request in which the camera
        // has returned data.
        boolean isPictureReady = isPictureRequested && game.deviceCameraControl.getImageData() != null;
        // The picture gets the lines and readouts but not the buttons.
        groupButtons.setVisible(!isPictureReady);

        // Clearing to alpha 0 lets the camera preview show through every pixel that is not drawn
        // over.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.setProjectionMatrix(game.camera.combined);
        // Display style "0" sets the readouts on a dark panel, "1" straight on the picture.
        if ("0".equals(game.styleDisplayBackground)) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, 0.4f);
            // The panel's height covers the four stacked readout lines plus a margin above and
            // below.
            shapeRenderer.rect(0, 0, LibGDXMain.SCREEN_WIDTH, 2 * MARGIN + 4 * AssetManager.font.getLineHeight());
            shapeRenderer.end();
        }
        game.batch.begin();
        drawSprites(mode);
        game.batch.end();
        // The drag lines use shapeRenderer, so they are drawn between batch sessions rather than
        // inside one.
        if (mode == AssetManager.buttonAngleDrag) {
            actorCustomAngle.drawLines(shapeRenderer);
            game.batch.begin();
            actorCustomAngle.drawCircles(game.batch);
            game.batch.end();
        }
        stage.draw();

        // Saving reads the framebuffer after stage.draw, so the picture includes this frame's
        // overlay without the buttons.
        if (isPictureReady) {
            savePicture();
        }
        // Buttons are shown again unconditionally so the next frame has them even after a save.
        groupButtons.setVisible(true);
    }

    private void drawSprites(ImageButton mode) {
        float centerX = LibGDXMain.SCREEN_WIDTH / 2f;
        float centerY = LibGDXMain.SCREEN_HEIGHT / 2f;
        // Laser and calibrate modes both show the level lines at the screen centre.
        if (mode == AssetManager.buttonLaser || mode == AssetManager.buttonCalibrate) {
            drawLine(AssetManager.lineHorizontal1, centerX, centerY, roll);
            drawLine(AssetManager.lineVertical1, centerX, centerY, roll + 90);
            if (spriteLevel != null) {
                drawSprite(spriteLevel, centerX, centerY, roll);
            }
        } else if (mode == AssetManager.buttonAngleTouch && !Float.isNaN(angleHeld)) {
            AssetManager.lineHorizontal2.setColor(game.RED_TRANSLUCENT);
            AssetManager.lineVertical2.setColor(game.RED_TRANSLUCENT);
            drawLine(AssetManager.lineHorizontal2, holdPoint.x, holdPoint.y, angleHeld);
            drawLine(AssetManager.lineVertical2, holdPoint.x, holdPoint.y, angleHeld + 90);
        }
        if (game.isAngleIndicatorEnabled) {
            // The angle indicator sits at the top centre, turned by the roll.
            drawSprite(AssetManager.spriteAngleIndicator, centerX, LibGDXMain.SCREEN_HEIGHT - 2 * MARGIN, roll);
        }
        if (game.isCompassEnabled) {
            // The compass sits to the left of the right-hand button column, with its bottom edge
            // at MARGIN.
            float compassX = LibGDXMain.SCREEN_WIDTH - 2 * MARGIN - 80 - AssetManager.spriteDisplayRadar.getWidth() / 2f;
            float compassY = MARGIN + AssetManager.spriteDisplayRadar.getHeight() / 2f;
            drawSprite(AssetManager.spriteDisplayRadar, compassX, compassY, 0);
            drawSprite(AssetManager.spriteCompassDirections, compassX, compassY, azimuth);
            drawSprite(AssetManager.spriteDisplayCompassIndicator, compassX,
                    compassY + AssetManager.spriteDisplayRadar.getHeight() / 2f, 0);
        }
    }

    /**
     * Lines run through their centre across the whole screen at any turn.
     */
    private void drawLine(Sprite line, float x, float y, float rotation) {
        // A length of width plus height is never shorter than the screen diagonal, so a line drawn
        // through the centre spans the screen at any turn.
        line.setSize(LibGDXMain.SCREEN_WIDTH + LibGDXMain.SCREEN_HEIGHT, line.getRegionHeight());
        drawSprite(line, x, y, rotation);
    }

    private void drawSprite(Sprite sprite, float x, float y, float rotation) {
        sprite.setOriginCenter();
        sprite.setCenter(x, y);
        sprite.setRotation(rotation);
        sprite.draw(game.batch);
    }

    /**
     * Draws this frame's overlay onto the camera's picture and hands it to the saver, with the
     * gallery row of its readings.
     */
    private void savePicture() {
        // The flag is cleared first so that the next frame does not save the same image again.
        isPictureRequested = false;
        byte[] data = game.deviceCameraControl.getImageData();
        // The picture is decoded from the camera's encoded image bytes.
        Pixmap picture = new Pixmap(data, 0, data.length);
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        // GL's rows start at the bottom, a Pixmap's at the top.
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
        Pixmap overlay = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixels, 0, overlay.getPixels(), pixels.length);
        // The screen-sized overlay is stretched to the photo's own resolution before being drawn
        // onto it.
        picture.drawPixmap(overlay, 0, 0, width, height, 0, 0, picture.getWidth(), picture.getHeight());
        // Only the overlay is disposed here, because the picture is handed to the saver.
        overlay.dispose();

        ImageDetails imageDetails = new ImageDetails();
        imageDetails.setDateLastModified(System.currentTimeMillis());
        imageDetails.setAngle(getAngle());
        imageDetails.setAzimuth(azimuth);
        imageDetails.setPitch(pitch);
        imageDetails.setRoll(roll);
        imageDetails.setBearing(bearing);
        game.deviceCameraControl.setImageDetails(imageDetails);
        // The saver converts the picture on its own thread and keeps it.
        game.deviceCameraControl.saveAsJpeg(picture);
        // A camera stops its preview to take a picture.
        if (!isFrozen) {
            // A frozen screen keeps its preview stopped, as freeze left it.
            game.deviceCameraControl.startPreviewAsync();
        }
    }

    private void capture() {
        // Without write permission, this asks for it and returns without taking a picture.
        if (!game.deviceCameraControl.isWriteExternalPermissionGranted()) {
            game.deviceCameraControl.checkPermissionsAsync();
            return;
        }
        if (game.isSoundPlay) {
            AssetManager.soundShutter.play();
        }
        game.deviceCameraControl.takePictureAsync();
        isPictureRequested = true;
    }

    private void record() {
        // Quick save writes the row straight to the database; otherwise the values go in a Bundle
        // to the record screen.
        if (game.isQuickSave) {
            MeasurementLaser measurement = new MeasurementLaser();
            measurement.setTitle(game.context.getString(R.string.measurement_laser_level));
            measurement.setNote("");
            measurement.setDate(System.currentTimeMillis());
            measurement.setAngle(getAngle());
            measurement.setAzimuth(azimuth);
            measurement.setPitch(pitch);
            measurement.setRoll(roll);
            measurement.setBearing(bearing);
            game.mDatabaseManager.insertLaserAngle(measurement);
            game.adManager.showToast(game.context.getString(R.string.measurement_saved), Toast.LENGTH_SHORT);
        } else {
            Bundle bundle = new Bundle();
            bundle.putFloat("angle", getAngle());
            bundle.putFloat("azimuth", azimuth);
            bundle.putFloat("pitch", pitch);
            bundle.putFloat("roll", roll);
            bundle.putString("bearing", bearing);
            game.deviceCameraControl.startRecordActivityAsync(bundle);
        }
    }

    private void freeze() {
        // Each press toggles the freeze and swaps the button between its play and pause styles.
        isFrozen = !isFrozen;
        AssetManager.buttonFreeze.setStyle(isFrozen ? AssetManager.ibsFreezePlay : AssetManager.ibsFreezePause);
        if (isFrozen) {
            game.deviceCameraControl.stopPreviewAsync();
        } else {
            game.deviceCameraControl.startPreviewAsync();
        }
    }

    /**
     * Off, on, auto; a camera without the next mode (or the front one) keeps its flash as it is.
     */
    private void cycleFlash() {
        // The mode wraps around: from auto (2) the next mode is off (0).
        int next = (flashMode + 1) % FLASH_MODES.length;
        // When the camera refuses the mode, flashMode and the button style stay unchanged.
        if (game.deviceCameraControl.setFlashMode(FLASH_MODES[next])) {
            flashMode = next;
            // The styles are indexed in the same order as FLASH_MODES.
            AssetManager.buttonFLash.setStyle(new ImageButton.ImageButtonStyle[]{AssetManager.ibsFlashOff,
                    AssetManager.ibsFlashOn, AssetManager.ibsFlashAuto}[flashMode]);
        }
    }

    private void switchCamera() {
        // The camera switches only when the device has a front camera.
        if (game.deviceCameraControl.checkCameraFront()) {
            cameraId = cameraId == 0 ? 1 : 0;
            game.deviceCameraControl.switchCameraAsync(cameraId);
            // The camera reopens with its flash off.
            flashMode = 0;
            AssetManager.buttonFLash.setStyle(AssetManager.ibsFlashOff);
        }
    }

    private void reset() {
        angleHeld = Float.NaN;
        actorCustomAngle.dispose();
        actorCustomAngle.remove();
        // Leftover handles are removed from the root; the loop runs backwards because each removal
        // shifts the later indices.
        Array<Actor> actors = stage.getActors();
        for (int i = actors.size - 1; i >= 0; i--) {
            if (actors.get(i) instanceof ActorDraggableCircle) {
                actors.get(i).remove();
            }
        }
        addActorCustomAngle();
    }

    /**
     * Game does not dispose its screen, it hides it.
     */
    @Override
    public void hide() {
        // Disposing on hide releases the stage and renderer each time the screen leaves.
        dispose();
    }

    @Override
    public void dispose() {
        // Clearing the input processor stops events reaching the disposed stage.
        Gdx.input.setInputProcessor(null);
        stage.dispose();
        shapeRenderer.dispose();
        actorCustomAngle.dispose();
    }

    private class ButtonClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The listener actor is the button the listener was attached to.
            Actor button = event.getListenerActor();
            // Capture returns early, before the button sound, because it plays the shutter sound
            // instead.
            if (button == AssetManager.buttonCapture) {
                capture();
                return;
            }
            if (game.isSoundPlay) {
                AssetManager.soundButton.play();
            }
            if (button == AssetManager.buttonRecord) {
                record();
            } else if (button == AssetManager.buttonFreeze) {
                freeze();
            } else if (button == AssetManager.buttonFLash) {
                cycleFlash();
            } else if (button == AssetManager.buttonSwitchCam) {
                switchCamera();
            } else if (button == AssetManager.buttonMeasure) {
                groupMeasurement.setVisible(!groupMeasurement.isVisible());
            } else if (button == AssetManager.buttonReset) {
                reset();
            } else if (button == AssetManager.buttonCal) {
                // The current position becomes zero; ok saves it.
                game.angleCalibrationRoll = game.sensorController.roll;
                game.angleCalibrationPitch = game.sensorController.pitch;
            } else if (button == AssetManager.buttonCalReset) {
                game.angleCalibrationRoll = 0;
                game.angleCalibrationPitch = 0;
            } else if (button == AssetManager.buttonCalOk) {
                // OK saves the calibration and switches back to laser mode, which hides the
                // calibration buttons.
                game.saveCalibrationAngle(game.angleCalibrationRoll, game.angleCalibrationPitch);
                AssetManager.buttonLaser.setChecked(true);
            }
        }
    }

    /**
     * A tap in angle-touch holds the roll there; a pinch zooms the camera.
     */
    private class GestureListener extends GestureDetector.GestureAdapter {
        @Override
        public boolean tap(float x, float y, int count, int button) {
            if (AssetManager.buttonGroupMeasurement.getChecked() == AssetManager.buttonAngleTouch) {
                // Converts screen coordinates (with y pointing down) into stage coordinates in
                // place.
                stage.screenToStageCoordinates(holdPoint.set(x, y));
                angleHeld = roll;
            }
            // Returning false leaves the tap unconsumed for any other handler.
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            if (zoomDistance == 0) {
                zoomDistance = initialDistance;
            }
            // Example: with zoomDistance at 300, a distance of 345 gives step 2 (45 / 20
            // truncated), and 255 gives −2.
            int step = (int) ((distance - zoomDistance) / ZOOM_STEP_DISTANCE);
            if (step != 0 && game.deviceCameraControl.isZoomSupported()) {
                game.deviceCameraControl.setZoomAsync(step);
                // Moving the base to the current distance drops the remainder, so each further 20
                // pixels gives one more step.
                zoomDistance = distance;
            }
            return true;
        }

        @Override
        public void pinchStop() {
            // Resetting to 0 makes the next pinch start from its own initial distance.
            zoomDistance = 0;
        }
    }
}

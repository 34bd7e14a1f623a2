/*
 * Loads and holds, in static fields, the shared UI assets: one texture atlas, three bitmap fonts,
 * sprites cut from the atlas, image button styles and the buttons built from them, a radio-style
 * button group and two sounds. load must run once before anything reads these fields, and its
 * internal order matters. The atlas comes first because ButtonStyleUtils looks regions up in it,
 * styles come before the buttons that use them, and buttons come before the group. dispose frees
 * the atlas, fonts and sounds; sprites, styles and buttons only point into the atlas textures and
 * are not disposed separately.
 */
package com.dalsatec.laserlevel.libgdx.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;

public class AssetManager {

    /**
     * Set by load; fontButton is drawn at 90% scale and is also the font ButtonStyleUtils gives
     * check boxes.
     */
    public static BitmapFont font;
    public static BitmapFont fontButton;
    public static BitmapFont fontCenter;

    /**
     * Each sprite wraps an atlas region and shares the atlas texture, so none of them can be drawn
     * once dispose has run.
     */
    public static Sprite spriteDisplayRadar;
    public static Sprite spriteCompassDirections;
    public static Sprite spriteDisplayCompassIndicator;
    public static Sprite spriteAngleIndicator;
    public static Sprite spriteLineLevel;
    public static Sprite spriteSquareLevel;
    public static Sprite spriteCircleLevel;

    public static Sprite lineHorizontal1;
    public static Sprite lineVertical1;
    public static Sprite lineHorizontal2;
    public static Sprite lineVertical2;


    /**
     * Each style is built from a single atlas region, so a button using it draws the same image
     * when up, pressed or checked.
     */
    public static ImageButtonStyle ibsCapture;
    public static ImageButtonStyle ibsRecord;
    public static ImageButtonStyle ibsFreezePlay;
    public static ImageButtonStyle ibsFreezePause;
    public static ImageButtonStyle ibsReset;
    public static ImageButtonStyle ibsMeasure;
    public static ImageButtonStyle ibsFlashOff;
    public static ImageButtonStyle ibsFlashOn;
    public static ImageButtonStyle ibsFlashAuto;
    public static ImageButtonStyle ibsSwitch;
    public static ImageButtonStyle ibsTouch;
    public static ImageButtonStyle ibsDrag;
    public static ImageButtonStyle ibsLaser;
    public static ImageButtonStyle ibsCalOk;
    public static ImageButtonStyle ibsCalibrate;


    /**
     * Some buttons share one style object (buttonCalibrate and buttonCal, buttonReset and
     * buttonCalReset), so editing a style through one button changes the other as well.
     */
    public static ImageButton buttonCapture;
    public static ImageButton buttonSwitchCam;
    public static ImageButton buttonFLash;
    public static ImageButton buttonFreeze;
    public static ImageButton buttonReset;
    public static ImageButton buttonRecord;
    public static ImageButton buttonMeasure;
    public static ImageButton buttonAngleDrag;
    public static ImageButton buttonAngleTouch;
    public static ImageButton buttonLaser;
    public static ImageButton buttonCalibrate;
    public static ImageButton buttonCal;
    public static ImageButton buttonCalReset;
    public static ImageButton buttonCalOk;

    /**
     * Holds the drag, touch, laser and calibrate buttons; load leaves exactly one of them checked.
     */
    public static ButtonGroup<ImageButton> buttonGroupMeasurement;

    public static Sound soundButton;
    public static Sound soundShutter;

    /**
     * Set first in load and read by ButtonStyleUtils, whose lookups throw a NullPointerException
     * if called while this is still null.
     */
    public static TextureAtlas atlas;

    /**
     * Prepares textures etc.
     */
    public static void load() {
        atlas = new TextureAtlas(Gdx.files.internal("graphics/texture_atlas_laser_level.atlas"));
        // Only the first atlas page gets linear filtering, which smooths sprites drawn scaled or
        // rotated; any further page keeps the filter from the atlas file.
        atlas.getTextures().first().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        spriteDisplayRadar = new Sprite(atlas.findRegion("display_green"));
        spriteCompassDirections = new Sprite(atlas.findRegion("display_compass"));
        spriteDisplayCompassIndicator = new Sprite(atlas.findRegion("display_compass_indicator"));
        spriteAngleIndicator = new Sprite(atlas.findRegion("indicator_anglemeter"));

        lineHorizontal1 = new Sprite(atlas.findRegion("line_horizontal"));
        lineVertical1 = new Sprite(atlas.findRegion("line_horizontal"));
        lineHorizontal2 = new Sprite(atlas.findRegion("line_horizontal"));
        lineVertical2 = new Sprite(atlas.findRegion("line_horizontal"));

        spriteLineLevel = new Sprite(atlas.findRegion("line"));
        spriteCircleLevel = new Sprite(atlas.findRegion("circle"));
        spriteSquareLevel = new Sprite(atlas.findRegion("rectangle"));

        font = new BitmapFont(Gdx.files.internal("fonts/font.fnt"));
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        fontButton = new BitmapFont(Gdx.files.internal("fonts/font_button.fnt"));
        fontButton.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        fontButton.getData().setScale(0.9f);

        fontCenter = new BitmapFont(Gdx.files.internal("fonts/font_roboto.fnt"));
        fontCenter.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        ibsCapture = ButtonStyleUtils.getImageButtonStyleViaStrings("button_capture");
        ibsFreezePlay = ButtonStyleUtils.getImageButtonStyleViaStrings("button_play");
        ibsFreezePause = ButtonStyleUtils.getImageButtonStyleViaStrings("button_pause");
        ibsReset = ButtonStyleUtils.getImageButtonStyleViaStrings("button_reset");
        ibsMeasure = ButtonStyleUtils.getImageButtonStyleViaStrings("button_measure");
        ibsRecord = ButtonStyleUtils.getImageButtonStyleViaStrings("button_record");
        ibsFlashOff = ButtonStyleUtils.getImageButtonStyleViaStrings("button_flash_off");
        ibsFlashOn = ButtonStyleUtils.getImageButtonStyleViaStrings("button_flash_on");
        ibsFlashAuto = ButtonStyleUtils.getImageButtonStyleViaStrings("button_flash_auto");
        ibsSwitch = ButtonStyleUtils.getImageButtonStyleViaStrings("button_switch");
        ibsDrag = ButtonStyleUtils.getImageButtonStyleViaStrings("button_angle_drag");
        ibsTouch = ButtonStyleUtils.getImageButtonStyleViaStrings("button_angle_touch");
        ibsLaser = ButtonStyleUtils.getImageButtonStyleViaStrings("button_laser");
        ibsCalibrate = ButtonStyleUtils.getImageButtonStyleViaStrings("button_calibrate");
        ibsCalOk = ButtonStyleUtils.getImageButtonStyleViaStrings("button_ok");

        buttonCapture = new ImageButton(ibsCapture);
        buttonSwitchCam = new ImageButton(ibsSwitch);
        // The flash button starts with the off look and the freeze button with the pause look;
        // ibsFlashOn, ibsFlashAuto and ibsFreezePlay are built above but not set on any button
        // here.
        buttonFLash = new ImageButton(ibsFlashOff);
        buttonFreeze = new ImageButton(ibsFreezePause);
        buttonReset = new ImageButton(ibsReset);
        buttonRecord = new ImageButton(ibsRecord);
        buttonMeasure = new ImageButton(ibsMeasure);
        buttonAngleDrag = new ImageButton(ibsDrag);
        buttonAngleTouch = new ImageButton(ibsTouch);
        buttonLaser = new ImageButton(ibsLaser);
        buttonCalibrate = new ImageButton(ibsCalibrate);
        buttonCal = new ImageButton(ibsCalibrate);
        buttonCalReset = new ImageButton(ibsReset);
        buttonCalOk = new ImageButton(ibsCalOk);

        buttonGroupMeasurement = new ButtonGroup<ImageButton>(buttonAngleDrag, buttonAngleTouch, buttonLaser, buttonCalibrate);
        // The group checked its first button on adding; the laser mode is the one to start in. The
        // image buttons carry no text, so the button itself is checked, not looked up by text.
        buttonLaser.setChecked(true);
        // With both counts at 1 the group acts like radio buttons: checking another button
        // unchecks the current one, and clicking the checked button cannot leave none checked.
        buttonGroupMeasurement.setMaxCheckCount(1);
        buttonGroupMeasurement.setMinCheckCount(1);

        // Every button built above gets the same fixed 80 by 80 size.
        buttonSwitchCam.setSize(80, 80);
        buttonFLash.setSize(80, 80);
        buttonMeasure.setSize(80, 80);
        buttonReset.setSize(80, 80);
        buttonFreeze.setSize(80, 80);
        buttonRecord.setSize(80, 80);
        buttonCapture.setSize(80, 80);
        buttonAngleDrag.setSize(80, 80);
        buttonAngleTouch.setSize(80, 80);
        buttonLaser.setSize(80, 80);
        buttonCalibrate.setSize(80, 80);
        buttonCal.setSize(80, 80);
        buttonCalReset.setSize(80, 80);
        buttonCalOk.setSize(80, 80);

        // A libGDX Sound loads its whole file into memory, which fits short clips such as a click
        // and a shutter.
        soundButton = Gdx.audio.newSound(Gdx.files.internal("audio/sound_button_click2.wav"));
        soundShutter = Gdx.audio.newSound(Gdx.files.internal("audio/sound_shutter.wav"));

    }

    /**
     * Disposes resources etc.
     */
    public static void dispose() {
        // Assumes load has run; otherwise every field here is null and the first call throws a
        // NullPointerException. Afterwards the sprites and button styles still reference freed
        // atlas textures and must not be drawn.
        atlas.dispose();
        font.dispose();
        fontButton.dispose();
        fontCenter.dispose();
        soundButton.dispose();
        soundShutter.dispose();

    }

}

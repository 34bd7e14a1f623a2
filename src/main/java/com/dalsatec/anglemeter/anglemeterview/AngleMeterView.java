/*
 * Draws an on-screen angle meter and bubble level with libGDX, driven by rotation angles read from
 * a shared sensor controller. create loads the atlas sprites, fonts, sounds, camera and a button
 * stage. Each render call first runs update, which samples the sensor every fourth frame, turns
 * the reading into the current mode's captured angles, and moves the needles, center label or
 * bubble. It then draws the background, stage, arcs, needles, label and LED text in layers.
 * Touches on the meter frame step the lock state, the two buttons toggle bubble mode and the
 * measured side, and public fields carry settings that onResume and setAnglemeterStatusAndColors
 * apply again.
 */
package com.dalsatec.anglemeter.anglemeterview;

import android.content.Context;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.libs.sensors.SensorControllerRotation;
import com.libs.sensors.SensorFilters;
import com.dalsatec.anglemeterpro.R;

import java.text.DecimalFormat;

/** Class that displays the user interface of the application */
public class AngleMeterView extends ApplicationAdapter{

    //The measurement modes.
    public static final int MODE_ANGLE_SINGLE = 100;
    public static final int MODE_ANGLE_DIFFERENCE = 101;
    public static final int MODE_ANGLE_RELATIVE = 102;
    public static final int MODE_BUBBLE = 103;

    /**
     * Holds one of the MODE_* constants. Every switch in the drawing and update code branches on
     * it, and any other value selects no arc and the single-angle LED text.
     */
    public int modeMeasurement = MODE_ANGLE_SINGLE;
    /**
     * Mode that was active before the last changeMeasurementMode call. The bubble button uses it
     * to return to the mode the user left.
     */
    public int modeMeasurementPrev = MODE_ANGLE_SINGLE;

    //The three possible modes of locking for every measurement mode.
    public static final int STATE1 = 0;
    public static final int STATE2 = 1;
    /**
     * changeMeasureLockState counts 0, 1, 2 and wraps when it reaches 3, so these three values
     * must stay consecutive and start at zero.
     */
    public static final int STATE_LOCKED = 2;

    /**
     * One of STATE1, STATE2 or STATE_LOCKED. reset puts it back to STATE1, and taps on the meter
     * frame advance it.
     */
    public int currentState = STATE1;

    private ImageButton buttonBubbleAngle;
    private ImageButton buttonHorizontalVertical;


    /**
     * Calibrated sensor angle for the plane being measured, kept in degrees from 0 to below 360
     * before it is copied into angleRotation.
     */
    private float angleAngleMeter;
    /**
     * Latest processed reading in degrees. The mode setters copy it into angleRotation1 or
     * angleRotation2 depending on currentState.
     */
    public float angleRotation;
    /**
     * Angle captured in STATE1. It stops changing once the state moves on, which freezes the first
     * needle and the first arc.
     */
    public float angleRotation1;
    /**
     * Angle captured in STATE2 in the difference and relative modes. Returning to STATE1 clears it
     * to zero.
     */
    public float angleRotation2;
    /**
     * Value shown on the LED screen and the center label: the live angle, or in relative mode the
     * smaller angle between the two captures.
     */
    public float angleDisplay;
    public float angleDiff;
    /**
     * Remainder up to the chosen complement (90, 180 or 360). It is only recomputed in single mode
     * when a complement is selected.
     */
    private float angleComplement = 0f;
    /**
     * Counts render calls so that sensor values are taken on every fourth frame only.
     */
    private int timerAngleDisplay = 0;
    /**
     * Degrees where the scale, the needles and the arcs start. It is 270 in tablet mode on the
     * screen side and 0 otherwise.
     */
    private int angleBeginOffset = 0;

    public float angleBubbleHorizontal;
    public float angleBubbleVertical;

    public boolean isDeviceBack = false;
    public boolean isTabletMode = false;

    /**
     * Calibration offsets in degrees, subtracted from the matching raw sensor angles before any
     * display. They are static, so every instance shares them.
     */
    public static float ANGLE_CALIBRATION_YX_PLANE = 0f;
    public static float ANGLE_CALIBRATION_YZ_PLANE = 0f;
    public static float ANGLE_CALIBRATION_BUBBLE_HORIZONTAL = 0f;
    public static float ANGLE_CALIBRATION_BUBLE_VERTICAL = 0f;

    public boolean isNeedlesDisplayed = true;
    public boolean isAlertEnabled;
    public boolean isAccuracyDigit;
    /**
     * Selects the complement shown next to the single angle. "0" turns it off, and "90", "180" and
     * "360" pick the divisor used in setAngleSingleComplement.
     */
    public String stringAngleComplementSelection = "0";

    private SensorControllerRotation sensorController;
    public Color colorAnglemeterBackground;
    public Color colorAnglemeterIndicator;

    private Sprite spriteAnglemeterBackground;
    private Image imageMeasureFrame;
    private Sprite spriteBackground;
    private Sprite spriteLedScreen;
    private Sprite spriteLock;
    private Sprite spriteAngleLines;
    private Sprite spriteCircleCenter;
    private Sprite spriteNeedle1,spriteNeedle2;
    /**
     * Radius of the filled angle arcs, set a little inside the frame so the arcs sit within the
     * scale.
     */
    private float radiusArc;
    private Sprite spriteBubble;
    private Sound soundClick;
    private Sound soundAlert;
    private SpriteBatch batch;
    private Stage stageButtons;
    private RotatableActor labelAngleCenter;
    private ShapeRenderer shapeRenderer;

    private BitmapFont fontLedDiff;
    private BitmapFont fontLedSingle;
    private BitmapFont font;
    private BitmapFont fontAngleCenter;

    private GlyphLayout glyphLayoutFontSingle;
    private GlyphLayout glyphLayoutFontSingleComplement;

    private Viewport viewport;
    private OrthographicCamera camera;
    // The sizes we want to use for the game world
    // These are not sizes in pixels
    private float GAME_WORLD_WIDTH;
    /**
     * With ratioWidth at 1, every position and size below is given in these 720 by 1280 world
     * units, and the FillViewport scales them to the screen.
     */
    private float GAME_WORLD_HEIGHT;

    //The center of the angle meter frame.
    private float positionCenterX;
    /**
     * Both values are computed once in setImagesAndDrawings. The needles, bubble, arcs and label
     * all turn or move around this point.
     */
    private float positionCenterY;

    //The x and y positions for the Seven Segment Display.
    private float spriteLedX;
    /**
     * Bottom-left corner of the LED display sprite. All LED text offsets are added to it, except
     * the bubble readouts, which use fixed x positions.
     */
    private float spriteLedY;
    private String stringAngle1;
    private String stringAngle2;
    private String stringAngleDiff;
    private String stringHorizontal;
    private String stringVertical;
    /**
     * Inserted into the center label's font file name, so "black" loads
     * fonts/label/font_big_black.fnt. A matching font file must exist for each value used.
     */
    public String colorText = "black";
    /**
     * Multiplier applied to every hard-coded layout size and offset. At 1 the layout numbers are
     * used as they stand.
     */
    private float ratioWidth = 1f;

    private TextureAtlas mTextureAtlas;

    private ImageButton.ImageButtonStyle styleBubbleAngle;
    private ImageButton.ImageButtonStyle styleHorizontalVertical;
    private Color colorChartSingle;
    private Color colorChartRelative1;
    private Color colorChartRelative2;
    private Color colorChartDiff1;
    private Color colorChartDiff2;
    private InputMultiplexer inputMultiplexer;
    private DecimalFormat decimalFormat;

    /**
     * Constructor that tkes the context for referencing the resources and
     * the intance of {@link SensorControllerRotation} needed to get the
     * rotation angles of the device.
     * @param context
     * @param sensorController
     */
    public AngleMeterView(Context context, SensorControllerRotation sensorController){
        // Only Android string resources are read here. Every libGDX texture, font and sound is
        // created in create, because that is where the graphics and audio context becomes
        // available.
        this.sensorController = sensorController;
        stringAngle1 = context.getResources().getString(R.string.measurement_angle1);
        stringAngle2 = context.getResources().getString(R.string.measurement_angle2);
        stringAngleDiff = context.getResources().getString(R.string.measurement_difference);
        stringHorizontal = context.getResources().getString(R.string.measurement_horizontal);
        stringVertical = context.getResources().getString(R.string.measurement_vertical);
        colorAnglemeterBackground = new Color(1f,1f,1f,1f);
        colorAnglemeterIndicator = new Color(0.16470589f,0.14117648f,0.14117648f,1f);
        // The pattern gives at least one integer digit, but create and onResume then override its
        // fraction digits from isAccuracyDigit.
        decimalFormat = new DecimalFormat("##0.0");
    }

    /**
     * The method that runs on the first start of the application. It does the initializations
     * of all the stuff the application needs.
     */
    @Override
    public void create () {

        // All meter images come from this single atlas page. Linear filtering smooths them when
        // the viewport scales them to the screen size.
        mTextureAtlas = new TextureAtlas(Gdx.files.internal("graphics/texture_atlas_angle_meter.atlas"));
        mTextureAtlas.getTextures().first().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // setup camera and viewport
        GAME_WORLD_WIDTH = 720;
        // This is a portrait world, and its midpoint (360, 640) is the reference for centering the
        // frame and the LED screen.
        GAME_WORLD_HEIGHT = 1280;

        spriteBackground = new Sprite(new Texture("graphics/black.jpg"));
        spriteBackground.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);


        // With one fraction digit, 12.34 prints as "12.3". With none, it prints as "12", and
        // DecimalFormat's default half-even rounding turns 12.5 into "12".
        if(isAccuracyDigit){
            decimalFormat.setMaximumFractionDigits(1);
            decimalFormat.setMinimumFractionDigits(1);
        }else{
            decimalFormat.setMaximumFractionDigits(0);
            decimalFormat.setMinimumFractionDigits(0);
        }

        // The smaller LED font is reused for the difference readouts, the bubble readouts and the
        // complement text. Its color is changed before each of those draws.
        fontLedDiff = new BitmapFont(Gdx.files.internal("fonts/font_led.fnt") );
        fontLedDiff.getData().setScale(0.9f);
        fontLedSingle = new BitmapFont(Gdx.files.internal("fonts/font_led_big.fnt"));
        fontLedSingle.setColor(Color.FIREBRICK);

        font = new BitmapFont(Gdx.files.internal("fonts/font.fnt"));


        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font.getData().setScale(0.5f);

        glyphLayoutFontSingle = new GlyphLayout();
        glyphLayoutFontSingleComplement = new GlyphLayout();

        // Loaded from colorText at creation. onResume reloads it later only if colorText names a
        // different file.
        fontAngleCenter = new BitmapFont(Gdx.files.internal("fonts/label/font_big_" + colorText + ".fnt"));
        fontAngleCenter.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // This must run before setImagesAndDrawings, which reads camera.combined, and before
        // createImageButtons, which builds the stage on this viewport and batch.
        setCameraViewportBatch();

        soundClick = Gdx.audio.newSound(Gdx.files.internal("audio/sound_click.ogg"));
        soundAlert = Gdx.audio.newSound(Gdx.files.internal("audio/beep.wav"));


        // The alpha values below 1 make the arcs translucent over the scale, which is why each arc
        // method turns on GL blending.
        colorChartSingle = new Color(.30f,.80f,.40f,.5f);
        colorChartRelative1 = new Color(.85f,.85f,.14f,.5f);
        colorChartRelative2 = new Color(.95f,.55f,.05f,.5f);
        colorChartDiff1 = new Color(.9f,.38f,.61f,.7f);
        colorChartDiff2 = new Color(.22f,.65f,.7f,.7f);

        // The images come first because createImageButtons adds imageMeasureFrame to the stage and
        // places the label at the center computed here.
        setImagesAndDrawings();
        createImageButtons();

        // Listeners can only be attached once the frame and both buttons exist.
        addListeners();
        // connect Input Multiplexer to input
        inputMultiplexer = new InputMultiplexer(stageButtons);
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Calling onResume at the end applies the accuracy, tablet offset, colors and button
        // states through the same path used on later resumes.
        onResume();
    }


    public void onResume() {
        // Settings such as isAccuracyDigit and isTabletMode are public fields that can change
        // while paused, so they are read again here instead of only in create.
        if(isAccuracyDigit){
            decimalFormat.setMaximumFractionDigits(1);
            decimalFormat.setMinimumFractionDigits(1);
        }else{
            decimalFormat.setMaximumFractionDigits(0);
            decimalFormat.setMinimumFractionDigits(0);
        }

        // With the screen side up in tablet mode, the scale starts at 270 degrees, which matches
        // the extra half turn added to the reading in updateAccelerometerValues.
        if (isTabletMode) {
            angleBeginOffset = 270;
        } else {
            angleBeginOffset = 0;
        }
        setAnglemeterStatusAndColors();
        // labelAngleCenter is null until create has run, so a call made before that skips the
        // label update.
        if(labelAngleCenter != null) {
            labelAngleCenter.setDecimalFormat(decimalFormat);
            // The text colour setting picks the label's font file; a font holds a texture, so a
            // changed colour is loaded on the render thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    String file = "fonts/label/font_big_" + colorText + ".fnt";
                    // Comparing the loaded font's path with the wanted file avoids reloading an
                    // unchanged font. The old font is disposed before the new one replaces it in
                    // the label style.
                    if (!fontAngleCenter.getData().fontFile.path().equals(file)) {
                        fontAngleCenter.dispose();
                        fontAngleCenter = new BitmapFont(Gdx.files.internal(file));
                        fontAngleCenter.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                        labelAngleCenter.setLabelStyleFont(fontAngleCenter);
                    }
                }
            });
        }
    }

    private void setCameraViewportBatch() {
        camera = new OrthographicCamera(GAME_WORLD_WIDTH,GAME_WORLD_HEIGHT);
        viewport = new FillViewport(GAME_WORLD_WIDTH,GAME_WORLD_HEIGHT,camera);
        // The camera is centered by hand rather than through viewport.update, so world point (0,0)
        // stays at the bottom-left of the visible area.
        viewport.apply();
        //Make the camera center the game world
        camera.position.set(camera.viewportWidth / 2, camera.viewportHeight / 2, 0);
        camera.update();
        //Create a spriteBatch to draw several images in one draw call ( Optimization concept : How to decrease draw calls ? )
        batch = new SpriteBatch();
        // Stage.draw also sets this batch's projection from the same camera, so sprites and stage
        // actors share one coordinate system.
        batch.setProjectionMatrix(camera.combined);
    }

    private void setImagesAndDrawings() {
        shapeRenderer = new ShapeRenderer();
        // The arcs are drawn in world units too, because the shape renderer uses the same camera
        // matrix as the batch.
        shapeRenderer.setProjectionMatrix(camera.combined);


        imageMeasureFrame = new Image(mTextureAtlas.findRegion("frame"));
        spriteAnglemeterBackground = new Sprite(mTextureAtlas.findRegion("background"));

        // The frame is 700 by 700 at ratio 1, so it is placed at x = 360 - 350 = 10 and y = 640 -
        // 350 + 90 = 380. That puts the center at (360, 730).
        imageMeasureFrame.setSize(700   * ratioWidth, 700 * ratioWidth);
        imageMeasureFrame.setPosition(GAME_WORLD_WIDTH / 2 - imageMeasureFrame.getWidth() / 2, GAME_WORLD_HEIGHT / 2 - imageMeasureFrame.getHeight() / 2 + 90 * ratioWidth);

        positionCenterX = imageMeasureFrame.getX() + imageMeasureFrame.getWidth() / 2;
        positionCenterY = imageMeasureFrame.getY() + imageMeasureFrame.getHeight() / 2;

        spriteAnglemeterBackground.setSize(imageMeasureFrame.getWidth(),imageMeasureFrame.getHeight());
        spriteAnglemeterBackground.setPosition(imageMeasureFrame.getX(),imageMeasureFrame.getY());

        spriteAngleLines = new Sprite(mTextureAtlas.findRegion("indicator_anglemeter"));


        spriteAngleLines.setSize(imageMeasureFrame.getWidth(),imageMeasureFrame.getHeight());
        spriteAngleLines.setPosition(imageMeasureFrame.getX(), imageMeasureFrame.getY());


        spriteNeedle1 = new Sprite(mTextureAtlas.findRegion("needle"));
        spriteNeedle1.setPosition(positionCenterX - spriteNeedle1.getWidth() / 2, positionCenterY - spriteNeedle1.getHeight() / 2);
        spriteNeedle1.setColor(0.16078432f, 0.4745098039f, 1f, 0.8f);
        // The needle starts at -90 degrees. updateNeedles subtracts 90 in the same way, so a zero
        // reading with zero offset leaves the needle where it was created.
        spriteNeedle1.setRotation(-90);

        // The copy constructor gives the second needle the same region, position, color and
        // rotation as the first.
        spriteNeedle2 = new Sprite(spriteNeedle1);

        spriteCircleCenter = new Sprite(mTextureAtlas.findRegion("circle_logo"));
        spriteCircleCenter.setSize(60 * ratioWidth, 60 * ratioWidth);
        spriteCircleCenter.setPosition(positionCenterX - spriteCircleCenter.getWidth() / 2, positionCenterY - spriteCircleCenter.getHeight() / 2);

        spriteLock = new Sprite(mTextureAtlas.findRegion("iconLock"));
        spriteLock.setPosition(50 * ratioWidth, imageMeasureFrame.getY() + imageMeasureFrame.getHeight() - 80 * ratioWidth);

        // At ratio 1 the radius is 350 - 58 = 292 world units.
        radiusArc = imageMeasureFrame.getWidth() / 2 - 58 * ratioWidth;

        spriteBubble = new Sprite(mTextureAtlas.findRegion("bubble"));

        spriteLock.setSize(40 * ratioWidth,40 * ratioWidth);
        spriteBubble.setSize(80 * ratioWidth,80 * ratioWidth);
        spriteBubble.setPosition(positionCenterX - spriteBubble.getWidth() / 2, positionCenterY - spriteBubble.getHeight() / 2);

        spriteLedScreen = new Sprite(mTextureAtlas.findRegion("display"));
        spriteLedScreen.setSize(660 * ratioWidth,110 * ratioWidth);
        // The LED screen sits 60 units below the frame, so at ratio 1 it is at y = 380 - 110 - 60
        // = 210 and x = 360 - 330 = 30.
        spriteLedScreen.setPosition(GAME_WORLD_WIDTH / 2 - spriteLedScreen.getWidth() / 2, imageMeasureFrame.getY() - spriteLedScreen.getHeight() - 60 * ratioWidth);

        spriteLedX = spriteLedScreen.getX();
        spriteLedY = spriteLedScreen.getY();
    }

    private void createImageButtons() {

        // The stage reuses the shared batch instead of creating its own, so render must call
        // stageButtons.draw outside any batch.begin and end pair.
        stageButtons = new Stage(viewport,batch);

        // The label is placed on the meter center. The same decimalFormat instance is passed in,
        // and onResume passes it again after the fraction digits change.
        labelAngleCenter = new RotatableActor(new Label.LabelStyle(fontAngleCenter, Color.WHITE), decimalFormat);
        labelAngleCenter.setPosition(positionCenterX, positionCenterY);

        styleBubbleAngle = new ImageButton.ImageButtonStyle();
        styleBubbleAngle.up = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconAngle")));
        // The down and checked drawables are the same, so the bubble button shows the bubble icon
        // while pressed and whenever setAnglemeterStatusAndColors marks it checked in bubble mode.
        styleBubbleAngle.down = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconBubble")));
        styleBubbleAngle.checked = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconBubble")));

        styleHorizontalVertical = new ImageButton.ImageButtonStyle();
        styleHorizontalVertical.up = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconHorizontal")));
        styleHorizontalVertical.down = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconVertical")));
        styleHorizontalVertical.checked = new TextureRegionDrawable(new TextureRegion(mTextureAtlas.findRegion("iconVertical")));


        buttonBubbleAngle = new ImageButton(styleBubbleAngle);
        buttonHorizontalVertical = new ImageButton(styleHorizontalVertical);


        // Adding the frame as an actor lets it receive touches, and the frame's listener drives
        // the lock state.
        stageButtons.addActor(imageMeasureFrame);

        final Table tableButtons = new Table();
        // At ratio 1 the button row is 100 units tall starting at y = 350, so it overlaps the
        // lower edge of the frame.
        tableButtons.setBounds(0,imageMeasureFrame.getY() - 30 * ratioWidth,GAME_WORLD_WIDTH,100 * ratioWidth);
        tableButtons.left();
        tableButtons.add(buttonBubbleAngle).expandX().left().padLeft(40 * ratioWidth).width(80 * ratioWidth).height(80 * ratioWidth);
        tableButtons.add(buttonHorizontalVertical).expandX().right().padRight(40 * ratioWidth).width(80 * ratioWidth).height(80 * ratioWidth);
        stageButtons.addActor(tableButtons);

    }

    protected void setAnglemeterStatusAndColors() {
        // This guard lets the method be called, through reset or onResume, before create has built
        // the sprites. Until then it does nothing.
        if(imageMeasureFrame != null) {

            // The scale is turned a quarter turn only in tablet mode, outside bubble mode and on
            // the screen side. This matches angleBeginOffset being 270 in exactly that case.
            if (!isTabletMode || modeMeasurement == MODE_BUBBLE || isDeviceBack) {
                spriteAngleLines.setRotation(0);
            } else {
                spriteAngleLines.setRotation(-90);
            }

            // Bubble mode swaps the scale image and tints the background. It also hides the side
            // switch, since the bubble readings do not depend on isDeviceBack.
            if (modeMeasurement == AngleMeterView.MODE_BUBBLE) {
                spriteAnglemeterBackground.setColor(0.83137256f, 0.99607843f, 0.078431375f, 1f);
                spriteAngleLines.setRegion(mTextureAtlas.findRegion("indicator_bubble"));
                spriteAngleLines.setColor(0,0,0,.85f);
                fontLedDiff.setColor(Color.FOREST);

                if(buttonBubbleAngle != null) {
                    buttonBubbleAngle.setChecked(true);
                }
                if(buttonHorizontalVertical != null) {
                    buttonHorizontalVertical.setVisible(false);
                }
            } else {

                // Outside bubble mode the colors come from the public color fields, so changed
                // settings take effect on the next call.
                spriteAnglemeterBackground.setColor(colorAnglemeterBackground);
                spriteAngleLines.setRegion(mTextureAtlas.findRegion("indicator_anglemeter"));
                spriteAngleLines.setColor(colorAnglemeterIndicator);

                if(buttonBubbleAngle != null) {
                    buttonBubbleAngle.setChecked(false);
                }
                if(buttonHorizontalVertical != null) {
                    buttonHorizontalVertical.setVisible(true);
                }
            }
        }
    }

    private void addListeners() {

        imageMeasureFrame.addListener(new InputListener(){
            // Returning true from touchDown is what makes scene2d deliver the matching touchUp to
            // this listener, so the lock state changes only after a completed touch on the frame.
            public boolean touchDown ( InputEvent event, float x, float y, int pointer, int button ) {
                soundClick.play(0.8f);
                return true;
            }
            public void touchUp ( InputEvent event, float x, float y, int pointer, int button ) {
                super.touchUp(event, x, y, pointer, button);
                changeMeasureLockState();
            }
        });

        buttonBubbleAngle.addListener(new InputListener(){
            public boolean touchDown ( InputEvent event, float x, float y, int pointer, int button ) {
                soundClick.play(0.8f);
                return true;
            }
            public void touchUp ( InputEvent event, float x, float y, int pointer, int button ) {
                super.touchUp(event, x, y, pointer, button);
                // This toggles between bubble mode and the previous mode. For example, single to
                // bubble stores single as the previous mode, and a second tap resets to single. If
                // the previous mode was also bubble, it falls back to single.
                if(modeMeasurement == MODE_BUBBLE){
                    if(modeMeasurementPrev == MODE_BUBBLE)
                        modeMeasurementPrev = MODE_ANGLE_SINGLE;
                    reset(modeMeasurementPrev);
                } else{
                    reset(MODE_BUBBLE);
                }
            }
        });

        buttonHorizontalVertical.addListener(new InputListener(){
            public boolean touchDown ( InputEvent event, float x, float y, int pointer, int button ) {
                soundClick.play(0.8f);
                return true;
            }
            public void touchUp ( InputEvent event, float x, float y, int pointer, int button ) {
                super.touchUp(event, x, y, pointer, button);
                // Switching sides turns the center label by a quarter turn. The start offset is
                // reset because back-side measuring always starts at 0, while tablet mode with the
                // screen side up starts at 270; the scale is turned to match.
                isDeviceBack = !isDeviceBack;
                // The quarter turn is applied on every toggle in both directions, keeping the
                // label in step with the side that faces the user.
                labelAngleCenter.rotate(90);

                if (isDeviceBack) {
                    angleBeginOffset = 0;
                }

                if (!isDeviceBack && isTabletMode) {
                    angleBeginOffset = 270;
                }
                // Switching sides changes the rotation condition for the scale, so the scale is
                // updated right away.
                setAnglemeterStatusAndColors();

            }
        });

    }

    public void changeMeasurementMode(int mode){
        // Only the mode is stored here. currentState and the captured angles are left alone unless
        // the caller goes through reset.
        modeMeasurementPrev = modeMeasurement;
        modeMeasurement = mode;
    }

    private void changeMeasureLockState() {
        // In the two-angle modes each tap cycles STATE1, STATE2, STATE_LOCKED and back. Entering
        // STATE1 clears the second capture, and entering STATE2 resets the positioner's timer.
        if (modeMeasurement == MODE_ANGLE_DIFFERENCE || modeMeasurement == MODE_ANGLE_RELATIVE) {
            currentState++;
            if(currentState == 3){
                currentState = STATE1;
            }
            if(currentState == STATE1){
                angleRotation2 = 0;
            }
            if(currentState == STATE2){
                SpriteBubblePositioner.resetTimer();
            }
        }else {
            // In single and bubble modes a tap only toggles between STATE1 and STATE_LOCKED. If
            // the state is STATE2, it stays unchanged.
            if (currentState == STATE1) {
                currentState = STATE_LOCKED;
            } else if (currentState == STATE_LOCKED) {
                currentState = STATE1;
            }
        }
    }

    /** The libgdx method called automatically at each frame render. */
    @Override
    public void render () {

        // The screen is cleared to white before the opaque background is drawn over it.
        Gdx.gl.glClearColor(1,1,1,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // render
        if(batch != null) {

            update();

            // The background image is opaque, so it is drawn with blending off. Blending is
            // switched back on for the translucent layers drawn after it.
            batch.disableBlending();
            batch.begin();
            spriteBackground.draw(batch);
            batch.end();

            batch.enableBlending();

            // The stage begins and ends the shared batch itself, so it is drawn between the two
            // explicit batch passes.
            stageButtons.draw();

            batch.begin();
            spriteAnglemeterBackground.draw(batch);

            if (modeMeasurement == MODE_BUBBLE) {
                spriteBubble.draw(batch);
            }

            spriteAngleLines.draw(batch);
            // The batch has to end before drawShapeRenderer, because a SpriteBatch and a
            // ShapeRenderer cannot draw at the same time.
            batch.end();

            drawShapeRenderer();

            // Later draws appear on top: needles, then the center label, then the LED screen and
            // its text, and finally the lock icon.
            batch.begin();
            if (modeMeasurement != MODE_BUBBLE){
                drawNeedleSprites();
            }

            // The center label is hidden in bubble mode, and in difference mode it is hidden once
            // the measurement is locked.
            if (modeMeasurement == MODE_ANGLE_SINGLE ||
                    modeMeasurement == MODE_ANGLE_RELATIVE ||
                    (modeMeasurement == MODE_ANGLE_DIFFERENCE && currentState != STATE_LOCKED)) {

                labelAngleCenter.draw(batch, 1);
            }

            spriteLedScreen.draw(batch);
            drawLEDFonts();

            if (currentState == STATE_LOCKED) {
                spriteLock.draw(batch);
            }
            batch.end();
        }
    }

    private void update(){

        updateAccelerometerValues();
        checkAlertSound();

        // Outside bubble mode the label and needles follow the captured angles. In bubble mode
        // only the bubble is moved.
        if(modeMeasurement != MODE_BUBBLE) {
            updateLabelCenter();
            updateNeedles();
        } else if(modeMeasurement == MODE_BUBBLE){
            setBubblePosition();
        }
    }

    private void updateAccelerometerValues() {

        timerAngleDisplay++;
        // Sensor values are read on every fourth render call. Between reads, all angles keep their
        // last values.
        if (timerAngleDisplay == 4 ) {
            if (modeMeasurement == MODE_BUBBLE) {
                // Locking in bubble mode freezes both bubble angles. They are passed through a
                // low-pass filter with factor 0.6 on each read.
                if(currentState != STATE_LOCKED) {
                    angleBubbleVertical = SensorFilters.lowPass(angleBubbleVertical, sensorController.angleYZ - ANGLE_CALIBRATION_BUBLE_VERTICAL, 0.6f);
                    angleBubbleHorizontal = SensorFilters.lowPass(angleBubbleHorizontal, sensorController.angleXZ - ANGLE_CALIBRATION_BUBBLE_HORIZONTAL, 0.6f);
                }
            } else {
                // On the screen side the meter measures the angle in the YX plane, and on the back
                // side the angle in the YZ plane. Each is reduced by its own calibration value.
                if (!isDeviceBack) {
                    angleAngleMeter = sensorController.angleYX;
                    angleAngleMeter = angleAngleMeter - ANGLE_CALIBRATION_YX_PLANE;
                } else {
                    angleAngleMeter = sensorController.angleYZ;
                    angleAngleMeter = angleAngleMeter - ANGLE_CALIBRATION_YZ_PLANE;
                }
                // Subtracting the calibration can drop the value below zero, and one addition of
                // 360 brings it back. For example, a reading of 10 with a calibration of 25 gives
                // -15, then 345.
                if (angleAngleMeter < 0) {
                    angleAngleMeter += 360;
                }

                // In tablet mode on the screen side the reading is turned half a turn and wrapped.
                // For example, 345 + 180 = 525, and 525 % 360 = 165.
                if (!isDeviceBack && isTabletMode) {
                    angleAngleMeter += 180;
                    angleAngleMeter = angleAngleMeter % 360;
                }

                if (Math.abs(angleAngleMeter - angleRotation) > 180) {
                    angleRotation = angleAngleMeter;
                } else {
                    angleRotation = SensorFilters.lowPass(angleRotation, angleAngleMeter, 0.6f);
                }

                angleRotation = angleAngleMeter;
                if (angleRotation < 0) angleRotation = -angleRotation;
                setAnglemeterAngleMode();
            }
            timerAngleDisplay = 0;
        }
    }

    private void setAnglemeterAngleMode() {
        // Bubble mode has no case here because bubble angles are handled before this method is
        // reached.
        switch (modeMeasurement) {
            case MODE_ANGLE_SINGLE:
                setAngleSingle();
                break;
            case MODE_ANGLE_DIFFERENCE:
                setAngleDifference();
                break;
            case MODE_ANGLE_RELATIVE:
                setAngleRelative();
            default:
                break;
        }

    }

    private void setAngleSingle() {

        // While unlocked, the first capture follows the live angle. Once locked, angleRotation1
        // and angleDisplay freeze, and so do the needle and arc drawn from them.
        if (currentState == STATE1) {
            angleDisplay = angleRotation1 = angleRotation;
        }
        // The complement is recomputed every read, including when locked, so it always matches the
        // shown angle.
        if(!stringAngleComplementSelection.equals("0")){
            setAngleSingleComplement();
        }
    }

    private void setAngleSingleComplement() {
        switch(stringAngleComplementSelection) {
            case "90":
                // For a display of 130: "90" gives 90 - 40 = 50, "180" gives 180 - 130 = 50, and
                // "360" gives 360 - 130 = 230.
                angleComplement = 90 - (angleDisplay % 90);
                break;
            case "180":
                angleComplement = 180 - (angleDisplay % 180);
                break;
            case "360":
                angleComplement = 360 - angleDisplay;
                break;

        }
    }

    private void setAngleRelative() {

        // In STATE_LOCKED neither branch runs, so both captures and the shown angle stay frozen.
        if (currentState == STATE1) {
            angleDisplay = angleRotation1 = angleRotation;
        }else
        if (currentState == STATE2) {
            angleDisplay = angleRotation2 = angleRotation;

            // The shown value is the smaller angle between the two captures. For example, 350 and
            // 10 differ by 340, which is above 180, so 20 is shown.
            angleDisplay = Math.abs(angleRotation1 - angleRotation2);
            if(angleDisplay > 180f){
                angleDisplay = 360f - angleDisplay;
            }

            // Rounds to a tenth: 12.345 becomes 123.45, which rounds to 123, then 12.3.
            angleDisplay = Math.round(angleDisplay *10f)/10f;
        }
    }

    private void setAngleDifference() {

        if (currentState == STATE1) {
            angleDisplay = angleRotation1 = angleRotation;
        }else
        if (currentState == STATE2) {
            // In STATE2 the LED shows the live second angle, while angleDiff is the plain absolute
            // difference without wrapping. For example, 30 and 100 give 70, and 350 and 10 give
            // 340.
            angleDisplay = angleRotation2 = angleRotation;

            angleDiff = Math.abs(angleRotation2 - angleRotation1);
            angleDiff = Math.round(angleDiff *10f)/10f;
        }
    }

    private void setBubblePosition() {
        // The bubble starts from the position that centers it on the meter. The positioner moves
        // it from there using the two bubble angles.
        SpriteBubblePositioner.setBubbleSpritePosition(positionCenterX - spriteBubble.getWidth() / 2, positionCenterY - spriteBubble.getHeight() / 2, angleBubbleHorizontal, angleBubbleVertical, spriteBubble);

    }

    private void checkAlertSound() {
        if(isAlertEnabled) {
            // Alerts are only checked when enabled. The decision is made from the mode, the state
            // and both captured angles.
            SpriteBubblePositioner.checkAlertSound(modeMeasurement, currentState, angleRotation1, angleRotation2, soundAlert);
        }
    }

    private void updateLabelCenter() {

        // The text is refreshed every frame, but the label is turned only on the screen side and
        // only while unlocked.
        labelAngleCenter.setText(angleDisplay);
        if (!isDeviceBack){
            if(currentState != STATE_LOCKED) {
                if(isTabletMode){
                    // Adding ANGLE_CALIBRATION_YX_PLANE back cancels its subtraction in
                    // updateAccelerometerValues, so the label follows the uncalibrated YX angle.
                    labelAngleCenter.rotate(180 + angleRotation + ANGLE_CALIBRATION_YX_PLANE);
                }else{
                    labelAngleCenter.rotate(angleRotation + ANGLE_CALIBRATION_YX_PLANE);
                }
                // act advances the label's actor state by the frame time. Without it, any actions
                // on the label would not progress.
                labelAngleCenter.act(Gdx.graphics.getDeltaTime());
            }
        }
    }

    private void updateNeedles() {
        switch (modeMeasurement) {
            case MODE_ANGLE_SINGLE:
                // Needle angle = capture + start offset - 90. For example, 45 with offset 0 gives
                // -45, and with offset 270 gives 225. The second needle stays at the start of the
                // scale in single mode.
                spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                spriteNeedle2.setRotation(angleBeginOffset - 90);
                break;
            case MODE_ANGLE_DIFFERENCE:

                // Until the second angle is captured, the second needle marks the start of the
                // scale. After that it shows angleRotation2.
                if (currentState == STATE1) {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                    spriteNeedle2.setRotation(angleBeginOffset - 90);
                } else {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                    spriteNeedle2.setRotation(angleRotation2 + angleBeginOffset - 90);
                }

                break;
            case MODE_ANGLE_RELATIVE:

                if (currentState == STATE1) {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                    spriteNeedle2.setRotation(angleBeginOffset - 90);
                } else {
                    spriteNeedle1.setRotation(angleRotation1 + angleBeginOffset - 90);
                    spriteNeedle2.setRotation(angleRotation2 + angleBeginOffset - 90);
                }

                break;
            default:
                break;
        }

    }

    private void drawNeedleSprites() {

        // The needles can be hidden through isNeedlesDisplayed, but the center circle is always
        // drawn over them.
        if(isNeedlesDisplayed){
            if (spriteNeedle2 != null) {
                spriteNeedle2.draw(batch);
            }
            if (spriteNeedle1 != null) {
                spriteNeedle1.draw(batch);
            }
        }
        if (spriteCircleCenter != null) {
            spriteCircleCenter.draw(batch);
        }
    }

    private void drawShapeRenderer() {

        // shapeRenderer is null before create and after dispose, so no arc is drawn in those
        // cases.
        if (shapeRenderer != null) {

            switch (modeMeasurement)
            {
                case MODE_ANGLE_SINGLE:
                    drawAngleSingleArc();
                    break;
                case MODE_ANGLE_DIFFERENCE:
                    drawAngleDifferenceArc();
                    break;
                case MODE_ANGLE_RELATIVE:
                    drawAngleRelativeArc();
                default:
                    break;
            }
        }
    }

    private void drawAngleSingleArc() {
        // ShapeRenderer does not enable blending itself, so GL blending is turned on for the
        // translucent arc color and turned off afterwards.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // shape renderer
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(colorChartSingle);
        // The arc sweeps counterclockwise from the scale start by the first capture. For example,
        // 60 with offset 0 fills from 0 to 60 degrees.
        shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void drawAngleRelativeArc() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // In STATE1 the arc sweeps from the scale start by the shown angle. In STATE2 and
        // STATE_LOCKED it spans the smaller gap between the two captures.
        if (currentState == STATE1) {
            shapeRenderer.setColor(colorChartRelative1);
            shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleDisplay);
        } else {
            shapeRenderer.setColor(colorChartRelative2);
            // The start is chosen so the arc covers the shorter way. For example, with 350 and 10
            // the difference is above 180, so the arc starts at 350 and sweeps 20 degrees. With 30
            // and 100 it starts at 30 and sweeps 70.
            if(Math.abs(angleRotation2 - angleRotation1) > 180){
                if(angleRotation2 >= angleRotation1){
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset  + angleRotation2, angleDisplay);
                } else {
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset  + angleRotation1, angleDisplay);
                }
            } else {
                if(angleRotation2 >= angleRotation1){
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset  + angleRotation1, angleDisplay);
                } else {
                    shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset  + angleRotation2, angleDisplay);
                }
            }
        }
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void drawAngleDifferenceArc() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // In STATE1 the arc follows the live angle. After that, one color covers the span up to
        // the smaller capture and the other covers the span between the two captures.
        if(currentState == STATE1) {
            shapeRenderer.setColor(colorChartDiff1);
            shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation);
        }else if(angleRotation2 > angleRotation1){
            shapeRenderer.setColor(colorChartDiff1);
            shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation1);
            shapeRenderer.setColor(colorChartDiff2);
            shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation1, angleRotation2 - angleRotation1);
        } else {
            shapeRenderer.setColor(colorChartDiff1);
            shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset + angleRotation2, angleRotation1 - angleRotation2);
            shapeRenderer.setColor(colorChartDiff2);
            shapeRenderer.arc(positionCenterX, positionCenterY, radiusArc, angleBeginOffset, angleRotation2);
        }
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    private void drawLEDFonts() {
        switch (modeMeasurement) {
            case MODE_ANGLE_DIFFERENCE:
                drawAngleDifferenceLEDFonts();
                break;
            case MODE_BUBBLE:
                drawBubbleLEDFonts();
                break;
            // Both single and relative modes use the single large readout.
            default:
                drawAngleSingleLEDFonts();
                break;
        }
    }

    private void drawAngleSingleLEDFonts(){
        glyphLayoutFontSingle.setText(fontLedSingle, decimalFormat.format(angleDisplay));
        // The text is centered on the LED screen. For example, screen x 30, width 660 and text
        // width 200 give x = 30 + 330 - 100 = 260.
        float x = spriteLedX + spriteLedScreen.getWidth() / 2 - glyphLayoutFontSingle.width / 2;

        if(!stringAngleComplementSelection.equals("0")){
            fontLedDiff.setColor(Color.FOREST);
            glyphLayoutFontSingleComplement.setText(fontLedDiff, "(" + decimalFormat.format(angleComplement) + ")");
            // The main value and the complement are centered together. With widths of 200 and 100,
            // x = 30 + 330 - 150 = 210, and the complement starts right after the main value at
            // 410, on a lower baseline.
            x = spriteLedX + spriteLedScreen.getWidth() / 2 - (glyphLayoutFontSingle.width / 2 + glyphLayoutFontSingleComplement.width / 2);
            fontLedSingle.draw(batch, glyphLayoutFontSingle, x, spriteLedY + 85 * ratioWidth);
            fontLedDiff.draw(batch, glyphLayoutFontSingleComplement, glyphLayoutFontSingle.width + x, spriteLedY + 60 * ratioWidth);

        }else{
            fontLedSingle.draw(batch, glyphLayoutFontSingle, x, spriteLedY + 85 * ratioWidth);
        }
    }

    private void drawAngleDifferenceLEDFonts(){

        // The three captions sit at fixed offsets from the LED screen's left edge. The values
        // below use slightly different offsets.
        font.draw(batch, stringAngle1 , spriteLedX + 80 * ratioWidth, spriteLedY + 92 * ratioWidth);
        font.draw(batch, stringAngle2 , spriteLedX + 275 * ratioWidth, spriteLedY + 92 * ratioWidth);
        font.draw(batch, stringAngleDiff , spriteLedX + 470 * ratioWidth, spriteLedY + 92 * ratioWidth);

        // Before the second capture, only the live first angle is shown, and dashes stand in for
        // the second angle and the difference.
        if (currentState == STATE1) {
            fontLedDiff.setColor(colorChartDiff1);
            fontLedDiff.draw(batch, decimalFormat.format(angleRotation1), spriteLedX + 60 * ratioWidth, spriteLedY + 65 * ratioWidth);
            fontLedDiff.setColor(Color.BLACK);
            fontLedDiff.draw(batch, "-", spriteLedX + 310 * ratioWidth, spriteLedY + 65 * ratioWidth);
            fontLedDiff.draw(batch, "-", spriteLedX + 510 * ratioWidth, spriteLedY + 65 * ratioWidth);
        } else {
            fontLedDiff.setColor(colorChartDiff1);
            fontLedDiff.draw(batch, decimalFormat.format(angleRotation1), spriteLedX + 60 * ratioWidth, spriteLedY + 65 * ratioWidth);
            fontLedDiff.setColor(colorChartDiff2);
            fontLedDiff.draw(batch, decimalFormat.format(angleRotation2), spriteLedX + 255 * ratioWidth, spriteLedY + 65 * ratioWidth);
            fontLedDiff.setColor(Color.LIGHT_GRAY);
            fontLedDiff.draw(batch, decimalFormat.format(angleDiff), spriteLedX + 460 * ratioWidth, spriteLedY + 65 * ratioWidth);
        }

    }

    private void drawBubbleLEDFonts(){
        // These x positions are measured from the world's left edge, not from spriteLedX.
        font.draw(batch, stringHorizontal, 140 * ratioWidth, spriteLedY + 92 * ratioWidth);
        font.draw(batch, stringVertical, 420 * ratioWidth, spriteLedY + 92 * ratioWidth);
        fontLedDiff.draw(batch, decimalFormat.format(angleBubbleHorizontal), 130 * ratioWidth, spriteLedY + 65 * ratioWidth);
        fontLedDiff.draw(batch, decimalFormat.format(angleBubbleVertical), 410 * ratioWidth, spriteLedY + 65 * ratioWidth);
    }


    public void reset(int mode) {
        // changeMeasurementMode records the outgoing mode, which the bubble button later uses to
        // return to it.
        changeMeasurementMode(mode);
        currentState = STATE1;
        // Entering bubble mode keeps the captured angles. Any other mode starts again from zero
        // with no captures.
        if (modeMeasurement != MODE_BUBBLE) {
            angleDisplay = 0;
            angleRotation1 = 0;
            angleRotation2 = 0;
            angleDiff = 0;
            SpriteBubblePositioner.resetTimer();
        }
        // Applies the new mode's scale image, colors and button states right away, before the next
        // render.
        setAnglemeterStatusAndColors();
    }



    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // FillViewport keeps the world's aspect ratio and fills the screen, cropping any part of
        // the world that does not fit.
        viewport.update(width,height);
    }

    @Override
    public void dispose() {
        super.dispose();

        // batch is non-null only between create and the first dispose, so a dispose before create
        // or a second dispose releases nothing.
        if(batch != null) {
            if (batch != null) {
                batch.dispose();
                batch = null;
            }
            if (shapeRenderer != null) {
                shapeRenderer.dispose();
                shapeRenderer = null;
            }
            if(mTextureAtlas != null) {
                mTextureAtlas.dispose();
            }
            if(spriteBackground != null && spriteBackground.getTexture() != null) {
                spriteBackground.getTexture().dispose();
            }

            if(fontLedDiff != null) {
                fontLedDiff.dispose();
            }

            if(fontLedSingle != null) {
                fontLedSingle.dispose();
            }

            if(font != null) {
                font.dispose();
            }

            if(fontAngleCenter != null) {
                fontAngleCenter.dispose();
            }

            // The stage was given the shared batch, which is disposed above, so the stage's own
            // dispose does not release that batch again.
            if(stageButtons != null){
                stageButtons.dispose();
            }

            // Both sounds are created together in create, so they are released together here.
            if(soundClick != null && soundAlert != null){
                soundClick.dispose();
                soundAlert.dispose();
            }

        }

    }

}

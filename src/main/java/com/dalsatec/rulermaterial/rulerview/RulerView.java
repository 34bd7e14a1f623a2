/*
 * Draws a ruler that fills the view, with a millimetre or sixteenth-inch scale along its top and
 * bottom edges. It lets the user measure a length between two draggable pointers, measure the
 * sides and area of a rectangle, or calibrate the millimetre spacing. Touches enter through
 * dispatchTouchEvent, which records which pointer handle is held and sends move events, by mode,
 * to calculateLength, calculateAra or calibrate. Those methods only update fields, and onDraw
 * reads the same fields to paint scales, pointers and labels. setSharedPrefrences must be called
 * before the first size change, because onSizeChanged calls setUpRulerConfigurations, which reads
 * units, margins, dragging and the calibration coefficient from those preferences.
 */
package com.dalsatec.rulermaterial.rulerview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.libs.utils.ConversionUtils;
import com.dalsatec.anglemeterpro.R;

/**
 * Extends FrameLayout but paints everything itself in onDraw; because dispatchTouchEvent never
 * passes events to super, any child views would receive no touches.
 */
public class RulerView extends FrameLayout {

    /**
     * Mode codes compared against mode in dispatchTouchEvent and onDraw; onDraw draws any value
     * other than length or area as calibration, while dispatchTouchEvent ignores moves in an
     * unknown mode.
     */
    public static final int MODE_LENGTH = 1000;
    public static final int MODE_AREA = 1001;
    public static final int MODE_CALIBRATE = 1002;
    /**
     * Public, so a caller switches modes by assigning it, and the next touch and draw pick the new
     * value up.
     */
    public int mode = MODE_LENGTH;
    /**
     * Mode seen by the previous onDraw, used there to detect leaving area mode and clear the
     * rectangle.
     */
    public int modePrev = MODE_LENGTH;
    private DisplayMetrics displayMetrics;
    private Paint paintRuler;
    private Paint paintText;
    private Paint paintPointer;
    private Paint paintDashedLine;
    private Paint paintAreaRectangle;

    public int colorAreaFill;
    public int colorAreaStroke;
    public int colorRectTop;
    public int colorRectBottom;
    public int colorRulerLinesTop;
    public int colorRulerLinesBottom;
    public int colorTextTop;
    public int colorTextBottom;
    public int colorPointerTop;
    public int colorPointerBottom;
    public int colorPointerTopFill;
    public int colorPointerBottomFill;
    public int colorRulerTopArea;
    public int colorRulerBottomArea;
    public int colorRectTopArea;
    public int colorRectBottomArea;
    private String stringLength;
    private String stringWidth;
    private String stringArea;

    private int screenWidthPx;
    private int screenHeightPx;
    private int rulerHeight;
    /**
     * Current horizontal pixels per millimetre, the device density times coEffMMHorizontal; every
     * horizontal tick spacing, margin and cm or inch reading is derived from it.
     */
    private float pxPer1mm;
    /**
     * Density restored by cancelCalibration; it is captured at setup, at the first move of a
     * calibration session, and on confirm or reset.
     */
    private float pxPer1mmBeforeCalibration;
    private float pxPer1mmDefault;
    /**
     * Pixels per sixteenth of an inch, pxPer1mm * 25.4 / 16, so 10 px/mm gives 15.875 px; it has
     * to be recomputed whenever pxPer1mm changes.
     */
    private float pxPerFractionInch;
    /**
     * Vertical density, used only for the rectangle height in area mode; calibration never changes
     * it.
     */
    private float pxPer1mmVertical;
    private float pxPerFInchVertical;
    /**
     * Calibration factor applied to the device density, kept between 0.3 and 3 by calibrate and
     * stored in preferences as text.
     */
    private float coEffMMHorizontal = 1;
    /**
     * Divisions per inch; the inch scales also test the counter against fixed values 8 and 4 for
     * half- and quarter-inch ticks.
     */
    private int fractionCountPerInch = 16;

    private float marginLeft;
    private float marginRight;

    private String unitRuler = "cm";
    private boolean isDisplaySecondUnit = true;

    private float linePositionInMm;
    private float linePositionInInch;

    private float xPointerLeft;
    private float xPointerRight;
    private float pointerCenterYTop;
    private float pointerCenterYBottom;
    private float radiusPointer;
    private float textSize;
    private int textStartPoint;

    private float scaleX = 1;
    private float scaleY = 1;
    private int scaleLineLarge;
    private int scaleLineMedium;
    private int scaleLineSmall;
    private int scaleLineSmallFraction;

    private Rect rectLeftTop;
    private Rect rectLeftBottom;
    private Rect rectRightTop;
    private Rect rectRightBottom;

    private boolean isCalibrationStarted = false;

    private OnRulerTouchListener mListener;
    private SharedPreferences mSharedPreferences;

    private int rulerLength;

    private float xCalibrate;
    private float xCalibratePrev;

    private float xTouch0;
    private float xTouch1;

    /**
     * Drag state for dragRuler: downpoint is where the current drag direction began, movablePoint
     * the latest x, and lastDragX the x already applied to scaleOffset.
     */
    float downpoint = 0;
    float movablePoint = 0;
    float lastDragX = 0;
    /**
     * Horizontal shift of both scales in pixels, set by dragRuler; it stays zero or negative,
     * sliding ticks to the left, and the pointer positions and readings do not use it.
     */
    private float scaleOffset = 0;
    boolean isMovingLeft = false;
    boolean isMovingRight = false;
    private boolean isDraggableRuler = false;

    /**
     * Set while a finger holds the left or right pointer handle; they steer calculateLength, show
     * the filled circles in drawPointers and block ruler dragging.
     */
    private boolean isPointerLeftActive = false;
    private boolean isPointerRightActive = false;

    /**
     * Area rectangle edges in view pixels; all four equal to zero means no rectangle, which
     * drawAreaMeasurements replaces with the initial corners.
     */
    private float left;
    private float right;
    private float top;
    private float bottom;

    /**
     * Starting rectangle corners, set in setUpRulerConfigurations as raw pixel values.
     */
    private float leftInitial;
    private float rightInitial;
    private float topInitial;
    private float bottomInitial;

    /**
     * Last finger coordinate applied to each edge during one-finger area editing; the next event's
     * distance from it sets the step size and its sign sets the direction.
     */
    private float leftPrev;
    private float rightPrev;
    private float topPrev;
    private float bottomPrev;

    private float diffHorizontal;
    private float diffVertical;

    private float eventY;

    private boolean isMove;

    private boolean isInchFractions = true;
    private String stringLengthInch = "";
    private String stringWidthInch = "";
    private String stringAreaInch = "";
    /**
     * Filled by ConversionUtils.convertInchFractions and read here as whole inches, numerator and
     * denominator.
     */
    private int[] arrayLengthInch = new int[3];
    private int[] arrayWidthInch = new int[3];

    /**
     * Latest readings rounded to two decimals; length mode sets lengthCm and lengthInch while
     * drawing, and area mode sets all six.
     */
    public float lengthCm;
    public float widthCm;
    public float areaCm2;
    public float lengthInch;
    public float widthInch;
    public float areaInch2;

    private int colorBlue = Color.rgb(70, 201, 234);
    private int colorWhite = Color.rgb(255, 255, 255);
    private int colorGray = Color.GRAY;

    private String eventStatus = "idle";

    /**
     * Paints, strings, the typeface and the hit rectangles are built by init only outside the
     * layout editor preview.
     */
    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The masked action lets a second finger's down and up arrive as ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP instead of carrying pointer index bits.
        int action = MotionEventCompat.getActionMasked(motionEvent);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                eventStatus = "ACTION_DOWN";

                if (mListener != null) {
                    mListener.onRulerTouched();
                }

                // A finger on either the top or the bottom head grabs a pointer; the rects are
                // those drawPointers set on the last draw, so a pointer can only be grabbed where
                // it was last painted.
                isPointerRightActive = isInBounds(rectRightTop, rectRightBottom, motionEvent);
                isPointerLeftActive = isInBounds(rectLeftTop, rectLeftBottom, motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                eventStatus = "ACTION_POINTER_DOWN";
                // With exactly two fingers down, the new finger may grab the pointer not yet held,
                // so both pointers can move at once; a flag that is already set is kept.
                if (motionEvent.getPointerCount() == 2) {
                    if (!isPointerRightActive) {
                        isPointerRightActive = isInBounds(rectRightTop, rectRightBottom, motionEvent);
                    }
                    if (!isPointerLeftActive) {
                        isPointerLeftActive = isInBounds(rectLeftTop, rectLeftBottom, motionEvent);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                eventStatus = "ACTION_MOVE";
                if (mode == MODE_LENGTH) {
                    calculateLength(motionEvent);
                } else if (mode == MODE_CALIBRATE) {
                    calibrate(motionEvent);
                } else if (mode == MODE_AREA) {
                    calculateAra(motionEvent);
                }
                break;
            // Lifting the last finger releases both pointers.
            case MotionEvent.ACTION_UP:
                eventStatus = "ACTION_UP";
                isPointerLeftActive = false;
                isPointerRightActive = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                eventStatus = "ACTION_POINTER_UP";
                // When one of two fingers lifts over a held pointer's head, that pointer is
                // released; if it lifts elsewhere, the flag stays set.
                if (motionEvent.getPointerCount() == 2) {
                    if (isPointerRightActive) {
                        isPointerRightActive = !isInBounds(rectRightTop, rectRightBottom, motionEvent);
                    }

                    if (isPointerLeftActive) {
                        isPointerLeftActive = !isInBounds(rectLeftTop, rectLeftBottom, motionEvent);
                    }
                }
        }
        // Ruler dragging happens only in length mode with no pointer held, so sliding a pointer
        // never shifts the scale; dragRuler sees every such event, including the down that starts
        // the drag.
        if (isDraggableRuler && mode == MODE_LENGTH && !isPointerLeftActive && !isPointerRightActive) {
            dragRuler(motionEvent);
        }

        // Redraws after every event and returns true so this view keeps receiving the rest of the
        // gesture.
        invalidate();
        return true;
    }

    private void init(Context context) {
        // Colours must be chosen before the paints below copy them.
        selectColors();
        stringLength = context.getString(R.string.measurement_length);
        stringWidth = context.getString(R.string.measurement_width);
        stringArea = context.getString(R.string.measurement_area);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/segoeuil.ttf");
        typeface = Typeface.create(typeface, Typeface.BOLD);

        paintRuler = new Paint();
        paintRuler.setStyle(Paint.Style.STROKE);
        paintRuler.setColor(colorRulerLinesTop);
        paintRuler.setStrokeWidth(2);
        paintRuler.setAntiAlias(true);

        paintPointer = new Paint();
        paintPointer.setStyle(Paint.Style.STROKE);
        paintPointer.setColor(colorPointerTop);
        paintPointer.setStrokeWidth(4);
        paintPointer.setAntiAlias(true);

        paintDashedLine = new Paint();
        paintDashedLine.setStyle(Paint.Style.STROKE);
        paintDashedLine.setColor(Color.GRAY);
        paintDashedLine.setStrokeWidth(5);
        paintDashedLine.setPathEffect(new DashPathEffect(new float[]{20, 15}, 0));

        paintText = new TextPaint();
        paintText.setTypeface(typeface);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setStrokeWidth(2);
        // textSize is still zero at this point; setUpRulerConfigurations sets the real size once
        // the view size is known.
        paintText.setTextSize(textSize);
        paintText.setAntiAlias(true);
        paintText.setColor(colorTextTop);

        paintAreaRectangle = new Paint();
        // This alpha does not survive: drawAreaMeasurements calls setColor, which also sets alpha.
        paintAreaRectangle.setAlpha(155);

        // Empty rects contain no point, so no pointer can be grabbed before the first length-mode
        // draw fills them.
        rectLeftTop = new Rect();
        rectLeftBottom = new Rect();
        rectRightTop = new Rect();
        rectRightBottom = new Rect();

    }

    private void selectColors() {
        colorRectTop = colorWhite;
        colorRectBottom = colorBlue;
        colorRulerLinesTop = colorGray;
        colorRulerLinesBottom = colorWhite;
        colorTextTop = colorBlue;
        colorTextBottom = colorWhite;
        colorPointerTop = colorBlue;
        colorPointerBottom = colorWhite;
        colorPointerTopFill = Color.argb(100, 70, 201, 234);
        colorPointerBottomFill = Color.argb(100, 255, 255, 255);

        colorAreaFill = Color.rgb(56, 140, 65);
        colorAreaStroke = Color.YELLOW;

        colorRulerTopArea = Color.DKGRAY;
        colorRulerBottomArea = Color.DKGRAY;
        colorRectTopArea = colorWhite;
        colorRectBottomArea = colorBlue;
    }

    /**
     * Every size change rebuilds all geometry, which also puts both pointers back at one and two
     * thirds of the width and reloads the stored coefficient in place of any unsaved calibration.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        screenWidthPx = w;
        screenHeightPx = h;

        setUpRulerConfigurations();
    }

    public void setUpRulerConfigurations() {
        // The preferences are read here without a null check, so they must be set before this
        // runs.
        String unitSystem = mSharedPreferences.getString(getResources().getString(R.string.key_unit_system), "metric");
        // "imperial" switches to inch; any other stored value sets cm back.
        if (unitSystem.equals("imperial")) {
            unitRuler = "inch";
        } else {
            unitRuler = "cm";
        }

        isDraggableRuler = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_draggable_ruler), false);

        isInchFractions = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_inch_fraction), true);
        isDisplaySecondUnit = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_display_second_unit), true);
        boolean isMarginHorizontal = mSharedPreferences.getBoolean(getResources().getString(R.string.key_ruler_margin_horizontal), false);
        // The coefficient is stored as text; a stored value that is not a number makes parseFloat
        // throw NumberFormatException.
        coEffMMHorizontal = Float.parseFloat(mSharedPreferences.getString(getResources().getString(R.string.key_ruler_coefficient_1mm_horizontal), "1"));

        float screenWidthMm = convertPxToMm(screenWidthPx, getContext());
        float screenHeightMm = convertPxToMm(screenHeightPx, getContext());

        // Dividing the width by its own millimetre size leaves the density itself; applyDimension
        // gives xdpi / 25.4 px per mm, so a 254 dpi screen yields 10 px/mm whatever its width.
        pxPer1mmDefault = screenWidthPx / screenWidthMm;
        // Applies the stored calibration; for example 10 px/mm with coefficient 1.05 gives 10.5
        // px/mm.
        pxPer1mm = pxPer1mmDefault * coEffMMHorizontal;
        pxPer1mmBeforeCalibration = pxPer1mm;

        pxPerFractionInch = (pxPer1mm * 25.4f) / fractionCountPerInch;

        pxPer1mmVertical = screenHeightPx / screenHeightMm;
        pxPerFInchVertical = (pxPer1mmVertical * 25.4f) / fractionCountPerInch;

        xPointerLeft = screenWidthPx / 3f;
        xPointerRight = (screenWidthPx * 2) / 3f;

        // Sizes are designed for a 1280 x 720 view and scaled by the ratio; a 1920 x 1080 view
        // gives 1.5 on both axes, so long ticks are 90 px, text is 60 px, the pointer radius is 75
        // px and the heads sit 330 px from each edge.
        scaleX = screenWidthPx/(float)1280;
        scaleY = screenHeightPx/(float)720;

        scaleLineSmallFraction = (int)(20 * scaleY);

        scaleLineSmall = (int)(30 * scaleY);
        scaleLineMedium = (int) (44 * scaleY);
        scaleLineLarge = (int) (60 * scaleY);

        radiusPointer = 50 * scaleX;
        pointerCenterYTop = 220 * scaleY;
        pointerCenterYBottom = screenHeightPx - pointerCenterYTop;

        textSize = 40 * scaleY;
        paintText.setTextSize(textSize);
        // Baseline for scale numbers beyond the longest tick; with scale 1.5 it is 90 + 60 + 15 =
        // 165 px from the edge.
        textStartPoint = (int) (scaleLineLarge + textSize + (10 * scaleY));

        //Define margins on x axis
        if (isMarginHorizontal) {
            //For Ruler margins.
            if (unitSystem.equals("imperial")) {
                // Each margin is two of the preferred unit's smallest divisions, two sixteenths of
                // an inch or two millimetres; at 10 px/mm that is 20 px per side, leaving
                // rulerLength equal to the width minus 40.
                marginRight = 2 * pxPerFractionInch;
                marginLeft = 2 * pxPerFractionInch;
            } else {
                marginRight = 2 * pxPer1mm;
                marginLeft = 2 * pxPer1mm;
            }
        } else {
            marginRight = 0;
            marginLeft = 0;
        }

        // Span that pointers and rectangle sides are clamped to, running from marginLeft to
        // marginLeft + rulerLength.
        rulerLength = (int) (screenWidthPx - marginLeft - marginRight);
        rulerHeight = screenHeightPx;

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        leftInitial = 200;
        rightInitial = 700;
        topInitial = 200;
        bottomInitial = 500;

        invalidate(); //for updating configurations on changing
    }

    /**
     * Has to be called before the view is first laid out, since the size change reads these
     * preferences.
     */
    public void setSharedPrefrences(SharedPreferences prefrences) {
        mSharedPreferences = prefrences;
    }

    /**
     * Splits the view into a white top half and a blue bottom half, then paints scales, pointers
     * and the mode's labels in that order, each over the last.
     */
    @Override
    public void onDraw(Canvas canvas) {

        //paint ruler background
        paintRuler.setStyle(Paint.Style.FILL);
        paintRuler.setColor(colorRectTop);
        canvas.drawRect(0, 0, screenWidthPx, screenHeightPx / 2f, paintRuler);
        paintRuler.setColor(colorRectBottom);
        canvas.drawRect(0, screenHeightPx / 2f, screenWidthPx, screenHeightPx, paintRuler);

        paintRuler.setStyle(Paint.Style.STROKE);
        //paint ruler scale lines and texts.
        drawRulerForeground(canvas);

        //add pointers for moving
        drawPointers(canvas);

        //draw dashed lines between two pointers
        drawDashedLines(canvas);

        //Caculate length or layout measuremenet according to mode (length or area) selected
        if (mode == MODE_LENGTH) {
            drawLengthMeasurements(canvas);
        } else if (mode == MODE_AREA) {
            drawAreaMeasurements(canvas);
        } else {
            drawCalibration(canvas);
        }

        // Leaving area mode clears the rectangle, so the next area session starts from the initial
        // corners; modePrev must be updated only after this check.
        if (mode != MODE_AREA && modePrev == MODE_AREA) {
            left = 0;
            right = 0;
            bottom = 0;
            top = 0;
        }

        modePrev = mode;

    }

    //Draw ruler scale bars and numbers
    private void drawRulerForeground(Canvas canvas) {
        // The preferred unit always runs along the top; the bottom shows the other unit when
        // isDisplaySecondUnit is set and repeats the preferred one otherwise.
        if (unitRuler.equals("cm")) {
            // cm on top and inch on bottom
            drawForegroundCmTop(canvas);
            if (isDisplaySecondUnit) {
                drawForegroundInchBottom(canvas);
            } else {
                drawForegroundCmBottom(canvas);
            }

        } else {
            //inch on top and cm on bottom
            drawForegroundInchTop(canvas);
            if (isDisplaySecondUnit) {
                drawForegroundCmBottom(canvas);
            } else {
                drawForegroundInchBottom(canvas);
            }
        }
    }

    private void drawForegroundCmTop(Canvas canvas) {
        // scaleOffset is zero or negative after dragging, so ticks start left of the view and are
        // skipped by the marginLeft check until they reach the visible span.
        linePositionInMm = scaleOffset + marginLeft;
        paintRuler.setColor(colorRulerLinesTop);
        paintText.setColor(colorTextTop);
        // Counts millimetres from the scale origin, hidden ticks included, so labels keep their
        // true value after a drag; at 10 px/mm with offset -35 and no margin, the ticks at -35 to
        // -5 are skipped, x = 5 is the 4 mm mark and x = 65 gets the long tick labelled 1.
        int counter = 0;
        while (linePositionInMm < (screenWidthPx - marginRight)) {
            int scaleLine = 0;
            if (linePositionInMm >= marginLeft) {
                // Every tenth millimetre gets the long tick and a centimetre number, every fifth
                // the medium tick, the rest the short one.
                if (counter % 10 == 0) {
                    scaleLine = scaleLineLarge;
                } else if (counter % 5 == 0) {
                    scaleLine = scaleLineMedium;
                } else {
                    scaleLine = scaleLineSmall;
                }
                canvas.drawLine(linePositionInMm, 0, linePositionInMm, scaleLine, paintRuler);
                if (counter % 10 == 0) {
                    float textWidth = paintText.measureText(counter / 10 + "");
                    canvas.drawText(counter / 10 + "", linePositionInMm - textWidth / 2, textStartPoint, paintText);
                }
            }
            linePositionInMm += pxPer1mm;
            counter++;
        }
    }

    /**
     * Mirror of drawForegroundCmTop rising from the bottom edge; the number's baseline sits
     * textStartPoint minus half the text size above the edge, so it clears the long ticks.
     */
    private void drawForegroundCmBottom(Canvas canvas) {
        linePositionInMm = scaleOffset + marginLeft;
        paintRuler.setColor(colorRulerLinesBottom);
        paintText.setColor(colorTextBottom);
        int counter = 0;
        while (linePositionInMm < (screenWidthPx - marginRight)) {
            int scaleLine = 0;
            if (linePositionInMm >= marginLeft) {
                if (counter % 10 == 0) {
                    scaleLine = scaleLineLarge;
                } else if (counter % 5 == 0) {
                    scaleLine = scaleLineMedium;
                } else {
                    scaleLine = scaleLineSmall;
                }
                canvas.drawLine(linePositionInMm,
                        screenHeightPx - scaleLine, linePositionInMm,
                        screenHeightPx, paintRuler);
                if (counter % 10 == 0) {
                    float textWidth = paintText.measureText(counter / 10 + "");
                    canvas.drawText(counter / 10 + "", linePositionInMm - textWidth / 2,
                            screenHeightPx - textStartPoint + textSize/2f, paintText);
                }
            }
            linePositionInMm += pxPer1mm;
            counter++;
        }
    }

    /**
     * Ticks every sixteenth of an inch: counter % 16 marks whole inches with the long tick and a
     * number, % 8 half inches, % 4 quarters, and the rest get the shortest tick.
     */
    private void drawForegroundInchTop(Canvas canvas) {
        linePositionInInch = scaleOffset + marginLeft;
        paintRuler.setColor(colorRulerLinesTop);
        paintText.setColor(colorTextTop);
        int counter = 0;
        while (linePositionInInch < (screenWidthPx - marginRight)) {
            int scaleLine;
            if (linePositionInInch >= marginLeft) {
                if (counter % fractionCountPerInch == 0) {
                    scaleLine = scaleLineLarge;
                } else if (counter % 8 == 0) {
                    scaleLine = scaleLineMedium;
                } else if (counter % 4 == 0) {
                    scaleLine = scaleLineSmall;
                } else {
                    scaleLine = scaleLineSmallFraction;
                }
                canvas.drawLine(linePositionInInch, 0, linePositionInInch, scaleLine, paintRuler);
                if (counter % fractionCountPerInch == 0) {
                    float textWidth = paintText.measureText(counter / fractionCountPerInch + "");
                    canvas.drawText(counter / fractionCountPerInch + "", linePositionInInch - textWidth / 2, textStartPoint, paintText);
                }
            }
            linePositionInInch += pxPerFractionInch;
            counter++;
        }
    }

    /**
     * Mirror of drawForegroundInchTop rising from the bottom edge, with numbers placed as on the
     * bottom centimetre scale.
     */
    private void drawForegroundInchBottom(Canvas canvas) {
        linePositionInInch = scaleOffset + marginLeft;
        paintRuler.setColor(colorRulerLinesBottom);
        paintText.setColor(colorTextBottom);
        int counter = 0;
        while (linePositionInInch < (screenWidthPx - marginRight)) {
            int scaleLine;
            if (linePositionInInch >= marginLeft) {
                if (counter % fractionCountPerInch == 0) {
                    scaleLine = scaleLineLarge;
                } else if (counter % 8 == 0) {
                    scaleLine = scaleLineMedium;
                } else if (counter % 4 == 0) {
                    scaleLine = scaleLineSmall;
                } else {
                    scaleLine = scaleLineSmallFraction;
                }
                canvas.drawLine(linePositionInInch, screenHeightPx - scaleLine, linePositionInInch, screenHeightPx, paintRuler);
                if (counter % fractionCountPerInch == 0) {
                    float textWidth = paintText.measureText(counter / fractionCountPerInch + "");
                    canvas.drawText(counter / fractionCountPerInch + "", linePositionInInch - textWidth / 2, screenHeightPx - textStartPoint + textSize/2f, paintText);
                }
            }
            linePositionInInch += pxPerFractionInch;
            counter++;
        }
    }

    private void drawRulerLinesAndNumbers(Canvas canvas) {
        linePositionInMm = marginLeft;
        linePositionInInch = marginLeft;
        paintRuler.setColor(colorRulerLinesTop);
        paintText.setColor(colorTextTop);
        int counter = 0;
        while (linePositionInMm < (rulerLength + marginLeft)) {
            int scaleLine;
            if (counter % 10 == 0) {
                scaleLine = scaleLineLarge;
            } else if (counter % 5 == 0) {
                scaleLine = scaleLineMedium;
            } else {
                scaleLine = scaleLineSmall;
            }
            canvas.drawLine(linePositionInMm, 0, linePositionInMm, scaleLine, paintRuler);
            if (counter % 10 == 0) {
                float textWidth = paintText.measureText(counter / 10 + "");
                canvas.drawText(counter / 10 + "", linePositionInMm - textWidth / 2, textStartPoint, paintText);
            }
            linePositionInMm += pxPer1mm;
            counter++;
        }

        canvas.drawText("linePositionInMm " + linePositionInMm, 30, 500, paintText);
        paintRuler.setColor(colorRulerLinesBottom);
        paintText.setColor(colorTextBottom);
        counter = 0;
        while (linePositionInInch < (rulerLength + marginLeft)) {
            int scaleLine;
            if (counter % fractionCountPerInch == 0) {
                scaleLine = scaleLineLarge;
            } else if (counter % 8 == 0) {
                scaleLine = scaleLineMedium;
            } else if (counter % 4 == 0) {
                scaleLine = scaleLineSmall;
            } else {
                scaleLine = scaleLineSmallFraction;
            }
            canvas.drawLine(linePositionInInch, screenHeightPx - scaleLine, linePositionInInch, screenHeightPx, paintRuler);
            if (counter % fractionCountPerInch == 0) {
                float textWidth = paintText.measureText(counter / fractionCountPerInch + "");
                canvas.drawText(counter / fractionCountPerInch + "", linePositionInInch - textWidth / 2, screenHeightPx - textStartPoint + textSize/2f, paintText);
            }
            linePositionInInch += pxPerFractionInch;
            counter++;
        }
    }

    /**
     * Only length mode has pointers; each is a line from the edge to a ring at pointerCenterYTop
     * from that edge, mirrored top and bottom, filled translucently while held.
     */
    private void drawPointers(Canvas canvas) {
        if (mode == MODE_LENGTH) {
            //Left pointer touch circle
            if (isPointerLeftActive) {
                //Left pointer touch circle top
                paintPointer.setStyle(Paint.Style.FILL_AND_STROKE);
                paintPointer.setColor(colorPointerTopFill);
                canvas.drawCircle(xPointerLeft, pointerCenterYTop, radiusPointer, paintPointer);

                //Left pointer touch circle bottom
                paintPointer.setColor(colorPointerBottomFill);
                canvas.drawCircle(xPointerLeft, screenHeightPx - pointerCenterYTop, radiusPointer, paintPointer);
            }

            //Left pointer line top
            paintPointer.setColor(colorPointerTop);
            paintPointer.setStyle(Paint.Style.STROKE);
            paintPointer.setStrokeWidth(6);
            canvas.drawLine(xPointerLeft, 0, xPointerLeft, pointerCenterYTop - radiusPointer, paintPointer);

            //Left pointer head top
            paintPointer.setStrokeWidth(8);
            canvas.drawCircle(xPointerLeft, pointerCenterYTop, radiusPointer, paintPointer);

            //Left pointer line bottom
            paintPointer.setColor(colorPointerBottom);
            paintPointer.setStrokeWidth(6);
            canvas.drawLine(xPointerLeft, screenHeightPx, xPointerLeft, screenHeightPx - (pointerCenterYTop - radiusPointer), paintPointer);

            // The hit rects are refreshed from the current pointer position on each draw; they are
            // squares around the rings, so a touch in a corner outside the circle still grabs.
            if (rectLeftTop != null && rectLeftBottom != null) {
                rectLeftTop.set(((int) (xPointerLeft - radiusPointer)), (int) (pointerCenterYTop - radiusPointer), ((int) (xPointerLeft + radiusPointer)), (int) (pointerCenterYTop + radiusPointer));
                rectLeftBottom.set(((int) (xPointerLeft - radiusPointer)), (int) (pointerCenterYBottom - radiusPointer), ((int) (xPointerLeft + radiusPointer)), (int) (pointerCenterYBottom + radiusPointer));
            }

            //Left pointer head bottom
            paintPointer.setStrokeWidth(8);
            canvas.drawCircle(xPointerLeft, screenHeightPx - pointerCenterYTop, radiusPointer, paintPointer);

            //-----------------------------------------------------------------------------------------

            //Right pointer touch circle
            if (isPointerRightActive) {
                //Right pointer touch circle top
                paintPointer.setStyle(Paint.Style.FILL);
                paintPointer.setColor(colorPointerTopFill);
                canvas.drawCircle(xPointerRight, pointerCenterYTop, radiusPointer, paintPointer);

                //Right pointer touch circle bottom
                paintPointer.setColor(colorPointerBottomFill);
                canvas.drawCircle(xPointerRight, pointerCenterYBottom, radiusPointer, paintPointer);
            }

            //Right pointer line top
            paintPointer.setStyle(Paint.Style.STROKE);
            paintPointer.setColor(colorPointerTop);
            paintPointer.setStrokeWidth(6);
            canvas.drawLine(xPointerRight, 0, xPointerRight, pointerCenterYTop - radiusPointer, paintPointer);

            //Right pointer head top
            paintPointer.setStrokeWidth(8);
            canvas.drawCircle(xPointerRight, pointerCenterYTop, radiusPointer, paintPointer);

            //Right pointer line bottom
            paintPointer.setColor(colorPointerBottom);
            paintPointer.setStrokeWidth(6);
            canvas.drawLine(xPointerRight, screenHeightPx, xPointerRight, screenHeightPx - (pointerCenterYTop - radiusPointer), paintPointer);

            //Right pointer head bottom
            paintPointer.setStrokeWidth(8);
            canvas.drawCircle(xPointerRight, screenHeightPx - pointerCenterYTop, radiusPointer, paintPointer);


            if (rectRightTop != null && rectRightBottom != null) {
                rectRightTop.set(((int) (xPointerRight - radiusPointer)), (int) (pointerCenterYTop - radiusPointer), ((int) (xPointerRight + radiusPointer)), (int) (pointerCenterYTop + radiusPointer));
                rectRightBottom.set(((int) (xPointerRight - radiusPointer)), (int) (pointerCenterYBottom - radiusPointer), ((int) (xPointerRight + radiusPointer)), (int) (pointerCenterYBottom + radiusPointer));
            }
        }

    }

    /**
     * The arrow tips meet each ring's inner edge and open toward the other pointer; the dashed
     * shaft between them is drawn only when the pointers are more than two radii apart, so the
     * rings do not overlap.
     */
    private void drawDashedLines(Canvas canvas) {
        if (mode == MODE_LENGTH) {
            float arrowStickLength = 20 * scaleX;
            canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYTop,
                    xPointerLeft + radiusPointer + arrowStickLength, pointerCenterYTop - arrowStickLength,
                    paintDashedLine);
            canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYTop,
                    xPointerLeft + radiusPointer + arrowStickLength, pointerCenterYTop + arrowStickLength,
                    paintDashedLine);
            canvas.drawLine(xPointerRight - radiusPointer, pointerCenterYTop,
                    xPointerRight - radiusPointer - arrowStickLength, pointerCenterYTop - arrowStickLength,
                    paintDashedLine);
            canvas.drawLine(xPointerRight - radiusPointer, pointerCenterYTop,
                    xPointerRight - radiusPointer - arrowStickLength, pointerCenterYTop + arrowStickLength,
                    paintDashedLine);
            if ((xPointerRight - xPointerLeft) > (2 * radiusPointer)) {
                canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYTop,
                        xPointerRight - radiusPointer, pointerCenterYTop,
                        paintDashedLine);
            }
            canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYBottom,
                    xPointerLeft + radiusPointer + arrowStickLength, pointerCenterYBottom - arrowStickLength,
                    paintDashedLine);
            canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYBottom,
                    xPointerLeft + radiusPointer + arrowStickLength, pointerCenterYBottom + arrowStickLength,
                    paintDashedLine);
            canvas.drawLine(xPointerRight - radiusPointer, pointerCenterYBottom,
                    xPointerRight - radiusPointer - arrowStickLength, pointerCenterYBottom - arrowStickLength,
                    paintDashedLine);
            canvas.drawLine(xPointerRight - radiusPointer, pointerCenterYBottom,
                    xPointerRight - radiusPointer - arrowStickLength, pointerCenterYBottom + arrowStickLength,
                    paintDashedLine);
            if ((xPointerRight - xPointerLeft) > (2 * radiusPointer)) {
                canvas.drawLine(xPointerLeft + radiusPointer, pointerCenterYBottom,
                        xPointerRight - radiusPointer, pointerCenterYBottom,
                        paintDashedLine);
            }
        }

    }

    private void drawLengthMeasurements(Canvas canvas) {
        //calculate measuement in cm
        lengthCm = (Math.abs(xPointerRight - xPointerLeft) / pxPer1mm) / 10.0f;
        //round to 2 decimal places
        lengthCm = Math.round(lengthCm * 100) / 100.0f;

        // Worked case: pointers 350 px apart at 10 px/mm give 35 mm, so lengthCm is 3.5 and
        // lengthInch is 35 / 25.4 = 1.378, rounded to 1.38.
        float textWithCm = paintText.measureText(lengthCm + " cm");
        float positionTextXCm = ((xPointerLeft + xPointerRight) - textWithCm) / 2;
        // The label is centred between the pointers unless it would start within 60 scaled px of
        // the left edge or the pointers are less than 100 scaled px apart; in either case it moves
        // just past the right ring.
        if (positionTextXCm < 60 * scaleX || (xPointerRight - xPointerLeft) < (100 * scaleX)) {
            positionTextXCm = xPointerRight + radiusPointer + (10 * scaleX);
        }

        //calculate measurement in inch
        lengthInch = (float) (Math.abs(xPointerRight - xPointerLeft) / pxPer1mm / 25.4);
        lengthInch = Math.round(lengthInch * 100) / 100.0f;
        // Three formats: under one inch only the fraction, such as 3/4"; a value that is not whole
        // and whose denominator is not 1 as whole plus fraction, such as 1 3/8"; otherwise whole
        // inches only.
        if (isInchFractions) {
            ConversionUtils.convertInchFractions(lengthInch, arrayLengthInch);
            if (lengthInch < 1) {
                stringLengthInch = arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
            } else if (lengthInch % 1 != 0 && arrayLengthInch[2] != 1) {
                stringLengthInch = arrayLengthInch[0] + " " + arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
            } else {
                stringLengthInch = arrayLengthInch[0] + "\"";
            }
        } else {
            stringLengthInch = lengthInch + "inch";
        }
        float textWithInch = paintText.measureText(stringLengthInch);
        float positionTextXInch = ((xPointerLeft + xPointerRight) - textWithInch) / 2;
        if (positionTextXInch < 60 * scaleX || (xPointerRight - xPointerLeft) < (100 * scaleX)) {
            positionTextXInch = xPointerRight + radiusPointer + (10 * scaleX);
        }

        //paint measurements on both sides of ruler,
        //cm on top and inch on bottom when cm is preferred measurement
        if (unitRuler.equals("cm")) {
            //top measurements cm
            paintText.setColor(colorTextTop);
            canvas.drawText(lengthCm + "cm", positionTextXCm, pointerCenterYTop - (5 * scaleY), paintText);

            //bottom measurements inch
            paintText.setColor(colorTextBottom);
            if (isDisplaySecondUnit) {
                canvas.drawText(stringLengthInch, positionTextXInch, pointerCenterYBottom - (5 * scaleY), paintText);
            } else {
                canvas.drawText(lengthCm + "cm", positionTextXCm, pointerCenterYBottom - (5 * scaleY), paintText);
            }
        } else {
            //top measurements inch
            paintText.setColor(colorTextTop);
            canvas.drawText(stringLengthInch, positionTextXInch, pointerCenterYTop - (5 * scaleY), paintText);

            //bottom measuremts cm
            paintText.setColor(colorTextBottom);
            if (isDisplaySecondUnit) {
                canvas.drawText(lengthCm + "cm", positionTextXCm, pointerCenterYBottom - (5 * scaleY), paintText);
            } else {
                canvas.drawText(stringLengthInch, positionTextXInch, pointerCenterYBottom - (5 * scaleY), paintText);
            }
        }
    }

    private void drawAreaMeasurements(Canvas canvas) {
        paintAreaRectangle.setColor(colorAreaFill);
        paintAreaRectangle.setStyle(Paint.Style.FILL);
        // setColor resets alpha, so the translucency is set after it; for the same reason the
        // yellow outline drawn next is opaque.
        paintAreaRectangle.setAlpha(80);

        // An all-zero rectangle means none has been placed, so the fixed starting corners are
        // used.
        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            //Set InitialPosition
            left = leftInitial;
            right = rightInitial;
            bottom = bottomInitial;
            top = topInitial;

        }
        canvas.drawRect(left, top, right, bottom, paintAreaRectangle);

        paintAreaRectangle.setStyle(Paint.Style.STROKE);
        paintAreaRectangle.setColor(colorAreaStroke);
        canvas.drawRect(left, top, right, bottom, paintAreaRectangle);
        String areaMetric;
        String areaImperial;

        calculateAreaMeasurements();
        areaMetric = stringLength + " " + lengthCm + " cm, "
                + stringWidth + " " + widthCm + " cm, "
                + stringArea + " " + areaCm2 + " cm2";

        // Length and width strings follow the same three fraction cases as in
        // drawLengthMeasurements; the square-inch area is always printed as a decimal.
        if (isInchFractions) {
            if (isInchFractions) {
                ConversionUtils.convertInchFractions(lengthInch, arrayLengthInch);
                if (lengthInch < 1) {
                    stringLengthInch = arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
                } else if (lengthInch % 1 != 0 && arrayLengthInch[2] != 1) {
                    stringLengthInch = arrayLengthInch[0] + " " + arrayLengthInch[1] + "/" + arrayLengthInch[2] + "\"";
                } else {
                    stringLengthInch = arrayLengthInch[0] + "\"";
                }
                ConversionUtils.convertInchFractions(widthInch, arrayWidthInch);
                if (widthInch < 1) {
                    stringWidthInch = arrayWidthInch[1] + "/" + arrayWidthInch[2] + "\"";
                } else if (widthInch % 1 != 0 && arrayWidthInch[2] != 1) {
                    stringWidthInch = arrayWidthInch[0] + " " + arrayWidthInch[1] + "/" + arrayWidthInch[2] + "\"";
                } else {
                    stringWidthInch = arrayWidthInch[0] + "\"";
                }
            } else {
                stringLengthInch = lengthInch + "inch";
                stringWidthInch = widthInch + "inch";
            }
            areaImperial = stringLength + " " + stringLengthInch + ", "
                    + stringWidth + " " + stringWidthInch + ", "
                    + stringArea + " " + areaInch2 + " inch2";

        } else {
            areaImperial = stringLength + " " + lengthInch + " inch, "
                    + stringWidth + " " + widthInch + " inch, "
                    + stringArea + " " + areaInch2 + " inch2";
        }
        // Both lines sit 150 scaled px above and below the middle; the second unit's line appears
        // only when isDisplaySecondUnit is set, and nothing is repeated as in length mode.
        paintText.setColor(colorTextTop);
        //depending upon the unit system place the text on correct side screen i.e top and bottom
        if (unitRuler.equals("cm")) {
            //top measurements cm
            canvas.drawText(areaMetric, 100 * scaleX, ((screenHeightPx / 2) - (150 * scaleY)), paintText);
            if (isDisplaySecondUnit) {
                //bottom measurements inch
                paintText.setColor(colorTextBottom);
                canvas.drawText(areaImperial, 100 * scaleX, ((screenHeightPx / 2)  + (150 * scaleY)), paintText);
            }
        } else {
            //top measurements inch
            canvas.drawText(areaImperial, 100 * scaleX, ((screenHeightPx / 2) - (150 * scaleY)), paintText);

            //bottom measuremts cm
            if (isDisplaySecondUnit) {
                paintText.setColor(colorTextBottom);
                canvas.drawText(areaMetric, 100 * scaleX, ((screenHeightPx / 2)  + (150 * scaleY)), paintText);
            }

        }
    }

    /**
     * Shows the hint with the coefficient rounded to two decimals, so 1.0500001 reads as 1.05; the
     * scales themselves already use the new density.
     */
    private void drawCalibration(Canvas canvas) {
        paintText.setColor(colorTextBottom);
        canvas.drawText(getContext().getString(R.string.ruler_hint_calibrate) + "     x"
                        + Math.round(coEffMMHorizontal * 100) / 100.0f,
                (30 * scaleX), ((screenHeightPx / 2) + (100 * scaleY) + textSize), paintText);
    }


    /**
     * Compares the unmasked action, so only ACTION_DOWN and ACTION_MOVE change the drag state; a
     * down resets the direction flags and starts from the finger's x.
     */
    public void dragRuler(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {


            case MotionEvent.ACTION_DOWN:
                isMove = true;
                isMovingLeft = false;
                isMovingRight = false;
                downpoint = motionEvent.getX();
                lastDragX = motionEvent.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                movablePoint = motionEvent.getX();
                // Moving left: a switch from rightward motion restarts from this x, then each step
                // over 1 px subtracts the whole distance, so lastDragX 500 to 480 lowers
                // scaleOffset by 20; no bound is applied in this direction.
                if (lastDragX > movablePoint) {

                    if (isMovingRight) {
                        downpoint = motionEvent.getX();
                        lastDragX = downpoint;
                    }
                    isMovingLeft = true;
                    isMovingRight = false;
                    if (lastDragX - movablePoint > 1) {
                        scaleOffset += -(lastDragX - movablePoint);
                        lastDragX = movablePoint;
                        invalidate();
                    }
                } else if (isMove) {
                    if (isMovingLeft) {
                        downpoint = motionEvent.getX();
                        lastDragX = downpoint;
                    }
                    isMovingLeft = false;
                    isMovingRight = true;

                    // The threshold compares with downpoint, the start of this direction, while
                    // the step uses lastDragX, the last applied position.
                    if (movablePoint - downpoint > 1) {

                        scaleOffset += movablePoint - lastDragX;

                        lastDragX = movablePoint;
                        // the ruler start cannot be dragged past the left edge
                        if (scaleOffset >  0) {
                            scaleOffset = 0;
                            isMove = false;
                        }
                        invalidate();
                    }
                }

                break;
        }
    }

    /**
     * With one finger, its x is clamped to the ruler span and moves whichever pointer is held, but
     * the right pointer must stay more than 1 mm right of the left one and vice versa; a move that
     * breaks this leaves the pointer where it is.
     */
    protected void calculateLength(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            xTouch0 = event.getX();
            if (xTouch0 < marginLeft) {
                xTouch0 = marginLeft;
            }
            if (xTouch0 > marginLeft + rulerLength) {
                xTouch0 = marginLeft + rulerLength;
            }
            if (isPointerRightActive) {
                if (xTouch0 > xPointerLeft + pxPer1mm) {
                    xPointerRight = xTouch0;
                } else {
                    xTouch0 = xPointerRight + pxPer1mm;
                }
            }

            if (isPointerLeftActive) {
                if (xTouch0 < xPointerRight - pxPer1mm) {
                    xPointerLeft = xTouch0;
                } else {
                    xTouch0 = xPointerRight - pxPer1mm;
                }
            }

        } else if (event.getPointerCount() == 2) {
            // Both x values are clamped and sorted, so the leftmost finger drives the left pointer
            // and the rightmost the right one, whichever finger grabbed which.
            xTouch0 = event.getX(0);
            xTouch1 = event.getX(1);

            if (xTouch0 < marginLeft) {
                xTouch0 = marginLeft;
            }
            if (xTouch0 > marginLeft + rulerLength) {
                xTouch0 = marginLeft + rulerLength;
            }

            if (xTouch1 < marginLeft) {
                xTouch1 = marginLeft;
            }
            if (xTouch1 > marginLeft + rulerLength) {
                xTouch1 = marginLeft + rulerLength;
            }

            if (xTouch0 > xTouch1) {
                float temp = xTouch0;
                xTouch0 = xTouch1;
                xTouch1 = temp;
            }

            if (isPointerRightActive) {
                if (xTouch1 > xPointerLeft + pxPer1mm) {
                    xPointerRight = xTouch1;
                } else {
                    xTouch1 = xPointerRight + pxPer1mm;
                }
            }

            if (isPointerLeftActive) {
                if (xTouch0 < xPointerRight - pxPer1mm) {
                    xPointerLeft = xTouch0;
                } else {
                    xTouch0 = xPointerRight - pxPer1mm;
                }
            }
        }

    }

    private void calculateAra(MotionEvent event) {
        invalidate();
        // Two fingers set the corners directly, in whatever order they lie.
        if (event.getPointerCount() == 2) {
            //Two fingers set opposite corners of the rectangle
            left = event.getX(0);
            top = event.getY(0);
            right = event.getX(1);
            bottom = event.getY(1);

        } else if (event.getPointerCount() == 1) {
            // One finger moves the nearer vertical edge and, separately below, the nearer
            // horizontal edge, so dragging near a corner moves both; a finger exactly as far from
            // both edges of a pair moves neither.
            float diff = 1;
            if (Math.abs(event.getX() - left) < Math.abs(event.getX() - right)) {
                diffHorizontal = (diff = Math.abs(event.getX()- leftPrev));

            } else if (Math.abs(event.getX() - left) > Math.abs(event.getX() - right)) {
                diffHorizontal = (diff = Math.abs(event.getX() - rightPrev));
            }

            // At 10 px/mm, a finger 3 px from leftPrev gives diff 3 and a 5 px step; the edge
            // moves by the step, not by the finger's distance.
            float movementFactor = getMovementFactor(diff, pxPer1mm);

            if (Math.abs(event.getX() - left) < Math.abs(event.getX() - right)) { // check left
                if (event.getX() > leftPrev) {
                    left = left + movementFactor;
                } else if (event.getX() < leftPrev) {
                    left = left - movementFactor;
                }
                leftPrev = event.getX();
            } else if (Math.abs(event.getX() - left) > Math.abs(event.getX() - right)) { // check right
                if (event.getX() > rightPrev) {
                    right = right + movementFactor;
                } else if (event.getX() < rightPrev) {
                    right = right - movementFactor;
                }
                rightPrev = event.getX();
            }

            // Sides are clamped to the ruler span and, below, to the view height; nothing keeps
            // left below right or top above bottom, and the readings use absolute differences, so
            // a crossed rectangle still measures positive.
            if (left < marginLeft) {
                left = marginLeft;
            }
            if (left > rulerLength + marginLeft) {
                left = rulerLength + marginLeft;
            }

            if (right < marginLeft) {
                right = marginLeft;
            }
            if (right > rulerLength + marginLeft) {
                right = rulerLength + marginLeft;
            }

            eventY = event.getY();
            if (Math.abs(event.getY() - top) < Math.abs(event.getY() - bottom)) {
                diffVertical = (diff = Math.abs(event.getY() - topPrev));
            } else if (Math.abs(event.getY() - top) > Math.abs(event.getY() - bottom)) {
                diffVertical = (diff = Math.abs(event.getY() - bottomPrev));
            }

            movementFactor = getMovementFactor(diff, pxPer1mmVertical);

            if (Math.abs(event.getY() - top) < Math.abs(event.getY() - bottom)) { // check top
                if (event.getY() > topPrev) {
                    top = top + movementFactor;
                } else if (event.getY() < topPrev) {
                    top = top - movementFactor;
                }
                topPrev = event.getY();
            } else if (Math.abs(event.getY() - top) > Math.abs(event.getY() - bottom)) { //check bottom
                if (event.getY() > bottomPrev) {
                    bottom = bottom + movementFactor;
                } else if (event.getY() < bottomPrev) {
                    bottom = bottom - movementFactor;
                }
                bottomPrev = event.getY();
            }


            if (top < 0) {
                top = 0;
            }
            if (top > rulerHeight) {
                top = rulerHeight;
            }

            if (bottom < 0) {
                bottom = 0;
            }
            if (bottom > rulerHeight) {
                bottom = rulerHeight;
            }

        }
        // Readings are refreshed on every move, for one finger or two.
        calculateAreaMeasurements();
    }

    /**
     * Length, width and area of the rectangle as it stands, so the label and a save follow it
     * from the moment area mode starts.
     */
    private void calculateAreaMeasurements() {
        //Calculating lengthCm
        lengthCm = (Math.abs(right - left) / pxPer1mm) / 10.0f;
        //round to 2 decimal places
        lengthCm = Math.round(lengthCm * 100.0) / 100.0f;

        // Sixteenths divided by 16 equals |dx| / (pxPer1mm * 25.4); 500 px at 10 px/mm is 31.496
        // sixteenths, 1.9685 in, rounded to 1.97.
        lengthInch = (Math.abs(right - left) / pxPerFractionInch) / fractionCountPerInch;
        lengthInch = Math.round(lengthInch * 100.0) / 100.0f;

        //Calculating widthCm

        widthCm = (Math.abs(bottom - top) / pxPer1mmVertical) / 10.0f; // / 10.0f for cm
        //round to 2 decimal places
        widthCm = Math.round(widthCm * 100) / 100.0f;

        widthInch = (Math.abs(bottom - top) / pxPerFInchVertical) / fractionCountPerInch;
        widthInch = Math.round(widthInch * 100) / 100.0f;


        //Calculating Area
        areaCm2 = (lengthCm * widthCm);
        // The area is the product of the already rounded sides, rounded again; 5.0 cm by 3.0 cm
        // gives 15.0 cm2.
        areaCm2 = Math.round(areaCm2 * 100) / 100.0f;

        areaInch2 = (lengthInch * widthInch);
        areaInch2 = Math.round((areaInch2) * 100) / 100.0f;

    }

    /**
     * Step size grows with finger speed: diff under 2 px gives a tenth of the unit, 2 to 4 a half,
     * 4 to 5 three quarters, 5 to 6 one unit and 6 or more two units; at 10 px/mm these are 1, 5,
     * 7.5, 10 and 20 px.
     */
    private float getMovementFactor(float diff, float multiplyBy) {
        float movementFactor;
        if (diff < 2) {
            movementFactor = multiplyBy / 10;
        } else if (diff >= 2 && diff < 4) {
            movementFactor = multiplyBy / 2;
        } else if (diff >= 4 && diff < 5) {
            movementFactor = (multiplyBy * 3) / 4;
        } else if (diff >= 5 && diff < 6) {
            movementFactor = multiplyBy;
        } else {
            movementFactor = 2 * multiplyBy;
        }
        return movementFactor;
    }

    /**
     * The first move of a session saves the density for cancelCalibration. Each later move more
     * than 1 px right of the previous x adds 0.01 to the coefficient and each more than 1 px left
     * subtracts 0.01, whatever the distance, so at 10 px/mm a coefficient of 1.05 gives 10.5 px/mm
     * and 16.67 px per sixteenth.
     */
    private void calibrate(MotionEvent motionEvent) {
        if (!isCalibrationStarted) {
            pxPer1mmBeforeCalibration = pxPer1mm;
            isCalibrationStarted = true;
        }

        xCalibrate = motionEvent.getX(0);
        if (xCalibrate > xCalibratePrev + 1) {
            coEffMMHorizontal = coEffMMHorizontal + 0.01f;
        } else if (xCalibrate + 1 < xCalibratePrev) {
            coEffMMHorizontal = coEffMMHorizontal - 0.01f;
        }

        if (coEffMMHorizontal < 0.3f) {
            coEffMMHorizontal = 0.3f;
        }
        if (coEffMMHorizontal > 3f) {
            coEffMMHorizontal = 3f;
        }

        pxPer1mm = pxPer1mmDefault * coEffMMHorizontal;
        pxPerFractionInch = (pxPer1mm * 25.4f)/fractionCountPerInch;
        // xCalibratePrev is kept between gestures, so the first move of a new gesture is compared
        // with the last x of the previous one.
        xCalibratePrev = xCalibrate;
    }

    /**
     * Makes the current density the new cancel baseline and writes the coefficient as a string,
     * matching the parseFloat read at setup; commit writes synchronously.
     */
    public void confirmCalibration() {
        //override configuration
        isCalibrationStarted = false;
        pxPer1mmBeforeCalibration = pxPer1mm;


        pxPerFInchVertical = (pxPer1mmVertical * 25.4f)/fractionCountPerInch;

        //save the calibration coefficient
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(getResources().getString(R.string.key_ruler_coefficient_1mm_horizontal), "" + coEffMMHorizontal);
        editor.commit();
        invalidate();

    }

    public void cancelCalibration() {
        // The coefficient and the inch spacing follow the restored density, so the inch scale and a
        // later confirm do not keep the cancelled stretch.
        pxPer1mm = pxPer1mmBeforeCalibration;
        // For example, restoring 10.5 px/mm over a 10 px/mm default gives back 1.05.
        coEffMMHorizontal = pxPer1mm / pxPer1mmDefault;
        pxPerFractionInch = (pxPer1mm * 25.4f) / fractionCountPerInch;
        pxPerFInchVertical = (pxPer1mmVertical * 25.4f)/fractionCountPerInch;

        isCalibrationStarted = false;
        invalidate();
    }

    /**
     * Returns to the device density with coefficient 1; the preference is not written here, so the
     * stored coefficient comes back on the next size change unless confirmCalibration saves this
     * one.
     */
    public void resetCalibration() {
        coEffMMHorizontal = 1;
        pxPer1mm = pxPer1mmDefault;
        pxPer1mmBeforeCalibration = pxPer1mm;
        pxPerFractionInch = (pxPer1mm * 25.4f) / fractionCountPerInch;
        pxPerFInchVertical = (pxPer1mmVertical * 25.4f)/fractionCountPerInch;

        isCalibrationStarted = false;
        invalidate();
    }


    /**
     * Divides by the pixel size of one millimetre from applyDimension; 1080 px at 10 px/mm is 108
     * mm.
     */
    private float convertPxToMm(float px, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, dm);
    }

    /**
     * The listener is told at each first finger down, before any pointer is grabbed.
     */
    public void setRulerTouchListener(OnRulerTouchListener listener) {
        mListener = listener;
    }

    public class Pointer {
        public float x;
        public float yTop;
        public float yBottom;
        public Rect rectTop;
        public Rect rectBottom;
        public boolean isActive = false;
    }

    /**
     * Tests the finger named by the action index, the one that just went down or up, against both
     * heads of a pointer; coordinates are truncated to int for Rect.contains.
     */
    private boolean isInBounds(Rect rectTop, Rect rectBottom, MotionEvent motionEvent) {
        return (rectTop.contains((int) MotionEventCompat.getX(motionEvent, motionEvent.getActionIndex()), (int) MotionEventCompat.getY(motionEvent, motionEvent.getActionIndex())) || rectBottom.contains((int) MotionEventCompat.getX(motionEvent, motionEvent.getActionIndex()), (int) MotionEventCompat.getY(motionEvent, motionEvent.getActionIndex())));
    }

}

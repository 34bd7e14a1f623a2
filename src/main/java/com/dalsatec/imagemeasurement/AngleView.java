/*
 * Draws an angle-measuring overlay made of three DragCircleView handles: arm ends at indices 0 and
 * 2 and the vertex at index 1. The host forwards touches through dispatchTouchEvent. The first
 * gesture places all three handles at the down point and drags out the two arms, and later
 * gestures move single handles. onDraw calls update to recompute the angle from the handle
 * positions, then draws the arm lines, the handles and the angle text rotated by rotationAngle
 * around the vertex. Nothing here calls invalidate, so the host must redraw after each forwarded
 * event.
 */
package com.dalsatec.imagemeasurement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.dalsatec.rulermaterial.rulerview.DragCircleView;
import com.libs.sensors.SensorFilters;

import java.util.ArrayList;
import java.util.List;

public class AngleView extends View {

    private Paint paint;


    /**
     * Index of the handle grabbed by the last touchDown after creation; touchDragged moves only
     * the handle with this index.
     */
    private int idDraggedCircle = 0;

    /**
     * Only scales the vertical offset of the angle text.
     */
    private float scale = 1;

    // Flag property determining if the angle has successfully been added
    public boolean isAngleAdded = false;

    // Tracks if the user input is angle measurement
    public boolean addAngleMeasurement = false;

    // Stores the original slope
    private float slope;

    // Stores the slope that is dynamically calculated when the position changes
    private float slopeDynamic;

    // Bool determining if the slope is greater than or less than the threshold
    private boolean isSameSlope = true;

    // Bool for incrementing the timer
    private boolean incTimer = false;

    // Int to store the timer
    private int timer = 0;

    private Context context;
    /**
     * Holds either zero or exactly three handles, and their order fixes their roles.
     */
    public List<DragCircleView> actors;

    // Overall angle measurement
    public float angleMeasure;

    // Points stored in Double data type
    private double point1X;
    private double point1Y;
    private double point2X;
    private double point2Y;
    private double fixedX;
    private double fixedY;

    // Rotation angle of Canvas
    public int rotationAngle = 0;

    // drag condition boolean
    public boolean isDragging = false;

    /**
     *
     * @param context context of the view
     * @param pointX start x
     * @param pointY start y
     * @param color color for drawing
     */
    public AngleView(Context context, float pointX, float pointY, int color) {
        super(context);

        // Initialize context variable
        this.context = context;

        // Allow view elements to be focusable
        setFocusable(true);

        //Set up Arraylist
        actors = new ArrayList<DragCircleView>(3);

        // Set up style and colors
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // One Paint is shared by every drawing step; drawLines switches it to red and
        // drawAngleText to yellow, so the constructor's color lasts only until the first draw.
        paint.setTextSize(36);
        paint.setStrokeWidth(4);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10) );
        paint.setAntiAlias(true);

        setFocusable(true);

    }


    /**
     * Draw Circle on screen with start x, y position
     * @param x start position
     * @param y start position
     */
    private void addCircles(float x, float y) {
        // All three handles are added at once at the same point, which keeps the list at zero or
        // three; later calls do nothing.
        if (actors.size() < 3){
                // Initialize circle shape
                for (int i = 0; i < 3; i++) {
                    DragCircleView actor = new DragCircleView(context, x, y, i, rotationAngle);
                    actors.add(actor);
                }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Update the position of elements
        update();

        // Draw Angle lines
        drawLines(canvas);

        // Draw circle shapes
        drawCircles(canvas);

        // Draw angle
        drawAngleText(canvas);


    }

    /**
     * Execute update logic
     */
    private void update() {

        // The timer counts onDraw calls during the first gesture, not elapsed time.
        if (incTimer){
            timer++;
        }

        // By the tenth frame the vertex has followed the finger along the first arm, so its
        // direction from handle 0, in degrees, becomes the reference slope.
        if (timer == 10)
        {
            // Get the slope of the angle
            slope = slopeDynamic = getSlope();
            System.out.println("AngleView initial slope " + slope );
        }

        // Arm ends are read from the handles' x and y fields, while the vertex uses circleX and
        // circleY.
        if (actors.size() == 3){
            point1X = actors.get(0).x;
            point1Y = actors.get(0).y;

            point2X = actors.get(2).x;
            point2Y = actors.get(2).y;

            fixedX = actors.get(1).circleX;
            fixedY = actors.get(1).circleY;

            // Get the angle between the 3 points
            angleMeasure = (float) angleBetween2Lines(point1X, point1Y, point2X, point2Y, fixedX, fixedY);

            // if the angle measure is greater than 180, mod the inverse with 360 (outer angle) to get the inner angle
            if (angleMeasure > 180.0f)
            {
                // A raw value over 180 comes from the direction difference spanning the ±180
                // boundary; e.g. arm directions of 170° and -100° give 270, reduced here to 90.
                angleMeasure = (360.0f - angleMeasure) % 360.0f;
            }

            // Round to 1 decimal place
            angleMeasure = (float) (Math.round(angleMeasure * 10.0) / 10.0);

        }
    }

    private void drawCircles(Canvas canvas) {
        if (actors != null && actors.size() > 0) {
            for (DragCircleView dShape : actors) {
                // Every handle gets the current rotation before drawing.
                dShape.rotation = rotationAngle;
                dShape.draw(canvas);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only down, move and up are handled. The method returns false for every action, and the
        // activity ignores the value and consumes the event itself.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                touchDragged(ev);
                break;
            case MotionEvent.ACTION_UP:
                touchUp(ev);
                break;
        }
        return false;
    }

    public boolean touchDown(MotionEvent ev) {
        //if angle not added yet, start drawing and tracking
        if (!isAngleAdded) {
            //Add 3 circles at start position
            addCircles(ev.getX(), ev.getY());
            //Start counting once touch down
            incTimer = true;
        } else {
            // After creation, the first handle under the finger claims the drag and records its
            // index.
            for (DragCircleView shape : actors) {
                System.out.println("AngleView touchDown event");

                if (shape.isViewInBounds((int) ev.getX(), (int) ev.getY())) {
                    shape.touchDown(ev.getX(), ev.getY());
                    idDraggedCircle = shape.index;
                    isDragging = true;
                    break;
                }
            }
        }
        return true;
    }

    public void touchDragged(MotionEvent ev) {
        //figure out which circle is being dragged
        float newPointX = ev.getX();
        float newPointY = ev.getY();

        // After creation, a drag moves a handle only while it is still under the finger and
        // matches idDraggedCircle.
        if (isAngleAdded) {
            System.out.println("MOVING ALL");
            for (DragCircleView shape : actors) {
                if (shape.isViewInBounds((int) ev.getX(), (int) ev.getY())) {
                    if (shape.index == idDraggedCircle)
                    {
                        shape.touchDragged(newPointX, newPointY);
                        break;
                    }

                }
            }
        } else {
            // Guards the first gesture against running before the handles exist.
            if (actors.size() >= 2) {
                System.out.println("Timer " + timer);
                // Before 21 frames, isSameSlope stays true, so the vertex and handle 2 follow the
                // finger together and stretch out the first arm.
                if (timer > 20) {
                    //Collect slope
                    slopeDynamic = getSlope();
                    System.out.println("Slope DYNAMIC " + slopeDynamic);
                    // A change of more than 10 degrees from the reference freezes the vertex, and
                    // only handle 2 moves from then on, forming the second arm. For example, with
                    // a reference of 0° and a current slope of 15°, the difference of 15 exceeds
                    // 10. Because the vertex then stops, the slope stays changed for the rest of
                    // the gesture. The change is taken the short way round, so 179° and -179°
                    // differ by 2, not 358.
                    if (Math.abs(SensorFilters.shorterTurn(slopeDynamic, slope)) > 10) {
                        System.out.println("Different slope");
                        isSameSlope = false;
                    } else {
                        System.out.println("Same slope");
                        isSameSlope = true;
                    }
                    System.out.println("Slope1 " + slope + ", slope2 " + slopeDynamic);
                }
                if (isSameSlope) {
                    //Move Middle and Right Circle
                    actors.get(1).setPosition(newPointX, newPointY);
                    actors.get(2).setPosition(newPointX, newPointY);
                } else {
                    //Move only Right Circle
                    actors.get(2).setPosition(newPointX, newPointY);
                    System.out.println("Moving ONLY 3");
                }
            }
        }
    }

    public void touchUp(MotionEvent ev) {
        for (DragCircleView shape : actors) {
            shape.isAddFinished = true;
            if (shape.isViewInBounds((int) ev.getX(), (int) ev.getY())) {

                shape.touchUp(ev.getX(), ev.getY());
                break;

            }
        }
        // Reset the addAngleMeasurement property so another position can be added
        addAngleMeasurement = false;
        // Any UP ends creation mode, so later gestures drag single handles and the frame counter
        // stops.
        isAngleAdded = true;
        isSameSlope = true;
        incTimer = false;
        isDragging = false;
    }

    /**
     * Obtain the slope of the angle
     * @return float slope
     */
    private float getSlope(){
        // Direction in degrees, from -180 to 180, of the line from handle 0 to the vertex.
        return (float) Math.toDegrees(Math.atan2(actors.get( 1 ).circleY - actors.get( 0 ).y,
                actors.get( 1 ).circleX - actors.get( 0 ).x));
    }

    /**
     * Obtain angle between two lines meeting at the fixed point
     * @param point1X
     * @param point1Y
     * @param point2X
     * @param point2Y
     * @param fixedX
     * @param fixedY
     * @return double value of angle between 2 lines
     */
    public double angleBetween2Lines(double point1X, double point1Y, double point2X, double point2Y, double fixedX, double fixedY)
    {
        // The absolute difference of the two arm directions seen from the vertex, ranging from 0
        // to 360. For example, with ends (10,0) and (0,10) and the vertex at (0,0), the directions
        // are 0° and 90°, so -90 becomes 90.
        double angle1 = Math.atan2(point1Y - fixedY, point1X - fixedX);
        double angle2 = Math.atan2(point2Y - fixedY, point2X - fixedX);
        double result = Math.toDegrees(angle1-angle2);

        if (result < 0) result *= -1;

        return result;
    }

    private void drawLines(Canvas canvas) {
        if (actors != null) {

            paint.setColor(Color.RED);

            if( actors.size() == 2)
            {

                // Red lines run from end 0 to the vertex and, with three handles, on to end 2.
                canvas.drawLine(actors.get(0).x, actors.get(0).y, actors.get(1).circleX, actors.get(1).circleY, paint);
            }

            if (actors.size() == 3) {
                canvas.drawLine(actors.get(0).x, actors.get(0).y, actors.get(1).circleX, actors.get(1).circleY, paint);
                canvas.drawLine(actors.get(1).circleX, actors.get(1).circleY, actors.get(2).x, actors.get(2).y, paint);
            }
        }
    }

    private void drawAngleText(Canvas canvas) {
        //Draw Angle Value
        if(actors.size() == 3) {
            paint.setColor(Color.YELLOW);
            canvas.save();
            // save and restore confine the rotation to the text, which sits 30 px right of the
            // vertex and 15 * scale px below it.
            canvas.rotate(rotationAngle, actors.get(1).circleX, actors.get(1).circleY);
            canvas.drawText(angleMeasure + "°", actors.get(1).circleX + 30, actors.get(1).circleY + 15 * scale, paint);
            canvas.restore();
        }
    }
}

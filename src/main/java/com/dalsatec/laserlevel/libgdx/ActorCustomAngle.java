/*
 * A scene2d actor that lets the user lay out an angle with one touch gesture, passed in through
 * touchDown, touchDragged and touchUp. The first touch creates three draggable circles at the
 * finger. While dragging, the vertex and the end circle move together until the first arm's
 * direction drifts, after which only the end circle follows; touchUp locks the shape. act() counts
 * frames during the touch, samples the first arm's direction at frame 20, and each frame measures
 * the angle at circle 1 between circles 0 and 2. drawCircles and drawLines render it with a batch
 * and shape renderer passed in.
 */
package com.dalsatec.laserlevel.libgdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.libs.sensors.SensorFilters;

public class ActorCustomAngle extends Actor implements Disposable {

    public float angleMeasured;
    public boolean isAngleAdded = false;
    public boolean addAngleMeasurement = false;
    private double point1X;
    private double point1Y;
    private double fixedX;
    private double fixedY;
    private double point2X;
    private double point2Y;
    private boolean isSameSlope = true;
    private float slope;
    private float slopeDynamic;
    private int timer = 0;
    private boolean incTimer = false;
    /**
     * Index 0 is the first arm's free end, 1 the vertex and 2 the second arm's free end; act() and
     * drawLines depend on this order.
     */
    private Array<ActorDraggableCircle> actors = new Array<ActorDraggableCircle>(3);

    /**
     * Circles are created only before the first gesture finishes; starting the timer here lets
     * act() sample the first arm's direction 20 frames into the drag.
     */
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (!isAngleAdded) {
            addCircles(x, y);
            incTimer = true;
        }
        return true;

    }

    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (!isAngleAdded && actors.size >= 2) {

            /*
             * 	Compare the current slope of the first line with the one sampled on the timer.
             * 	If same -> move both lines
             * 	Else -> move one line
             */
            if (timer > 30) {
                slopeDynamic = getSlope();
                // A change of more than 3 degrees in the first line means the user has started a
                // second arm. From then on only circle 2 follows the finger, until touchUp resets
                // isSameSlope. The change is taken the short way round, so a line pointing left
                // that wavers across +-180 degrees (e.g. 179 to -179) changes by 2, not 358.
                if (Math.abs(SensorFilters.shorterTurn(slopeDynamic, slope)) > 3) {
                    isSameSlope = false;
                } else {
                    System.out.println("Same slope");
                    isSameSlope = true;
                }
            }

            // Circles are offset by half the first circle's size so they sit centred on the
            // finger. Their origins are set to the raw touch point, and those origins are what
            // lines and the angle use.
            if (isSameSlope) {
                //Move lines, keep dynamic angle
                actors.get(1).setPosition(x - actors.first().getWidth() / 2, y - actors.first().getHeight() / 2);
                actors.get(2).setPosition(x - actors.first().getWidth() / 2, y - actors.first().getHeight() / 2);

                //Keep the origins updated for line rendering
                actors.get(1).setOriginX(x);
                actors.get(2).setOriginX(x);
                actors.get(1).setOriginY(y);
                actors.get(2).setOriginY(y);
            } else {
                //Slopes are different, don't move anything except last circle/line
                actors.get(2).setPosition(x - actors.first().getWidth() / 2, y - actors.first().getHeight() / 2);
                actors.get(2).setOriginX(x);
                actors.get(2).setOriginY(y);
            }

        }

    }

    /**
     * Setting isAngleAdded makes later touches and drags do nothing, so the angle stays fixed.
     */
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        addAngleMeasurement = false;
        isAngleAdded = true;
        isSameSlope = true;
        incTimer = false;
    }

    /**
     * Returns the unsigned angle at the fixed point in degrees, rounded to one decimal and folded
     * into 0..180. For example, with fixed point (0,0), point1 (10,0) and point2 (0,10), the arm
     * angles are 0 and 90, giving -90 and then 90. Arms at 170 and -170 degrees differ by 340,
     * which folds to 20. Rounding takes 45.26 to 453/10 = 45.3.
     */
    public double angleBetween2Lines(double point1X, double point1Y, double point2X, double point2Y, double fixedX, double fixedY) {

        double angle1 = Math.atan2(point1Y - fixedY, point1X - fixedX);
        double angle2 = Math.atan2(point2Y - fixedY, point2X - fixedX);

        double line1andLine2 = Math.toDegrees(angle1 - angle2);
        if (line1andLine2 < 0) {
            line1andLine2 = line1andLine2 * (-1);
        }
        line1andLine2 = (double) Math.round(line1andLine2 * 10) / 10;

        if (line1andLine2 > 180) {
            line1andLine2 = 360 - line1andLine2;
        }
        return line1andLine2;
    }

    /**
     * Guarded by size so repeated touches never add a second set; getStage() must be non-null, so
     * the actor has to be on a stage before the first touch.
     */
    private void addCircles(float x, float y) {

        if (actors.size < 3) {
            for (int i = 0; i < 3; i++) {
                ActorDraggableCircle actor = new ActorDraggableCircle(x, y, i);
                actor.setOriginX(x);
                actor.setOriginY(y);
                //Add actor to list of actors to render lines with
                actors.add(actor);
                getStage().addActor(actor);
            }
        }
    }

    public void measureAngle() {
    }

    /**
     * Returns a value in -180..180 degrees, comparable with the timer-sampled slope through
     * shorterTurn.
     */
    private float getSlope() {
        // Angle of the first line in degrees
        return MathUtils.atan2(actors.get(1).getY() - actors.get(0).getY(), (actors.get(1).getX() - actors.get(0).getX())) * MathUtils.radiansToDegrees;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        System.out.println("ActorAngle draw batch " + batch);

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (incTimer) {
            timer++;
        }

        // The reference direction is sampled once, 20 frames into the touch; touchDragged starts
        // comparing against it only after frame 30. For example, a sample of 45 and a later
        // reading of 50 differ by 5, which splits the arms.
        if (timer == 20) {
            slope = getSlope();
        }

        // Before the first touch the array is empty, so no angle is computed.
        if (actors.size == 3) {
            point1X = actors.get(0).getOriginX();
            point1Y = actors.get(0).getOriginY();
            point2X = actors.get(2).getOriginX();
            point2Y = actors.get(2).getOriginY();
            fixedX = actors.get(1).getOriginX();
            fixedY = actors.get(1).getOriginY();
            angleMeasured = (float) angleBetween2Lines(point1X, point1Y, point2X, point2Y, fixedX,
                    fixedY);
        }
    }

    public void addAngleMeasurement() {
        addAngleMeasurement = true;
    }

    public void drawCircles(SpriteBatch batch) {
        if (actors != null && actors.size > 0) {
            for (ActorDraggableCircle dragableCircleActor : actors) {
                dragableCircleActor.draw(batch);
            }
        }
    }

    /**
     * Draws 3-unit-wide red segments between circle origins; each branch begins and ends the shape
     * renderer itself, so the caller must not have it already begun.
     */
    public void drawLines(ShapeRenderer shapeRenderer) {
        shapeRenderer.setColor(Color.RED);
        if (actors.size == 2) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.rectLine(actors.first().getOriginX(), actors.first().getOriginY(), actors.get(1).getOriginX(), actors.get(1).getOriginY(), 3);
            shapeRenderer.end();
        } else if (actors.size == 3) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.rectLine(actors.first().getOriginX(), actors.first().getOriginY(), actors.get(1).getOriginX(), actors.get(1).getOriginY(), 3);
            shapeRenderer.rectLine(actors.get(1).getOriginX(), actors.get(1).getOriginY(), actors.get(2).getOriginX(), actors.get(2).getOriginY(), 3);
            shapeRenderer.end();
        }
    }

    @Override
    public void dispose() {
        for (ActorDraggableCircle dragableCircleActor : actors) {
            dragableCircleActor.dispose();
        }
    }
}

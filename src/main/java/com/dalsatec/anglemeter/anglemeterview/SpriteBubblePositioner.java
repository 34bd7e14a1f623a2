/*
 * Places a bubble-level sprite from two tilt angles and plays an alert sound more often as the
 * reading nears its target. setBubbleSpritePosition maps the combined tilt to a pixel offset from
 * a centre point, smooths the position with a low-pass filter and keeps the unfiltered offset,
 * which checkAlertSound reads in bubble mode. All state is static, so every caller shares one
 * filter history, one offset and one sound timer; resetTimer clears the timer between uses.
 */
package com.dalsatec.anglemeter.anglemeterview;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

public class SpriteBubblePositioner {

    /**
     * Values of currentState that checkAlertSound compares against.
     */
    private static final int STATE1 = 0;
    private static final int STATE2 = 1;

    private static final int MAX_SAMPLE_SIZE = 5;
    /**
     * Never read; MAX_SAMPLE_SIZE likewise.
     */
    List<Float>[] rollingAverage = new List[3];

    private static Vector2 vectorPosition = new Vector2();
    private static Vector2 vectorCenter = new Vector2();
    private static Vector2 vectorDiffFromCenter = new Vector2();

    /**
     * Written by positioning and read by drawInfo and checkAlertSound.
     */
    private static float magVector, angleDistance;
    private static double angleRotation, moveXPrev, moveYPrev;
    private static double moveX = 0, moveY = 0;
    private static int timerSoundAlert = 0;
    private static int timeAlertThreshold = 80;


    public static void setBubbleSpritePosition(float xPosition, float yPosition, double angleXZ, double angleYZ, Sprite bubbleSprite) {

        // Angle rotation for the bubble in degrees
        angleRotation = Math.atan2(angleYZ, angleXZ) * MathUtils.radiansToDegrees;

        // Use Pythagoras theorem to calculate the gradient
        angleDistance = (float) Math.sqrt(angleXZ * angleXZ + angleYZ * angleYZ);

        // Piecewise linear map from degrees of tilt to pixels, steepest near level: 1 degree gives
        // 40 px, 3 gives about 93.3, 10 gives 140 and 30 gives 190. A boundary value takes the
        // first band it matches, and adjacent bands meet at the same pixel value.
        if (angleDistance <= 2) {
            // 0 - 80 px
            magVector = 40 * angleDistance;

        }  else if (angleDistance >= 2 && angleDistance <= 5) {
            // 80 - 120 px
            magVector = 80 + (40 * (angleDistance - 2)/3);

        } else if (angleDistance >= 5 && angleDistance <= 15) {
            // 120 - 160 px
            magVector = 120 + (40 * (angleDistance - 5)/10);

        } else {
            // Past 15 degrees each further degree adds 2 px, until the 195 px cap is reached at
            // 32.5 degrees.
            magVector = 160 + (2 * (angleDistance - 15));
        }

        // Limits bubble to move within the ring
        if (magVector > 195) magVector = 195;

        // Sets the bubble sprite position relative to the central coordinate
        vectorPosition.set(magVector, 0);
        // setAngle keeps the vector's length, so the bubble ends up magVector px from the centre.
        vectorCenter.set(xPosition, yPosition);
        // Points the vector along the atan2 direction of the two tilts.
        vectorPosition.setAngle((float) angleRotation);
        vectorPosition.add(vectorCenter);

        // Use a low pass filter
        moveX = vectorPosition.x;
        moveY = vectorPosition.y;

        // Replaces moveX and moveY with smoothed values and updates the filter history.
        setLowPassFilter();

        // Taken from the unfiltered position, so its length equals the capped magVector.
        vectorDiffFromCenter.set(vectorPosition).sub(vectorCenter);     // vectorPosition minus vectorCenter
        bubbleSprite.setPosition((float) moveX, (float) moveY);
    }

    public static void drawInfo(SpriteBatch batch, BitmapFont bitmapFontMedium) {
        // Debug text drawn at fixed screen coordinates.
        bitmapFontMedium.draw(batch, "Angle Rotation " + angleRotation, 300, 640);
        bitmapFontMedium.draw(batch, "magVector " + magVector, 300, 740);
    }

    // Helper method
    private static void setLowPassFilter() {
        // Exponential smoothing: each call moves 10 percent of the way to the target, e.g. from 0
        // toward 100 gives 10.0, then 19.0.
        double alpha = 0.1;
        moveX = moveX * alpha + moveXPrev * (1 - alpha);
        moveY = moveY * alpha + moveYPrev * (1 - alpha);

        // Rounds off the bubble movement
        moveX = (double) Math.round(moveX * 10) / 10;
        moveY = (double) Math.round(moveY * 10) / 10;

        // The rounded values become the history, so the next call smooths from the position
        // actually set on the sprite.
        moveXPrev = moveX;
        moveYPrev = moveY;
    }

    /**
     * Meant to be called repeatedly; each call inside a band increments the shared counter and
     * plays the sound once it reaches that band's threshold, so smaller differences or offsets
     * beep more often. Outside every band the counter is left unchanged.
     */
    public static void checkAlertSound(int angleModes, int currentState, float angle1, float angle2, Sound soundAlert) {
        if (angleModes == AngleMeterView.MODE_ANGLE_DIFFERENCE) {

            if (currentState == STATE2) {

                double angleDiff = Math.abs(angle2 - angle1);

                // E.g. a difference of 4 degrees sets the threshold to 40, so the sound plays
                // every 40 calls while the difference stays in that band.
                if (angleDiff < 10 && angleDiff > 7) {
                    timerSoundAlert++;
                    timeAlertThreshold = 80;
                } else if (angleDiff <= 7 && angleDiff > 5) {
                    timerSoundAlert++;
                    timeAlertThreshold = 60;
                } else if (angleDiff <= 5 && angleDiff > 3) {
                    timerSoundAlert++;
                    timeAlertThreshold = 40;
                } else if (angleDiff <= 3 && angleDiff > 1) {
                    timerSoundAlert++;
                    timeAlertThreshold = 30;
                } else if (angleDiff <= 1) {
                    timerSoundAlert++;
                    timeAlertThreshold = 20;
                }

                // A band change can drop the threshold below the counter, in which case the sound
                // plays on that same call.
                if (timerSoundAlert >= timeAlertThreshold) {
                    playSound(true, soundAlert);
                    timerSoundAlert = 0;
                }
            }

        } else if (angleModes == AngleMeterView.MODE_BUBBLE) {

            if (currentState == STATE1) {

                // Pixel distance from the centre as of the last setBubbleSpritePosition call;
                // under 10 px means less than a quarter degree of tilt on the scale above.
                if (vectorDiffFromCenter.len() < 10) {
                    timerSoundAlert++;
                    timeAlertThreshold = 10;
                } else if (vectorDiffFromCenter.len() > 10 && vectorDiffFromCenter.len() <= 40) {
                    timerSoundAlert++;
                    timeAlertThreshold = 40;
                } else if (vectorDiffFromCenter.len() > 40 && vectorDiffFromCenter.len() <= 80) {
                    timerSoundAlert++;
                    timeAlertThreshold = 60;
                } else if (vectorDiffFromCenter.len() > 80 && vectorDiffFromCenter.len() <= 100) {
                    timerSoundAlert++;
                    timeAlertThreshold = 90;
                }

                if (timerSoundAlert >= timeAlertThreshold) {
                    playSound(true, soundAlert);
                    timerSoundAlert = 0;
                }
            }
        }
    }

    private static void playSound(boolean soundAlert, final Sound sound) {
        System.out.println("PlaySound");
        if (soundAlert && sound != null) {
            System.out.println("Sound Thread " + Thread.currentThread().getName());
            // Each alert starts a new thread just to call play.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sound.play();
                }
            }).start();
        }
    }

    /**
     * Restores the starting counter and threshold.
     */
    public static void resetTimer() {
        timerSoundAlert = 0;
        timeAlertThreshold = 80;
    }
     /////// End of Helper Methods ///////////
}

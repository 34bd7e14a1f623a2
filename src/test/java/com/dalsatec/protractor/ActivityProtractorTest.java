package com.dalsatec.protractor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.imagemeasurement.AngleView;
import com.dalsatec.model.MeasurementProtractor;
import com.dalsatec.record.ActivityRecordProtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityProtractorTest {

    private FrameLayout mFrame;

    @Test
    public void drawDragSaveAndReset() {
        ActivityProtractor activity = Robolectric.buildActivity(ActivityProtractor.class).setup().get();
        mFrame = (FrameLayout) activity.findViewById(R.id.frame_protractor);

        // First gesture: both arms start at (20,300); the vertex and the free end follow to (290,300).
        touch(MotionEvent.ACTION_DOWN, 20, 300);
        touch(MotionEvent.ACTION_MOVE, 290, 300);
        touch(MotionEvent.ACTION_UP, 290, 300);
        AngleView angleView = (AngleView) mFrame.getChildAt(0);
        assertEquals(180f, angleView.angleMeasure, 0.01f);

        // Drag the vertex (grabbed first) to (200,300), then the free end up to (200,100): a right angle.
        touch(MotionEvent.ACTION_DOWN, 290, 300);
        touch(MotionEvent.ACTION_MOVE, 245, 300);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        touch(MotionEvent.ACTION_UP, 200, 300);
        touch(MotionEvent.ACTION_DOWN, 291, 300);
        touch(MotionEvent.ACTION_MOVE, 250, 240);
        touch(MotionEvent.ACTION_MOVE, 210, 170);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        touch(MotionEvent.ACTION_UP, 200, 100);
        assertEquals(90f, angleView.angleMeasure, 0.01f);

        shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(90f, intent.getBundleExtra("bundle").getFloat("angle"), 0.01f);

        ActivityRecordProtractor record = Robolectric.buildActivity(ActivityRecordProtractor.class, intent).setup().get();
        ((EditText) record.findViewById(R.id.etTitle)).setText("Door");
        shadowOf(record).clickMenuItem(R.id.menu_option_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(record.isFinishing());
        List<MeasurementProtractor> rows = DatabaseManager.getDatabaseManager(record).getAllProtractorAngle();
        MeasurementProtractor saved = rows.get(rows.size() - 1);
        assertEquals("Door", saved.getTitle());
        assertEquals(90f, saved.getAngle(), 0.01f);

        shadowOf(activity).clickMenuItem(R.id.menu_option_reset_measurement);
        assertEquals(0, mFrame.getChildCount());
    }

    @Test
    public void firstArmDrawnLeftwardBendsWhereItTurns() {
        ActivityProtractor activity = Robolectric.buildActivity(ActivityProtractor.class).setup().get();
        mFrame = (FrameLayout) activity.findViewById(R.id.frame_protractor);

        // Leftward, the finger wobbling a pixel about y = 200 (directions near +180 and -180), then up.
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        for (int x = 292; x >= 100; x -= 8) {
            touch(MotionEvent.ACTION_MOVE, x, x / 8 % 2 == 0 ? 199 : 201);
        }
        for (int y = 180; y >= 0; y -= 20) {
            touch(MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(MotionEvent.ACTION_UP, 100, 0);
        // The vertex stops at the corner, once the direction has turned by more than 10 degrees.
        AngleView angleView = (AngleView) mFrame.getChildAt(0);
        assertEquals(100f, angleView.actors.get(1).circleX, 0.01f);
        assertEquals(160f, angleView.actors.get(1).circleY, 0.01f);
    }

    /**
     * Sends one event to the frame as the screen would, then draws a frame (Robolectric lays out
     * but does not draw, and AngleView computes the angle while drawing).
     */
    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        mFrame.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        mFrame.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
    }
}

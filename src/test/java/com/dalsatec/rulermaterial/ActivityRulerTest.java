/*
 * Drives ActivityRuler and its RulerView under Robolectric at a fixed screen size. Each test sends
 * one-finger drags, then draws the view onto a canvas that records every text it draws. Assertions
 * read both the view's public measurement fields and those recorded labels, so a frame is drawn
 * after a drag before labels are checked. The tests cover the unit setting, the area rectangle,
 * calibration with confirm, cancel and reset, and quick save into the database.
 */
package com.dalsatec.rulermaterial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.rulermaterial.rulerview.RulerView;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ruler as a user drives it, on the 1280 x 720 px landscape screen it is drawn for. At xhdpi
 * one millimetre is 320 / 25.4 = 12.6 px; the pointers start at 426.7 and 853.3 px, their heads
 * at y 220 and 500; the area rectangle starts at 200..700 x 200..500 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ActivityRulerTest {

    @Test
    public void lengthShowsInchFractionsFromSettingsAndTouchClosesMenu() {
        // Stored before start, so the ruler is built with imperial units.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_unit_system", "imperial").commit();
        ActivityRuler activity = start();
        RulerView ruler = (RulerView) activity.findViewById(R.id.rulerView);
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.fabMenuMeasure);
        // Opened without animation, so the touch below can be checked for closing it.
        menu.open(false);
        // a FrameLayout skips onDraw unless told otherwise
        assertFalse(ruler.willNotDraw());

        frame(ruler);
        // Grabs the first pointer's head at (427, 220) and moves it left to x 200, leaving 853.3 −
        // 200 = 653.3 px between the pointers.
        drag(ruler, 427, 220, 200);

        assertFalse(menu.isOpened());
        String shown = frame(ruler);
        // 653 px = 5.19 cm = 2.04 inch, shown to the nearest 32nd
        assertEquals(5.19f, ruler.lengthCm, 0.001f);
        assertEquals(2.04f, ruler.lengthInch, 0.001f);
        // 2.04 inch × 32 ≈ 65 thirty-seconds, which is 2 1/32; the @ after each text is added by
        // frame().
        assertTrue(shown, shown.contains("2 1/32\"@"));
        assertTrue(shown, shown.contains("5.19cm@"));

        // back to metric, the reapplied settings draw the ruler as a metric start does
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("key_unit_system", "metric").commit();
        // Reapplies the settings on the live view; its frame must then match a fresh metric start,
        // text for text and position for position.
        ruler.setUpRulerConfigurations();
        assertEquals(frame((RulerView) start().findViewById(R.id.rulerView)), frame(ruler));
    }

    @Test
    public void areaRectangleGivesLengthWidthArea() {
        ActivityRuler activity = start();
        RulerView ruler = (RulerView) activity.findViewById(R.id.rulerView);
        // Switches to area mode, starting from the 500 × 300 px rectangle.
        activity.findViewById(R.id.fabArea).performClick();
        frame(ruler);

        // a touch midway between top and bottom moves the right edge only, 2 mm per move
        drag(ruler, 720, 360, 820);

        String shown = frame(ruler);
        // 500 px plus ten 2 mm moves gives 3.97 + 2.00 = 5.97 cm; width 300 px is 2.38 cm, and the
        // area is 5.97 × 2.38 ≈ 14.21 cm².
        assertEquals(5.97f, ruler.lengthCm, 0.001f);
        assertEquals(2.38f, ruler.widthCm, 0.001f);
        assertEquals(14.21f, ruler.areaCm2, 0.001f);
        assertTrue(shown, shown.contains("Length 5.97 cm, Width 2.38 cm, Area 14.21 cm2@"));
    }

    @Test
    public void calibrationStretchesConfirmsCancelsAndResets() {
        ActivityRuler activity = start();
        RulerView ruler = (RulerView) activity.findViewById(R.id.rulerView);
        String plain = frame(ruler);
        // 853.3 − 426.7 = 426.6 px between the starting pointers, / 12.6 px per mm ≈ 3.39 cm.
        assertEquals(3.39f, ruler.lengthCm, 0.001f);

        // ten moves to the right raise the coefficient to 1.1
        activity.findViewById(R.id.fabCalibrate).performClick();
        // The pointers stay put while calibrating; after confirming, the length is 3.39 / 1.1 ≈
        // 3.08 cm, and the coefficient is stored as a string preference.
        drag(ruler, 300, 360, 400);
        activity.findViewById(R.id.fabCalibrationConfirm).performClick();
        String calibrated = frame(ruler);
        assertEquals(3.08f, ruler.lengthCm, 0.001f);
        assertEquals(1.1f, Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("key_ruler_coefficient_1mm_horizontal", "")), 0.001f);

        // the next start applies the saved coefficient
        activity = start();
        ruler = (RulerView) activity.findViewById(R.id.rulerView);
        assertEquals(calibrated, frame(ruler));

        // cancel restores both scales and the coefficient
        activity.findViewById(R.id.fabCalibrate).performClick();
        drag(ruler, 300, 360, 400);
        // While calibrating, a drag already changes the drawn scales, so this frame differs before
        // cancel.
        assertNotEquals(calibrated, frame(ruler));
        activity.findViewById(R.id.fabCalibrationCancel).performClick();
        assertEquals(calibrated, frame(ruler));
        activity.findViewById(R.id.fabCalibrate).performClick();
        // Reopening calibration shows the confirmed 1.1, so the cancel restored it rather than
        // keeping the dragged value.
        assertTrue(frame(ruler).contains("Calibration     x1.1@"));
        activity.findViewById(R.id.fabCalibrationCancel).performClick();

        // Reset returns the drawing to the uncalibrated frame and stores a coefficient of 1.
        activity.findViewById(R.id.fabReset).performClick();
        assertEquals(plain, frame(ruler));
        assertEquals(1f, Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("key_ruler_coefficient_1mm_horizontal", "")), 0f);
    }

    @Test
    public void saveStoresLengthAndAreaWithUnitTitleAndDate() {
        ActivityRuler activity = start();
        RulerView ruler = (RulerView) activity.findViewById(R.id.rulerView);
        DatabaseManager db = DatabaseManager.getDatabaseManager(activity);
        long now = System.currentTimeMillis();
        frame(ruler);
        // Drags the second pointer's head from 853 to 1000 px, making 1000 − 426.7 = 573.3 px ≈
        // 4.55 cm.
        drag(ruler, 853, 500, 1000);
        frame(ruler);

        activity.findViewById(R.id.fabQuickSave).performClick();
        // Idled so the snackbar is showing before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Measurement saved", ((TextView) activity.findViewById(
                android.support.design.R.id.snackbar_text)).getText().toString());
        List<MeasurementRuler> lengths = db.getAllRulerLength();
        // The newest row is taken from the end of the list, since earlier rows may exist.
        MeasurementRuler length = lengths.get(lengths.size() - 1);
        assertEquals("Length measurement", length.getTitle());
        assertEquals("cm", length.getUnit());
        assertEquals(4.55f, length.getLength(), 0.001f);
        assertTrue(length.getDate() >= now);

        // right after "Area", the label and a save follow the 500 x 300 px starting rectangle
        activity.findViewById(R.id.fabArea).performClick();
        // The 500 × 300 px rectangle gives 3.97 cm × 2.38 cm ≈ 9.45 cm².
        String shown = frame(ruler);
        assertTrue(shown, shown.contains("Length 3.97 cm, Width 2.38 cm, Area 9.45 cm2@"));
        activity.findViewById(R.id.fabQuickSave).performClick();
        List<MeasurementRuler> areas = db.getAllRulerArea();
        MeasurementRuler area = areas.get(areas.size() - 1);
        assertEquals(3.97f, area.getLength(), 0.001f);
        assertEquals(2.38f, area.getWidth(), 0.001f);
        assertEquals(9.45f, area.getArea(), 0.001f);

        // Widens the rectangle as in the area test, so this save must store 5.97 × 2.38 ≈ 14.21
        // cm².
        drag(ruler, 720, 360, 820);
        activity.findViewById(R.id.fabQuickSave).performClick();
        areas = db.getAllRulerArea();
        area = areas.get(areas.size() - 1);
        assertEquals("Area measurement", area.getTitle());
        assertEquals("cm", area.getUnit());
        assertEquals(5.97f, area.getLength(), 0.001f);
        assertEquals(2.38f, area.getWidth(), 0.001f);
        assertEquals(14.21f, area.getArea(), 0.001f);
        assertTrue(area.getDate() >= now);
    }

    private static ActivityRuler start() {
        ActivityRuler activity = Robolectric.buildActivity(ActivityRuler.class).setup().get();
        // Runs posted work so the view is ready before a test touches or draws it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws the ruler as a frame does and returns its texts, each with its x position. */
    private static String frame(RulerView ruler) {
        final StringBuilder texts = new StringBuilder();
        // Only drawText is overridden: each text is recorded as text@roundedX|, so two frames
        // compare equal only when the same texts are drawn in the same order at the same x.
        Canvas canvas = new Canvas(Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text).append('@').append(Math.round(x)).append('|');
            }
        };
        ruler.draw(canvas);
        return texts.toString();
    }

    /** One finger: down at (x, y), ten moves along x to toX, up. */
    private static void drag(RulerView ruler, float x, float y, float toX) {
        // All events share one down time and each move is a millisecond later, so the view sees
        // them as one gesture.
        long time = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i puts the finger at x + (toX − x) · i / 10, so the tenth move lands on toX.
            ruler.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y, 0));
        }
        ruler.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, toX, y, 0));
    }
}

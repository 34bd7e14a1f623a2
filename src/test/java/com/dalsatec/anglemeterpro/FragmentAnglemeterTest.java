/*
 * End-to-end Robolectric tests of the angle meter screen. Each test starts ActivityAnglemeter,
 * takes its FragmentAnglemeter and the libGDX AngleMeterView behind it, and feeds gravity readings
 * through the shadow sensor manager. It then taps points of the view's 720x1280 world or presses
 * fabs. Results are checked on the view's public fields, on private layout fields read by
 * reflection, on saved preferences and on database rows. Every input helper idles the main looper
 * afterwards so the render loop and posted work catch up. Tests run as the paid build; the drawer
 * test switches to the free build and @After switches back.
 */
package com.dalsatec.anglemeterpro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.dalsatec.anglemeter.anglemeterview.AngleMeterView;
import com.dalsatec.config.Config;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.record.ActivityRecordAnglemeter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentAnglemeterTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private SensorManager mSensorManager;
    private ActivityController<ActivityAnglemeter> mController;
    private FragmentAnglemeter mFragment;
    private AngleMeterView mView;

    /** A gravity sensor, a fresh database manager (a process-wide singleton) and no first-run drawer. */
    @Before
    public void setUp() throws Exception {
        // Clears the static singleton by reflection, so the next getDatabaseManager builds a new
        // manager for this test's context and none is carried over from an earlier test.
        Field manager = DatabaseManager.class.getDeclaredField("mDBManager");
        manager.setAccessible(true);
        manager.set(null, null);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // The only sensor registered; tilt looks it up again as the default gravity sensor.
        shadowOf(mSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        // Saving the flag as false keeps the drawer and the instruction dialog from covering the
        // view.
        prefs().edit().putBoolean(mContext.getString(R.string.key_first_start), false).commit();
    }

    @Test
    public void singleAngleShowsTheTiltLessCalibrationAndTheFrameLocksIt() throws Exception {
        // Saved as text, which is how the view's preferences store it.
        prefs().edit().putString(mContext.getString(R.string.key_angle_meter_angle_calibration_yx_plane), "2.5").commit();
        start();
        // x = -3 enters with its sign flipped, so the yx reading is atan2(9, 3) = 71.57°. Minus
        // the 2.5 offset that gives 69.07, so the LED and the label show 69.
        tilt(-3f, 9f, 1f);
        float expected = deg(9f, 3f) - 2.5f;
        assertEquals(expected, mView.angleDisplay, 0.001f);
        assertEquals(String.valueOf(Math.round(expected)), led());
        assertEquals(Math.round(expected) + "°", label());

        // the side button measures the other plane (angleYZ, no calibration saved for it)
        tap(640, 400);
        // atan2(9, 1) = 83.66° from the y and z components, with no offset subtracted.
        assertEquals(deg(9f, 1f), mView.angleDisplay, 0.001f);

        tap(360, 730);
        assertEquals(AngleMeterView.STATE_LOCKED, mView.currentState);
        // An upright reading arrives while the value is locked; the display keeps showing 83.66.
        tilt(0f, 9.8f, 0f);
        assertEquals(deg(9f, 1f), mView.angleDisplay, 0.001f);
        tap(360, 730);
        // Unlocking shows the newest reading, atan2(9.8, 0) = 90°, so readings kept arriving while
        // locked.
        assertEquals(90f, mView.angleDisplay, 0.001f);
    }

    @Test
    public void relativeShowsTheSmallerArcAndDifferenceBothReadings() {
        start();
        click(R.id.fabAngleRelative);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a = 360 - 9.99 = 350.01 and b = 9.99: the same tilt either side of 0.
        float a = deg(-1.7f, 9.65f);
        float b = deg(1.7f, 9.65f);
        tilt(-9.65f, -1.7f, 0f);
        tap(360, 730);
        tilt(-9.65f, 1.7f, 0f);
        // |a - b| = 340.02, so the smaller arc is 19.98, which rounds to one decimal as 20.0
        // rather than 340.
        assertEquals(Math.round((360 - Math.abs(a - b)) * 10) / 10f, mView.angleDisplay, 0.001f);
        // Taps run through a cycle: the first stores a reading, the second locks and the third
        // starts again at STATE1.
        tap(360, 730);
        assertEquals(AngleMeterView.STATE_LOCKED, mView.currentState);
        tap(360, 730);
        assertEquals(AngleMeterView.STATE1, mView.currentState);

        click(R.id.fabAngleDifference);
        tilt(-9.65f, -1.7f, 0f);
        tap(360, 730);
        tilt(-9.65f, 1.7f, 0f);
        assertEquals(a, mView.angleRotation1, 0.001f);
        assertEquals(b, mView.angleRotation2, 0.001f);
        // The difference mode takes no shorter way round: |9.99 - 350.01| gives 340.0 here,
        // against 20.0 in the relative mode.
        assertEquals(Math.round(Math.abs(b - a) * 10) / 10f, mView.angleDiff, 0.001f);

        // the explanation comes once
        click(R.id.fabAngleRelative);
        // The relative mode was chosen twice, but only one dialog was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bubbleShowsBothAnglesAndItsButtonGoesBack() throws Exception {
        start();
        click(R.id.fabAngleDifference);
        // The left button switches to the bubble from whatever mode is current.
        tap(80, 400);
        assertEquals(AngleMeterView.MODE_BUBBLE, mView.modeMeasurement);
        tilt(1f, -0.5f, 9.7f);
        // Two seconds of frames let the bubble angles settle on the reading.
        idle(2000);
        // Horizontal is atan2(1, 9.7) = 5.89° and vertical is atan2(-0.5, 9.7) = -2.95°.
        assertEquals(Math.toDegrees(Math.atan2(1, 9.7)), mView.angleBubbleHorizontal, 0.01);
        assertEquals(Math.toDegrees(Math.atan2(-0.5, 9.7)), mView.angleBubbleVertical, 0.01);
        // 5 to 15 degrees of tilt put the bubble 120 to 160 units from the centre
        Sprite bubble = (Sprite) field(mView, "spriteBubble");
        float tilt = (float) Math.hypot(mView.angleBubbleHorizontal, mView.angleBubbleVertical);
        float dx = bubble.getX() + bubble.getWidth() / 2 - (Float) field(mView, "positionCenterX");
        float dy = bubble.getY() + bubble.getHeight() / 2 - (Float) field(mView, "positionCenterY");
        // The tilt here is hypot(5.89, 2.95) = 6.58°, so the bubble centre should sit about 120 +
        // 4 * 1.58 = 126.3 units from the dial centre, within 1.
        assertEquals(120 + 4 * (tilt - 5), Math.hypot(dx, dy), 1);
        tap(80, 400);
        assertEquals(AngleMeterView.MODE_ANGLE_DIFFERENCE, mView.modeMeasurement);
    }

    @Test
    public void calibrationIsSavedHoldsAfterRestartAndResetClearsOnlyTheCurrentOne() {
        start();
        // lying on its side, a little off: 357 degrees counts as -3
        tilt(-9.7f, -0.5f, 1f);
        click(R.id.fabCalibrate);
        // 357.05 - 360 gives a saved offset of -2.95.
        float offset = deg(-0.5f, 9.7f) - 360;
        assertEquals(offset, Float.parseFloat(pref(R.string.key_angle_meter_angle_calibration_yx_plane)), 0.001f);
        tilt(-9.7f, -0.5f, 1f);
        // dial folds 360 onto 0, so the next reading counts as 0 on either side.
        assertEquals(0f, dial(mView.angleDisplay), 0.001f);

        tap(80, 400);
        tilt(1f, -0.5f, 9.7f);
        idle(2000);
        click(R.id.fabCalibrate);
        // In the bubble mode, calibrating saves the horizontal angle of 5.89° under its own key.
        assertEquals(Math.toDegrees(Math.atan2(1, 9.7)), Float.parseFloat(pref(R.string.key_angle_meter_bubble_horizontal)), 0.01);
        click(R.id.fabReset);
        // Reset in the bubble mode writes "0" to both bubble keys.
        assertEquals(0f, Float.parseFloat(pref(R.string.key_angle_meter_bubble_horizontal)), 0f);
        assertEquals(0f, Float.parseFloat(pref(R.string.key_angle_meter_bubble_vertical)), 0f);

        // a new process starts with no offset in memory
        mController.pause().stop().destroy();
        // With the static offset zeroed, only the saved preference can supply -2.95 again. A 0 on
        // the dial proves it was reloaded, and that the bubble reset left the yx offset alone.
        AngleMeterView.ANGLE_CALIBRATION_YX_PLANE = 0;
        start();
        tilt(-9.7f, -0.5f, 1f);
        assertEquals(0f, dial(mView.angleDisplay), 0.001f);
    }

    @Test
    public void quickSaveStoresTheShownValuesAndSaysSo() {
        ActivityAnglemeter activity = start();
        tilt(-3f, 9f, 1f);
        click(R.id.fabQuickSave);
        DatabaseManager db = DatabaseManager.getDatabaseManager(mContext);
        // The single angle is stored rounded: 71.57 is saved as 72.
        assertEquals(Math.round(deg(9f, 3f)), db.getAllAnglemeterSingle().get(0).getAngleSingle(), 0);
        assertSnackbar(activity);

        click(R.id.fabAngleDifference);
        tilt(-3f, 9f, 1f);
        tap(360, 730);
        tilt(-9.65f, 1.7f, 0f);
        click(R.id.fabQuickSave);
        float a = Math.round(deg(9f, 3f));
        float b = Math.round(deg(1.7f, 9.65f));
        // Reads the difference table directly with SQL. The fragment wrote through this same
        // singleton, because setUp cleared it before start.
        Cursor row = db.openDatabase().rawQuery("SELECT angle1, angle2, difference FROM table_anglemeter_difference", null);
        assertTrue(row.moveToFirst());
        assertEquals(a, row.getDouble(0), 0);
        assertEquals(b, row.getDouble(1), 0);
        // The stored values are rounded before the difference is taken: a = 72, b = 10 (from
        // 9.99), difference 62.
        assertEquals(Math.abs(b - a), row.getDouble(2), 0);
        row.close();
    }

    @Test
    public void saveOpensTheRecordScreenWhichStoresTitleNoteAndAngleThenCloses() {
        ActivityAnglemeter activity = start();
        tilt(-3f, 9f, 1f);
        click(R.id.fabSave);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Mode 0 marks a single-angle record.
        assertEquals(0, intent.getIntExtra("mode", -1));
        // Robolectric only records the started intent, so the test builds the record screen from
        // it itself.
        ActivityRecordAnglemeter record = Robolectric.buildActivity(ActivityRecordAnglemeter.class, intent).setup().get();
        ((EditText) record.findViewById(R.id.etTitle)).setText("Door");
        ((EditText) record.findViewById(R.id.etNote)).setText("left frame");
        shadowOf(record).clickMenuItem(R.id.menu_option_save);
        idle(100);
        assertSnackbar(record);

        MeasurementAnglemeter row = DatabaseManager.getDatabaseManager(mContext).getAllAnglemeterSingle().get(0);
        assertEquals("Door", row.getTitle());
        assertEquals("left frame", row.getNote());
        // The record keeps the rounded angle, 72.
        assertEquals(Math.round(deg(9f, 3f)), row.getAngleSingle(), 0);
        // the short snackbar (1.5 s) is dismissed, then the screen closes
        idle(2500);
        assertTrue(record.isFinishing());
    }

    @Test
    public void settingsTakeEffectOnResume() throws Exception {
        start();
        prefs().edit()
                .putBoolean(mContext.getString(R.string.key_angle_meter_alert_sound), false)
                .putBoolean(mContext.getString(R.string.key_angle_meter_accuracy_digit), true)
                .putBoolean(mContext.getString(R.string.key_angle_meter_axis_orientation), true)
                .putBoolean(mContext.getString(R.string.key_angle_meter_needle_display), false)
                .putString(mContext.getString(R.string.key_angle_meter_color_anglemeter), "#FFEB3B")
                .putString(mContext.getString(R.string.key_angle_meter_color_indicators), "#1565C0")
                .putString(mContext.getString(R.string.key_angle_meter_color_text), "black")
                .putString(mContext.getString(R.string.key_angle_meter_angle_complement), "90")
                .putString(mContext.getString(R.string.key_angle_meter_start_mode), "103")
                .commit();
        // Pausing and resuming makes the view read the changed preferences again.
        mController.pause().resume();
        idle(200);
        // With start mode "103" saved, the view is expected to come back in the bubble mode.
        assertEquals(AngleMeterView.MODE_BUBBLE, mView.modeMeasurement);
        assertFalse(mView.isAlertEnabled);
        assertFalse(mView.isNeedlesDisplayed);
        assertEquals(Color.valueOf("#FFEB3B"), mView.colorAnglemeterBackground);
        assertEquals(Color.valueOf("#1565C0"), mView.colorAnglemeterIndicator);
        // A text colour of "black" selects the black big font file.
        assertEquals("font_big_black.fnt", labelCentre().getStyle().font.getData().fontFile.name());

        // back to the single angle: tablet axis turns the reading half a circle, one decimal, complement to 90
        tap(80, 400);
        tilt(-3f, 9f, 1f);
        // 71.57 + 180 = 251.57, so with one decimal the LED shows 251.6 and the complement is 90 -
        // 71.57 = 18.43, shown as (18.4).
        float expected = (deg(9f, 3f) + 180) % 360;
        assertEquals(String.format(Locale.US, "%.1f", expected), led());
        assertEquals(String.format(Locale.US, "(%.1f)", 90 - expected % 90),
                text((GlyphLayout) field(mView, "glyphLayoutFontSingleComplement")));
        // the scale is turned a quarter for the tablet's 270 start, and upright again on the back
        Sprite scale = (Sprite) field(mView, "spriteAngleLines");
        assertEquals(-90f, scale.getRotation(), 0);
        tap(640, 400);
        assertEquals(0f, scale.getRotation(), 0);
    }

    @Test
    public void drawerLinksOpenTheirPagesAndContactAnEmailApp() throws Exception {
        // the free build shows get-pro; a browser is installed
        Config.VERSION_PREMIUM_STATUS = Config.VERSION_FREE;
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(browser);
        // Registers an activity for https views so the link intents resolve.
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(browser, web);
        ActivityAnglemeter activity = start();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", openedUri(activity, menu, R.id.publisher));
        assertEquals(Config.URI_ANGLE_METER_PLAY_STORE, openedUri(activity, menu, R.id.rate));
        assertEquals(Config.URI_ANGLE_METER_PRO_PLAY_STORE, openedUri(activity, menu, R.id.get_pro_version));

        menu.performIdentifierAction(R.id.contact, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SENDTO intent whose mailto address is the app's contact address.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + mContext.getString(R.string.app_email_address), email.getDataString());

        // With activity checking on, an intent that nothing can handle fails. No mail app is
        // registered, so the second contact attempt ends with the no-email toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu.performIdentifierAction(R.id.contact, 0);
        assertEquals(mContext.getString(R.string.app_no_email_clients), ShadowToast.getTextOfLatestToast());
    }

    @After
    public void restorePaidBuild() {
        // Config's status is static and shared by every test, so it is put back to the paid build
        // after each one.
        Config.VERSION_PREMIUM_STATUS = Config.VERSION_PAID_FULL;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /** How far an angle is from 0 on the dial (the meter shows 0 as 0 or 360). */
    private static float dial(float angle) {
        // 359.9 gives 0.1 and 0.2 gives 0.2, so readings either side of 0 compare alike.
        return Math.min(angle, 360 - angle);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the launcher and lets the libGDX view create itself. */
    private ActivityAnglemeter start() {
        mController = Robolectric.buildActivity(ActivityAnglemeter.class).setup();
        // Gives the libGDX view time to create itself before its fields are read.
        idle(500);
        // The only fragment; the activity test checks there is exactly one.
        mFragment = (FragmentAnglemeter) mController.get().getSupportFragmentManager().getFragments().get(0);
        // The fragment's libGDX application listener is the angle meter view itself.
        mView = (AngleMeterView) mFragment.getApplicationListener();
        return mController.get();
    }

    /** One gravity reading; the view takes it within four frames. */
    private void tilt(float x, float y, float z) {
        Sensor gravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        shadowOf(mSensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(gravity, new float[]{x, y, z}).build());
        idle(200);
    }

    /** The angle of (x, y) in degrees, 0..360, as the sensor controller and the view compute it. */
    private static float deg(float y, float x) {
        // Arguments in atan2 order, y first. Negative results wrap around: -10 becomes 350.
        float angle = (float) Math.toDegrees(Math.atan2(y, x));
        return angle < 0 ? angle + 360 : angle;
    }

    /** Taps the libGDX view at a point of its 720x1280 world, which FillViewport scales to cover the view. */
    private void tap(float worldX, float worldY) {
        View view = ((AndroidGraphics) mFragment.getGraphics()).getView();
        // FillViewport covers the view using the larger of the two ratios, so one axis may be
        // cropped. For a 1080x1920 view both ratios are 1.5, and world point (360, 730) lands at x
        // = 540, y = 960 - 90 * 1.5 = 825.
        float scale = Math.max(view.getWidth() / 720f, view.getHeight() / 1280f);
        float x = view.getWidth() / 2f + (worldX - 360) * scale;
        // World y grows upwards and screen y downwards, hence the minus.
        float y = view.getHeight() / 2f - (worldY - 640) * scale;
        long time = SystemClock.uptimeMillis();
        // Down and up are 50 ms apart, and the looper runs between them so each event is handled
        // separately.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
    }

    private String pref(int key) {
        // Null when the key is unset, so a missing calibration makes the caller's parseFloat fail.
        return prefs().getString(mContext.getString(key), null);
    }

    /** Presses a fab the way its menu does. */
    private void click(int fab) {
        // performClick runs the click listener directly, without any touch events.
        mFragment.getView().findViewById(fab).performClick();
        idle(200);
    }

    private void assertSnackbar(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(mContext.getString(R.string.measurement_saved), text.getText().toString());
    }

    /** Chooses a drawer entry; libGDX's net opens its URL as an ACTION_VIEW intent. */
    private static String openedUri(Activity activity, Menu menu, int item) {
        menu.performIdentifierAction(item, 0);
        idle(100);
        // Takes the oldest intent the activity has started and removes it from the record, so each
        // call sees the next one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The text the single-angle LED line was last laid out with. */
    private String led() throws Exception {
        return text((GlyphLayout) field(mView, "glyphLayoutFontSingle"));
    }

    private static String text(GlyphLayout layout) {
        StringBuilder text = new StringBuilder();
        for (GlyphLayout.GlyphRun run : layout.runs) {
            for (BitmapFont.Glyph glyph : run.glyphs) {
                // Each glyph's id is its character code, so the laid-out runs rebuild the drawn
                // text.
                text.append((char) glyph.id);
            }
        }
        return text.toString();
    }

    private Label labelCentre() throws Exception {
        // labelAngleCenter wraps the scene2d Label, which is stored in its own field named label.
        return (Label) field(field(mView, "labelAngleCenter"), "label");
    }

    private String label() throws Exception {
        return labelCentre().getText().toString();
    }
}

/*
 * Robolectric tests for the line chart screen. Rows go in through the database manager singleton,
 * and preference edits are committed before start() builds and idles the activity. The first test
 * walks the list dialog through all six chart types, checking the title and the entries that
 * shown() flattens. The second taps the lone plotted point and reads the toast. The third drives
 * the save menu through the permission callback and then through a picked document tree served by
 * TreeProvider, whose static sDir decides where the created file lands or whether creating it
 * fails.
 */
package com.dalsatec.charts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.MotionEvent;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementRuler;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityChartLineTest {

    @Test
    public void eachChartTypeShowsItsRowsInTheSettingsUnit() {
        // Two single angles, one difference pair, a bubble level, a laser reading, two lengths in
        // different units and one area give each of the six chart types its own rows.
        DatabaseManager db = DatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication());
        db.insertAnglemeterSingle(angles(12.5, 0));
        db.insertAnglemeterSingle(angles(20, 0));
        db.insertAnglemeterDifference(angles(10, 30));
        MeasurementAnglemeter bubble = new MeasurementAnglemeter();
        bubble.setAngleHorizontal(1.5);
        bubble.setAngleVertical(2.5);
        db.insertAnglemeterBubbleLevel(bubble);
        MeasurementLaser laser = new MeasurementLaser();
        laser.setAngle(45);
        laser.setAzimuth(90);
        laser.setPitch(5);
        laser.setRoll(3);
        db.insertLaserAngle(laser);
        db.insertRulerLength(ruler("cm", 25.4f, 0, 0));
        db.insertRulerLength(ruler("inch", 3, 0, 0));
        db.insertRulerArea(ruler("cm", 2.54f, 5.08f, 12.9032f));
        // Imperial units convert the metric rows: 25.4 cm shows as 10.0 inch while the 3 inch row
        // stays 3.0, and the area row's 2.54, 5.08 and 12.9032 become 1.0, 2.0 and 2.0 after
        // rounding.
        prefs().putString("key_unit_system", "imperial").commit();

        ActivityChartLine activity = start();
        LineChart chart = (LineChart) activity.findViewById(R.id.chart_view);
        String[] titles = {"Single angle(°)", "Difference(°)", "Bubble level(°)", "Angle(°)", "Length(inch)", "Area(inch)"};
        // Expected shown() output by dialog index. Single angles form one set with two points, the
        // difference row gives three one-point sets (10, 30 and their gap 20), and the laser row
        // plots azimuth, pitch, roll and angle as separate sets.
        String[] shown = {"1=12.5 2=20.0;", "1=10.0;1=30.0;1=20.0;", "1=1.5;1=2.5;",
                "1=90.0;1=5.0;1=3.0;1=45.0;", "1=10.0 2=3.0;", "1=1.0;1=2.0;1=2.0;"};
        shadowOf(activity).clickMenuItem(R.id.menu_option_list);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The same dialog reference is clicked for every type, from index 5 down to 0, and after
        // each click both the activity title and the chart data must match that index.
        for (int type = 5; type >= 0; type--) {
            shadowOf(dialog).clickOnItem(type);
            assertEquals(titles[type], activity.getTitle().toString());
            assertEquals(shown[type], shown(chart));
        }
    }

    @Test
    public void tappingAPointToastsItsNumberAndValue() {
        DatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication()).insertAnglemeterSingle(angles(12.3456, 0));
        ActivityChartLine activity = start();
        LineChart chart = (LineChart) activity.findViewById(R.id.chart_view);
        // A lone point sits in the middle of the plot area (48dp..width-16dp, 24dp..height-44dp).
        float dp = activity.getResources().getDisplayMetrics().density;
        // Midpoint between the plot's left and right insets. For example, at density 1 on a 320 px
        // wide chart, x = (48 + 320 - 16) / 2 = 176. The event is sent 3 px off this point, so a
        // tap near the point still has to select it.
        float x = (48 * dp + chart.getWidth() - 16 * dp) / 2;
        float y = (24 * dp + chart.getHeight() - 44 * dp) / 2;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 3, y - 3, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + 3, y - 3, 0));

        // The stored 12.3456 appears with two decimals, as 12.35.
        assertEquals("Measurement #1, Y: 12.35°", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForStorageThenWritesTheJpegToTheChartsFolderOrThePickedTree() throws Exception {
        ActivityChartLine activity = start();
        LineChart chart = (LineChart) activity.findViewById(R.id.chart_view);
        shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        // The save item requests storage permission with request code 3, and the grant below
        // answers that same code.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted in the shadow application first, and then the callback is
        // called by hand, since nothing else delivers it.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The saved path is read back out of the success toast by stripping its prefix.
        String path = ShadowToast.getTextOfLatestToast().replace("Image saved: ", "");
        File charts = new File(Environment.getExternalStorageDirectory(), "Sample Workshop/Angle Meter/Charts");
        assertEquals(charts, new File(path).getParentFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // inJustDecodeBounds reads only the JPEG's dimensions, and these must equal the chart
        // view's pixel size.
        assertEquals(chart.getWidth() + "x" + chart.getHeight(), size.outWidth + "x" + size.outHeight);

        // A writable tree picked in the settings takes the image instead.
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
        picked.mkdirs();
        TreeProvider.sDir = picked;
        Robolectric.setupContentProvider(TreeProvider.class, "tree");
        // Tree URI with authority "tree" and tree document id "picked", matching the authority
        // TreeProvider was registered under.
        Uri tree = Uri.parse("content://tree/tree/picked");
        RuntimeEnvironment.getApplication().getContentResolver()
                .takePersistableUriPermission(tree, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Save option "1" together with the stored tree URI selects the picked folder. A fresh
        // activity is started afterwards so these preferences are in place when it is built.
        prefs().putString("key_file_path_save_option", "1").putString("key_file_save_uri", tree.toString()).commit();
        shadowOf(start()).clickMenuItem(R.id.menu_option_save);

        String[] saved = picked.list();
        assertEquals(1, saved.length);
        // The toast shows the tree document's path, and exactly one file appeared in the picked
        // directory.
        assertEquals("Image saved: /tree/picked/" + saved[0], ShadowToast.getTextOfLatestToast());
        BitmapFactory.decodeFile(new File(picked, saved[0]).getPath(), size);
        assertEquals(chart.getWidth() + "x" + chart.getHeight(), size.outWidth + "x" + size.outHeight);

        // A provider that can't create the document (its folder gone) gets the failure toast.
        TreeProvider.sDir = new File(picked, "gone");
        shadowOf(start()).clickMenuItem(R.id.menu_option_save);
        assertEquals(activity.getString(R.string.export_image_save_failed), ShadowToast.getTextOfLatestToast());
    }

    private static ActivityChartLine start() {
        // setup() runs create, start and resume, and idle() then drains work posted to the main
        // looper.
        ActivityChartLine activity = Robolectric.buildActivity(ActivityChartLine.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static MeasurementAnglemeter angles(double angle1, double angle2) {
        MeasurementAnglemeter m = new MeasurementAnglemeter();
        m.setAngleSingle(angle1);
        m.setAngle1(angle1);
        m.setAngle2(angle2);
        return m;
    }

    private static MeasurementRuler ruler(String unit, float length, float width, float area) {
        MeasurementRuler m = new MeasurementRuler();
        m.setUnit(unit);
        m.setLength(length);
        m.setWidth(width);
        m.setArea(area);
        return m;
    }

    /** Each set as "x=y" pairs, y rounded to two decimals, sets ended by ';'. */
    private static String shown(LineChart chart) {
        StringBuilder text = new StringBuilder();
        for (LineDataSet set : chart.getData().getDataSets()) {
            for (Entry e : set.getEntries()) {
                text.append(text.length() == 0 || text.charAt(text.length() - 1) == ';' ? "" : " ")
                        .append((int) e.getX()).append('=').append(Math.round(e.getY() * 100) / 100f);
            }
            text.append(';');
        }
        return text.toString();
    }

    /** A picked folder: one directory document that can create files, kept in sDir. */
    public static class TreeProvider extends ContentProvider {
        /**
         * Static so the test can redirect it between saves; the provider instance reads it on
         * every call.
         */
        public static File sDir;

        /** Creates the document; the resolver's stream for it writes the file in sDir. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            Uri document = DocumentsContract.buildDocumentUriUsingTree(Uri.parse("content://tree/tree/picked"), name);
            try {
                shadowOf(getContext().getContentResolver()).registerOutputStream(document,
                        new FileOutputStream(new File(sDir, name)));
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, document);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = DocumentsContract.getDocumentId(uri);
            boolean dir = id.equals("picked");
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case Document.COLUMN_MIME_TYPE: row[i] = dir ? Document.MIME_TYPE_DIR : "image/jpeg"; break;
                    case Document.COLUMN_FLAGS: row[i] = dir ? Document.FLAG_DIR_SUPPORTS_CREATE : 0; break;
                    default: row[i] = id;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

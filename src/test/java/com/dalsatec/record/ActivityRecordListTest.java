/*
 * Fills the database with one row of each measurement type through DatabaseManager, then drives
 * ActivityRecordList under Robolectric. The tests pick a type from the list dialog and check the
 * rows its RecyclerView shows, delete one type after a confirmation dialog, and export tables to
 * spreadsheet files that Apache POI reads back. Each test starts from saveOneOfEach. The helpers
 * rely on the main looper being idled after every click, so dialogs, list updates and toasts have
 * appeared before they are read. The export test finds each file through the path in the success
 * toast, so that toast is both the result and the locator.
 */
package com.dalsatec.record;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.charts.ActivityChartLineTest;
import com.dalsatec.config.Config;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.dbmanager.ExportXLSAsyncTask;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementProtractor;
import com.dalsatec.model.MeasurementRuler;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecordListTest {

    /**
     * Fixed timestamp stored on every saved row, so the date text each screen and sheet shows can
     * be predicted by formatting it with DATE_FORMAT.
     */
    private static final long DATE = 1700000000000L;
    /**
     * Written into the display date format preference in setUp; the tests format DATE with this
     * same pattern and the default locale to get the expected text.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm";

    private Application mApp;
    /**
     * Shared by the tests and helpers; the rows inserted through it are the ones the activity
     * lists and exports.
     */
    private DatabaseManager mDb;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mDb = DatabaseManager.getDatabaseManager(mApp);
        // Committed synchronously before any activity is built, so the list and the export see
        // this pattern from their first use.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(mApp.getString(R.string.key_display_date_format), DATE_FORMAT).commit();
        // The export's background work runs inline; its toast follows when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @Test
    public void eachTypeListsItsRowsInItsOwnLayout() {
        saveOneOfEach();
        ActivityRecordList activity = Robolectric.buildActivity(ActivityRecordList.class).setup().get();
        String date = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(DATE);

        // Expected texts for mode indices 0 to 5: the title first, then one text for each id in
        // the matching row of views. Values are rounded for display (12.34 shows as 12.3°), and
        // ruler rows use inch fractions, so 2.5 shows as 2 1/2" and 1.25 as 1 1/4".
        String[][] shown = {
                {"Single", "Angle: 12.3°"},
                {"Diff", "Angle 1: 10°", "Angle 2: 40.5°", "Difference: 30.5°"},
                {"Bubble", "Horizontal: 1.5°", "Vertical: -2°"},
                {"Laser", "Angle: 12.5°", "Azimuth: 30°", "Pitch: 3°", "Roll: -1°", "Bearing N30E"},
                {"Length", "Length: 2 1/2\""},
                {"Area", "Length: 2 1/2\"", "Width: 1 1/4\"", "Area: 3.125inch2"}};
        int[][] views = {
                {R.id.tvDisplayAngle},
                {R.id.tvDisplayAngle1, R.id.tvDisplayAngle2, R.id.tvDisplayAngleDiff},
                {R.id.tvDisplayAngleHorizontal, R.id.tvDisplayAngleVertical},
                {R.id.tvDisplayAngle, R.id.tvDisplayAzimuth, R.id.tvDisplayPitch, R.id.tvDisplayRoll,
                        R.id.tvDisplayBearing},
                {R.id.tvDisplayLength},
                {R.id.tvDisplayLength, R.id.tvDisplayWidth, R.id.tvDisplayArea}};
        // Modes follow the order of the items in the list dialog, which chooseType clicks by
        // position; each type holds a single row, so the adapter must hold exactly one item after
        // every switch.
        for (int mode = 0; mode < 6; mode++) {
            chooseType(activity, mode);
            assertEquals(1, list(activity).getAdapter().getItemCount());
            assertEquals(shown[mode][0], rowText(activity, R.id.tvDisplayTitle));
            assertEquals("note " + shown[mode][0], rowText(activity, R.id.tvDisplayNote));
            assertEquals(date, rowText(activity, R.id.tvDisplayDate));
            for (int i = 0; i < views[mode].length; i++) {
                assertEquals(shown[mode][i + 1], rowText(activity, views[mode][i]));
            }
        }

        // Without inch fractions the ruler shows the plain value and unit.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.key_ruler_inch_fraction), false).commit();
        // Index 4 is the length type; choosing it again after the preference change makes the row
        // bind with fractions turned off.
        chooseType(activity, 4);
        assertEquals("Length: 2.5 inch", rowText(activity, R.id.tvDisplayLength));
    }

    @Test
    public void deleteAsksThenRemovesOnlyTheCurrentType() {
        saveOneOfEach();
        ActivityRecordList activity = Robolectric.buildActivity(ActivityRecordList.class).setup().get();
        // Index 2 is the bubble level type, the only table this test expects to lose its row.
        chooseType(activity, 2);

        shadowOf(activity).clickMenuItem(R.id.menu_option_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.export_clear_all_data), shadowOf(ask).getMessage().toString());
        // The negative button must leave both the table and the shown list untouched.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, mDb.getAllAnglemeterBubble().size());
        assertEquals(1, list(activity).getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menu_option_delete);
        // The positive button deletes, but only from the current type: the single, difference and
        // area tables each keep their one row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mDb.getAllAnglemeterBubble().isEmpty());
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(1, mDb.getAllAnglemeterSingle().size());
        assertEquals(1, mDb.getAllAnglemeterDifference().size());
        assertEquals(1, mDb.getAllRulerArea().size());
    }

    @Test
    public void exportAsksForStorageThenWritesToTheAppFolderOrTheChosenTree() throws IOException {
        saveOneOfEach();
        ActivityRecordList activity = Robolectric.buildActivity(ActivityRecordList.class).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // No permission yet: it is asked for and nothing is written.
        shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        idle();
        // Without a granted permission, the save item requests storage with request code 3 instead
        // of exporting, so no toast appears.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(storage[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Granted: the single angle table goes to the app folder, and the toast names the file.
        shadowOf(mApp).grantPermissions(storage);
        // Robolectric records the permission request but does not answer it, so the test grants
        // the permission and calls the result handler itself with the same request code.
        activity.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // An empty shown folder means the toast carries an absolute path under the app folder.
        File file = exportedFile("");
        assertEquals(new File(Environment.getExternalStorageDirectory(), Config.APP_DIRECTORY),
                file.getParentFile());
        Sheet sheet = new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0);
        // No type was chosen, so the export holds the single angle table: a header row plus one
        // data row (last row index 1), with the angle in the fourth column.
        assertEquals(mApp.getString(R.string.measurement_single_angle), sheet.getSheetName());
        assertEquals(1, sheet.getLastRowNum());
        assertEquals(12.3, sheet.getRow(1).getCell(3).getNumericCellValue(), 0);

        // A writable folder chosen in settings (a content tree) receives the file instead.
        File folder = new File(mApp.getFilesDir(), "picked");
        assertTrue(folder.mkdirs());
        // Set before the provider is created under the "tree" authority; exportedFile also
        // resolves the toast's relative path against this same field.
        ActivityChartLineTest.TreeProvider.sDir = folder;
        Robolectric.setupContentProvider(ActivityChartLineTest.TreeProvider.class, "tree");
        // Save option "1" together with the stored tree uri sends the export to the picked folder,
        // and the toast then shows paths under /tree/picked/.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(mApp.getString(R.string.key_file_path_save_option), "1")
                .putString(mApp.getString(R.string.key_file_save_uri), "content://tree/tree/picked").commit();
        // Index 5 is the area type, whose title "Area" the sheet holds in its second column.
        chooseType(activity, 5);
        shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        idle();
        file = exportedFile("/tree/picked/");
        assertEquals(folder, file.getParentFile());
        sheet = new HSSFWorkbook(new FileInputStream(file)).getSheetAt(0);
        assertEquals("Area", sheet.getRow(1).getCell(1).getStringCellValue());

        // An empty table writes nothing and says it failed.
        mDb.deleteAllRowsRulerArea();
        // Cleared so the earlier success toast cannot be taken as this export's result.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_option_save);
        idle();
        assertEquals(mApp.getString(R.string.export_record_create_failed), ShadowToast.getTextOfLatestToast());
        // Only the area file from the previous step is in the folder, so the failed export wrote
        // nothing.
        assertEquals(1, folder.list().length);
    }

    @Test
    public void rowsOfEveryScreenReadBackAndExportUnderTheirHeaders() throws IOException {
        saveOneOfEach();
        MeasurementAnglemeter single = mDb.getAllAnglemeterSingle().get(0);
        assertEquals(12.34, single.getAngleSingle(), 0);
        assertEquals("°", single.getUnit());
        assertEquals(DATE, single.getDate());
        // The difference is never set in saveOneOfEach, yet it reads back as 40.5 − 10 = 30.5, so
        // it is derived from the two angles.
        MeasurementAnglemeter diff = mDb.getAllAnglemeterDifference().get(0);
        assertEquals(10.0, diff.getAngle1(), 0);
        assertEquals(40.5, diff.getAngle2(), 0);
        assertEquals(30.5, diff.getAngleDiff(), 0);
        MeasurementAnglemeter bubble = mDb.getAllAnglemeterBubble().get(0);
        assertEquals(1.5, bubble.getAngleHorizontal(), 0);
        assertEquals(-2.0, bubble.getAngleVertical(), 0);
        MeasurementLaser laser = mDb.getAllLaserAngle().get(0);
        assertEquals(12.5, laser.getAngle(), 0);
        assertEquals(30.0, laser.getAzimuth(), 0);
        assertEquals(-1.0, laser.getRoll(), 0);
        assertEquals("N30E", laser.getBearing());
        assertEquals(2.5f, mDb.getAllRulerLength().get(0).getLength(), 0);
        MeasurementRuler area = mDb.getAllRulerArea().get(0);
        assertEquals(1.25f, area.getWidth(), 0);
        assertEquals(3.125f, area.getArea(), 0);
        MeasurementProtractor protractor = mDb.getAllProtractorAngle().get(0);
        assertEquals(33.3f, protractor.getAngle(), 0);
        assertEquals(4.5f, protractor.getPitch(), 0);
        assertEquals("note Protractor", protractor.getNote());

        // Granted before the activity starts, so each save below exports at once without a
        // permission request.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityRecordList activity = Robolectric.buildActivity(ActivityRecordList.class).setup().get();
        String date = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(DATE);
        // Both arrays are indexed by mode number, with an empty entry where no table was filled.
        // Each values row lists pairs of a header string id and the expected cell, read two at a
        // time. Exported numbers carry one decimal, so the area row's 1.25 and 3.125 are expected
        // as 1.3 and 3.1.
        String[] titles = {"Single", "Diff", "Bubble", "Laser", "Length", "Area", "", "Protractor"};
        Object[][] values = {
                {R.string.measurement_angle, 12.3},
                {R.string.measurement_angle1, 10.0, R.string.measurement_angle2, 40.5,
                        R.string.measurement_difference, 30.5},
                {R.string.measurement_horizontal, 1.5, R.string.measurement_vertical, -2.0},
                {R.string.measurement_angle, 12.5, R.string.measurement_azimuth, 30.0,
                        R.string.measurement_pitch, 3.0, R.string.measurement_roll, -1.0,
                        R.string.measurement_bearing, "N30E"},
                {R.string.measurement_length, 2.5},
                {R.string.measurement_length, 2.5, R.string.measurement_width, 1.3,
                        R.string.measurement_area, 3.1},
                {},
                {R.string.measurement_unit, "°", R.string.measurement_angle, 33.3,
                        R.string.measurement_pitch, 4.5, R.string.measurement_roll, -0.5}};
        for (int mode = 0; mode < titles.length; mode++) {
            if (mode == Config.MODE_COLOR_DETECTOR) {
                continue;
            }
            if (mode == Config.MODE_PROTRACTOR) {
                // No screen exports the protractor table; the task takes its mode directly.
                new ExportXLSAsyncTask(activity, mode).execute();
            } else {
                chooseType(activity, mode);
                shadowOf(activity).clickMenuItem(R.id.menu_option_save);
            }
            // Each export shows a new toast, so exportedFile reads the file of this mode.
            idle();
            Sheet sheet = new HSSFWorkbook(new FileInputStream(exportedFile(""))).getSheetAt(0);
            Row header = sheet.getRow(0);
            Row row = sheet.getRow(1);
            // The data row must be as wide as the header, so each header names exactly one cell.
            assertEquals(header.getLastCellNum(), row.getLastCellNum());
            // Cells are keyed by header text, so the checks do not depend on column order; numeric
            // cells are boxed as Double to match the expected values.
            Map<String, Object> cells = new HashMap<>();
            for (int i = 0; i < header.getLastCellNum(); i++) {
                Cell cell = row.getCell(i);
                cells.put(header.getCell(i).getStringCellValue(), cell.getCellType() == CellType.NUMERIC
                        ? (Object) cell.getNumericCellValue() : cell.getStringCellValue());
            }
            assertEquals(titles[mode], cells.get(mApp.getString(R.string.measurement_title)));
            assertEquals("note " + titles[mode], cells.get(mApp.getString(R.string.measurement_note)));
            assertEquals(date, cells.get(mApp.getString(R.string.measurement_date)));
            for (int i = 0; i < values[mode].length; i += 2) {
                assertEquals(values[mode][i + 1], cells.get(mApp.getString((Integer) values[mode][i])));
            }
        }
    }

    /**
     * One row a type, built as the angle meter (quick save / record screen), laser level, ruler
     * and protractor screens build theirs before inserting.
     */
    private void saveOneOfEach() {
        MeasurementAnglemeter single = anglemeter("Single");
        single.setAngleSingle(12.34);
        mDb.insertAnglemeterSingle(single);
        MeasurementAnglemeter diff = anglemeter("Diff");
        diff.setAngle1(10);
        diff.setAngle2(40.5);
        mDb.insertAnglemeterDifference(diff);
        MeasurementAnglemeter bubble = anglemeter("Bubble");
        bubble.setAngleHorizontal(1.5);
        bubble.setAngleVertical(-2);
        mDb.insertAnglemeterBubbleLevel(bubble);

        MeasurementLaser laser = new MeasurementLaser();
        describe(laser, "Laser");
        laser.setAngle(12.5);
        laser.setAzimuth(30);
        laser.setPitch(3);
        laser.setRoll(-1);
        laser.setBearing("N30E");
        mDb.insertLaserAngle(laser);

        // The ruler rows store float lengths in the "inch" unit; the area is set here as 2.5 ×
        // 1.25 = 3.125 and is not computed by the test.
        MeasurementRuler length = new MeasurementRuler();
        describe(length, "Length");
        length.setUnit("inch");
        length.setLength(2.5f);
        mDb.insertRulerLength(length);
        MeasurementRuler area = new MeasurementRuler();
        describe(area, "Area");
        area.setUnit("inch");
        area.setLength(2.5f);
        area.setWidth(1.25f);
        area.setArea(3.125f);
        mDb.insertRulerArea(area);

        MeasurementProtractor protractor = new MeasurementProtractor();
        describe(protractor, "Protractor");
        protractor.setUnit("°");
        protractor.setAngle(33.3f);
        protractor.setPitch(4.5f);
        protractor.setRoll(-0.5f);
        mDb.insertProtractorAngle(protractor);
    }

    /**
     * Every angle meter row shares the degree unit; each caller then sets only its own angles.
     */
    private MeasurementAnglemeter anglemeter(String title) {
        MeasurementAnglemeter measurement = new MeasurementAnglemeter();
        describe(measurement, title);
        measurement.setUnit("°");
        return measurement;
    }

    /**
     * Gives each row its title, a note "note <title>" and DATE, which the list and export checks
     * read back.
     */
    private void describe(com.dalsatec.model.Measurement measurement, String title) {
        measurement.setTitle(title);
        measurement.setNote("note " + title);
        measurement.setDate(DATE);
    }

    /** Picks a type in the list dialog, as the user does from the menu. */
    private void chooseType(ActivityRecordList activity, int which) {
        // The list item opens a dialog of types; idling lets it show before getLatestAlertDialog,
        // and idling again after the click lets the list rebind.
        shadowOf(activity).clickMenuItem(R.id.menu_option_list);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    private RecyclerView list(ActivityRecordList activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerViewRecordList);
    }

    private String rowText(ActivityRecordList activity, int id) {
        // Reads only the first row, which is enough because each type holds one row.
        return ((TextView) list(activity).getChildAt(0).findViewById(id)).getText().toString();
    }

    /** The file the success toast names; the toast gives the path under the folder shown. */
    private File exportedFile(String shownFolder) {
        // The toast reads as the success text, a space, the shown folder and then the file path,
        // so the path is whatever follows this prefix.
        String prefix = mApp.getString(R.string.export_record_success) + " " + shownFolder;
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(prefix));
        String path = toast.substring(prefix.length());
        // With no shown folder the path stands alone; otherwise it is relative to the folder set
        // on the tree provider.
        File file = shownFolder.isEmpty() ? new File(path) : new File(ActivityChartLineTest.TreeProvider.sDir, path);
        assertTrue(file.isFile());
        return file;
    }

    private static void idle() {
        // 100 ms of main looper time lets posted dialog, list and toast work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

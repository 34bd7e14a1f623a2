/*
 * Shows stored measurements as line charts, one chart type at a time, and lets the user save the
 * visible chart as a JPEG image. On creation the activity opens the database, reads every
 * measurement kind into entry lists numbered from 1, wraps them in styled data sets and groups
 * those into six LineData objects, then gives the chart the one picked by the static chartType.
 * The list menu opens a dialog fragment whose choice writes chartType and calls switchChart, so
 * the dialog and the activity share that static field. Saving first needs the storage permission,
 * then writes into a user-picked document tree when the preferences ask for it and a write grant
 * is held, and otherwise into a fixed folder on external storage.
 */
package com.dalsatec.charts;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdSize;
import com.libs.adnetworks.AdManager;
import com.libs.adnetworks.AdManagerAdmob;
import com.libs.permissions.PermissionsUtils;
import com.libs.utils.DisplayUtils;
import com.libs.utils.FileUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementRuler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the chart's value-selection listener, registered in onStart and removed in
 * onStop.
 */
public class ActivityChartLine extends AppCompatActivity implements OnChartValueSelectedListener{

    /**
     * Single chart view reused for every chart type; switchChart swaps its data rather than
     * creating new charts.
     */
    private LineChart mChart;
    /**
     * One LineData per chart type, indexed by chartType 0 to 5 in switchChart; each stays empty
     * when its source table has no rows.
     */
    private LineData dataAngleSingle, dataAngleDifference, dataBubbleLevel, dataAngle, dataLength, dataArea;
    private LineDataSet dataSetAngleSingle, dataSetAngle1, dataSetAngle2, dataSetAngleDiff;
    private LineDataSet dataSetAngleHorizontal, dataSetAngleVertical, dataSetAngle;
    private LineDataSet dataSetAzimuth, dataSetPitch, dataSetRoll;
    /**
     * Ruler sets are drawn with smaller, hole-less circles than the angle sets.
     */
    private LineDataSet datasetArea, datasetLength, datasetAreaLength, datasetAreaWidth;

    private ArrayList<Entry> entriesAngle1, entriesAngle2, entriesAngleDifference, entriesAngleSingle;
    private ArrayList<Entry> entriesHorizontal, entriesVertical, entriesAngle;
    private ArrayList<Entry> entriesAzimuth, entriesPitch, entriesRoll;
    /**
     * Ruler values here are already converted to unitChartRuler by getConvertedValue.
     */
    private List<Entry> entriesArea, entriesLength, entriesAreaLength, entriesAreaWidth;


    private Toolbar toolbar;
    private RelativeLayout layoutContainer;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Static so the nested ListDialogFragment can read it as the preselected item and write it
     * back; onCreate resets it to 0, so a new activity always starts on the single-angle chart.
     */
    private static int chartType = Config.MODE_ANGLE_METER_SINGLE;
    private DatabaseManager mDatabaseManager;
    private List<MeasurementAnglemeter> listAngleMeter;
    private List<MeasurementLaser> listLaserLevel;
    private List<MeasurementRuler> listRuler;
    /**
     * Overwritten in onCreate from the unit-system preference; an unknown preference value leaves
     * the default of "cm".
     */
    private String unitChartRuler = "cm";
    /**
     * Angle charts always use degrees; no conversion is applied to angle values.
     */
    private String unitChartAngle = "°";
    /**
     * Created once and shown again each time the list menu item is picked.
     */
    private ListDialogFragment dialogFragment;
    /**
     * Stays null for the fully paid version, which is why onDestroy checks it.
     */
    private AdManager mAdManager;

    // for preferences settings
    private String dateFormat = "yyyy_MM_dd_HH_mm_ss";
    /**
     * Tree URI string chosen by the user; it is only used when fileSaveOption is 1 and it is a
     * content URI.
     */
    private String fileSaveUriString = "";
    /**
     * Read from preferences as a string and parsed in onCreate; any value that fails to parse
     * becomes 0.
     */
    private int fileSaveOption = Config.FILE_SAVE_OPTION_APP_DEFAULT; //0:default, 1:picker


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //force landscape mode for tablet devices
        if(DisplayUtils.isTablet(getApplicationContext())){
            // Applies only to tablets; phones keep whatever orientation the manifest or system
            // gives.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        //chart type = single angle by default
        chartType = Config.MODE_ANGLE_METER_SINGLE;

        mDatabaseManager = DatabaseManager.getDatabaseManager(this);
        // Opened here and closed in onStop; getEntriesFromDatabase below depends on it being open.
        mDatabaseManager.openDatabase();

        setContentView(R.layout.activity_chart_line);

        // The fragment needs no arguments because it reads and writes the static chartType
        // directly.
        dialogFragment = new ListDialogFragment();

        toolbar = findViewById(R.id.toolbarChartLine);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to "metric", so a missing setting yields centimetres.
        String unit = sharedPreferences.getString(getResources().getString(R.string.key_unit_system),"metric");
        switch (unit){
            case "metric":
                unitChartRuler = "cm";
                break;
            case "imperial":
                unitChartRuler = "inch";
                break;
        }

        // Must run before createChart, since switchChart hands the chart the LineData objects
        // built here; reversing the order would pass null data.
        getEntriesFromDatabase();

        createChart();

        layoutContainer = findViewById(R.id.rlChartLine);
        // show ad banner and make room for it with bottom padding, unless the full paid version
        if(Config.VERSION_PREMIUM_STATUS != Config.VERSION_PAID_FULL) {
            coordinatorLayout = findViewById(R.id.clChartLine);
            mAdManager = new AdManagerAdmob(this);
            if (mAdManager != null){
                mAdManager.setUpAds(layoutContainer, RelativeLayout.ALIGN_PARENT_BOTTOM);
                mAdManager.addBanner();
                mAdManager.showBanner();
                // The padding equals the smart-banner height in pixels for this device, so the
                // coordinator layout ends exactly where the banner begins.
                int adSize = AdSize.SMART_BANNER.getHeightInPixels(this);
                coordinatorLayout.setPadding(coordinatorLayout.getPaddingLeft(), coordinatorLayout.getPaddingTop(), coordinatorLayout.getPaddingRight(), adSize);
            }
        }
        // get preferences settings for date format and file save location ----- Begin
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The stored pattern feeds SimpleDateFormat when naming saved images; the default gives
        // names like Charts_2024_01_31_14_05_09.jpg style timestamps built from year to seconds.
        dateFormat = prefs.getString(getString(R.string.key_save_date_format), dateFormat);

        fileSaveUriString = prefs.getString(getString(R.string.key_file_save_uri), fileSaveUriString);
        // Stored as a string, so it is parsed below; "1" selects the picker location, anything
        // else the default folder.
        String fileSaveOptionString = prefs.getString(getString(R.string.key_file_path_save_option), "0");
        try {
            fileSaveOption = Integer.parseInt(fileSaveOptionString);
        } catch (NumberFormatException e) {
            fileSaveOption = Config.FILE_SAVE_OPTION_APP_DEFAULT;
        }
        // get preferences settings for date format and file save location ----- End
    }

    /**
     * Rebuilds every entry list from the database, styles one LineDataSet per series and groups
     * the sets into the six LineData objects. The x value of each entry is its 1-based position in
     * the query result, not a stored id, so the first row plots at x = 1, the second at x = 2, and
     * so on.
     */
    private void getEntriesFromDatabase(){
        entriesAngleSingle = new ArrayList<>();
        entriesAngle1 = new ArrayList<>();
        entriesAngle2 = new ArrayList<>();
        entriesAngleDifference = new ArrayList<>();
        entriesHorizontal = new ArrayList<>();
        entriesVertical = new ArrayList<>();
        entriesAngle = new ArrayList<>();
        entriesAzimuth = new ArrayList<>();
        entriesPitch = new ArrayList<>();
        entriesRoll = new ArrayList<>();
        entriesLength = new ArrayList<>();
        entriesAreaLength = new ArrayList<>();
        entriesAreaWidth = new ArrayList<>();
        entriesArea = new ArrayList<>();


        //initialise single angle entriesAngle
        int index = 0;
        // The same list object is cleared and refilled for the difference and bubble queries
        // below, so only the bubble rows remain in it afterwards.
        listAngleMeter = mDatabaseManager.getAllAnglemeterSingle();
        for(MeasurementAnglemeter measurement : listAngleMeter){
            // Incremented before use, so numbering starts at 1 rather than 0.
            index++;
            entriesAngleSingle.add(new Entry(index, (float) measurement.getAngleSingle()));
        }
        //initialise difference entriesAngle
        index = 0;
        listAngleMeter.clear();
        // Each difference row yields three points sharing one x value, so Angle 1, Angle 2 and
        // their difference line up vertically on the chart.
        listAngleMeter.addAll(mDatabaseManager.getAllAnglemeterDifference());
        for(MeasurementAnglemeter measurement : listAngleMeter){
            index++;
            entriesAngle1.add(new Entry(index, (float) measurement.getAngle1()));
            entriesAngle2.add(new Entry(index, (float) measurement.getAngle2()));
            entriesAngleDifference.add(new Entry(index, (float) measurement.getAngleDiff()));
        }
        //initialise bubble level entriesAngle
        index = 0;
        listAngleMeter.clear();
        listAngleMeter.addAll(mDatabaseManager.getAllAnglemeterBubble());
        for(MeasurementAnglemeter measurement : listAngleMeter){
            index++;
            entriesHorizontal.add(new Entry(index, (float) measurement.getAngleHorizontal()));
            entriesVertical.add(new Entry(index, (float) measurement.getAngleVertical()));
        }
        //initialise laser level
        index = 0;
        // Laser rows feed four series at once: angle, azimuth, pitch and roll, all with the same x
        // value per row.
        listLaserLevel = mDatabaseManager.getAllLaserAngle();
        for(MeasurementLaser measurement : listLaserLevel){
            index++;
            entriesAngle.add(new Entry(index, (float) measurement.getAngle()));
            entriesAzimuth.add(new Entry(index, (float) measurement.getAzimuth()));
            entriesPitch.add(new Entry(index, (float) measurement.getPitch()));
            entriesRoll.add(new Entry(index, (float) measurement.getRoll()));
        }

        //initialise ruler length
        index = 0;
        listRuler = mDatabaseManager.getAllRulerLength();
        for(MeasurementRuler measurementLength : listRuler){
            index++;
            // Each ruler value is converted to the chart unit row by row, because rows may have
            // been stored in different units; a 10 inch row on a metric chart plots as 25.4.
            entriesLength.add(new Entry(index, getConvertedValue(measurementLength, measurementLength.getLength())));
        }
        //initialise ruler area
        index = 0;
        // Reuses the length list object for the area query, as with listAngleMeter above.
        listRuler.clear();
        listRuler.addAll(mDatabaseManager.getAllRulerArea());
        for(MeasurementRuler measurementArea : listRuler){
            index++;
            entriesAreaLength.add(new Entry(index, getConvertedValue(measurementArea, measurementArea.getLength())));
            entriesAreaWidth.add(new Entry(index, getConvertedValue(measurementArea, measurementArea.getWidth())));
            // An area scales with the square of the length factor, so it is converted twice.
            entriesArea.add(new Entry(index, getConvertedValue(measurementArea, getConvertedValue(measurementArea, measurementArea.getArea()))));
        }


        //create dataset for single entriesAngle
        dataSetAngleSingle = new LineDataSet(entriesAngleSingle, getString(R.string.measurement_single_angle));
        // All angle data sets share line width and circle size; only the colour index differs
        // between series within one chart.
        dataSetAngleSingle.setLineWidth(1.75f);
        dataSetAngleSingle.setCircleRadius(5f);
        dataSetAngleSingle.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        dataSetAngleSingle.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        //create dataset for difference entriesAngle
        dataSetAngle1 = new LineDataSet(entriesAngle1, getString(R.string.measurement_angle1));
        dataSetAngle1.setLineWidth(1.75f);
        dataSetAngle1.setCircleRadius(5f);
        dataSetAngle1.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        dataSetAngle1.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        dataSetAngle2 = new LineDataSet(entriesAngle2, getString(R.string.measurement_angle2));
        dataSetAngle2.setLineWidth(1.75f);
        dataSetAngle2.setCircleRadius(5f);
        dataSetAngle2.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
        dataSetAngle2.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);

        dataSetAngleDiff = new LineDataSet(entriesAngleDifference, getString(R.string.measurement_difference));
        dataSetAngleDiff.setLineWidth(1.75f);
        dataSetAngleDiff.setCircleRadius(5f);
        dataSetAngleDiff.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
        dataSetAngleDiff.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[2]);


        //create dataset for bubble level entriesAngle
        dataSetAngleHorizontal = new LineDataSet(entriesHorizontal, getString(R.string.measurement_horizontal));
        dataSetAngleHorizontal.setLineWidth(1.75f);
        dataSetAngleHorizontal.setCircleRadius(5f);
        dataSetAngleHorizontal.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        dataSetAngleHorizontal.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        dataSetAngleVertical = new LineDataSet(entriesVertical, getString(R.string.measurement_vertical));
        dataSetAngleVertical.setLineWidth(1.75f);
        dataSetAngleVertical.setCircleRadius(5f);
        dataSetAngleVertical.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
        dataSetAngleVertical.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);

        //create dataset for laser level entriesAngle
        dataSetAngle = new LineDataSet(entriesAngle, getString(R.string.measurement_angle));
        dataSetAngle.setLineWidth(1.75f);
        dataSetAngle.setCircleRadius(5f);
        dataSetAngle.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        dataSetAngle.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

        dataSetAzimuth = new LineDataSet(entriesAzimuth, getString(R.string.measurement_azimuth));
        dataSetAzimuth.setLineWidth(1.75f);
        dataSetAzimuth.setCircleRadius(5f);
        dataSetAzimuth.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
        dataSetAzimuth.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);

        dataSetPitch = new LineDataSet(entriesPitch, getString(R.string.measurement_pitch));
        dataSetPitch.setLineWidth(1.75f);
        dataSetPitch.setCircleRadius(5f);
        dataSetPitch.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
        dataSetPitch.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[2]);

        dataSetRoll = new LineDataSet(entriesRoll, getString(R.string.measurement_roll));
        dataSetRoll.setLineWidth(1.75f);
        dataSetRoll.setCircleRadius(5f);
        dataSetRoll.setColor(ColorTemplate.VORDIPLOM_COLORS[3]);
        dataSetRoll.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[3]);

        //create dataset for ruler length
        datasetLength = new LineDataSet(entriesLength, getString(R.string.measurement_length));
        // The length set keeps the library's default colour, unlike the area sets which get
        // explicit template colours.
        datasetLength.setCircleRadius(3f);
        datasetLength.setDrawCircleHole(false);
        // Replaced below by a fresh LineData, so only the later assignment is what the chart
        // receives.
        dataLength = new LineData();

        //create dataset for ruler area
        datasetAreaLength = new LineDataSet(entriesAreaLength, getString(R.string.measurement_length));
        datasetAreaLength.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        datasetAreaLength.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);
        datasetAreaLength.setCircleRadius(3f);
        datasetAreaLength.setDrawCircleHole(false);

        datasetAreaWidth = new LineDataSet(entriesAreaWidth, getString(R.string.measurement_width));
        datasetAreaWidth.setColor(ColorTemplate.VORDIPLOM_COLORS[1]);
        datasetAreaWidth.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[1]);
        datasetAreaWidth.setCircleRadius(3f);
        datasetAreaWidth.setDrawCircleHole(false);

        datasetArea = new LineDataSet(entriesArea, getString(R.string.measurement_area));
        datasetArea.setColor(ColorTemplate.VORDIPLOM_COLORS[2]);
        datasetArea.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[2]);
        datasetArea.setCircleRadius(3f);
        datasetArea.setDrawCircleHole(false);

        //chart data, only filled when there are entries
        dataAngleSingle = new LineData();
        // An empty data set is not added, so a chart type with no rows gets a LineData without
        // sets and the chart shows its no-data state.
        if(entriesAngleSingle.size() > 0) {
            dataAngleSingle.addDataSet(dataSetAngleSingle);
        }
        dataAngleDifference = new LineData();
        // Only the Angle 1 list is checked because all three difference lists are filled from the
        // same rows and always have equal size.
        if(entriesAngle1.size() > 0) {
            dataAngleDifference.addDataSet(dataSetAngle1);
            dataAngleDifference.addDataSet(dataSetAngle2);
            dataAngleDifference.addDataSet(dataSetAngleDiff);
        }
        dataBubbleLevel = new LineData();
        // Horizontal and vertical lists always have equal size, so checking one covers both.
        if(entriesHorizontal.size() > 0) {
            dataBubbleLevel.addDataSet(dataSetAngleHorizontal);
            dataBubbleLevel.addDataSet(dataSetAngleVertical);
        }
        dataAngle = new LineData();
        // Added in the order azimuth, pitch, roll, angle, which sets the legend order on the laser
        // chart.
        if(entriesAngle.size() > 0) {
            dataAngle.addDataSet(dataSetAzimuth);
            dataAngle.addDataSet(dataSetPitch);
            dataAngle.addDataSet(dataSetRoll);
            dataAngle.addDataSet(dataSetAngle);
        }
        dataLength = new LineData();
        // Same rule as above: ruler length data only appears when at least one length row exists.
        if(entriesLength.size() > 0) {
            dataLength.addDataSet(datasetLength);
        }
        dataArea = new LineData();
        // Length, width and area come from the same rows, so one size check covers all three sets.
        if(entriesAreaLength.size() > 0) {
            dataArea.addDataSet(datasetAreaLength);
            dataArea.addDataSet(datasetAreaWidth);
            dataArea.addDataSet(datasetArea);
        }
    }

    /**
     * Empties the three measurement lists and sets them to null; the entry lists built from them
     * are separate objects and stay intact. After this, getEntriesFromDatabase would fail on
     * listAngleMeter.clear() if it ran again.
     */
    private void disposeChartElements(){
        listAngleMeter.clear();
        listAngleMeter = null;

        listLaserLevel.clear();
        listLaserLevel = null;

        listRuler.clear();
        listRuler = null;
    }

    /**
     * Converts a ruler value from the row's own unit to unitChartRuler by multiplying or dividing
     * by 2.54. When both units match, or either unit is something other than "cm" or "inch", the
     * value comes back unchanged; for example 25.4 stored in cm on an imperial chart returns 10.
     */
    private float getConvertedValue(MeasurementRuler measurement, float value){
        if(unitChartRuler.equals("cm") && measurement.getUnit().equals("inch")){
            value *= 2.54f;
        }
        else if(unitChartRuler.equals("inch") && measurement.getUnit().equals("cm")){
            value /= 2.54f;
        }
        return value;
    }

    /**
     * Configures the chart once for touch, drag and pinch zoom, starts a vertical animation, then
     * shows the data for the current chartType.
     */
    private void createChart(){
        mChart = findViewById(R.id.chart_view);
        // Clears anything the chart held before the first data is set.
        mChart.clear();

        mChart.getDescription().setText(getString(R.string.measurement_measurement) + " #");
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);
        // The animation lasts 2500 ms and plays on the Y axis only.
        mChart.animateY(2500);
        // Runs after the setup above so the first chart shown already has interaction and
        // description applied.
        switchChart(chartType);
    }

    /**
     * Stores the new type, clears the chart and loads the matching LineData, also updating the
     * activity title with the unit in brackets, such as "Length(cm)". A type outside 0 to 5 leaves
     * the chart cleared with no data and the title unchanged.
     */
    private void switchChart(int type){
        // Written here as well as in the dialog, so chartType always matches what is displayed;
        // onValueSelected relies on it to choose the unit.
        chartType = type;
        mChart.clear();
        // Types 0 to 3 are angle charts titled with degrees; types 4 and 5 are ruler charts titled
        // with the ruler unit.
        switch (chartType){
            case Config.MODE_ANGLE_METER_SINGLE:
                setTitle(getString(R.string.measurement_single_angle) + "(" + unitChartAngle + ")");
                mChart.setData(dataAngleSingle);
                break;
            case Config.MODE_ANGLE_METER_DIFFERENCE:
                setTitle(getString(R.string.measurement_difference) + "(" + unitChartAngle + ")");
                mChart.setData(dataAngleDifference);
                break;
            case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                setTitle(getString(R.string.measurement_bubble_level) + "(" + unitChartAngle + ")");
                mChart.setData(dataBubbleLevel);
                break;
            case Config.MODE_LASER_LEVEL:
                setTitle(getString(R.string.measurement_angle) + "(" + unitChartAngle + ")");
                mChart.setData(dataAngle);
                break;
            case Config.MODE_RULER_LENGTH:
                setTitle(getString(R.string.measurement_length) + "(" + unitChartRuler + ")");
                mChart.setData(dataLength);
                break;
            case Config.MODE_RULER_AREA:
                setTitle(getString(R.string.measurement_area) + "(" + unitChartRuler + ")");
                mChart.setData(dataArea);
                break;
        }
    }

    /**
     * Chooses the save target: the document-tree path needs Android 5.0 or above, the picker
     * option and a content URI; every other case uses the fixed external-storage folder.
     */
    private void saveChartImage(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // if Android Version is LOLLIPOP or above
            // Both conditions are needed: the option alone is not enough if the stored URI is not
            // a content URI.
            if (fileSaveOption == Config.FILE_SAVE_OPTION_CUSTOM && FileUtils.isContentUri(fileSaveUriString)) {
                saveChartImageNew();
            } else {
                saveChartImageOld();
            }
        } else { // for older Android versions use the old save scheme
            saveChartImageOld();
        }
    }

    // Save to a fixed folder on the external storage
    private void saveChartImageOld(){
        // Stays false unless compress reports success, so any exception before that ends in the
        // failure toast.
        boolean isImageSaveSuccess = false;

        if(mChart != null){
            // Uses the user's date pattern with the device locale, so two saves within the same
            // second under a seconds-level pattern produce the same file name.
            String timeStamp = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date());
            String chartName = getString(R.string.nav_charts) + "_" + timeStamp + ".jpg";
            // The nested folder path is created on demand; mkdirs creates every missing parent in
            // one call.
            File exportDir = new File(Environment.getExternalStorageDirectory(), "Sample Workshop/Angle Meter" + File.separator + getString(R.string.nav_charts));
            if (!exportDir.exists()){
                exportDir.mkdirs();
            }
            File fileChart = new File(exportDir, chartName);

            // The bitmap is a fresh render of the chart's current state, including any zoom the
            // user applied.
            Bitmap bitmap = mChart.getChartBitmap();
            FileOutputStream fos;
            try{
                fos = new FileOutputStream(fileChart);
                // Quality 100 is the highest JPEG quality; the boolean result is what decides
                // which toast is shown.
                isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if(fos != null){
                    fos.close();
                }
                // Recycled only after the stream is closed, because compress must finish reading
                // the pixels first.
                if(bitmap != null){
                    bitmap.recycle();
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
            //let the media scanner pick up the saved image
            if(isImageSaveSuccess) {
                // Asks the media scanner to index the new file so it shows up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileChart)));
                Toast.makeText(this, getString(R.string.export_image_save_success) + " " + fileChart.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
            else{
                // Shown for both a compress failure and an exception while opening or writing the
                // file.
                Toast.makeText(this, R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // respect user saving location from preferences. possible only above LOLLIPOP(Android 5.0)
    private void saveChartImageNew() {
        // Null when no persisted write grant matches the stored URI.
        DocumentFile pickedDir = getSaveDirNew();

        // Any unusable tree, whether missing, not writable or not granted, falls back to the
        // fixed-folder save.
        if (pickedDir != null && pickedDir.exists() && pickedDir.canWrite()) {
            Bitmap bitmap = mChart.getChartBitmap();
            String timeStamp = new SimpleDateFormat(dateFormat, Locale.getDefault()).format(new Date());
            String chartName = getString(R.string.nav_charts) + "_" + timeStamp + ".jpg";
            // The created document may get a name adjusted by the provider, which is why the toast
            // below reads the name back from documentFile.
            DocumentFile documentFile = pickedDir.createFile("image/jpeg", chartName);
            // The scan broadcast and success toast happen only when the JPEG was fully written; a
            // provider that refuses to create the document (null) gets the failure toast.
            if (documentFile != null && exportImage(bitmap, documentFile)){
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, documentFile.getUri()));
                // The displayed location combines the path part of the stored tree URI with the
                // document name, so it reflects the provider's path rather than a filesystem path.
                Toast.makeText(this, getString(R.string.export_image_save_success) + " " + Uri.parse(fileSaveUriString).getPath() + File.separator + documentFile.getName(), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, R.string.export_image_save_failed, Toast.LENGTH_SHORT).show();
            }
            // Recycled whether or not the export succeeded, since the bitmap is not used after
            // this point.
            if (bitmap != null){
                bitmap.recycle();
            }
        } else {
            // Keeps saving possible after the user revokes the folder grant or the folder is
            // removed.
            saveChartImageOld();
        }
    }

    /**
     * Looks for a persisted permission whose URI string equals the stored one exactly and that
     * allows writing; only then does it build a DocumentFile for the tree. Returns null when the
     * string matches nothing, matches only a read grant or the list is empty.
     */
    @TargetApi (Build.VERSION_CODES.KITKAT)
    private DocumentFile getSaveDirNew() {

        DocumentFile saveDir = null;

        String uri = fileSaveUriString;
        boolean isUriPermittedToWrite = false;
        List <UriPermission> perms = getContentResolver().getPersistedUriPermissions();
        for (UriPermission p : perms) {
            // A plain string comparison, so a URI with different encoding or a trailing difference
            // is treated as not granted.
            if (p.getUri().toString().equals(uri)) {
                if (p.isWritePermission()) {
                    isUriPermittedToWrite = true;
                    break;
                }
            }
        }
        if (isUriPermittedToWrite) {
            // fromTreeUri itself needs Android 5.0, which saveChartImage ensures before this path
            // is reached.
            saveDir = DocumentFile.fromTreeUri(this, Uri.parse(uri));
        }

        return saveDir;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the document's stream and returns compress's
     * result. A FileNotFoundException gives false; the stream is closed in finally whether or not
     * writing succeeded.
     */
    private boolean exportImage(Bitmap bitmap, DocumentFile documentFile){
        boolean isImageSaveSuccess = false;
        OutputStream outputStream = null;
        try{
            //noinspection ConstantConditions
            outputStream = getContentResolver().openOutputStream(documentFile.getUri());
            isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is null when opening failed, so closing is skipped in that case.
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isImageSaveSuccess;
    }

    /**
     * Handles Up, the chart-type list and saving; it returns true for every item, including ids it
     * does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) // get the id from the menu resource
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_option_list:
                dialogFragment.show(getSupportFragmentManager(), "list");
                break;
            case R.id.menu_option_save:
                // Saves immediately when the storage permission is already granted; otherwise the
                // request result arrives in onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveChartImage();
                }
                else {
                    // The save is retried from the permission callback rather than here.
                    PermissionsUtils.requestWriteExternalPermission(this);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // The menu resource supplies the list and save items handled above.
        getMenuInflater().inflate(R.menu.menu_charts, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the result for request code 3 triggers a save; other codes are ignored.
        if(requestCode == PermissionsUtils.REQUEST_WRITE_EXTERNAL_STORAGE){
            // An empty result array means the request was interrupted, so nothing is saved in that
            // case.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                saveChartImage();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("ActivityChartLine onStart()");
        // Paired with the removal in onStop so the listener is only attached while the activity is
        // visible.
        mChart.setOnChartValueSelectedListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closed on every stop, while the database is only opened in onCreate.
        mDatabaseManager.closeDatabase();
        mChart.setOnChartValueSelectedListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null for the paid version where no ad manager was created.
        if(mAdManager != null){
            mAdManager.destroy();
        }
    }

    /**
     * Shows a toast with the point's x value as the measurement number and y rounded to two
     * decimals. For example y = 12.3456 becomes round(1234.56) = 1235, divided by 100 gives 12.35.
     * Ruler chart types 4 and 5 use the ruler unit; all others use degrees.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        String unit;
        if(chartType == Config.MODE_RULER_LENGTH || chartType == Config.MODE_RULER_AREA){
            unit = unitChartRuler;
        }
        else{
            unit = unitChartAngle;
        }
        Toast.makeText(this, getString(R.string.measurement_measurement) + " #" + (int) e.getX() + ", Y: " + (Math.round(e.getY() * 100) / 100f) + unit, Toast.LENGTH_SHORT).show();
    }

    /**
     * Deselection needs no action, so this is left empty.
     */
    @Override
    public void onNothingSelected() {

    }

    /**
     * Static nested so the system can recreate it without an outer instance; it reaches the
     * activity through getActivity() and shares state only through the static chartType.
     */
    public static class ListDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The item order must match the case numbers in switchChart, since the chosen index is
            // passed straight through as the chart type.
            CharSequence[] items = {getString(R.string.measurement_single_angle),
                    getString(R.string.measurement_difference),
                    getString(R.string.measurement_bubble_level),
                    getString(R.string.measurement_laser_level),
                    getString(R.string.measurement_length),
                    getString(R.string.measurement_area)
            };
            // The current chartType preselects the radio item, so the dialog opens on the chart
            // being shown.
            builder.setTitle(R.string.measurement_measurement)
                    .setSingleChoiceItems(items, chartType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog stays open after a choice because no dismiss call
                            // follows, letting the user switch charts repeatedly.
                            chartType = which;
                            ((ActivityChartLine) getActivity()).switchChart(chartType);
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}

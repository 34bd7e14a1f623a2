/*
 * Builds and saves one angle-meter record from values passed in the launching Intent, in one of
 * three layouts chosen by the integer "mode" extra: 1 for angle difference, 2 for bubble level,
 * and any other value for a single angle. onCreate reads the mode, inflates the matching layout,
 * stamps the current time, shows the values and fills a MeasurementAnglemeter. Pressing save adds
 * the typed title and note and inserts the record through the DatabaseManager method for that
 * mode. The database is opened in onStart and closed in onStop, so saving only works while the
 * activity is started.
 */
package com.dalsatec.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.libs.utils.DisplayUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementAnglemeter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Class manages UI and DB data for  measurements record;
 */
@SuppressLint("SimpleDateFormat")
public class ActivityRecordAnglemeter extends AppCompatActivity {

    /**
     * Decides the layout, which extras are read and which insert method is used, so it must be set
     * before bindViews and must not change afterwards.
     */
    private int mode = 0;
    private DatabaseManager mDBManager;
    private TextView tvDate, tvAngle1, tvAngle2, tvAngleDifference;
    private TextView tvAngleHorizontal, tvAngleVertical;
    private TextView tvAngle;
    private EditText etNote, etTitle;
    private MeasurementAnglemeter measurement;
    /**
     * Default date pattern; it is used only when the preference has no value, e.g. 3 March 2024
     * 14:05:09 shows as "03/03/24 14:05:09".
     */
    private String dateFormat = "MM/dd/yy HH:mm:ss";
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape before any layout is inflated.
        if (DisplayUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Load settings and date format
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored preference overrides the default pattern, so an invalid stored pattern would
        // make the SimpleDateFormat constructor throw.
        dateFormat = sPref.getString(getString(R.string.key_display_date_format), dateFormat);
        sdf =  new SimpleDateFormat(dateFormat, Locale.getDefault());
        Intent intent = getIntent();
        // Read before bindViews because bindViews picks its layout and view fields from this
        // value; a missing extra keeps 0, which selects the single-angle case.
        mode = intent.getIntExtra("mode", mode);
        bindViews();
        // Get database connection
        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());

        // Read values from the intent and display to UI
        String unit = intent.getStringExtra("unit");

        // The record time is taken when the screen opens, not when save is pressed.
        measurement = new MeasurementAnglemeter();
        measurement.setDate(System.currentTimeMillis());
        measurement.setUnit(unit);
        tvDate.setText(sdf.format(measurement.getDate()));

        switch (mode) {
            // ANGLE DIFFERENCE MODE
            case Config.MODE_ANGLE_METER_DIFFERENCE:
                float angle1 = intent.getFloatExtra("angle1", 0);
                // A missing angle2 falls back to angle1, so an Intent carrying only angle1 = 30
                // shows 30 in all three fields.
                float angle2 = intent.getFloatExtra("angle2", angle1);
                // The difference is only displayed; it is not stored on the measurement, which
                // holds just the two angles.
                float angleDiff = intent.getFloatExtra("angleDiff", angle1);
                // The unit string is appended with no space, so 12.5 with unit "°" shows "12.5°";
                // a null unit would append "null".
                tvAngle1.setText(angle1 + unit);
                tvAngle2.setText(angle2 + unit);
                tvAngleDifference.setText(angleDiff + unit);
                measurement.setAngle1(angle1);
                measurement.setAngle2(angle2);
                break;

            // BUBBLE LEVEL MODE
            case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                float angleHorizontal = intent.getFloatExtra("angleHorizontal", 0);
                float angleVertical = intent.getFloatExtra("angleVertical", 0);
                tvAngleHorizontal.setText(angleHorizontal + unit);
                tvAngleVertical.setText(angleVertical + unit);
                measurement.setAngleHorizontal(angleHorizontal);
                measurement.setAngleVertical(angleVertical);
                break;

            // DEFAULT SINGLE ANGLE MODE
            default:
                // Single-angle mode reads the same "angle1" key as the difference mode.
                float angle = intent.getFloatExtra("angle1", 0);
                tvAngle.setText(angle + unit);
                measurement.setAngleSingle(angle);
                break;
        }
    }

    /**
     * Binds Ui templates
     */
    private void bindViews() {
        System.out.println("bindViews() mode: " + mode);
        // Each case sets only the TextViews of its own layout; the others stay null, so onCreate
        // must use the same mode to pick which ones to write.
        switch (mode) {
            // Angle difference measurement activity template
            case Config.MODE_ANGLE_METER_DIFFERENCE:
                setContentView(R.layout.activity_record_angle_meter_diff);
                tvAngle1 = findViewById(R.id.tvAngle1);
                tvAngle2 = findViewById(R.id.tvAngle2);
                tvAngleDifference = findViewById(R.id.tvAngleDifference);
                break;

            // Bubble level measurement activity template
            case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                setContentView(R.layout.activity_record_angle_meter_bubble);
                tvAngleHorizontal = findViewById(R.id.tvAngleHorizontal);
                tvAngleVertical = findViewById(R.id.tvAngleVertical);
                break;

            // Default single angle measurement activity
            default:
                setContentView(R.layout.activity_record_angle_meter_single);
                tvAngle = findViewById(R.id.tvAngle);
                break;
        }

        // Toolbar UI
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar, title, note and date views are looked up after the switch, so every one of
        // the three layouts has to contain these ids.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Additional fields to edit
        etNote = findViewById(R.id.etNote);
        etTitle = findViewById(R.id.etTitle);
        tvDate = findViewById(R.id.tvDate);
        }

    /**
     * Inserts a new nmeasurement to the database
     */
    private void saveMeasurement() {
            // Saved once: a second tap while the confirmation shows would insert the record again.
            if (measurement.getId() > 0) {
                return;
            }
            if (etTitle.getText().toString() != null) {
                measurement.setTitle(etTitle.getText().toString());
            }
            if (etNote.getText().toString() != null) {
                measurement.setNote(etNote.getText().toString());
            }
            // The insert method must match the mode the record was built in, because each mode
            // fills a different set of fields on the measurement.
            switch (mode) {
                // Insert angle difference values
                case Config.MODE_ANGLE_METER_DIFFERENCE:
                    mDBManager.insertAnglemeterDifference(measurement);
                    break;
                // Insert horizontal values of bubble level
                case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                    mDBManager.insertAnglemeterBubbleLevel(measurement);
                    break;
                // Insert values of single angle
                default:
                    mDBManager.insertAnglemeterSingle(measurement);
                    break;
            }

            // Show snackbar as the save message and set a callback for dismissing.
            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.measurement_saved, Snackbar.LENGTH_SHORT);
            snackbar.show();
            // Finishing on dismissal leaves the confirmation visible for its short duration before
            // the screen closes.
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar s) {
                    super.onShown(s);
                }

                // Override onDismissed() method finish current activity when the snack-bar is dismissed.
                @Override
                public void onDismissed(Snackbar s, int event) {
                    super.onDismissed(s, event);
                    finish();
                }
            });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with closeDatabase in onStop; saveMeasurement relies on the connection being open
        // between the two.
        mDBManager.openDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDBManager.closeDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_option_save:
                saveMeasurement();
                break;
            default:
                break;
        }
        // Every item, even an unknown one, is reported as handled.
        return true;
    }
}

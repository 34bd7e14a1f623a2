/*
 * Builds and saves one laser-angle record from a Bundle stored under the "bundle" key of the
 * launching Intent. onCreate copies angle, azimuth, pitch, roll and bearing into a new
 * MeasurementLaser stamped with the current time, and shows them in two summary lines. Pressing
 * save adds the typed title and note and inserts the record, then finishes the activity once the
 * confirmation Snackbar is dismissed. The database connection is opened in onStart and closed in
 * onStop.
 */
package com.dalsatec.record;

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
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementLaser;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Activity class for laser-angle measurements storing.
 */

public class ActivityRecordLaser extends AppCompatActivity {

    private DatabaseManager mDBManager;
    private TextView tvDate, tvAngle, tvCompass;
    private EditText etNote, etTitle;
    private String dateFormat = "MM/dd/yy HH:mm:ss";
    private SimpleDateFormat sdf;
    private MeasurementLaser measurement;
    private Toolbar toolbar;
    private float angle;
    private String bearing;
    private float azimuth;
    private float pitch;
    private float roll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DisplayUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Load date format from the preferences.
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        dateFormat = sPref.getString(getString(R.string.key_display_date_format), dateFormat);
        sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

        Intent intent = getIntent();
        // All measured values come from this nested Bundle, not from top-level extras.
        Bundle bundle = intent.getBundleExtra("bundle");

        // Views must be bound before they are filled with text below.
        bindViews();

        // Get database connection
        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());

        // Read values from the intent and display on the UI
        angle = bundle.getFloat("angle", 0);

        // Missing float keys read as 0.
        azimuth = bundle.getFloat("azimuth", 0);
        pitch = bundle.getFloat("pitch", 0);
        roll = bundle.getFloat("roll", 0);
        // The bearing is read as a string and shown as given, with no degree sign appended.
        bearing = bundle.getString("bearing");

        measurement = new MeasurementLaser();
        measurement.setDate(System.currentTimeMillis());
        measurement.setAngle(angle);
        measurement.setAzimuth(azimuth);
        measurement.setPitch(pitch);
        measurement.setRoll(roll);
        measurement.setBearing(bearing);
        tvDate.setText(sdf.format(measurement.getDate()));
        // With angle 12.5, pitch 3 and roll -1 this reads "<angle label>: 12.5,  <pitch label>:
        // 3.0°, <roll label>: -1.0°"; the angle itself gets no degree sign.
        tvAngle.setText(getString(R.string.measurement_angle) + ": " + angle + ",  " + getString(R.string.measurement_pitch) + ": " + pitch + "°, " + getString(R.string.measurement_roll) + ": " + roll + "°");
        tvCompass.setText(getString(R.string.measurement_azimuth) + ": " + azimuth + "°, " + getString(R.string.measurement_bearing) + ": " + bearing);
        }

    /**
     * Maps the UI controls.
     */
    private void bindViews() {
        // The layout must be set before findViewById, or every lookup would return null.
        setContentView(R.layout.activity_record_angle_compass);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etNote = findViewById(R.id.etNote);
        tvAngle = findViewById(R.id.tvAngle);
        tvCompass = findViewById(R.id.tvCompass);
        etTitle = findViewById(R.id.etTitle);
        tvDate = findViewById(R.id.tvDate);
        }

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

            // Inserted only while the connection opened in onStart is still open.
            mDBManager.insertLaserAngle(measurement);

            // Show message to user;
            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.measurement_saved, Snackbar.LENGTH_SHORT);
            snackbar.show();
            snackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar s) {
                    super.onShown(s);
                }

                // Override onDismissed() method finish current activity when the snack-bar is dismissed.
                @Override
                public void onDismissed(Snackbar s, int event) {
                    super.onDismissed(s, event);
                    // Finishing on dismissal keeps the confirmation visible for its short
                    // duration.
                    finish();
                }
            });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened on every start and closed on every stop, so the connection follows the visible
        // lifetime of the screen.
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

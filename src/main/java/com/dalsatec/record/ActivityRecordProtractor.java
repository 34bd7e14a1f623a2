/*
 * Builds and saves one protractor record from the "angle" value in a Bundle stored under the
 * "bundle" key of the launching Intent. onCreate stamps the current time, shows the date in the
 * preference date format and a summary line, and fills a MeasurementProtractor. Pressing save adds
 * the typed title and note, inserts the record, and finishes the activity when the confirmation
 * Snackbar is dismissed. The database is opened in onStart and closed in onStop.
 */
package com.dalsatec.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementProtractor;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Activity class manages UI and data of the measurements
 */

@SuppressLint("SimpleDateFormat")
public class ActivityRecordProtractor extends AppCompatActivity {

    private DatabaseManager mDBManager;
    private TextView tvDate, tvAngle;
    private EditText etNote, etTitle;
    private String dateFormat = "MM/dd/yy HH:mm:ss";
    private SimpleDateFormat sdf;
    private MeasurementProtractor measurement;
    private Toolbar toolbar;
    private float angle;
    private float pitch;
    private float roll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load date format from the preferences.
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored pattern overrides the default "MM/dd/yy HH:mm:ss".
        dateFormat = sPref.getString(getString(R.string.key_display_date_format), dateFormat);
        sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Intent intent = getIntent();
        // The angle comes from this nested Bundle, not from a top-level extra.
        Bundle bundle = intent.getBundleExtra("bundle");
        // Views are bound before the date and angle text is set on them.
        setViews();
        // Get the database manager
        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        // Get extras
        angle = bundle.getFloat("angle", 0);
        // The record time is taken when the screen opens, not when save is pressed.
        measurement = new MeasurementProtractor();
        measurement.setDate(System.currentTimeMillis());
        measurement.setAngle(angle);
        // Display data on the views.
        tvDate.setText(sdf.format(measurement.getDate()));
        tvAngle.setText(getString(R.string.measurement_angle) + ": " + angle + ",  "
                + getString(R.string.measurement_pitch) + ": " + pitch + "°, " + getString(R.string.measurement_roll) + ": " + roll + "°");
        }


    /**
     * setViews initializes the UI controls; RecordProtactor ectivity template.
     */
    private void setViews() {
        setContentView(R.layout.activity_protractor);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Both calls make the toolbar's home icon clickable, which onOptionsItemSelected handles
        // as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etNote = findViewById(R.id.etNote);
        tvAngle = findViewById(R.id.tvAngle);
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
        mDBManager.insertProtractorAngle(measurement);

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

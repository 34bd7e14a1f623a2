package com.dalsatec.rulermaterial;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementRuler;
import com.dalsatec.rulermaterial.rulerview.OnRulerTouchListener;
import com.dalsatec.rulermaterial.rulerview.RulerView;
import com.github.clans.fab.FloatingActionMenu;

/**
 * Hosts RulerView and wires its floating buttons to the length and area modes, calibration and
 * saving, in the style of the angle meter screen.
 */
public class ActivityRuler extends AppCompatActivity {

    private RulerView mRulerView;
    private FloatingActionMenu mFabMenuMeasure;
    private FloatingActionMenu mFabMenuSave;
    private FloatingActionMenu mFabMenuCalibration;
    private SharedPreferences mSharedPreferences;
    private DatabaseManager mDatabaseManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RulerView is drawn for a landscape design.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_ruler);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mRulerView = findViewById(R.id.rulerView);
        // RulerView is a FrameLayout, which skips onDraw unless told otherwise.
        mRulerView.setWillNotDraw(false);
        // The view reads its settings on its first layout, so the preferences must be set now.
        mRulerView.setSharedPrefrences(mSharedPreferences);
        mFabMenuMeasure = findViewById(R.id.fabMenuMeasure);
        mFabMenuSave = findViewById(R.id.fabMenuSave);
        mFabMenuCalibration = findViewById(R.id.fabMenuCalibration);
        mDatabaseManager = DatabaseManager.getDatabaseManager(getApplicationContext());

        mRulerView.setRulerTouchListener(new OnRulerTouchListener() {
            @Override
            public void onRulerTouched() {
                // Open menus cover part of the ruler, so a touch on the ruler folds them away.
                mFabMenuMeasure.close(true);
                mFabMenuSave.close(true);
                mFabMenuCalibration.close(true);
            }
        });
        addListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDatabaseManager.openDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDatabaseManager.closeDatabase();
    }

    private void addListeners() {
        findViewById(R.id.fabLength).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(RulerView.MODE_LENGTH);
                mFabMenuMeasure.close(true);
            }
        });

        findViewById(R.id.fabArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(RulerView.MODE_AREA);
                mFabMenuMeasure.close(true);
            }
        });

        findViewById(R.id.fabCalibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFabMenuSave.close(false);
                setMode(RulerView.MODE_CALIBRATE);
                // Only confirm or cancel leave calibration, so the other menus are hidden meanwhile.
                mFabMenuMeasure.setVisibility(View.GONE);
                mFabMenuSave.setVisibility(View.GONE);
                mFabMenuCalibration.setVisibility(View.VISIBLE);
                mFabMenuCalibration.open(true);
                Toast.makeText(ActivityRuler.this, R.string.ruler_toast_calibrate, Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.fabReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset is saved like a calibration, so the next start keeps the display's own density.
                mRulerView.resetCalibration();
                mRulerView.confirmCalibration();
                mFabMenuSave.close(true);
            }
        });

        findViewById(R.id.fabQuickSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickSave();
                mFabMenuSave.close(true);
            }
        });

        findViewById(R.id.fabCalibrationConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRulerView.confirmCalibration();
                endCalibration();
            }
        });

        findViewById(R.id.fabCalibrationCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRulerView.cancelCalibration();
                endCalibration();
            }
        });
    }

    private void setMode(int mode) {
        mRulerView.mode = mode;
        mRulerView.invalidate();
    }

    private void endCalibration() {
        mFabMenuCalibration.close(false);
        mFabMenuCalibration.setVisibility(View.GONE);
        mFabMenuMeasure.setVisibility(View.VISIBLE);
        mFabMenuSave.setVisibility(View.VISIBLE);
        setMode(RulerView.MODE_LENGTH);
    }

    /**
     * Stores the shown length, or length, width and area, in the ruler's unit from the settings,
     * with a default title, then confirms with a snackbar.
     */
    private void quickSave() {
        // RulerView shows inches first only for "imperial", so the record takes the same unit.
        boolean isInch = mSharedPreferences.getString(getString(R.string.key_unit_system), "metric").equals("imperial");
        MeasurementRuler measurement = new MeasurementRuler();
        measurement.setUnit(isInch ? "inch" : "cm");
        measurement.setNote("-");
        measurement.setDate(System.currentTimeMillis());
        measurement.setLength(isInch ? mRulerView.lengthInch : mRulerView.lengthCm);

        if (mRulerView.mode == RulerView.MODE_AREA) {
            measurement.setTitle(getString(R.string.measurement_area_measurement));
            measurement.setWidth(isInch ? mRulerView.widthInch : mRulerView.widthCm);
            measurement.setArea(isInch ? mRulerView.areaInch2 : mRulerView.areaCm2);
            mDatabaseManager.insertRulerArea(measurement);
        } else {
            measurement.setTitle(getString(R.string.measurement_length_measurement));
            mDatabaseManager.insertRulerLength(measurement);
        }
        Snackbar.make(mRulerView, R.string.measurement_saved, Snackbar.LENGTH_SHORT).show();
    }
}

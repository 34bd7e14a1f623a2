/*
 * Hosts a libGDX angle meter inside an Android fragment, feeding it from a rotation sensor
 * controller and styling it from the default shared preferences. onCreateView builds the sensor
 * controller and the view; onViewCreated then finds the buttons, loads calibration and settings,
 * attaches click handlers and gets the database manager, so every handler relies on fields set
 * there. Calibration offsets live in static fields of AngleMeterView and are mirrored into
 * preferences as strings. Readings are saved either straight to the database or handed to a record
 * activity as intent extras, rounded by the accuracy setting. The database is open between onStart
 * and onStop, and sensor updates follow pause and resume.
 */
package com.dalsatec.anglemeterpro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.graphics.Color;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.libs.sensors.SensorControllerRotation;
import com.dalsatec.anglemeter.anglemeterview.AngleMeterView;
import com.dalsatec.config.Config;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.record.ActivityRecordAnglemeter;

/**
 * Extends libGDX's fragment host so initializeForView can embed the render loop in this fragment's
 * layout.
 */
public class FragmentAnglemeter extends AndroidFragmentApplication {

    private AngleMeterView angleMeterView;
    private SensorControllerRotation mSensorController;

    private DatabaseManager mDatabaseManager;
    private FloatingActionButton fabCalibration;
    private FloatingActionButton fabReset;
    private FloatingActionButton fabQuickSave;
    private FloatingActionButton fabSave;
    private FloatingActionMenu fabMenuMeasure;
    private FloatingActionMenu fabMenuSave;
    private FloatingActionButton fabAngleSingle;
    private FloatingActionButton fabAngleDifference;
    private FloatingActionButton fabAngleRelative;
    private SharedPreferences mSharedPreferences;
    /**
     * Loaded from preferences in onViewCreated and set true after the first showing, so the
     * relative-mode dialog appears once across launches.
     */
    private boolean isRelativeMessageDisplayed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_angle_meter, container, false);
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

        mSensorController = new SensorControllerRotation(getActivity());
        // libGDX's own accelerometer and compass input are off; the view is built with
        // mSensorController and takes its orientation from it instead.
        cfg.useAccelerometer = false;
        cfg.useCompass = false;

        angleMeterView = new AngleMeterView(getContext(), mSensorController);
        FrameLayout layout = rootView.findViewById(R.id.layout_anglemeter_view_libgdx);
        // initializeForView wraps angleMeterView in a libGDX rendering View, which is placed
        // inside the frame from the inflated layout.
        layout.addView(initializeForView(angleMeterView, cfg));

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        fabMenuSave = view.findViewById(R.id.fabMenuSave);
        fabCalibration = view.findViewById(R.id.fabCalibrate);
        fabReset = view.findViewById(R.id.fabReset);
        fabSave = view.findViewById(R.id.fabSave);
        fabQuickSave = view.findViewById(R.id.fabQuickSave);
        fabMenuMeasure = view.findViewById(R.id.fabMenuMeasure);
        fabAngleSingle = view.findViewById(R.id.fabAngleSingle);
        fabAngleDifference = view.findViewById(R.id.fabAngleDifference);
        fabAngleRelative = view.findViewById(R.id.fabAngleRelative);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


        // These calls need mSharedPreferences from the line above, and addListeners needs the
        // buttons found just before.
        calibrate();
        getValuesFromSettingsFile();
        addListeners();
        mDatabaseManager = DatabaseManager.getDatabaseManager(getActivity().getApplicationContext());
        isRelativeMessageDisplayed = mSharedPreferences.getBoolean(getString(R.string.key_angle_meter_relative_message_displayed), false);

    }


    /**
     * Restores calibration values from preference file
     */
    private void calibrate() {
        // Values are stored as strings and parsed here; a missing key gives "0", so zero offset,
        // while a non-numeric stored string would make parseFloat throw NumberFormatException.
        AngleMeterView.ANGLE_CALIBRATION_YX_PLANE = Float.parseFloat(mSharedPreferences.getString(getString(R.string.key_angle_meter_angle_calibration_yx_plane), "0"));
        AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE = Float.parseFloat(mSharedPreferences.getString(getString(R.string.key_angle_meter_angle_calibration_yz_plane), "0"));
        AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL = Float.parseFloat(mSharedPreferences.getString(getString(R.string.key_angle_meter_bubble_horizontal), "0"));
        AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL = Float.parseFloat(mSharedPreferences.getString(getString(R.string.key_angle_meter_bubble_vertical), "0"));

    }


    /**
     * Loads previously saved values of user preferences from SharedPreference file
     */
    private void getValuesFromSettingsFile() {

        //alert
        angleMeterView.isAlertEnabled = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_angle_meter_alert_sound), true);

        //accuracy
        angleMeterView.isAccuracyDigit = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_angle_meter_accuracy_digit), false);

        //tablet mode
        angleMeterView.isTabletMode = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_angle_meter_axis_orientation), false);

        //needles
        angleMeterView.isNeedlesDisplayed = mSharedPreferences.getBoolean(getStringFromResources(R.string.key_angle_meter_needle_display), true);

        //color background
        String colorBackground = mSharedPreferences.getString(getStringFromResources(R.string.key_angle_meter_color_anglemeter), "#FFFFFF");
        String colorIndicator = mSharedPreferences.getString(getStringFromResources(R.string.key_angle_meter_color_indicators), "#2a2424");
        // libGDX Color.valueOf parses the hex strings; with no saved choice the background is
        // "#FFFFFF" and the indicator "#2a2424".
        angleMeterView.colorAnglemeterBackground = Color.valueOf(colorBackground);
        angleMeterView.colorAnglemeterIndicator = Color.valueOf(colorIndicator);

        //color text
        angleMeterView.colorText = mSharedPreferences.getString(getStringFromResources(R.string.key_angle_meter_color_text), "crimson");

        //complementary angle
        angleMeterView.stringAngleComplementSelection = mSharedPreferences.getString(getStringFromResources(R.string.key_angle_meter_angle_complement), "0");


        //check mode start
        String modeStart = mSharedPreferences.getString(getString(R.string.key_angle_meter_start_mode), "100");
        // Always resets to single-angle mode first and switches to bubble mode only for start mode
        // "103"; "100" or any other value stays single. Since onResume calls this too, each resume
        // puts the meter back into the configured start mode.
        angleMeterView.reset(AngleMeterView.MODE_ANGLE_SINGLE);
        if(modeStart.equals("103")){
            angleMeterView.reset(AngleMeterView.MODE_BUBBLE);
        }

    }

    private String getStringFromResources(int id) {
        // Needs an attached activity; getActivity() returns null otherwise and this would throw.
        return getActivity().getResources().getString(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opened here and closed in onStop, so quickSave's inserts happen only while the fragment
        // is started.
        mDatabaseManager.openDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        mDatabaseManager.closeDatabase();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor delivery while the fragment is not in the foreground; onResume restarts it.
        mSensorController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads preferences on every resume so changes made on another screen take effect when
        // the user returns.
        getValuesFromSettingsFile();
        angleMeterView.onResume();
        mSensorController.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the libGDX view's resources once the fragment is destroyed.
        angleMeterView.dispose();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void addListeners() {

        // Which offset is changed depends on the mode: bubble mode changes both bubble offsets,
        // other modes change the YX or YZ offset chosen by isDeviceBack.
        fabCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = mSharedPreferences.edit();

                if (angleMeterView.modeMeasurement != AngleMeterView.MODE_BUBBLE) {
                    //for angles
                    if (!angleMeterView.isDeviceBack) {//YX plane
                        //calibrate X (sideways) angle
                        float angleHorizontal = (angleMeterView.angleRotation <= 180 ? (angleMeterView.angleRotation) : (angleMeterView.angleRotation - 360));

                        // The offset is added to rather than replaced, so repeated presses build
                        // up.
                        AngleMeterView.ANGLE_CALIBRATION_YX_PLANE += angleHorizontal;
                        // Written as Double.toString of the float, e.g. "1.5", which calibrate()
                        // parses back with Float.parseFloat under the same key.
                        editor.putString( (getActivity().getResources().getString(R.string.key_angle_meter_angle_calibration_yx_plane)), Double.toString(AngleMeterView.ANGLE_CALIBRATION_YX_PLANE));
                    } else {//YZ plane
                        //calibrate vertical angle
                        float angleVertical = (angleMeterView.angleRotation <= 180 ? (angleMeterView.angleRotation) : (angleMeterView.angleRotation - 360));
                        AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE += angleVertical;
                        editor.putString( (getActivity().getResources().getString(R.string.key_angle_meter_angle_calibration_yz_plane)), Double.toString(AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE));
                    }
                } else {
                    //bubble level mode
                    //calibrate bubble level angles
                    AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL += angleMeterView.angleBubbleHorizontal;
                    editor.putString( (getActivity().getResources().getString(R.string.key_angle_meter_bubble_horizontal)), Double.toString(AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL));
                    AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL += angleMeterView.angleBubbleVertical;
                    editor.putString( (getActivity().getResources().getString(R.string.key_angle_meter_bubble_vertical)), Double.toString(AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL));
                }

                // commit writes synchronously, so the new offsets are on disk before the toast
                // appears.
                editor.commit();

                Toast.makeText(getActivity(), R.string.toast_instruction_calibration, Toast.LENGTH_LONG).show();
                // Collapses the save menu with animation after the action.
                fabMenuSave.close(true);
            }
        });


        // Mirrors the calibration handler's mode selection but sets the chosen offsets to zero,
        // stored as "0.0".
        fabReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = mSharedPreferences.edit();

                if (angleMeterView.modeMeasurement != AngleMeterView.MODE_BUBBLE) {
                    //for angles
                    if (!angleMeterView.isDeviceBack) {//YX plane
                        //reset X (sideways) angle calibration
                        AngleMeterView.ANGLE_CALIBRATION_YX_PLANE = 0;

                        editor.putString( (getActivity().getResources().getString(R.string.key_angle_meter_angle_calibration_yx_plane)), Double.toString(AngleMeterView.ANGLE_CALIBRATION_YX_PLANE));
                    } else {//YZ plane
                        //reset vertical angle calibration
                        AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE = 0;
                        editor.putString( (getActivity().getResources().getString(R.string.key_angle_meter_angle_calibration_yz_plane)), Double.toString(AngleMeterView.ANGLE_CALIBRATION_YZ_PLANE));
                    }
                } else {
                    //bubble level mode
                    //reset bubble level calibration
                    AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL = 0;
                    editor.putString( (getActivity().getResources().getString(R.string.key_angle_meter_bubble_horizontal)), Double.toString(AngleMeterView.ANGLE_CALIBRATION_BUBBLE_HORIZONTAL));

                    AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL = 0;
                    editor.putString( (getActivity().getResources().getString(R.string.key_angle_meter_bubble_vertical)), Double.toString(AngleMeterView.ANGLE_CALIBRATION_BUBLE_VERTICAL));
                }

                editor.commit();
                fabMenuSave.close(true);
            }
        });

        // Quick save stores the reading at once without leaving this screen.
        fabQuickSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickSave();
                fabMenuSave.close(true);
            }
        });

        // Full save opens the record activity with the current reading instead of writing it here.
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                fabMenuSave.close(true);
            }
        });


        fabAngleSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angleMeterView.reset(AngleMeterView.MODE_ANGLE_SINGLE);
                fabMenuMeasure.close(true);
            }
        });

        fabAngleRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-time explanation dialog is shown before the mode switch; later presses
                // skip straight to the reset.
                displayRelativeMeasurementAlert();
                angleMeterView.reset(AngleMeterView.MODE_ANGLE_RELATIVE);
                fabMenuMeasure.close(true);
            }

            private void displayRelativeMeasurementAlert() {
                if (!isRelativeMessageDisplayed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.fab_relative_angle))
                            .setMessage(R.string.toast_relative_message)
                            .setPositiveButton(R.string.toast_got_it, new DialogInterface.OnClickListener() {
                                // Empty handler; the dialog closes on its own when the button is
                                // pressed.
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();

                    // The flag is set and committed at once, so the dialog stays hidden even after
                    // a restart, via the read in onViewCreated.
                    isRelativeMessageDisplayed = true;
                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    edit.putBoolean(getString(R.string.key_angle_meter_relative_message_displayed), isRelativeMessageDisplayed);

                    edit.commit();

                }
            }
        });

        fabAngleDifference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                angleMeterView.reset(AngleMeterView.MODE_ANGLE_DIFFERENCE);
                fabMenuMeasure.close(true);
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void quickSave() {
        // Every quick-saved record gets the same title, degree unit, "-" note and the current time
        // in epoch milliseconds.
        MeasurementAnglemeter measurement = new MeasurementAnglemeter();
        measurement.setTitle(getString(R.string.measurement_angle_measurement));
        measurement.setUnit("°");
        measurement.setNote("-");
        measurement.setDate(System.currentTimeMillis());

        // A mode matching no case inserts nothing.
        switch (angleMeterView.modeMeasurement) {

            // Single and relative modes share one storage path, saving the displayed angle.
            case AngleMeterView.MODE_ANGLE_SINGLE:
            case AngleMeterView.MODE_ANGLE_RELATIVE:

                measurement.setAngleSingle(getAngleWithAccuracyDigit(angleMeterView.angleDisplay));
                mDatabaseManager.insertAnglemeterSingle(measurement);
                break;
            case AngleMeterView.MODE_ANGLE_DIFFERENCE:

                measurement.setAngle1(getAngleWithAccuracyDigit(angleMeterView.angleRotation1));
                // When currentState is not above zero, angle1 is stored as angle2 as well, so both
                // fields of the difference record are filled.
                if (angleMeterView.currentState > 0) {
                    measurement.setAngle2(getAngleWithAccuracyDigit(angleMeterView.angleRotation2));
                } else {
                    measurement.setAngle2(getAngleWithAccuracyDigit(angleMeterView.angleRotation1));
                }

                mDatabaseManager.insertAnglemeterDifference(measurement);
                break;



            case AngleMeterView.MODE_BUBBLE:
                measurement.setAngleHorizontal(getAngleWithAccuracyDigit(angleMeterView.angleBubbleHorizontal));
                measurement.setAngleVertical(getAngleWithAccuracyDigit(angleMeterView.angleBubbleVertical));
                mDatabaseManager.insertAnglemeterBubbleLevel(measurement);

                break;
        }


        // getView() is non-null here because this runs from a button click on the live view.
        Snackbar snackbar = Snackbar.make(getView(), getActivity().getResources().getString(R.string.measurement_saved), Snackbar.LENGTH_SHORT);
        snackbar.show();

    }

    private void save() {
        Intent intent = new Intent(getActivity(), ActivityRecordAnglemeter.class);
        // Extras use fixed string keys ("unit", "angle1", "angle2", "angleDiff",
        // "angleHorizontal", "angleVertical", "mode") that the record activity reads; angles are
        // sent as floats.
        intent.putExtra("unit", "°");

        switch (angleMeterView.modeMeasurement) {

            case AngleMeterView.MODE_ANGLE_SINGLE:
            case AngleMeterView.MODE_ANGLE_RELATIVE:

                intent.putExtra("angle1", getAngleWithAccuracyDigit(angleMeterView.angleDisplay));
                intent.putExtra("mode", Config.MODE_ANGLE_METER_SINGLE);
                break;
            case AngleMeterView.MODE_ANGLE_DIFFERENCE:

                intent.putExtra("angle1", getAngleWithAccuracyDigit(angleMeterView.angleRotation1));
                // angle2 and angleDiff are added only when currentState is above zero; otherwise
                // the extras are absent and the receiver gets its default.
                if (angleMeterView.currentState > 0) {
                    intent.putExtra("angle2", getAngleWithAccuracyDigit(angleMeterView.angleRotation2));
                    intent.putExtra("angleDiff", getAngleWithAccuracyDigit(angleMeterView.angleDiff));
                }
                intent.putExtra("mode", Config.MODE_ANGLE_METER_DIFFERENCE);
                break;

            case AngleMeterView.MODE_BUBBLE:
                intent.putExtra("angleHorizontal", getAngleWithAccuracyDigit(angleMeterView.angleBubbleHorizontal));
                intent.putExtra("angleVertical", getAngleWithAccuracyDigit(angleMeterView.angleBubbleVertical));
                intent.putExtra("mode", Config.MODE_ANGLE_METER_BUBBLE_LEVEL);
                break;

        }
        startActivity(intent);
    }


    /**
     * With the accuracy digit on, 12.34 becomes round(123.4) = 123, then 12.3; with it off,
     * Math.round gives 12, returned as 12.0. Math.round rounds halves upward, so -2.5 gives -2.
     */
    private float getAngleWithAccuracyDigit(float angle) {
        return (angleMeterView.isAccuracyDigit) ? (Math.round(angle * 10)) / 10f : Math.round(angle);
    }
}

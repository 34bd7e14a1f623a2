/*
 * Lists saved measurements of one type at a time, chosen by the static mode 0–5: single angle,
 * angle difference, bubble level, laser, length and area. onCreate may add a bottom banner, opens
 * the database and loads the list for mode 0. The menu can switch type through ListDialogFragment,
 * which writes mode and reloads the list. It can also delete all rows of the current type after a
 * confirmation, or export the current type to an XLS file in the background once write-storage
 * permission is granted. Mode is the shared state that decides which query, delete and export run.
 */
package com.dalsatec.record;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.libs.adnetworks.AdManager;
import com.libs.adnetworks.AdManagerAdmob;
import com.libs.permissions.PermissionsUtils;
import com.libs.utils.DisplayUtils;
import com.dalsatec.adapters.AdapterMeasurementList;
import com.dalsatec.adapters.OnRecyclerViewItemClickListener;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;
import com.dalsatec.dbmanager.DatabaseManager;
import com.dalsatec.dbmanager.ExportXLSAsyncTask;
import com.dalsatec.model.Measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * This class shows the list of saved measurements and adds banner and interstitial ads.
 */
public class ActivityRecordList extends AppCompatActivity implements
        OnRecyclerViewItemClickListener {
    private DatabaseManager mDBManager;
    private List<Measurement> listMeasurement;
    /**
     * Static so the static ListDialogFragment can read it as the checked item and write the user's
     * choice; every instance of this activity shares it.
     */
    private static int mode = Config.MODE_ANGLE_METER_SINGLE;
    private AdapterMeasurementList mAdapter;
    private RecyclerView mRecyclerView;
    private ListDialogFragment dialogFragment;
    private AdManager mAdManager;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation, so the screen always opens on single-angle records whatever was
        // chosen last time.
        mode = Config.MODE_ANGLE_METER_SINGLE;
        if (DisplayUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_record_list);
        final RelativeLayout layoutContainer = findViewById(R.id.rlRecordList);
        dialogFragment = new ListDialogFragment();
        // The banner is added for every status except VERSION_PAID_FULL.
        if (Config.VERSION_PREMIUM_STATUS != Config.VERSION_PAID_FULL) {
        // Bind Views
        coordinatorLayout = findViewById(R.id.clRecordList);
        // Ads manager
        mAdManager = new AdManagerAdmob(this);
        // Show banner
        if (mAdManager != null) {

            mAdManager.setUpAds(layoutContainer, RelativeLayout.ALIGN_PARENT_BOTTOM);
            mAdManager.addBanner();
            mAdManager.showBanner();

            // Smart banner height in pixels for this device, used as the bottom padding below.
            int adSize = AdSize.SMART_BANNER.getHeightInPixels(this);

            // Keep the list above the banner
            coordinatorLayout.setPadding(coordinatorLayout.getPaddingLeft(), coordinatorLayout.getPaddingTop(),
                    coordinatorLayout.getPaddingRight(), adSize);

        }}
        // Get database connection
        mDBManager = DatabaseManager.getDatabaseManager(getApplicationContext());
        // Open DB connection initially
        mDBManager.openDatabase();
        // Initialize list for data
        listMeasurement = new ArrayList<>();
        // The RecyclerView must exist before switchRecordList sets its adapter, and the database
        // must already be open for the query.
        bindViews();
        // Add data to the list
        switchRecordList();
    }

    /**
     * Binds UI controls to the views.
     */
    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbarRecordList);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = findViewById(R.id.recyclerViewRecordList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Loads the records of the current mode from the database and sets a new adapter.
     */
    private void switchRecordList() {
        // The same list object is refilled in place; the adapter and clearDB work on this
        // instance.
        listMeasurement.clear();
        // Cases 0–5 follow the item order of ListDialogFragment; any other value leaves the list
        // empty without changing the title.
        switch (mode) {
            // SINGLE ANGLE RECORDS
            case Config.MODE_ANGLE_METER_SINGLE:
                setTitle(getString(R.string.measurement_single_angle));
                listMeasurement.addAll(mDBManager.getAllAnglemeterSingle());
                break;
            // ANGLE DIFFERENCE RECORDS
            case Config.MODE_ANGLE_METER_DIFFERENCE:
                setTitle(getString(R.string.measurement_difference));
                listMeasurement.addAll(mDBManager.getAllAnglemeterDifference());
                break;
            // BUBBLE LEVEL ANGLE RECORDS
            case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                setTitle(getString(R.string.measurement_bubble_level));
                listMeasurement.addAll(mDBManager.getAllAnglemeterBubble());
                break;
            // LASER-ANGLE RECORDS
            case Config.MODE_LASER_LEVEL:
                setTitle(getString(R.string.measurement_laser_level));
                listMeasurement.addAll(mDBManager.getAllLaserAngle());
                break;
            // LINEAR (LENGTH) RECORDS
            case Config.MODE_RULER_LENGTH:
                setTitle(getString(R.string.measurement_length));
                listMeasurement.addAll(mDBManager.getAllRulerLength());
                break;
            // AREA RECORDS
            case Config.MODE_RULER_AREA:
                setTitle(getString(R.string.measurement_area));
                listMeasurement.addAll(mDBManager.getAllRulerArea());
                break;
            default:
                break;
        }
        // The old adapter is detached before a new one is built with the current mode.
        mRecyclerView.setAdapter(null);
        // The mode is passed so the adapter knows which record type the list holds.
        mAdapter = new AdapterMeasurementList(this, listMeasurement, mode);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The connection is opened once in onCreate, not in onStart, and onStop closes it.
        super.onStop();
        // Close connection to main database.
        mDBManager.closeDatabase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The ad manager exists only when the banner block in onCreate ran.
        if (mAdManager != null)
        mAdManager.destroy();
    }

    /**
     * Creates an XLS record document using the background thread
     */
    private void createXLSRecord() {
        // Check WRITE_EXTERNAL_STORAGE
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Try to show interstitial Ads.
            // Start write data task with a callback to the current Activity
            if (Config.VERSION_PREMIUM_STATUS == Config.VERSION_FREE &&
                    mAdManager != null) {
                // The interstitial is tried only for VERSION_FREE, a narrower check than the
                // banner's.
                mAdManager.showInterstitialAd();
            }
            // Export runs as an AsyncTask for the current mode, off the main thread.
            new ExportXLSAsyncTask(this, mode).execute();
        } else {
            // Without permission nothing is exported now; the export starts later from
            // onRequestPermissionsResult if the user grants it.
            PermissionsUtils.requestWriteExternalPermission(this);
        }
    }

    /**
     * Receive permissions request result. The method's used as a callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // WRITE_EXTERNAL_STORAGE permission request
        if (requestCode == PermissionsUtils.REQUEST_WRITE_EXTERNAL_STORAGE) {
            // An empty result array, as when the request is interrupted, or a denial starts no
            // export; other request codes are ignored.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Create doc file;
                new ExportXLSAsyncTask(this, mode).execute();
            }
        }
    }

    /**
     * Method clears all of the measurement's DB records.
     */
    private void clearDB() {
        AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or outside touch, so the user must pick yes or
        // no.
        alertBuild.setTitle(getString(R.string.export_delete_data))
                .setCancelable(false)
                .setMessage(getString(R.string.export_clear_all_data))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(getString(R.string.export_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletes only the rows of the record type currently shown, using
                                // the same numbering as switchRecordList.
                                switch (mode) {
                                    // SINGLE ANGLE RECORDS
                                    case Config.MODE_ANGLE_METER_SINGLE:
                                        mDBManager.deleteAllAnglemeterSingle();
                                        break;
                                    // ANGLE DIFFERENCE RECORDS
                                    case Config.MODE_ANGLE_METER_DIFFERENCE:
                                        mDBManager.deleteAllAnglemeterDifference();
                                        break;
                                    // BUBBLE LEVEL ANGLE RECORDS
                                    case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                                        mDBManager.deleteAllAnglemeterBubble();
                                        break;
                                    // LASER-ANGLE RECORDS
                                    case Config.MODE_LASER_LEVEL:
                                        mDBManager.deleteAllLaserAngle();
                                        break;
                                    // LINEAR (LENGTH) RECORDS
                                    case Config.MODE_RULER_LENGTH:
                                        mDBManager.deleteAllRowsRulerLength();
                                        break;
                                    // AREA RECORDS
                                    case Config.MODE_RULER_AREA:
                                        mDBManager.deleteAllRowsRulerArea();
                                        break;
                                    default:
                                        break;
                                }
                                // Clearing the shared list and notifying the adapter updates the
                                // screen without another query.
                                listMeasurement.clear();
                                mAdapter.notifyDataSetChanged();
                            }

                        }).setNegativeButton(getString(R.string.export_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // Cancelling leaves the database and the list unchanged.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertBuild.create();
        alert.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_option_delete:
                clearDB();
                break;
            case R.id.menu_option_list:
                // The same fragment instance created in onCreate is shown each time.
                dialogFragment.show(getSupportFragmentManager(), "list");
                break;
            case R.id.menu_option_save:
                createXLSRecord();
                break;
            default:
                break;
        }
        // Every item, even an unknown one, is reported as handled.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record_list, menu);
        return true;
    }

    @Override
    public void onItemClicked(View view, int position) {
    }

    /**
     * Class extends DialogFragment and describes the AlertDialog for the list choise;
     */
    public static class ListDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Six choices in mode order, with the current mode checked.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // String array for items;
            CharSequence[] items = new CharSequence[]{
                    getString(R.string.measurement_single_angle),
                    getString(R.string.measurement_difference),
                    getString(R.string.measurement_bubble_level),
                    getString(R.string.measurement_laser_level),
                    getString(R.string.measurement_length),
                    getString(R.string.measurement_area)
            };
            builder.setTitle(R.string.measurement_measurement)
                    .setSingleChoiceItems(items, mode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is written to the static mode before the reload so
                            // switchRecordList queries the chosen type.
                            mode = which;
                            ((ActivityRecordList) getActivity()).switchRecordList();
                            // The dialog closes as soon as an item is picked, with no confirm
                            // button.
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }
}

/*
 * Hosts the main angle-meter screen, adds its libGDX-based fragment, manages the banner-ad
 * lifecycle and wires a navigation drawer that launches the other tools. The drawer and first-run
 * instructions depend on isFirstStart, which onCreate reads from default shared preferences before
 * setUpNavigationView runs. On a first start the drawer opens by itself, and the instructions
 * dialog appears when it is first closed. Ad setup, resume and pause happen only when
 * Config.VERSION_PREMIUM_STATUS is not VERSION_PAID_FULL. Drawer items mostly start activities by
 * explicit intent, while store links go through Gdx.net.openURI.
 */
package com.dalsatec.anglemeterpro;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmeza.ActivityInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.libs.adnetworks.AdManager;
import com.libs.adnetworks.AdManagerAdmob;
import com.libs.apprater.AppRater;
import com.libs.gallery.ActivityGallery;
import com.libs.sensors.SensorController;
import com.libs.sensors.SensorControllerRotation;
import com.dalsatec.charts.ActivityChartLine;
import com.dalsatec.config.Config;
import com.dalsatec.imagemeasurement.ActivityImageMeasurement;
import com.dalsatec.laserlevel.ActivityLaserLevel;
import com.dalsatec.preferences.ActivityPreferences;
import com.dalsatec.protractor.ActivityProtractor;
import com.dalsatec.record.ActivityRecordList;
import com.dalsatec.rulermaterial.ActivityRuler;
import com.dalsatec.smartcompass.ActivityCompassAR;

@SuppressLint("NewApi")
public class ActivityAnglemeter extends AppCompatActivity implements AndroidFragmentApplication.Callbacks 
{
    /**
     * Starts true and is overwritten in onCreate from the stored first-start preference, which
     * also defaults to true. It drives the automatic drawer opening and the one-time instructions
     * dialog.
     */
    private boolean isFirstStart = true;
    // Ads publisher
    private AdManager mAdManager;

    private NavigationView mNavigationView;
    private ImageView ivNavHeader;
    private DrawerLayout         mDrawerLayout;
    private SharedPreferences    mSharedPreferences;
    private RelativeLayout layoutContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it applies is in place before the layout is
        // inflated.
        ScreenLayoutUtils.setScreenLayout(this);

        // Keep screen from going to sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // This must be read before setUpNavigationView, because that method uses the flag to
        // decide whether to open the drawer.
        isFirstStart = mSharedPreferences.getBoolean( getString(R.string.key_first_start), true );

        setContentView(R.layout.activity_angle_meter);

        layoutContainer = findViewById(R.id.layout_main_container);

        // The fragment is added on a new launch only; a recreated activity (e.g. after rotation)
        // gets the one its fragment manager restores.
        if (savedInstanceState == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.layout_main_framelayout, new FragmentAnglemeter()).commit();
        }

        // Called after setContentView, because it looks up the navigation view, header image and
        // drawer layout by id.
        setUpNavigationView();

        // Initialize ads
        mAdManager = new AdManagerAdmob(this);

        // Only builds have ads; in the paid-full build the ad manager is created but never given a
        // container, and the same premium check guards resume and pause below.
        if (Config.VERSION_PREMIUM_STATUS != Config.VERSION_PAID_FULL)
        {
            mAdManager.setUpAds(layoutContainer, RelativeLayout.ALIGN_PARENT_TOP);
        }

        // A recreated activity (e.g. after rotation) is not a new launch.
        if (savedInstanceState == null)
        {
            // The rater is started on a new launch only.
            AppRater.startAppRater(this);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Mirrors the ad-setup condition in onCreate, so resume is sent only to ads that were set
        // up.
        if (Config.VERSION_PREMIUM_STATUS != Config.VERSION_PAID_FULL)
        {
            if (mAdManager != null)
            {
                mAdManager.resume();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (Config.VERSION_PREMIUM_STATUS != Config.VERSION_PAID_FULL)
        {
            if (mAdManager != null)
            {
                mAdManager.pause();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unlike resume and pause, destroy is called whenever the manager exists, whatever the
        // premium status.
        if (mAdManager != null)
        {
            mAdManager.destroy();
        }
    }

    /**
     * Callback from the libGDX fragment; leaving it empty means an exit request from the fragment
     * does not finish this activity.
     */
    @Override
    public void exit()
    {
    }

    /**
     * Adjusts menu visibility, sets the header click, the drawer listener and the item listener,
     * and on a first start opens the drawer. The drawer listener is added before openDrawer so the
     * first close is caught.
     */
    private void setUpNavigationView()
    {
        mNavigationView = findViewById(R.id.navigation_view);

        if (Config.VERSION_PREMIUM_STATUS == Config.VERSION_PAID_FULL)
        {
            mNavigationView.getMenu().findItem(R.id.get_pro_version).setVisible(false);
        }

        // The compass entry is hidden when no magnetic field sensor is reported, so users cannot
        // pick a tool the device cannot drive.
        if (SensorController.isMagneticFieldSensorAvailable(this) == false)
        {
            mNavigationView.getMenu().findItem(R.id.compass).setVisible(false);
        }
		
		// The header is view index 0 of the navigation view; the image inside it links to the
		// developer's store page.
		ivNavHeader = ((ImageView)mNavigationView.getHeaderView(0).findViewById(R.id.iv_nav_header));
	    ivNavHeader.setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v) 
            {
                Gdx.net.openURI("https://play.google.com/store/apps/developer?id=Example+Developer");

                // mDrawerLayout is assigned only further down in this method, so the click handler
                // guards against it still being null.
                if (mDrawerLayout != null)
                {
                    mDrawerLayout.closeDrawers();
                }
		    }
	    });
	
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerStateChanged(int newState)
            {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                // Runs on every close but acts once: the in-memory flag is cleared first, so later
                // closes in this session skip the dialog.
                if (isFirstStart)
                {
                    isFirstStart = false;

                    //AlertDialogBuilder
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAnglemeter.this);

                    builder.setTitle(getString(R.string.app_name))
                           .setIcon(R.mipmap.ic_launcher)
                           .setView(R.layout.dialog_fragment_instructions)
                    .setPositiveButton(R.string.toast_got_it, new DialogInterface.OnClickListener() 
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id) 
                        {
                        }
                    })
                    .show();

                    //Save value
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean(getString(R.string.key_first_start), false);
                    // commit writes synchronously, so the cleared flag is stored before the dialog
                    // is used; a later launch then reads false and neither opens the drawer nor
                    // shows the dialog.
                    editor.commit();
                }
            }
        });

        // Opening the drawer here is what leads to the instructions dialog, which appears only
        // when this drawer is closed. If the activity is recreated before that, the preference is
        // still true and the drawer opens again.
        if (isFirstStart)
        {
            mDrawerLayout.openDrawer(Gravity.START);
        }

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            // This method will trigger on item selected
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {
                // Toggle item checked state
                if (menuItem.isChecked())
                {
                    menuItem.setChecked(false);
                }
                else 
                {
                    menuItem.setChecked(true);
                }
	
                // The drawer closes before the chosen action runs, so it is already shut when the
                // user returns from a launched activity.
                mDrawerLayout.closeDrawers();

                switch(menuItem.getItemId()) 
                {
                    case R.id.compass:

                        // Launches the compass only if hasMFSensor agrees; otherwise the selection
                        // just closes the drawer.
                        if (SensorControllerRotation.hasMFSensor(getApplicationContext()))
                        {
                            Intent intentCompass = new Intent(ActivityAnglemeter.this, ActivityCompassAR.class);
                            ActivityAnglemeter.this.startActivity(intentCompass);
                        }
                        break;

                    case R.id.charts:

                        {
                            Intent intentChart = new Intent(ActivityAnglemeter.this, ActivityChartLine.class);
                            ActivityAnglemeter.this.startActivity(intentChart);
                        }
                        break;

                    case R.id.gallery:

                        {
                            Intent intentGallery = new Intent(ActivityAnglemeter.this, ActivityGallery.class);
                            ActivityAnglemeter.this.startActivity(intentGallery);
                        }
                        break;

                    case R.id.ruler:

                        {
                            Intent intentRuler = new Intent(ActivityAnglemeter.this, ActivityRuler.class);
                            ActivityAnglemeter.this.startActivity(intentRuler);
                        }
                        break;

                    case R.id.protractor:

                        {
                            Intent intentProtractor = new Intent(ActivityAnglemeter.this, ActivityProtractor.class);
                            ActivityAnglemeter.this.startActivity(intentProtractor);
                        }
                        break;

                    case R.id.laser:
                        {
                            Intent intentLaserLevel = new Intent(ActivityAnglemeter.this, ActivityLaserLevel.class);
                            ActivityAnglemeter.this.startActivity(intentLaserLevel);
                        }
                        break;

                    case R.id.image:

                        {
                            Intent intentImage = new Intent(ActivityAnglemeter.this, ActivityImageMeasurement.class);
                            ActivityAnglemeter.this.startActivity(intentImage);
                        }
                        break;

                    case R.id.records:

                        {
                            Intent intentRecordList = new Intent(ActivityAnglemeter.this, ActivityRecordList.class);
                            // Passes the integer extra "data" as 0 to the record list.
                            intentRecordList.putExtra("data", 0);
                            ActivityAnglemeter.this.startActivity(intentRecordList);
                        }
                        break;

                    case R.id.preferences:

                        {
                            Intent intentPreferences = new Intent(ActivityAnglemeter.this, ActivityPreferences.class);
                            ActivityAnglemeter.this.startActivity(intentPreferences);
                        }
                        break;
						
					case R.id.publisher:

                        // The link depends on the build's store; when STORE_VERSION matches
                        // neither constant, nothing is opened.
                        if (Config.STORE_VERSION == Config.STORE_PLAY_STORE) 
						{
                            Gdx.net.openURI("https://play.google.com/store/apps/developer?id=Example+Developer");
						}
						else if (Config.STORE_VERSION == Config.STORE_AMAZON_APP_STORE)
						{
                            Gdx.net.openURI("https://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Example%20Developer&node=2350149011");
						}
                        break;
						
                    case R.id.rate:

                        // The listing to rate is chosen first by premium status and then by store,
                        // so the paid-full build and the other builds point to different package
                        // pages.
                        if (Config.VERSION_PREMIUM_STATUS == Config.VERSION_PAID_FULL) 
						{
							if      (Config.STORE_VERSION == Config.STORE_PLAY_STORE) 
							{
								Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.dalsatec.anglemeterpro");
							}
							else if (Config.STORE_VERSION == Config.STORE_AMAZON_APP_STORE)
							{
								Gdx.net.openURI("");
							}
                        }
                        else 
                        {
							if      (Config.STORE_VERSION == Config.STORE_PLAY_STORE) 
							{
								Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.dalsatec.anglemeter");
							}
							else if (Config.STORE_VERSION == Config.STORE_AMAZON_APP_STORE)
							{
								Gdx.net.openURI("");
							}
                        }
                        break;

                    case R.id.get_pro_version:
				
						// Opens the pro package listing for the build's store. The item itself is
						// hidden in the paid-full build by setUpNavigationView.
						if      (Config.STORE_VERSION == Config.STORE_PLAY_STORE) 
						{
							Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.dalsatec.anglemeterpro");
						}
						else if (Config.STORE_VERSION == Config.STORE_AMAZON_APP_STORE)
						{
							Gdx.net.openURI("");
						}
                        break;

                    case R.id.help:

                        {
                            Intent intentHelp = new Intent(ActivityAnglemeter.this, ActivityInfo.class);
                            ActivityAnglemeter.this.startActivity(intentHelp);
                        }
                        break;

                    case R.id.contact:

                        {
                            // ACTION_SENDTO with a mailto URI limits the chooser to apps that
                            // handle that scheme; the subject is the app name.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

							emailIntent.setType("text/plain");
                            emailIntent.setData(Uri.parse("mailto:" + getString(R.string.app_email_address)));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // If no activity can be started for the chooser, the user sees a short
                            // toast instead of a crash.
                            try 
							{
								startActivity(Intent.createChooser(emailIntent, getString(R.string.app_send_email)));
                            } 
							catch (ActivityNotFoundException ex) 
							{
								showToast(getString(R.string.app_no_email_clients));
                            }					
                        }
                        break;
				}

                // Returning true marks the selection as handled, so the navigation view keeps the
                // item shown as selected.
                return true;
            }
        });
    }
	
	/**
	 * Shows a short toast with the given text; used here for the missing e-mail client message.
	 */
	protected void showToast(final String text) 
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

}

/*
 * Requests landscape orientation for an activity when the screen size class is large or
 * extra-large, and leaves any other size unchanged.
 */
package com.dalsatec.anglemeterpro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Utility class to set screen orientation of anglemeter app to landscape on large screens.
 */
public class ScreenLayoutUtils {

    public static void setScreenLayout(Activity activity) {
        // The mask keeps only the size bits of screenLayout; small, normal or undefined sizes
        // match no case, so no orientation is requested.
        int screenSize = activity.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }
}

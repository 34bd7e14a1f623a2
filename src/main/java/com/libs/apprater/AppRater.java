/*
 * Decides on each call whether to ask the user to rate the app, using a launch count and a
 * first-launch time kept in the default shared preferences. startAppRater is meant to run on every
 * launch. Once at least three launches and two days have passed, it opens AppRaterDialog through
 * showRateDialog. The dialog's buttons either set a permanent opt-out flag or reset the count so
 * the user is reminded later.
 */
package com.libs.apprater;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.dalsatec.anglemeterpro.R;

public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 2;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    public static void startAppRater(final Context mContext) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Once the user has chosen No or OK, nothing more happens here, and launches are no longer
        // counted.
        if (prefs.getBoolean(mContext.getString(R.string.key_app_rater_dont_show_again), false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        int launch_count = prefs.getInt(mContext.getString(R.string.key_app_rater_use_count), 0) + 1;
        editor.putInt(mContext.getString(R.string.key_app_rater_use_count), launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(mContext.getString(R.string.key_app_rater_use_date_start), 0);
        // 0 is the default when nothing is stored, so the very first launch records the current
        // time and later launches keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(mContext.getString(R.string.key_app_rater_use_date_start), date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Two days is 2*24*60*60*1000 = 172,800,000 ms, which still fits in an int before it
            // is added to the long start time.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24
                    * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Runs whether or not the dialog appeared, saving the new count and start date; the dialog
        // buttons later commit through this same editor.
        editor.commit();
    }


    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final AppRaterDialog dialog = new AppRaterDialog(context);
        // These lookups succeed before show because AppRaterDialog sets the dialog_app_rater
        // layout in its constructor.
        Button btnRateNo = dialog.findViewById(R.id.btnRateNo);
        Button btnRateRemind = dialog.findViewById(R.id.btnRateRemind);
        Button btnRateOk = dialog.findViewById(R.id.btnRateOk);

        btnRateNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save that the user is not interested
                if (editor != null) {
                    editor.putBoolean(context.getString(R.string.key_app_rater_dont_show_again), true);
                    editor.commit();
                }

                dialog.dismiss();
            }
        });

        btnRateRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset count so user gets asked again
                // Resetting the count to 0 means 3 more launches before the next prompt; the
                // first-launch date stays, so the 2-day condition is already met.
                editor.putInt(context.getString(R.string.key_app_rater_use_count), 0);
                editor.commit();

                dialog.dismiss();
            }
        });

        btnRateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editor != null) {
                    editor.putBoolean(context.getString(R.string.key_app_rater_dont_show_again), true);
                    editor.commit();
                }

                // The opt-out flag is saved before leaving for the Play Store developer page, so
                // the prompt never returns after OK.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

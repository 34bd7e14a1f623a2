/*
 * Placeholder until issue 11 (compass) completes this screen.
 */
package com.dalsatec.smartcompass;

import android.support.v7.app.AppCompatActivity;

public class ActivityCompassAR extends AppCompatActivity {
}

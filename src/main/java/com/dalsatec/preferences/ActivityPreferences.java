/*
 * Placeholder until issue 12 (settings) completes this screen.
 */
package com.dalsatec.preferences;

import android.support.v7.app.AppCompatActivity;

public class ActivityPreferences extends AppCompatActivity {
}

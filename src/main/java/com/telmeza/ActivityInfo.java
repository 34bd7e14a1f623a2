/*
 * Placeholder until issue 13 (help) completes this screen.
 */
package com.telmeza;

import android.support.v7.app.AppCompatActivity;

public class ActivityInfo extends AppCompatActivity {
}

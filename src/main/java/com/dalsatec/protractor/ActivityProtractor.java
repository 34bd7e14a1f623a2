/*
 * Placeholder until issue 8 (protractor) completes this screen.
 */
package com.dalsatec.protractor;

import android.support.v7.app.AppCompatActivity;

public class ActivityProtractor extends AppCompatActivity {
}

/*
 * Placeholder until issue 7 (ruler) completes this screen.
 */
package com.dalsatec.rulermaterial;

import android.support.v7.app.AppCompatActivity;

public class ActivityRuler extends AppCompatActivity {
}

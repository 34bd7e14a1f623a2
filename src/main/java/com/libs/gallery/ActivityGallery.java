/*
 * Placeholder until issue 10 (gallery) completes this screen.
 */
package com.libs.gallery;

import android.support.v7.app.AppCompatActivity;

public class ActivityGallery extends AppCompatActivity {
}

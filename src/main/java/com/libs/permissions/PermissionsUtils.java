/*
 * Asks through ActivityCompat for permission to write to external storage. The answer reaches the
 * calling activity's onRequestPermissionsResult under request code 3.
 */
package com.libs.permissions;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Runtime permission requests.
 */
public final class PermissionsUtils {

    /**
     * The callers' onRequestPermissionsResult checks this number.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    private PermissionsUtils() {
    }

    public static void requestWriteExternalPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
    }
}

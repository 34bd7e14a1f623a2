package com.libs.utils;

import android.content.ContentResolver;

/**
 * File location helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * True when the saved location is a content:// URI (a folder picked through the Storage
     * Access Framework) rather than a plain path or nothing.
     */
    public static boolean isContentUri(String uriString) {
        return uriString != null && uriString.startsWith(ContentResolver.SCHEME_CONTENT + "://");
    }
}

package com.libs.exif;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.Map;

/**
 * Copies EXIF tags between JPEG files and a tag map (ExifInterface tag name to value). Failures
 * are logged and leave the image without the tags: a photo without EXIF is still worth saving.
 */
public final class ExifManager {

    /**
     * The camera's shot settings that are lost when the picture is drawn again and re-encoded.
     */
    private static final String[] CAMERA_TAGS = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_EXPOSURE_PROGRAM,
            ExifInterface.TAG_EXPOSURE_BIAS_VALUE,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_METERING_MODE,
            ExifInterface.TAG_FOCAL_LENGTH
    };

    private ExifManager() {
    }

    /**
     * Adds the camera tags found in the JPEG at path to exifData, replacing values already there.
     */
    public static void addExifData(Map<String, String> exifData, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            for (String tag : CAMERA_TAGS) {
                String value = exif.getAttribute(tag);
                if (value != null) {
                    exifData.put(tag, value);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every tag of exifData into the JPEG file at path.
     */
    public static void writeExifData(String path, Map<String, String> exifData) {
        try {
            saveAttributes(new ExifInterface(path), exifData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every tag of exifData into the JPEG document at uri (Storage Access Framework);
     * ExifInterface reads a file descriptor from API 24 on.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void writeExifData(Context context, Uri uri, Map<String, String> exifData) {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "rw");
            if (descriptor != null) {
                saveAttributes(new ExifInterface(descriptor.getFileDescriptor()), exifData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void saveAttributes(ExifInterface exif, Map<String, String> exifData) throws IOException {
        for (Map.Entry<String, String> entry : exifData.entrySet()) {
            exif.setAttribute(entry.getKey(), entry.getValue());
        }
        exif.saveAttributes();
    }
}

/*
 * Saves a captured libGDX Pixmap as a JPEG or PNG image, doing the work on an AsyncTask background
 * thread. The pixels are first converted to an Android Bitmap. The image is then written through
 * the Storage Access Framework when the custom save option holds a content URI on API 21 and
 * later, and to a file in public external storage otherwise. A lost or unwritable document tree
 * falls back to the file route. Each save path writes the shared isImageSaveSuccess flag and, on
 * success, the last image name and path, which onPostExecute passes to the listener on the main
 * thread.
 */
package com.dalsatec.laserlevel.camera.imagesaver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import com.badlogic.gdx.graphics.Pixmap;
import com.libs.exif.ExifManager;
import com.libs.utils.FileUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;
import com.dalsatec.laserlevel.camera.CameraSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Suppresses lint API-level warnings for the whole class. The SDK_INT checks in
 * convertAndSaveImage and saveImageNew gate the newer storage and EXIF calls.
 */
@SuppressLint("NewApi")
public class ImageSaver {

    private Context mContext;
    private CameraSettings mCameraSettings;
    // EXIF
    private Map<String, String> exifData;
    /**
     * Written by every save and export helper; saveImageOld and saveImageNew reset it to false at
     * entry.
     */
    private boolean isImageSaveSuccess = false;
    // Last saved image info
    private String imageName;
    /**
     * Set only on success, so after a failed save it still holds the previous image's values. On
     * the file route it is an absolute file path; on the document route it is the tree URI's path
     * plus the file name.
     */
    private String imagePathUri;
    private OnImageSaveStateListener listener;

    public ImageSaver(Context context, Map<String, String> exifData, CameraSettings cameraSettings) {
        this.mContext = context;
        this.mCameraSettings = cameraSettings;
        this.exifData = exifData;
    }

    public boolean saveImage(Pixmap data) {
        // The save runs on a background thread, so this save's outcome reaches the listener
        // through onPostExecute.
        new SaveImageAsyncTask().execute(data);
        return isImageSaveSuccess;
    }

    /**
     *  Convert RGBA pixmap to an ARGB bitmap and save it
     * */
    private boolean convertAndSaveImage( Pixmap data) {
        // Builds an ARGB_8888 bitmap of the same size and copies it one pixel at a time, which
        // costs width times height getPixel and setPixel calls.
        Bitmap bitmap = Bitmap.createBitmap(data.getWidth(), data.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < data.getWidth(); x++) {
            for (int y = 0; y < data.getHeight(); y++) {
                int pixel = data.getPixel(x, y);

                // Pixmap pixels come as RGBA; shifting right by 8 drops alpha and leaves RGB in
                // the low 24 bits. The unsigned shift fills bits 24 to 31 with zeros.
                int rgb = (pixel >>> 8) ;
                // The low byte of an RGBA pixel is its alpha, and here it is moved into bits 24 to
                // 31.
                int alpha = (pixel & 0xFF) << 24;
                // OR-ing puts alpha into the zeroed top byte.
                int value = alpha | rgb;

                // Example: pixel 0x11223344 gives rgb 0x00112233 and alpha 0x44000000, so the
                // value stored is 0x44112233.
                bitmap.setPixel(x, y, value);
            }
        }

        // The document route needs all three conditions: API 21 or later, the custom save option,
        // and a content URI as the save location. Any other case uses a plain file.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && mCameraSettings.getImageSaveOption() == Config.IMAGE_SAVE_OPTION_CUSTOM
                && FileUtils.isContentUri(mCameraSettings.getImageSaveUri())) {
            return saveImageNew(bitmap);
        } else {
            return saveImageOld(bitmap);
        }

    }

    /**
     * Save bitmap image (picture) with EXIF data
     */
    private boolean saveImageOld(Bitmap bitmap) {
        isImageSaveSuccess = false;
        File mediaStorageDir = getSaveDirOld();
        if (mediaStorageDir == null) {
            return isImageSaveSuccess;
        }
        // The name is the prefix, the timestamp in the configured pattern, a dot and the format,
        // for example "IMG_" + timestamp + ".jpg". With the default pattern, two saves within the
        // same second get the same name, and the FileOutputStream overwrites the first file.
        String timeStamp = new SimpleDateFormat(mCameraSettings.getImageDateFormat(), Locale.getDefault()).format(new Date());
        String imageNameTemp = mCameraSettings.getImagePrefix() + timeStamp + "." + mCameraSettings.getImageFormat();
        File mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + imageNameTemp);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mediaFile);
            // Any format other than "jpg" or "png" compresses nothing and leaves the flag false.
            if(mCameraSettings.getImageFormat().equals("jpg")) {
                isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, mCameraSettings.getImageQuality(), fos);
            } else if (mCameraSettings.getImageFormat().equals("png")) {
                isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

            if (isImageSaveSuccess) {
                imageName = imageNameTemp;
                imagePathUri = mediaFile.getAbsolutePath();

                // write EXIF data
                if (mCameraSettings.isWriteExifData() && mCameraSettings.getImageFormat().equals("jpg")) {
                    ExifManager.writeExifData(mediaFile.getAbsolutePath(), exifData);
                }

                // Asks the media scanner to index the new file so gallery apps list it.
                mContext.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
            }

            if (fos != null) {
                fos.close();
            }

            if (bitmap != null) {
                // Recycling frees the pixel memory; this bitmap is not used again after this
                // point.
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isImageSaveSuccess;
    }


    private boolean saveImageNew(Bitmap bitmap) {
        isImageSaveSuccess = false;
        DocumentFile pickedDir = getSaveDirNew();
        // The tree must still exist and be writable; otherwise the save goes to the file route at
        // 583.
        if (pickedDir != null && pickedDir.exists() && pickedDir.canWrite()) {
            String timeStamp = new SimpleDateFormat(mCameraSettings.getImageDateFormat(), Locale.getDefault()).format(new Date());
            String imageNameTemp = mCameraSettings.getImagePrefix() + timeStamp + "." + mCameraSettings.getImageFormat();
            DocumentFile documentFile = pickedDir.createFile(
                    mCameraSettings.getImageFormat().equals("png") ? "image/png" : "image/jpeg", imageNameTemp);
            // A provider that cannot create the document leaves the save failed.
            if (documentFile == null) {
                isImageSaveSuccess = false;
            } else if(mCameraSettings.isWriteExifData() && mCameraSettings.getImageFormat().equals("jpg")) {
                // On API 24 and later EXIF is written straight into the document by URI after the
                // image is saved; earlier versions go through a buffer file. The EXIF write does
                // not change the success flag.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // API 24 and later - no need to use temporary buffer for EXIF
                    isImageSaveSuccess = exportImage(bitmap, documentFile);
                    ExifManager.writeExifData(mContext, documentFile.getUri(), exifData);
                } else {
                    // temporary method to save EXIF data into document uri
                    isImageSaveSuccess = exportImageWithEXIF(bitmap, documentFile);
                }
            } else {
                isImageSaveSuccess = exportImage(bitmap, documentFile);
            }

            if (isImageSaveSuccess) {
                imageName = imageNameTemp;
                // The name is built from the tree URI's path rather than from documentFile's own
                // URI.
                imagePathUri = Uri.parse(mCameraSettings.getImageSaveUri()).getPath() + File.separator + imageNameTemp;
                mContext.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, documentFile.getUri()));
            }

            if(bitmap != null) {
                bitmap.recycle();
            }

        } else { // if user selected directory with SAF API and has no permission to write, use deprecated method
            // Because the option is custom here, getSaveDirOld also persists the app default
            // option, so later saves skip the document route until the option is chosen again.
            isImageSaveSuccess = saveImageOld(bitmap);
        }
        return isImageSaveSuccess;
    }


    /**
     * Writes the compressed image to the document through the content resolver. If the stream
     * cannot be opened, the flag keeps the false value set by saveImageNew.
     */
    private boolean exportImage(Bitmap bitmap, DocumentFile documentFile) {
        OutputStream outputStream = null;
        try {
            outputStream = mContext.getContentResolver().openOutputStream(documentFile.getUri());

            if (mCameraSettings.getImageFormat().equals("jpg")) {
                isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, mCameraSettings.getImageQuality(), outputStream);
            } else if (mCameraSettings.getImageFormat().equals("png")) {
                isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isImageSaveSuccess;
    }

    @SuppressLint("NewApi")
    private boolean exportImageWithEXIF(Bitmap bitmap, DocumentFile documentFile) {
        // EXIF data can be saved on JPEG images only,
        // also it's always saved on image file
        // so use a buffer file on external storage to save image,
        // write EXIF in the file, and then copy the file to the destination
        OutputStream outputStream = null;

        // A fixed-name buffer at the root of external storage: each call overwrites it, and it is
        // deleted only after a complete copy.
        File file = new File(Environment.getExternalStorageDirectory(), "buffer.jpg");
        // first, save image to buffer file
        try {
            outputStream = new FileOutputStream(file);
            // Only a JPEG is compressed here, matching the only case in which saveImageNew calls
            // this method.
            if (mCameraSettings.getImageFormat().equals("jpg")) {
                isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, mCameraSettings.getImageQuality(), outputStream);
            }

            // write EXIF
            if (isImageSaveSuccess) {
                ExifManager.writeExifData(file.getAbsolutePath(), exifData);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // second, copy the buffer file to the destination
        try {
            // Copies the buffer in 4096-byte chunks; read returns -1 at end of stream, which ends
            // the loop.
            byte[] inputData = new byte[4096];
            int byteRead;

            //streams
            outputStream = mContext.getContentResolver().openOutputStream(documentFile.getUri());
            InputStream inputStream = new FileInputStream(file);

            while ((byteRead = inputStream.read(inputData)) > 0) {
                outputStream.write(inputData, 0, byteRead);
            }

            outputStream.close();
            inputStream.close();

            if(file != null) {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A copy broken off leaves a truncated document, so the save failed.
            isImageSaveSuccess = false;
        }
        return isImageSaveSuccess;
    }

    private File getSaveDirOld() {
        // The file route cannot write to a custom tree, so the app default is persisted and the
        // switch below then picks the default branch.
        if (mCameraSettings.getImageSaveOption() == Config.IMAGE_SAVE_OPTION_CUSTOM) {
            // custom directory can't be used here, fall back to the default option
            mCameraSettings.saveImageOptionToPrefs(mContext, Config.IMAGE_SAVE_OPTION_APP_DEFAULT);
        }

        File mediaStorageDir;
        switch (mCameraSettings.getImageSaveOption()) {
            case Config.IMAGE_SAVE_OPTION_DCIM:
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Smart Tool Factory/Angle Meter");
                break;
            case Config.IMAGE_SAVE_OPTION_PICTURES:
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Smart Tool Factory/Angle Meter");
                break;
            default:
                mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Smart Tool Factory/Angle Meter");
                break;
        }

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If mkdirs fails, null is returned and saveImageOld reports failure without writing
            // anything.
            if (!mediaStorageDir.mkdirs()) {
                mediaStorageDir = null;
            }
        }

        return mediaStorageDir;
    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    private DocumentFile getSaveDirNew() {
        DocumentFile pickedDir = null;
        String uri = mCameraSettings.getImageSaveUri();

        // check is our uri still alive
        boolean isUriPermittedToWrite = false;
        // The stored URI string must exactly equal a persisted grant that includes write access;
        // otherwise null is returned and the caller falls back to the file route.
        List<UriPermission> permissions = mContext.getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : permissions) {
            if (permission.getUri().toString().equals(uri) && permission.isWritePermission()) {
                isUriPermittedToWrite = true;
                break;
            }
        }

        if (isUriPermittedToWrite) {
            pickedDir = DocumentFile.fromTreeUri(mContext, Uri.parse(uri));
        }

        return pickedDir;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePathUri() {
        return imagePathUri;
    }

    public void setListener(OnImageSaveStateListener listener) {
        this.listener = listener;
    }

    public interface OnImageSaveStateListener {
        void onImageSaveSuccess(String imagePathUri, String imageName);
        void onImageSaveFailed(String errorMsg);
    }

    private class SaveImageAsyncTask extends AsyncTask<Pixmap, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Pixmap... data) {
            // Runs off the main thread and converts only the first Pixmap passed to execute.
            return convertAndSaveImage(data[0]);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (isSuccess && listener != null) {
                listener.onImageSaveSuccess(imagePathUri, imageName);
            } else if (listener != null) {
                listener.onImageSaveFailed(mContext.getString(R.string.export_image_save_failed));
            }
        }
    }
}

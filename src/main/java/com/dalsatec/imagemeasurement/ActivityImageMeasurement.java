/*
 * Lets the user pick a picture, shows it full-screen, lets them draw an angle over it with an
 * AngleView, and saves the image with the overlay as a file. onCreate reads the naming, format,
 * quality and destination settings from the default shared preferences. A menu item opens the
 * picker, and onActivityResult loads the chosen URI with Glide into the ImageView, drops any
 * previous overlay and sets isImageAvailable. Touches on the image create one AngleView on first
 * contact and forward every later event to it. Saving captures the frame layout's drawing cache
 * and routes it through saveImage, either to a persisted document tree or to a folder on external
 * storage, with the folder used whenever the tree cannot be written.
 */
package com.dalsatec.imagemeasurement;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.libs.utils.DisplayUtils;
import com.libs.utils.FileUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity to measure angles in images
 */
public class ActivityImageMeasurement extends AppCompatActivity {

    /**
     * Holds the picture Glide delivered, and is replaced by the frame layout's drawing cache when
     * saving, so a save writes the image together with the angle overlay.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private RelativeLayout layoutMain;
    private FrameLayout frameLayoutImageMeasurement;
    private ImageView tivImageMeasurement;
    /**
     * Single overlay; null until the first touch on a loaded image, and set back to null when a
     * new image loads or the reset menu item is chosen, so the next touch starts a fresh
     * measurement.
     */
    private AngleView angleView;

    /**
     * Request code passed to startActivityForResult; only REQUEST_SELECT_IMAGE is handled in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGE = 1200;
    private static final int REQUEST_SAVE_IMAGE = 1201;
    // SharedPreference current value
    private int imageSaveOption = Config.IMAGE_SAVE_OPTION_APP_DEFAULT;
    /**
     * Tree URI string chosen in preferences; only consulted when imageSaveOption is 3 and the
     * string is a content URI.
     */
    private String imageSaveUri = "";
    /**
     * The file name is prefix + formatted timestamp + "." + format, e.g. prefix PIC and format jpg
     * give PIC<timestamp>.jpg.
     */
    private String imagePrefix = "PIC";
    private String imageFormat = "jpg";
    /**
     * JPEG quality passed to Bitmap.compress; PNG output always uses 100 and ignores this value.
     */
    private int imageQuality = 100;
    private String imageDateFormat = "yyyy_MM_dd_HH_mm_ss";
    /**
     * True only after Glide reports a ready bitmap; it gates both touch handling and saving.
     */
    private boolean isImageAvailable = false;
    /**
     * Makes the drawing hint toast appear once per activity instance, on the first successful
     * load.
     */
    private boolean isTutorialDisplayed = false;


    /**
     * Read from preferences and written back as true after the first display, so the beta dialog
     * appears once across launches.
     */
    private boolean isBetaMessageDisplayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_angle_measurement);

        Toolbar toolbar = findViewById(R.id.toolbarImageMeasurement);
        // Set as Toolbar
        setSupportActionBar(toolbar);
        //Enable Back arrow with toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        isBetaMessageDisplayed = sharedPreferences.getBoolean(getString(R.string.key_beta_feature_message_displayed), false);

        imagePrefix = sharedPreferences.getString(getString(R.string.key_image_prefix), imagePrefix);
        imageFormat = sharedPreferences.getString(getString(R.string.key_image_format), imageFormat);
        imageDateFormat = sharedPreferences.getString(getString(R.string.key_save_date_format), imageDateFormat);

        //Fail safe way to avoid empty String
        try {
            // The quality preference is stored as a string; an empty or non-numeric value falls
            // back to 100.
            imageQuality = Integer.parseInt(sharedPreferences.getString(getString(R.string.key_image_jpg_quality), "100"));
        } catch (NumberFormatException e) {
            imageQuality = 100;
        }
        // The save option is also stored as a string; 0 selects the default folder at the external
        // storage root.
        imageSaveOption = Integer.parseInt(sharedPreferences.getString(getString(R.string.key_image_save_option), "0"));
        imageSaveUri = sharedPreferences.getString(getString(R.string.key_image_save_uri), imageSaveUri);

        frameLayoutImageMeasurement = findViewById(R.id.frame_image_measurement);
        tivImageMeasurement = findViewById(R.id.tivImageMeasurement);


        // Sizes the ImageView to the whole screen, so the image and the AngleView added to the
        // same frame share one coordinate space.
        int width = DisplayUtils.getScreenWidth(this);
        int height = DisplayUtils.getScreenHeight(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        tivImageMeasurement.setLayoutParams(layoutParams);

        if (tivImageMeasurement != null) {
            // The listener always returns true so the ImageView keeps receiving the move and up
            // events of a gesture; touches before an image has loaded are consumed and ignored.
            tivImageMeasurement.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isImageAvailable) {
                        if (angleView == null) {
                            // The first touch creates the overlay and replays the same DOWN event
                            // to it, so AngleView places its three handles at the touch point;
                            // bringToFront keeps it above the ImageView.
                            angleView = new AngleView(ActivityImageMeasurement.this, event.getX(), event.getY(), Color.YELLOW);
                            frameLayoutImageMeasurement.addView(angleView);
                            angleView.dispatchTouchEvent(event);
                            angleView.invalidate();
                            angleView.bringToFront();
                        } else {
                            // Later events are forwarded and followed by invalidate, because
                            // AngleView recomputes the angle only inside onDraw.
                            angleView.dispatchTouchEvent(event);
                            angleView.invalidate();
                        }
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                break;
                        }
                    }
                    return true;
                }
            });
        }

        displayBetaFeatureAlert();

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Selected image
            case REQUEST_SELECT_IMAGE: {
                if (resultCode == RESULT_OK) {
                    // URI of the picked image returned by the picker.
                    Uri uri = data.getData();
                    // Memory and disk caching are both off, so picking again always decodes the
                    // chosen content afresh.
                    RequestOptions options = new RequestOptions();
                    options.diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true);
                    Glide.with(ActivityImageMeasurement.this)
                            .asBitmap()
                            .load(uri)
                            .apply(options)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Returning false lets Glide continue its default failure
                                    // handling; the false flag blocks touches and saving.
                                    isImageAvailable = false;
                                    Toast.makeText(getApplicationContext(), getString(R.string.image_error), Toast.LENGTH_SHORT).show();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (!isTutorialDisplayed) {
                                        Toast.makeText(ActivityImageMeasurement.this, R.string.screen_laser_draw_angle, Toast.LENGTH_SHORT).show();
                                        isTutorialDisplayed = true;
                                    }
                                    // Any old measurement is removed, since its points were drawn
                                    // over the previous image.
                                    if (angleView != null) {
                                        frameLayoutImageMeasurement.removeView(angleView);
                                        angleView = null;
                                    }
                                    isImageAvailable = true;
                                    // The bitmap is kept for later use; returning false still lets
                                    // Glide set it into the ImageView.
                                    bitmap = resource;
                                    canvas = new Canvas(bitmap);
                                    return false;
                                }

                            })
                            .into(tivImageMeasurement);
                }
                break;
            }
        }
    }

    /**
     * Start image picker intent to open image
     */
    private void openImage() {
        // The picker result arrives in onActivityResult under REQUEST_SELECT_IMAGE.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_SELECT_IMAGE);
    }

    /**
     * Save image to
     * Lollipop and above - location from SharedPreference if a content URI is selected
     * Otherwise - default location
     */
    private void saveImage() {
        // Option 3 with a content URI goes through the document tree; every other case, including
        // any API level below Lollipop, writes to a plain folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (imageSaveOption == Config.IMAGE_SAVE_OPTION_CUSTOM && FileUtils.isContentUri(imageSaveUri)) {
                // URI contains the file you can export to
                saveImageNew(bitmap);
            } else {
                //Save image the old way to Default
                saveImageOld(bitmap);
            }
        } else {
            //Save image the old way to Default
            saveImageOld(bitmap);
        }
    }

    /**
     * Save Image to the default location
     * @param bitmap
     * @return
     */
    private boolean saveImageOld(Bitmap bitmap) {
        boolean isImageSaveSuccess = false;
        // getSaveDirOld may also reset option 3 to 0 as a side effect.
        File mediaStorageDir = getSaveDirOld();
        if (mediaStorageDir == null) {
            Toast.makeText(getApplicationContext(), R.string.export_image_save_failed,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        String timeStamp = new SimpleDateFormat(imageDateFormat, Locale.getDefault()).format(new Date());
        String imageNameTemp = imagePrefix + timeStamp + "." + imageFormat;

        // Builds the full path inside the chosen folder.
        File mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + imageNameTemp);
        try {
            FileOutputStream fos = new FileOutputStream(mediaFile);
            // Only jpg and png are encoded; any other format leaves the success flag false, so the
            // failure toast is shown.
            if (imageFormat.equals("jpg")) {
                isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, fos);
            } else if (imageFormat.equals("png")) {
                isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            if (isImageSaveSuccess) {
                // The media scanner broadcast makes the new file visible to gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
                Toast.makeText(getApplicationContext(), getString(R.string.export_image_save_success) + " " + mediaFile.getAbsolutePath(),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.export_image_save_failed,
                        Toast.LENGTH_SHORT).show();
            }

            // An IOException from writing or closing is only printed, and the method returns
            // whatever success value was reached.
            if (fos != null) {
                fos.close();
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();

        }
        return isImageSaveSuccess;

    }

    /**
     * Save image to location selected by user in preference
     * @param bitmap
     * @return
     */
    private boolean saveImageNew(Bitmap bitmap){
        boolean isImageSaveSuccess;
        DocumentFile pickedDir = getSaveDirNew();
        // A missing, unwritable or unpermitted tree falls back to saveImageOld, which also resets
        // option 3 to 0, so later saves go straight to the default folder.
        if (pickedDir != null && pickedDir.exists() &&  pickedDir.canWrite()) {
            String timeStamp = new SimpleDateFormat(imageDateFormat, Locale.getDefault()).format(new Date());
            String imageNameTemp = imagePrefix + timeStamp + "." + imageFormat;
            // Creates the new document inside the picked tree; exportImage then writes the encoded
            // bitmap through its URI. A provider that refuses to create it returns null, and the
            // save fails.
            DocumentFile documentFile = pickedDir.createFile(imageFormat.equals("jpg") ? "image/jpeg" : "image/" + imageFormat, imageNameTemp);
            isImageSaveSuccess = documentFile != null && exportImage(bitmap, documentFile);
            if (isImageSaveSuccess) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, documentFile.getUri()));
                // The path shown joins the tree URI's path with the created document's name.
                Toast.makeText(getApplicationContext(), getString(R.string.export_image_save_success) + " "
                                + Uri.parse(imageSaveUri).getPath() + File.separator + documentFile.getName(),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.export_image_save_failed,
                        Toast.LENGTH_SHORT).show();
            }
            // The drawing-cache bitmap is recycled after writing; the save menu item reads the
            // cache again and checks isRecycled before each save.
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            isImageSaveSuccess = saveImageOld(bitmap);
        }
        return isImageSaveSuccess;
    }


    /**
     * Write Image to document file
     * @param bitmap
     * @param documentFile
     * @return
     */
    private boolean exportImage(Bitmap bitmap , DocumentFile documentFile) {
        // Encodes through a ContentResolver stream with the same jpg and png rule as saveImageOld;
        // a FileNotFoundException yields false, and the finally block always closes any stream
        // that was opened.
        boolean isImageSaveSuccess = false;
        OutputStream outputStream = null;
        try {

            outputStream = getContentResolver().openOutputStream(documentFile.getUri());
            if (imageFormat.equals("jpg")) {
                isImageSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality, outputStream);
            } else if (imageFormat.equals("png")) {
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


    /**
     * Get default Save Directory from the save option in SharedPreference
     * @return save dir, or null if it can not be created
     */
    private File getSaveDirOld() {
        File mediaStorageDir;
        // Option 3 means a document tree, and reaching this method with it means the tree could
        // not be used, so the option is reset to 0 in memory and in preferences; commit writes
        // synchronously.
        if (imageSaveOption == Config.IMAGE_SAVE_OPTION_CUSTOM) {
            imageSaveOption = Config.IMAGE_SAVE_OPTION_APP_DEFAULT;

            //Update the preference for the other folder option
            SharedPreferences sharedPrefences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = sharedPrefences.edit();
            edit.putString(getString(R.string.key_image_save_option), "" + imageSaveOption);
            edit.commit();
        }

        // 1 selects a subfolder of the public DCIM directory, 2 one in Pictures, and 0 or any
        // other value one at the external storage root.
        switch (imageSaveOption) {
            case Config.IMAGE_SAVE_OPTION_DCIM:
                // Save to DCIM/Smart Tool Factory/Angle Meter
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        "Smart Tool Factory/Angle Meter");
                break;
            case Config.IMAGE_SAVE_OPTION_PICTURES:
                //Save to Pictures/Smart Tool Factory/Angle Meter
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "Smart Tool Factory/Angle Meter");
                break;
            default:
                mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Smart Tool Factory/Angle Meter");
                break;
        }

        // mkdirs creates any missing parents; if creation fails, null is returned and the caller
        // shows the failure toast.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                mediaStorageDir = null;
            }
        }
        return mediaStorageDir;
    }

    /**
     * Get Save Directory from SharedPreference
     * @return
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private DocumentFile getSaveDirNew() {
        DocumentFile saveDir = null;
        boolean isUriPermittedToWrite = false;
        String uri = imageSaveUri;
        // The tree is used only when one of the app's persisted permissions matches the stored URI
        // string exactly and grants write; otherwise null is returned and saveImageNew falls back.
        List<UriPermission> perms = getContentResolver().getPersistedUriPermissions();
        for (UriPermission permission : perms) {
            if (permission.getUri().toString().equals(uri) && permission.isWritePermission()) {
                isUriPermittedToWrite = true;
                break;
            }
        }

        if (isUriPermittedToWrite) {
            // Wraps the permitted tree URI so files can be created in it.
            saveDir = DocumentFile.fromTreeUri(this, Uri.parse(uri));
        }
        return saveDir;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case android.R.id.home:
                // The toolbar's up arrow simply closes the activity.
                finish();
                break;

            case R.id.menu_option_select_image:
                openImage();
                break;

            case R.id.menu_option_reset_measurement:
                // Removing the overlay lets the next touch on the image create a new one.
                if (angleView != null) {
                    frameLayoutImageMeasurement.removeView(angleView);
                    angleView = null;
                }
                break;

            case R.id.menu_option_save_image:
                // With the drawing cache enabled, the frame, meaning the image plus the overlay,
                // is rendered into a bitmap that replaces the bitmap field. Saving is skipped
                // before an image has loaded or when the cache is missing or recycled.
                frameLayoutImageMeasurement.setDrawingCacheEnabled(true);
                bitmap = frameLayoutImageMeasurement.getDrawingCache();
                if( isImageAvailable && bitmap != null && !bitmap.isRecycled()) {
                    saveImage();
                }
                // Disabling the cache again after saving releases it.
                frameLayoutImageMeasurement.setDrawingCacheEnabled(false);
                break;

        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_angle_meter_image_measurement, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    /**
     * Display Alert box with a single button
     * for Beta features message
     */
    private void displayBetaFeatureAlert() {
        // The dialog button only dismisses it; the flag is persisted right after show, so the
        // dialog appears on first entry only.
        if (!isBetaMessageDisplayed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityImageMeasurement.this);
            builder.setTitle(getString(R.string.app_name))
                    .setMessage(R.string.app_beta_feature)
                    .setPositiveButton(R.string.toast_got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
            //Just show this message once
            isBetaMessageDisplayed = true;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean(getString(R.string.key_beta_feature_message_displayed), isBetaMessageDisplayed);
            edit.commit();
        }
    }
}

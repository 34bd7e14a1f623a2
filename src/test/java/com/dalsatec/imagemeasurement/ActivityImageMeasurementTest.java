/*
 * Robolectric tests for the image measurement screen. settings() stores the file prefix, date
 * format, image format and save option before start() builds the activity. pick() hands picture
 * bytes over through a pick result and waits for Glide's toast. touch() sends one event to the
 * image view and redraws the frame onto a fixed canvas, so assertText() can read the angle label
 * that was drawn. FolderTree stands in for a picked document tree, and its static fields, shared
 * with the tests, are reset in tearDown together with Glide.
 */
package com.dalsatec.imagemeasurement;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.dalsatec.anglemeterpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityImageMeasurementTest {

    /**
     * Reassigned by every start(), so it always refers to the latest activity.
     */
    private ActivityImageMeasurement mActivity;
    private FrameLayout mFrame;
    /** Robolectric lays views out but draws no frames; the test draws one after each event. */
    private final Canvas mScreen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

    @After
    public void tearDown() {
        // Glide and sRefuse are static and outlive a test, so both are cleared before the next one
        // runs.
        Glide.tearDown();
        FolderTree.sRefuse = false;
    }

    @Test
    public void pickDrawResetAndSave() throws Exception {
        // JPEG at quality 50, saved under save option "1".
        settings("jpg", "1").putString("key_image_jpg_quality", "50").commit();
        start();
        // On a first visit a dialog is already showing once setup() returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(mActivity).clickMenuItem(R.id.menu_option_save_image);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Smart Tool Factory/Angle Meter");
        // Saving before a picture is chosen must not create the DCIM target folder.
        assertFalse(folder.exists());

        pick(png());
        assertEquals(mActivity.getString(R.string.screen_laser_draw_angle), ShadowToast.getTextOfLatestToast());

        // first gesture: up along one arm, then turning right lays out the second
        touch(MotionEvent.ACTION_DOWN, 100, 400);
        // One gesture runs 200 px upward from (100, 400), then 200 px to the right at y = 200,
        // moving 10 px per event.
        for (int y = 390; y >= 200; y -= 10) {
            touch(MotionEvent.ACTION_MOVE, 100, y);
        }
        for (int x = 110; x <= 300; x += 10) {
            touch(MotionEvent.ACTION_MOVE, x, 200);
        }
        touch(MotionEvent.ACTION_UP, 300, 200);
        // Index 0 holds the picture, and the first gesture adds the angle view as the second
        // child.
        AngleView angle = (AngleView) mFrame.getChildAt(1);
        // the vertex stays where the direction turned by more than 10 degrees
        assertText("101.3°", 140 + 30, 200 + 15);

        // a later gesture drags the arm end only
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_MOVE, 300, 150);
        touch(MotionEvent.ACTION_MOVE, 300, 100);
        touch(MotionEvent.ACTION_UP, 300, 100);
        assertText("133.3°", 140 + 30, 200 + 15);

        shadowOf(mActivity).clickMenuItem(R.id.menu_option_reset_measurement);
        // Reset leaves only the picture in the frame.
        assertEquals(1, mFrame.getChildCount());
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // The next touch creates a new angle view rather than bringing back the old one.
        assertNotSame(angle, mFrame.getChildAt(1));

        shadowOf(mActivity).clickMenuItem(R.id.menu_option_save_image);
        // The file name is prefix "ANG", then the current year from the "yyyy" date format, then
        // the format extension.
        File saved = new File(folder, "ANG" + new SimpleDateFormat("yyyy").format(new Date()) + ".jpg");
        assertEquals(mActivity.getString(R.string.export_image_save_success) + " " + saved.getAbsolutePath(),
                ShadowToast.getTextOfLatestToast());
        BufferedImage written = ImageIO.read(saved);
        // The written image is as wide as the frame, not as the 200 px source picture.
        assertEquals(mFrame.getWidth(), written.getWidth());

        // the beta message was for the first visit only
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A second activity must not show the first-visit dialog again.
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void undecodablePictureShowsErrorAndTakesNoDrawing() throws Exception {
        // Robolectric's decoder makes a bitmap of anything unless told to fail as a device does
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        start();
        pick("not a picture".getBytes());
        assertEquals(mActivity.getString(R.string.image_error), ShadowToast.getTextOfLatestToast());
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // After a failed decode, touches add no angle view.
        assertEquals(1, mFrame.getChildCount());
    }

    @Test
    public void savesIntoTheChosenFolderTree() throws Exception {
        // Registers the provider under authority "test.tree", and the tree URI names its document
        // "folder".
        Robolectric.buildContentProvider(FolderTree.class).create("test.tree");
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.tree", "folder");
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // PNG format, save option "3", and the tree URI where the image should go.
        settings("png", "3").putString("key_image_save_uri", tree.toString()).commit();
        String name = "ANG" + new SimpleDateFormat("yyyy").format(new Date()) + ".png";
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        start();
        // Called after start(), because mActivity only exists from then on. Writes to the new
        // document's URI are captured in memory.
        shadowOf(mActivity.getContentResolver()).registerOutputStream(
                DocumentsContract.buildDocumentUriUsingTree(tree, name), written);
        pick(png());

        shadowOf(mActivity).clickMenuItem(R.id.menu_option_save_image);
        // The success toast ends with the document's path inside the tree.
        assertEquals(mActivity.getString(R.string.export_image_save_success) + " /tree/folder/" + name,
                ShadowToast.getTextOfLatestToast());
        assertEquals(mFrame.getWidth(), ImageIO.read(new ByteArrayInputStream(written.toByteArray())).getWidth());
        // The MIME type sent with the create request follows the chosen image format.
        assertEquals("image/png", FolderTree.sMimeType);

        // A folder that refuses the new document (full, say) gets the failure toast.
        FolderTree.sRefuse = true;
        // With the refusal set, call returns no URI and the save reports failure.
        shadowOf(mActivity).clickMenuItem(R.id.menu_option_save_image);
        assertEquals(mActivity.getString(R.string.export_image_save_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A writable folder as the system's folder picker hands one over, answering the calls that
     * DocumentFile makes (Robolectric can't query a DocumentsProvider).
     */
    public static class FolderTree extends ContentProvider {
        /** The MIME type of the last document asked for. */
        static String sMimeType;
        /** Set to refuse creating documents. */
        static boolean sRefuse;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each queried row carries both the create and write flags. The id "folder" is typed
            // as a directory and any other id as a PNG, and the display name equals the id.
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, id)
                    .add(Document.COLUMN_MIME_TYPE, "folder".equals(id) ? Document.MIME_TYPE_DIR : "image/png")
                    .add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_WRITE);
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // createDocument: the new document is named by its display name
            sMimeType = extras.getString(Document.COLUMN_MIME_TYPE);
            Bundle out = new Bundle();
            if (sRefuse) {
                return out;
            }
            // The new document's URI is built from the parent URI passed in the "uri" extra and
            // the requested display name.
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree((Uri) extras.getParcelable("uri"),
                    extras.getString(Document.COLUMN_DISPLAY_NAME)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Names files ANG + year + format, saved where the option says. */
    private static SharedPreferences.Editor settings(String format, String saveOption) {
        // Returns the editor without committing it, so callers can add more keys before commit().
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_image_prefix", "ANG").putString("key_save_date_format", "yyyy")
                .putString("key_image_format", format).putString("key_image_save_option", saveOption);
    }

    private void start() {
        mActivity = Robolectric.buildActivity(ActivityImageMeasurement.class).setup().get();
        mFrame = (FrameLayout) mActivity.findViewById(R.id.frame_image_measurement);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 200 by 150 all-black RGB picture encoded as PNG.
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Picks the bytes as the gallery would hand them over, and waits for Glide's outcome toast. */
    private void pick(final byte[] picture) throws Exception {
        Uri uri = Uri.parse("content://test.pictures/picture");
        // A supplier gives each open of the URI a fresh stream over the same bytes.
        shadowOf(mActivity.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return new ByteArrayInputStream(picture);
            }
        });
        shadowOf(mActivity).clickMenuItem(R.id.menu_option_select_image);
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Old toasts are cleared so the wait below stops only on the toast that follows this pick.
        ShadowToast.reset();
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // Glide decodes on its own threads and posts the result to the main looper
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event carries the same down time and event time, and the looper is drained before
        // the frame is drawn.
        mActivity.findViewById(R.id.tivImageMeasurement).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        mFrame.draw(mScreen);
    }

    /** The angle text drawn in the last frame and where it stands. */
    private void assertText(String text, float x, float y) {
        ShadowCanvas screen = shadowOf(mScreen);
        // History is cleared and the frame redrawn, so only this frame's text counts. Exactly one
        // text draw is expected, with its position matched within 0.01.
        screen.resetCanvasHistory();
        mFrame.draw(mScreen);
        assertEquals(1, screen.getTextHistoryCount());
        assertEquals(text, screen.getDrawnTextEvent(0).text);
        assertEquals(x, screen.getDrawnTextEvent(0).x, 0.01);
        assertEquals(y, screen.getDrawnTextEvent(0).y, 0.01);
    }
}

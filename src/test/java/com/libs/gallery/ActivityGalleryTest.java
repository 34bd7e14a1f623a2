/*
 * Robolectric tests of the gallery activity. One builds it with an empty database and expects the
 * empty-state text; then it saves a real PNG and inserts its details row, builds a new activity
 * and expects a row with thumbnail and details text, and clicking the row must show the full image
 * with bearing and artist. Before each test Glide is rebuilt with executors that run jobs on the
 * calling thread, and it is torn down after. A second test checks the EXIF GPS rational
 * conversion.
 */
package com.libs.gallery;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.dbmanager.DatabaseManager;
import com.google.common.util.concurrent.MoreExecutors;
import com.libs.exif.EXIFGPSConvertor;
import com.libs.gallery.model.ImageDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityGalleryTest {

    /**
     * Glide decodes on its own background threads; an executor that runs each job at once on the
     * calling thread makes every load finish before the main looper is idled.
     */
    @Before
    public void runGlideJobsInPlace() throws Exception {
        // This constructor is not public, so reflection reaches it and setAccessible must come
        // before newInstance.
        Constructor<GlideExecutor> constructor = GlideExecutor.class.getDeclaredConstructor(ExecutorService.class);
        constructor.setAccessible(true);
        // A direct executor service runs each submitted task inside the submit call, on the
        // submitting thread.
        GlideExecutor inPlace = constructor.newInstance(MoreExecutors.newDirectExecutorService());
        // All three executors get the in-place one, so no decode, cache read or animation frame
        // waits on another thread when the looper is idled.
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().setSourceExecutor(inPlace)
                .setDiskCacheExecutor(inPlace).setAnimationExecutor(inPlace));
    }

    @After
    public void tearDownGlide() {
        // Dropping the global instance lets the next test's @Before install its own Glide.
        Glide.tearDown();
    }

    @Test
    public void listsSavedPicturesAndShowsOneFullSize() throws Exception {
        // Built before any row is inserted, so the list has nothing to show.
        ActivityGallery empty = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvGalleryEmpty).getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        // The file holds real PNG bytes, a 64 by 48 black image, so loading it yields a drawable.
        File picture = new File(app.getFilesDir(), "PIC_2024.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        ImageDetails details = new ImageDetails();
        // The stored name is the absolute path, yet the row text is expected to start with the
        // bare file name.
        details.setName(picture.getAbsolutePath());
        details.setAngle(12.5);
        details.setBearing("N30E");
        details.setArtist("Ann");
        DatabaseManager.getDatabaseManager(app).insertImageDetails(details);

        // A new activity is built so that it reads the database that now holds the row.
        ActivityGallery activity = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        // Idling runs the posted work: the list's layout and the delivery of the thumbnail load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.tvGalleryEmpty).getVisibility());
        // Only one row was inserted, so child 0 is that row.
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerViewGallery)).getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.ivGalleryThumbnail)).getDrawable());
        String rowText = ((TextView) row.findViewById(R.id.tvGalleryDetails)).getText().toString();
        assertTrue(rowText, rowText.startsWith("PIC_2024.png") && rowText.contains("Angle: 12.5°"));

        row.performClick();
        // Lets the click's full-size load and view changes complete before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.svGalleryImage).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.ivGalleryImage)).getDrawable());
        String text = ((TextView) activity.findViewById(R.id.tvGalleryImageDetails)).getText().toString();
        assertTrue(text, text.contains("Bearing: N30E") && text.contains("Artist: Ann"));
    }

    @Test
    public void exifCoordinateShowsDegreesMinutesAndSeconds() {
        // The seconds rational 27008/800 is 33.76, and it is expected to show as 33, with a line
        // break before the reference.
        assertEquals("48\u00B08' 33\n N", EXIFGPSConvertor.convertExifToDegMinSec("48/1,8/1,27008/800", "N"));
    }
}

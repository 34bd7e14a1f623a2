/*
 * Robolectric tests of how the angle meter activity starts. On a first start the navigation drawer
 * opens by itself. Closing it shows an AlertDialog and saves the first-start flag as false.
 * Recreating the activity, as a rotation does, leaves exactly one fragment. Each test advances the
 * main looper by a second so that posted work runs.
 */
package com.dalsatec.anglemeterpro;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

import org.junit.Test;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityAnglemeterTest {

    @Test
    public void firstStartOpensDrawerAndClosingItShowsInstructions() {
        // The preferences start empty, so no first-start flag is saved yet and the activity treats
        // this as a first start.
        ActivityAnglemeter activity = Robolectric.buildActivity(ActivityAnglemeter.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Lets the posted drawer opening run before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Robolectric draws no frames, so an animated close (closeDrawers) would never end.
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The flag is read with true as its default, so only an explicit false saved by the
        // activity passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.key_first_start), true));
    }

    @Test
    public void rotatingKeepsOneAngleMeter() {
        ActivityController<ActivityAnglemeter> controller = Robolectric.buildActivity(ActivityAnglemeter.class).setup();
        // Destroys the activity and builds it again from its saved state. A second fragment here
        // would mean the fragment was added again on restore.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}

/*
 * Drives the settings screens under Robolectric: it opens each one from the header list, picks
 * entries through their dialogs, chooses a folder with the document tree picker, and checks what
 * the screens show and store. Two tests save instance state, clear the screen's static preferences
 * field as a new process would find it, and rebuild from the saved state to check that the picked
 * folder still shows as the summary. One test fakes a camera's supported modes and another a
 * camera that cannot be opened, to check the camera settings built from them. The helpers find
 * preferences by their string-resource keys and idle the main looper after each step, so dialogs
 * and fragments are in place.
 */
package com.dalsatec.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatec.anglemeterpro.R;
import com.dalsatec.record.ActivityRecordAnglemeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityPreferencesTest {

    @Test
    public void generalScreenKeepsPickedFileFolderWithPersistedGrant() throws Exception {
        // Header 0 opens the general screen.
        Intent intent = openHeader(0);
        assertEquals(ActivityPreferencesGeneral.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityPreferencesGeneral> controller =
                Robolectric.buildActivity(ActivityPreferencesGeneral.class, intent).setup();
        ActivityPreferencesGeneral general = controller.get();
        // The picker result carries read and write grants, and the tree must show up among the
        // persisted permissions.
        Uri tree = pickFileFolder(general, shownFragment(general));
        assertEquals(tree, general.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // Left in the background: the process may be killed before the fragment detaches.
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);

        // By the time the activity is stopped, option 1 and the tree URI are in the preferences.
        assertEquals("1", prefs().getString(general.getString(R.string.key_file_path_save_option), ""));
        assertEquals(tree.toString(), prefs().getString(general.getString(R.string.key_file_save_uri), ""));
        // Clears the static preferences, so the rebuilt screen has to read them again.
        newProcess(ActivityPreferencesGeneral.class);
        general = Robolectric.buildActivity(ActivityPreferencesGeneral.class, intent).setup(state).get();
        // getPath decodes the tree URI, so the expected summary is "/tree/primary:Exports".
        assertEquals(tree.getPath(), find(shownFragment(general), R.string.key_file_save_uri).getSummary());
    }

    @Test
    public void laserScreenShowsGeneralPhotoAndTheCamerasValues() {
        // One back camera: two focus and scene modes, exposure lock only.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFocusModes("auto", "continuous-picture");
        parameters.set("scene-mode-values", "auto,night");
        parameters.set("auto-exposure-lock-supported", "true");
        camera.release();

        Intent intent = openHeader(1);
        assertEquals(ActivityPreferencesLaser.class.getName(), intent.getComponent().getClassName());
        ActivityPreferencesLaser laser = Robolectric.buildActivity(ActivityPreferencesLaser.class, intent).setup().get();
        // Lets the first fragment attach before it is looked up.
        idle();
        PreferenceFragment general = shownFragment(laser);
        assertTrue(general instanceof ActivityPreferencesLaser.GeneralPreferenceFragment);
        // With nothing stored, the font colour shows its default, Yellow.
        assertEquals("Yellow", find(general, R.string.key_display_font_color).getSummary());

        // Position 1 holds the photo settings, whose metadata category has seven entries.
        laser.getListView().performItemClick(null, 1, 0);
        idle();
        PreferenceCategory meta = (PreferenceCategory) shownFragment(laser).findPreference("meta");
        assertEquals(7, meta.getPreferenceCount());

        // Position 2 holds the camera settings, built from the parameters set above.
        laser.getListView().performItemClick(null, 2, 0);
        idle();
        PreferenceFragment cam = shownFragment(laser);
        ListPreference focus = (ListPreference) find(cam, R.string.key_cam_focus_mode);
        assertArrayEquals(new CharSequence[]{"auto", "continuous-picture"}, focus.getEntries());
        // Continuous picture is expected as the selected focus mode.
        assertEquals("continuous-picture", focus.getValue());
        assertEquals(Arrays.asList((CharSequence) "auto", "night"),
                Arrays.asList(((ListPreference) find(cam, R.string.key_cam_scene_mode)).getEntryValues()));
        // No antibanding values were set, so that row is disabled; of the two locks, only exposure
        // lock was declared supported.
        assertFalse(find(cam, R.string.key_cam_antibanding).isEnabled());
        assertTrue(find(cam, R.string.key_cam_auto_exposure_lock).isEnabled());
        assertFalse(find(cam, R.string.key_cam_auto_white_balance_lock).isEnabled());
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void laserScreenWithBusyCameraKeepsPickedFolderAfterProcessDeath() throws Exception {
        ActivityController<ActivityPreferencesLaser> controller =
                Robolectric.buildActivity(ActivityPreferencesLaser.class).setup();
        ActivityPreferencesLaser laser = controller.get();
        laser.getListView().performItemClick(null, 2, 0);
        // With the camera failing to open, the camera settings must still appear.
        assertTrue(shownFragment(laser) instanceof ActivityPreferencesLaser.CameraPreferenceFragment);

        // Back to position 0, the general settings, to pick a folder there.
        laser.getListView().performItemClick(null, 0, 0);
        Uri tree = pickFileFolder(laser, shownFragment(laser));
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        assertEquals(tree.toString(), prefs().getString(laser.getString(R.string.key_file_save_uri), ""));
        newProcess(ActivityPreferencesLaser.class);
        laser = Robolectric.buildActivity(ActivityPreferencesLaser.class).setup(state).get();
        assertEquals(tree.getPath(), find(shownFragment(laser), R.string.key_file_save_uri).getSummary());
    }

    @Test
    public void chosenDateFormatIsUsedByTheRecordScreen() {
        ActivityPreferencesGeneral general = Robolectric.buildActivity(ActivityPreferencesGeneral.class).setup().get();
        // Picks the long date format; the record screen opened next must show its date that way.
        choose(shownFragment(general), R.string.key_display_date_format, "yyyy-MM-dd HH:mm:ss");

        // The record screen takes the angle and unit as extras.
        Intent intent = new Intent(general, ActivityRecordAnglemeter.class).putExtra("angle1", 12f).putExtra("unit", "°");
        ActivityRecordAnglemeter record = Robolectric.buildActivity(ActivityRecordAnglemeter.class, intent).setup().get();
        String date = ((TextView) record.findViewById(R.id.tvDate)).getText().toString();
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** Taps a header of the settings list; returns the intent of the screen it starts. */
    private static Intent openHeader(int position) {
        // Built fresh on each call; the position counts headers from the top.
        ActivityPreferences list = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
        list.getListView().performItemClick(null, position, 0);
        // Returns null if the click starts nothing.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Chooses the custom file folder option and picks a folder tree; returns the tree. */
    private static Uri pickFileFolder(Activity activity, PreferenceFragment fragment) {
        // Option 1 is the custom folder; after it, tapping the folder row launches the tree
        // picker.
        choose(fragment, R.string.key_file_path_save_option, "1");
        tap(fragment, R.string.key_file_save_uri);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // A fixed tree URI, returned as if the user had chosen it.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AExports");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return tree;
    }

    /** A new process starts with the screen's static preferences unset. */
    private static void newProcess(Class<?> screen) throws Exception {
        // The field is static, so it is set with null as the instance.
        Field preferences = screen.getDeclaredField("mSharedPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    private static PreferenceFragment shownFragment(Activity activity) {
        // Idles first so that pending fragment transactions have committed.
        idle();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no preference fragment shown");
    }

    private static Preference find(PreferenceFragment fragment, int keyId) {
        // Keys are stored as string resources.
        return fragment.findPreference(fragment.getString(keyId));
    }

    /** Taps the preference's row in the fragment's list. */
    private static void tap(PreferenceFragment fragment, int keyId) {
        Preference preference = find(fragment, keyId);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The root adapter lists every row, categories included, so a row's index there is the
        // list position to click.
        ListAdapter rows = fragment.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compared by identity, so a preference not on the screen is never clicked.
            if (rows.getItem(i) == preference) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /** Taps a list preference and picks the entry holding value in its dialog. */
    private static void choose(PreferenceFragment fragment, int keyId, String value) {
        tap(fragment, keyId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // findIndexOfValue returns -1 for a value that is not among the entry values, so the value
        // must be one of them.
        int index = ((ListPreference) find(fragment, keyId)).findIndexOfValue(value);
        dialog.getListView().performItemClick(null, index, 0);
        idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera as another app holds it: opening it fails. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Only the no-argument open() is replaced; it throws the way opening a camera in use
            // fails.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}

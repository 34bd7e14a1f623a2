/*
 * Backs a settings screen that picks where the app saves files and where it saves images. The
 * activity puts the default SharedPreferences into a static field, forces landscape on tablets and
 * shows one PreferenceFragment. That fragment fills two list preferences with folder choices at
 * runtime, with the custom choice only on API 21+. It turns a folder-picker preference on only
 * while the custom choice is selected, opens the system folder-tree picker and takes persistable
 * access to the returned tree. File settings are written when a folder is picked and on detach,
 * and image settings on every pause; both writes drop the URI whenever the stored option is not a
 * custom one backed by a content URI.
 */
package com.dalsatec.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.libs.utils.DisplayUtils;
import com.libs.utils.FileUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts MyPreferenceFragment. The shared static preferences field must be set before the fragment
 * reads it.
 */
public class ActivityPreferencesGeneral extends AppCompatPreferenceActivity {

    /**
     * Static so the static fragment can reach it; it is set before super.onCreate, which already
     * recreates a fragment saved before the process was killed, and that fragment reads it in its
     * own onCreate.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * Each call puts a new fragment into the content view. Because replace removes whatever
     * fragment already sits in android.R.id.content, a fragment restored by super.onCreate is
     * swapped for a fresh one built from stored preferences.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityPreferencesGeneral.this);
        super.onCreate(savedInstanceState);
        if (DisplayUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
    }

    /**
     * A preference value change listener that updates the preference's summary to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Works out the summary from the new value. For a ListPreference with values "0","1", the
        // value "1" gives index 1 and the summary becomes entries[1]. A value not in the list
        // gives -1 and a null summary. For other preferences an empty string leaves the old
        // summary in place. Returning true lets the new value be stored.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                // For all other preferences, set the summary to the value's simple string representation.
                if (stringValue != null && stringValue.length() > 0) {
                    preference.setSummary(stringValue);
                }
            }
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the preference's value is changed,
     * its summary (line of text below the preference title) is updated to reflect the value.
     * The summary is also immediately updated upon calling this method.
     * The exact display format is dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // A null preference is ignored. Otherwise the listener is attached and then called once
        // with the stored string, or "" when nothing is stored, so the summary is correct before
        // any change.
        if (preference != null) {
            // Set the listener to watch for value changes.
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

            // Trigger the listener immediately with the preference's current value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(
                            preference.getKey(), ""));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes this screen with finish() instead of moving to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment showing the general preferences.
     */
    @SuppressLint("NewApi")
    public static class MyPreferenceFragment extends PreferenceFragment {

        /**
         * Request code that marks the file-folder picker result. onActivityResult tells it apart
         * from REQUEST_IMAGE_DIR_ACCESS (1002).
         */
        private final static int REQUEST_FILE_DIR_ACCESS = 1001;

        private ListPreference listPreferenceFileSaveOption;
        private Preference preferenceFileUri;
        /**
         * Holds the selected list index, which equals the option number because entry values are
         * "0","1" in list order.
         */
        private int fileSaveOption = Config.FILE_SAVE_OPTION_APP_DEFAULT; // default option
        /**
         * Tree URI string of the custom file folder, or "" when none is chosen.
         */
        private String fileSaveUriString = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // addPreferencesFromResource must come before every findPreference call below, or
            // those lookups have nothing to find.
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_general);
            setHasOptionsMenu(true);

            // Each init call runs before its listener setters, because it assigns the preference
            // fields that those setters use.
            initFileSavePathAndOptionPreferences();
            setFileSaveOptionChangeListener();
            setFileFolderSelectionListener();

            initImageSavePathAndOptionPreferences();
            setImageSaveOptionChangeListener();
            setImageFolderSelectionListener();
        }

        /**
         * Loads the stored file-folder URI and builds the file-save choices: "0" for the default
         * folder, plus "1" for a custom folder on API 21+. It then shows the current choice and
         * turns the folder preference on or off to match it.
         */
        private void initFileSavePathAndOptionPreferences() {
            preferenceFileUri = findPreference(getString(R.string.key_file_save_uri));
            fileSaveUriString = mSharedPreferences.getString(getString(R.string.key_file_save_uri), fileSaveUriString);

            listPreferenceFileSaveOption = (ListPreference) findPreference(getString(R.string.key_file_path_save_option));

            List<String> entriesList = new ArrayList();
            List<String> entryValuesList = new ArrayList();

            entriesList.add(getActivity().getString(R.string.pref_dir_default_folder));
            entryValuesList.add("0");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                entriesList.add(getActivity().getString(R.string.pref_dir_custom_folder));
                entryValuesList.add("1");
            }

            // The buffers are sized exactly, so toArray fills and returns them as the entry and
            // value arrays.
            CharSequence[] entriesBuffer = new String[entriesList.size()];
            CharSequence[] entryValuesBuffer = new String[entryValuesList.size()];
            CharSequence[] entries = entriesList.toArray(entriesBuffer);
            CharSequence[] entryValues = entryValuesList.toArray(entryValuesBuffer);

            listPreferenceFileSaveOption.setEntries(entries);
            listPreferenceFileSaveOption.setEntryValues(entryValues);

            try {
                // The stored value string is used straight as an index into entries, so value "1"
                // shows entries[1]. If no value is stored, parseInt(null) throws
                // NumberFormatException; the catch keeps the default option and leaves the folder
                // preference's enabled state as the XML set it.
                fileSaveOption = Integer.parseInt(listPreferenceFileSaveOption.getValue());
                listPreferenceFileSaveOption.setSummary(fileSaveOption >= 0 ? listPreferenceFileSaveOption.getEntries()[fileSaveOption] : null);

                if (fileSaveOption == Config.FILE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    preferenceFileUri.setEnabled(true);

                    // The folder summary shows the tree path only when the stored string passes
                    // FileUtils.isContentUri. Otherwise the summary from the XML stays.
                    if (FileUtils.isContentUri(fileSaveUriString)) {
                        preferenceFileUri.setSummary(Uri.parse(fileSaveUriString).getPath());
                    }
                } else {
                    preferenceFileUri.setEnabled(false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Updates the file save option, its summary and the folder preference's state on change.
         */
        private void setFileSaveOptionChangeListener() {
            // A new selection updates fileSaveOption, the summary and whether the folder
            // preference is enabled. fileSaveUriString is left alone here. Choosing default only
            // clears it later, when saveFileUriAndOptionToPrefs runs.
            listPreferenceFileSaveOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = value.toString();

                    // For list preferences, look up the correct display value in the preference's 'entries' list.
                    // Set the summary to reflect the new value.
                    fileSaveOption = listPreferenceFileSaveOption.findIndexOfValue(stringValue);
                    preference.setSummary(fileSaveOption >= 0 ? listPreferenceFileSaveOption.getEntries()[fileSaveOption] : null);
                    if (fileSaveOption == Config.FILE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        preferenceFileUri.setEnabled(true);
                    } else {
                        preferenceFileUri.setEnabled(false);
                    }
                    // Returning true lets the ListPreference store the new value string itself.
                    return true;
                }
            });
        }

        private void setFileFolderSelectionListener() {
            // Clicks reach this only while the folder preference is enabled, which needs the
            // custom option on API 21+. Returning true marks the click as handled.
            preferenceFileUri.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    selectFileFolder();
                    return true;
                }
            });
        }

        private void selectFileFolder() {
            // ACTION_OPEN_DOCUMENT_TREE exists from API 21 (Lollipop), so on older devices a click
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_FILE_DIR_ACCESS);
            }
        }

        /**
         * Handles results from both folder pickers. A result that is not RESULT_OK, or that has an
         * unknown request code, falls to the last branch. That branch warns only when no file
         * folder is stored, and it does so even after an image-picker cancel.
         */
        @SuppressLint("NewApi")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_FILE_DIR_ACCESS && resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    Uri treeUri = data.getData();
                    // Keeps only the read and write bits of the returned flags, the modes
                    // takePersistableUriPermission takes. Returned flags of READ|WRITE|PERSISTABLE
                    // become READ|WRITE.
                    int takeFlags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                    // Picking a folder switches the file option to custom, even if the list
                    // preference still shows default.
                    fileSaveOption = Config.FILE_SAVE_OPTION_CUSTOM; // custom uri selection
                    fileSaveUriString = treeUri.toString();
                    // Written right away: the process may be killed in the background before
                    // the fragment detaches.
                    saveFileUriAndOptionToPrefs();
                    preferenceFileUri.setSummary(treeUri.getPath());
                }
            } else if (requestCode == REQUEST_IMAGE_DIR_ACCESS && resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    Uri treeUri = data.getData();
                    int takeFlags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    // The image choice stays only in these fields until onPause writes it through
                    // saveImageUriAndOptionToPrefs.
                    imageSaveOption = Config.IMAGE_SAVE_OPTION_CUSTOM; // custom uri selection
                    imageSaveUriString = treeUri.toString();
                    preferenceImageUri.setSummary(treeUri.getPath());
                }
            } else if (fileSaveUriString.equals("")) {
                Toast.makeText(getActivity(), "Custom Directory is not selected!", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Brings option and URI into line, then writes both. A custom option without a content URI
         * falls back to default with "". Any non-custom option drops the URI. A custom option with
         * a content URI is kept as is.
         */
        private void saveFileUriAndOptionToPrefs() {
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            if (fileSaveOption == Config.FILE_SAVE_OPTION_CUSTOM && !FileUtils.isContentUri(fileSaveUriString)) {
                fileSaveOption = Config.FILE_SAVE_OPTION_APP_DEFAULT;
                fileSaveUriString = "";
            } else if (fileSaveOption != Config.FILE_SAVE_OPTION_CUSTOM) {
                fileSaveUriString = "";
            }

            // The int is stored as a string such as "1", matching the list's entry values, so the
            // ListPreference reads it back as its own value.
            editor.putString(getString(R.string.key_file_path_save_option), "" + fileSaveOption);
            editor.putString(getString(R.string.key_file_save_uri), fileSaveUriString);
            // commit writes synchronously, so the values are on disk when this method returns.
            editor.commit();
        }


        // -----------------------------------------------------------------------------------------
        private final static int REQUEST_IMAGE_DIR_ACCESS = 1002;

        /**
         * Image counterparts of the file fields. The option is again a list index, and the URI is
         * "" until a custom folder is picked.
         */
        private ListPreference listPreferenceImageSaveOption;
        private Preference preferenceImageUri;
        private int imageSaveOption = Config.IMAGE_SAVE_OPTION_APP_DEFAULT;
        private String imageSaveUriString = "";

        /**
         * Builds the image-save choices "0" default, "1" DCIM and "2" Pictures, plus "3" custom on
         * API 21+. Like the file version, it shows the current choice and turns the folder
         * preference on or off.
         */
        private void initImageSavePathAndOptionPreferences() {
            preferenceImageUri = findPreference(getString(R.string.key_image_save_uri));
            imageSaveUriString = mSharedPreferences.getString(getString(R.string.key_image_save_uri), imageSaveUriString);

            listPreferenceImageSaveOption = (ListPreference) findPreference(getString(R.string.key_image_save_option));

            List<String> entriesList = new ArrayList();
            List<String> entryValuesList = new ArrayList();

            entriesList.add(getActivity().getString(R.string.pref_dir_default_folder));
            entriesList.add(getActivity().getString(R.string.pref_dir_dcim_folder));
            entriesList.add(getActivity().getString(R.string.pref_dir_pictures_folder));
            entryValuesList.add("0");
            entryValuesList.add("1");
            entryValuesList.add("2");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                entriesList.add(getActivity().getString(R.string.pref_dir_custom_folder));
                entryValuesList.add("3");
            }

            CharSequence[] entriesBuffer = new String[entriesList.size()];
            CharSequence[] entryValuesBuffer = new String[entryValuesList.size()];
            CharSequence[] entries = entriesList.toArray(entriesBuffer);
            CharSequence[] entryValues = entryValuesList.toArray(entryValuesBuffer);

            listPreferenceImageSaveOption.setEntries(entries);
            listPreferenceImageSaveOption.setEntryValues(entryValues);

            try {
                // Value "2" becomes index 2 and shows the Pictures entry. A missing value makes
                // parseInt throw, and the catch leaves the default option in place.
                imageSaveOption = Integer.parseInt(listPreferenceImageSaveOption.getValue());
                listPreferenceImageSaveOption.setSummary(imageSaveOption >= 0 ? listPreferenceImageSaveOption.getEntries()[imageSaveOption] : null);

                if (imageSaveOption == Config.IMAGE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    preferenceImageUri.setEnabled(true);

                    // The tree path is shown only for a stored content URI.
                    if (FileUtils.isContentUri(imageSaveUriString)) {
                        preferenceImageUri.setSummary(Uri.parse(imageSaveUriString).getPath());
                    }
                } else {
                    preferenceImageUri.setEnabled(false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Set image list preference on change.
         */
        private void setImageSaveOptionChangeListener() {
            // Keeps imageSaveOption, the summary and the folder preference's enabled state in step
            // with the selection. The URI string is only cleared later, when the image settings
            // are saved.
            listPreferenceImageSaveOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = value.toString();

                    // For list preferences, look up the correct display value in the preference's 'entries' list.
                    // Set the summary to reflect the new value.
                    imageSaveOption = listPreferenceImageSaveOption.findIndexOfValue(stringValue);
                    preference.setSummary(imageSaveOption >= 0 ? listPreferenceImageSaveOption.getEntries()[imageSaveOption] : null);
                    if (imageSaveOption == Config.IMAGE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        preferenceImageUri.setEnabled(true);
                    } else {
                        preferenceImageUri.setEnabled(false);
                    }
                    return true;
                }
            });
        }

        private void setImageFolderSelectionListener() {
            // Clicking the enabled folder preference opens the image folder picker. Returning true
            // marks the click as handled.
            preferenceImageUri.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    selectImageFolder();
                    return true;
                }
            });
        }

        private void selectImageFolder() {
            // The picker needs API 21+, and its result comes back under REQUEST_IMAGE_DIR_ACCESS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_IMAGE_DIR_ACCESS);
            }
        }

        /**
         * Follows the same rules as the file save: a custom option without a content URI turns
         * into default and "", and any non-custom option clears the URI. The option is written as
         * a string matching the list values, and commit writes it synchronously.
         */
        private void saveImageUriAndOptionToPrefs() {
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            if (imageSaveOption == Config.IMAGE_SAVE_OPTION_CUSTOM && !FileUtils.isContentUri(imageSaveUriString)) {
                imageSaveOption = Config.IMAGE_SAVE_OPTION_APP_DEFAULT;
                imageSaveUriString = "";
            } else if (imageSaveOption != Config.IMAGE_SAVE_OPTION_CUSTOM) {
                imageSaveUriString = "";
            }

            editor.putString(getString(R.string.key_image_save_option), "" + imageSaveOption);
            editor.putString(getString(R.string.key_image_save_uri), imageSaveUriString);
            editor.commit();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Image settings are written on every pause, while file settings are written when a
            // folder is picked and on detach, so the two are persisted at different points in the
            // lifecycle.
            saveImageUriAndOptionToPrefs();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // File settings are committed here (and when a folder is picked) rather than in
            // onPause.
            saveFileUriAndOptionToPrefs();
        }
    }
}

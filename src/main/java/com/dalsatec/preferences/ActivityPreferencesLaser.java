package com.dalsatec.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.libs.utils.DisplayUtils;
import com.libs.utils.FileUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link PreferenceActivity} that presents the laser level settings, split by category, with
 * the category headers shown beside the list of settings.
 */
public class ActivityPreferencesLaser extends AppCompatPreferenceActivity {

    /**
     * Shared preferences (User prefrences and setttings)
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Filled by onBuildHeaders and reused by setListAdapter, so the custom adapter is always built
     * from the same header list.
     */
    private List<Header> mHeaders;

    /**
     * A preferenceChangeListener used when modifying preference values. When value of the preference
     * is changed,this listener is called immediately.
     */
    private static OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            // The new value is turned into its string form; preferences bound here are expected to
            // hold string values.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Returns -1 when the value is not among the entry values, such as the empty
                // string used for an unset key, and the summary is then cleared.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

            } else {
                // An empty value leaves the previous summary, including any summary set in XML,
                // untouched.
                if (stringValue != null && stringValue.length() > 0) {
                    // Update summary with new value
                    preference.setSummary(stringValue);
                }
            }

            // Returning true lets the framework store the new value.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments below read this static field in their own setup, so it has to be assigned
        // before they build their preferences: super.onCreate already recreates a fragment saved
        // before the process was killed.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape, matching the wide two-pane layout.
        if (DisplayUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setupActionBar();
    }


    /**
     * Set up the {@link ActionBar}, if the API is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Always two-pane, so headers and the selected fragment are shown together even on small
        // screens.
        return true;
    }

    @Override
    public void setListAdapter(ListAdapter listAdapter) {
        // Only the first call copies headers out of the framework adapter; later calls reuse that
        // list instead of reading back the custom adapter set below.
        if (mHeaders == null) {
            mHeaders = new ArrayList<>();
            int headersCount = listAdapter.getCount();
            for (int i = 0; i < headersCount; i++) {
                mHeaders.add((Header) listAdapter.getItem(i));
            }
        }

        final CustomPreferenceHeaderAdapter adapter = new CustomPreferenceHeaderAdapter(
                ActivityPreferencesLaser.this,
                mHeaders,
                R.layout.preference_header_item,
                true,
                DisplayUtils.isTablet(getApplicationContext()));

        super.setListAdapter(adapter);

        // On phones the header pane is narrowed to a fixed 50 dp strip beside the settings, since
        // multi-pane is forced on every device.
        if (!DisplayUtils.isTablet(getApplicationContext())) {
            // The list view's parent must be a LinearLayout here, or the cast throws.
            LinearLayout headerPane = (LinearLayout) getListView().getParent();
            headerPane.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dp2px(getApplicationContext(), 50), LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Binds a preference's summary to its value. When the preference's value is changed, its
     * summary (line of text below the preference title) is updated to reflect the value. The
     * summary is also immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Null is ignored, so a key missing from the loaded XML screen is skipped silently.
        if (preference != null) {
            // Set the listener to watch for value changes.
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

            // Trigger the listener immediately with the preference's
            // current value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }

    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Keeps a reference to the framework's list, so headers loaded below are the ones
        // setListAdapter later wraps.
        mHeaders = target;
        loadHeadersFromResource(R.xml.pref_screen_laser_level_headers, target);

    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these fragment classes may be loaded from a header; any other name is refused, so a
        // new settings fragment has to be added here too.
        return PreferenceFragment.class.getName().equals(fragmentName) ||
                GeneralPreferenceFragment.class.getName().equals(fragmentName) ||
                PhotoPreferenceFragment.class.getName().equals(fragmentName) ||
                CameraPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the settings screen.
        if (item.getItemId() == android.R.id.home) {
            // Up simply closes this screen rather than navigating to a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        //List preference of file save path options, i.e. (Default folder, Custom folder)
        private ListPreference listPreferenceFileSaveOption;

        //Preference for selection of custom folder for saving files.
        private Preference preferenceFileUri;

        //Stores the selected save option for file save path
        private int fileSaveOption = Config.FILE_SAVE_OPTION_APP_DEFAULT;

        //Stores save folder Uri as string in preferences
        private String fileSaveUriString = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_laser_level_general);
            setHasOptionsMenu(true);

            //Init preferences related to the Custom Folder Selection for Saving Files.
            initFileSavePathAndOptionPreferences();

            //Set the OnPrefrenceChangeListener for List prefrence of File save options.
            setFileSaveOptionChangeListener();

            //Set the PreferenceClickListener to select the Custom File save Folder
            setCustomFolderSelectionListener();

            //Set Preference OnPrefrenceListener for display settings
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.key_display_font_color)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.key_display_leveling)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.key_display_style)));
        }

        /**
         * Intializes preferences for the GeneralPrefrence Screen
         */
        private void initFileSavePathAndOptionPreferences() {
            preferenceFileUri = findPreference(getString(R.string.key_file_save_uri));
            fileSaveUriString = mSharedPreferences.getString(getString(R.string.key_file_save_uri), fileSaveUriString);
            listPreferenceFileSaveOption = (ListPreference)
                    findPreference(getString(R.string.key_file_path_save_option));
            List<String> listSaveOptions = new ArrayList<>();
            List<String> listSaveOptionValues = new ArrayList<>();
            listSaveOptions.add(getActivity().getString(R.string.pref_dir_default_folder));
            // Entry values equal their list index ("0" default, "1" custom), so a parsed value can
            // index the entries array directly.
            listSaveOptionValues.add("0");
            // Custom folders use the document tree picker, which needs API 21; below that only the
            // default folder is offered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listSaveOptions.add(getActivity().getString(R.string.pref_dir_custom_folder));
                listSaveOptionValues.add("1");
            }
            CharSequence[] csSaveOptions = new CharSequence[listSaveOptions.size()];
            CharSequence[] csSaveOptionValues = new CharSequence[listSaveOptionValues.size()];
            csSaveOptions = listSaveOptions.toArray(csSaveOptions);
            csSaveOptionValues = listSaveOptionValues.toArray(csSaveOptionValues);
            listPreferenceFileSaveOption.setEntries(csSaveOptions);
            listPreferenceFileSaveOption.setEntryValues(csSaveOptionValues);
            try {
                // A null or non-numeric stored value throws NumberFormatException; the catch
                // leaves the summary and enabled state as declared in XML.
                fileSaveOption = Integer.parseInt(listPreferenceFileSaveOption.getValue());
                // Example: on API 21 a stored "1" gives entries[1], the custom folder label.
                listPreferenceFileSaveOption.setSummary(fileSaveOption >= 0 ?
                        listPreferenceFileSaveOption.getEntries()[fileSaveOption] : null);
                // The custom folder picker is enabled only while the custom option is selected.
                if (fileSaveOption == Config.FILE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    preferenceFileUri.setEnabled(true);
                    // The stored path is shown only if it is a content Uri; otherwise the XML
                    // summary stays.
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
         * Sets the OnPrefrenceListener for change in preference for Saving Options of File path
         * i.e. Default folder, Custom folder etc.
         */
        private void setFileSaveOptionChangeListener() {
            listPreferenceFileSaveOption.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = newValue.toString();
                    // The index doubles as the option number because values and indices match; -1
                    // means an unknown value.
                    fileSaveOption = listPreferenceFileSaveOption.findIndexOfValue(stringValue);
                    preference.setSummary(fileSaveOption >= 0 ?
                            listPreferenceFileSaveOption.getEntries()[fileSaveOption] : null);
                    // Changing away from the custom option disables the folder picker but keeps
                    // the last Uri in memory until saved.
                    if (fileSaveOption == Config.FILE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        preferenceFileUri.setEnabled(true);
                    } else {
                        preferenceFileUri.setEnabled(false);
                    }
                    return true;
                }
            });
        }

        /**
         * Sets the OnClickListener for Custom folder selection
         * Intent is published to open the File manager of device for selection of custom path
         */
        private void setCustomFolderSelectionListener() {
            preferenceFileUri.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The folder picker opens only on API 21 or later; on older versions the click
                    // does nothing.
                    selectFileFolder();
                    return true;
                }
            });
        }

        private void selectFileFolder() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Persistable and prefix grants ask for lasting access to the whole chosen tree,
                // not just a single document.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                );
                startActivityForResult(intent, REQUEST_FILE_DIR_ACCESS);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
            super.onActivityResult(requestCode, resultCode, resultData);
            if (requestCode == REQUEST_FILE_DIR_ACCESS && resultCode == Activity.RESULT_OK) {
                if (resultData.getData() != null) {
                    Uri treeUri = resultData.getData();
                    int takeFlags = resultData.getFlags();
                    // Only the read and write bits may be passed to takePersistableUriPermission,
                    // so the other returned flags are masked off.
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Persisting the grant keeps write access to the folder after the app
                        // restarts.
                        getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                    // Written right away and again when the fragment detaches: the process may
                    // be killed in the background before it detaches.
                    fileSaveOption = Config.FILE_SAVE_OPTION_CUSTOM;
                    fileSaveUriString = treeUri.toString();
                    saveFileUriAndOptionToPrefs();
                    preferenceFileUri.setSummary(treeUri.getPath());
                }
            } else {
                // Reached on cancel or on any other result; the warning appears only when no
                // folder was chosen before.
                if (fileSaveUriString.equals("")) {
                    Toast.makeText(getActivity(),
                            "Custom Directory is not selected!",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }

        /**
         * Saves the Uri of File folder selected by user for File save path into preferences.
         */
        private void saveFileUriAndOptionToPrefs() {
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            // A custom option without a content Uri falls back to the default folder, and any
            // non-custom option clears the stored Uri, so the two keys never disagree.
            if (fileSaveOption == Config.FILE_SAVE_OPTION_CUSTOM && !FileUtils.isContentUri(fileSaveUriString)) {
                fileSaveOption = Config.FILE_SAVE_OPTION_APP_DEFAULT;
                fileSaveUriString = "";
            } else if (fileSaveOption != Config.FILE_SAVE_OPTION_CUSTOM) {
                fileSaveUriString = "";
            }
            // Stored as a string because the ListPreference reads and writes string values.
            editor.putString(getString(R.string.key_file_path_save_option), fileSaveOption + "");
            editor.putString(getString(R.string.key_file_save_uri), fileSaveUriString);
            // commit writes synchronously, so the values are on disk before the fragment goes
            // away.
            editor.commit();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Saving on detach also clears the stored folder when the option was changed away from
            // the custom one after the pick.
            saveFileUriAndOptionToPrefs();
        }

        /**
         * Same number as the photo fragment's request code; each fragment receives only the
         * results of its own requests.
         */
        private static final int REQUEST_FILE_DIR_ACCESS = 1001;

    }


    /**
     * Fragment Class to set Photo (Camera) Preferences (Image Formats, Image Qualities etc)
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PhotoPreferenceFragment extends PreferenceFragment {

        /* ListPrefrence for image save options i.e. Default folder, DCIM folder, Custom folder etc. */
        private ListPreference listPreferenceImageSaveOption;

        /* Preference for the path of custom selected folder for saving Images */
        private Preference preferenceImageUri;

        //Stores the selected save option for image save path
        private int imageSaveOption = Config.IMAGE_SAVE_OPTION_APP_DEFAULT;

        //Stores the uri of image file directory as String
        private String imageSaveUriString = "";


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_laser_level_photo);
            setHasOptionsMenu(true);


            //Set Remove or Modify Exifs prefrences depending upon the Api level
            setExifPreferencesNewApi();

            //Init the Listpreference for Save option of image file path (Default folder, Dcim, Custom folder)
            initImageSavePathAndOptionPreferences();

            //Set OnPreferenceChangeListener for imageSave path option
            setImageSaveOptionChangeListener();

            //Set the PreferenceClickListener for selecting the Custom Image save folder
            setImageFolderSelectionListener();

            //Bind Preference OnPreferenceChangeListeners
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.key_image_format)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.key_image_jpg_quality)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.key_image_prefix)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bindPreferenceSummaryToValue(
                        findPreference(
                                getResources().getString(R.string.key_image_exif_artist)));
                bindPreferenceSummaryToValue(
                        findPreference(
                                getResources().getString(R.string.key_image_exif_copyright)));
                bindPreferenceSummaryToValue(
                        findPreference(
                                getResources().getString(R.string.key_image_exif_description)));
                bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.key_image_exif_comment)));
            }
        }

        private void setExifPreferencesNewApi() {
            EditTextPreference etpExifArtist = (EditTextPreference) findPreference(getString(R.string.key_image_exif_artist));
            EditTextPreference etpExifCopyright = (EditTextPreference) findPreference(getString(R.string.key_image_exif_copyright));
            EditTextPreference etpExifComment = (EditTextPreference) findPreference(getString(R.string.key_image_exif_comment));
            EditTextPreference etpExifDescription = (EditTextPreference) findPreference(getString(R.string.key_image_exif_description));

            // EXIF text fields are removed below API 24; the summaries for them are bound only on
            // 24 or later, matching this.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // The EXIF fields are expected inside the category keyed "meta"; if it is absent
                // nothing is removed.
                PreferenceCategory categoryMeta = (PreferenceCategory) findPreference("meta");
                if (categoryMeta != null) {
                    if (etpExifArtist != null)
                        categoryMeta.removePreference(etpExifArtist);
                    if (etpExifCopyright != null)
                        categoryMeta.removePreference(etpExifCopyright);
                    if (etpExifComment != null)
                        categoryMeta.removePreference(etpExifComment);
                    if (etpExifDescription != null)
                        categoryMeta.removePreference(etpExifDescription);
                }
            }
        }

        /**
         * Intializes Image Save path preferences
         */
        private void initImageSavePathAndOptionPreferences() {
            preferenceImageUri = findPreference(getString(R.string.key_image_save_uri));
            imageSaveUriString = mSharedPreferences.getString(getString(R.string.key_image_save_uri), imageSaveUriString);
            listPreferenceImageSaveOption = (ListPreference)
                    findPreference(getString(R.string.key_image_save_option));
            List<String> listSaveOptions = new ArrayList<>();
            List<String> listSaveOptionValues = new ArrayList<>();
            listSaveOptions.add(getActivity().getString(R.string.pref_dir_default_folder));
            listSaveOptions.add(getActivity().getString(R.string.pref_dir_dcim_folder));
            listSaveOptions.add(getActivity().getString(R.string.pref_dir_pictures_folder));
            // Values "0" to "3" equal their list index: default, DCIM, Pictures and, on API 21 or
            // later, custom.
            listSaveOptionValues.add("0");
            listSaveOptionValues.add("1");
            listSaveOptionValues.add("2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listSaveOptions.add(getActivity().getString(R.string.pref_dir_custom_folder));
                listSaveOptionValues.add("3");
            }
            CharSequence[] csSaveOptions = new CharSequence[listSaveOptions.size()];
            CharSequence[] csSaveOptionValues = new CharSequence[listSaveOptionValues.size()];
            csSaveOptions = listSaveOptions.toArray(csSaveOptions);
            csSaveOptionValues = listSaveOptionValues.toArray(csSaveOptionValues);
            listPreferenceImageSaveOption.setEntries(csSaveOptions);
            listPreferenceImageSaveOption.setEntryValues(csSaveOptionValues);
            try {
                // A null or non-numeric stored value throws and is caught, leaving the XML summary
                // and state.
                imageSaveOption = Integer.parseInt(listPreferenceImageSaveOption.getValue());
                listPreferenceImageSaveOption.setSummary(imageSaveOption >= 0 ?
                        listPreferenceImageSaveOption.getEntries()[imageSaveOption] : null);
                // Only option 3, the custom folder, enables the folder picker.
                if (imageSaveOption == Config.IMAGE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    preferenceImageUri.setEnabled(true);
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
         * Sets the PreferenceChageListener for image save options of image file path
         */
        private void setImageSaveOptionChangeListener() {
            listPreferenceImageSaveOption.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String stringValue = newValue.toString();
                    // The returned index is the option number since values equal indices; -1 for
                    // an unknown value.
                    imageSaveOption = listPreferenceImageSaveOption.findIndexOfValue(stringValue);
                    preference.setSummary(imageSaveOption >= 0 ?
                            listPreferenceImageSaveOption.getEntries()[imageSaveOption] : null);
                    if (imageSaveOption == Config.IMAGE_SAVE_OPTION_CUSTOM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        preferenceImageUri.setEnabled(true);
                    } else {
                        preferenceImageUri.setEnabled(false);
                    }
                    return true;
                }
            });
        }

        /**
         * Sets the OnClickListener for selecting the Custom Image save folder
         */
        private void setImageFolderSelectionListener() {
            preferenceImageUri.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    selectImageFolder();
                    return true;
                }
            });
        }

        /**
         * Publishes Intent to open the file manager for selecting custom image folder.
         */
        private void selectImageFolder() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                );
                startActivityForResult(intent, REQUEST_IMAGE_DIR_ACCESS);
            }
        }

        /**
         * Called when the user selects any folder from file manager.
         * Saves the Uri of Selected folder as String in preferences and updates the summary of
         * preference Image save path
         */
        @SuppressLint("NewApi")
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
            super.onActivityResult(requestCode, resultCode, resultData);
            if (requestCode == REQUEST_IMAGE_DIR_ACCESS && resultCode == Activity.RESULT_OK) {
                if (resultData.getData() != null) {
                    Uri treeUri = resultData.getData();
                    int takeFlags = resultData.getFlags();
                    takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                    // As in the general fragment, the choice is written to preferences right away;
                    // here again on pause.
                    imageSaveOption = Config.IMAGE_SAVE_OPTION_CUSTOM;
                    imageSaveUriString = treeUri.toString();
                    saveImageUriAndOptionToPrefs();

                    preferenceImageUri.setSummary(treeUri.getPath());
                }
            } else {
                // Warns on cancel only when no image folder has been stored yet.
                if (imageSaveUriString.equals("")) {
                    Toast.makeText(getActivity(),
                            "Custom Directory is not selected!",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }

        /**
         * Saves uri string anf savefolder option to shared preferences
         */
        private void saveImageUriAndOptionToPrefs() {
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            // Option 3 without a content Uri falls back to option 0; any other option clears the
            // stored Uri.
            if (imageSaveOption == Config.IMAGE_SAVE_OPTION_CUSTOM && !FileUtils.isContentUri(imageSaveUriString)) {
                imageSaveOption = Config.IMAGE_SAVE_OPTION_APP_DEFAULT;
                imageSaveUriString = "";
            } else if (imageSaveOption != Config.IMAGE_SAVE_OPTION_CUSTOM) {
                imageSaveUriString = "";
            }
            editor.putString(getString(R.string.key_image_save_option), imageSaveOption + "");
            editor.putString(getString(R.string.key_image_save_uri), imageSaveUriString);
            // Synchronous write, so the saved folder is in place before leaving the screen.
            editor.commit();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Saving on every pause keeps preferences in step even if the fragment is later
            // destroyed without detaching.
            saveImageUriAndOptionToPrefs();
        }

        /**
         * Same value as the general fragment's request code; results are delivered to the fragment
         * that started the request.
         */
        private static final int REQUEST_IMAGE_DIR_ACCESS = 1001;
    }

    /**
     * Fragment Class to set Camera related preferences
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class CameraPreferenceFragment extends PreferenceFragment {

        /**
         * Listpreference SceneMode (Night Mode, Party Mode etc.)
         */
        private ListPreference listPreferenceSceneMode;

        /**
         * ListPrefrence For AntiBanding Options (Antibanding settings for Camera Parameters)
         */
        private ListPreference listPreferenceAntiBanding;

        /**
         * ListPrefrence for Color Effects (Color Filers for Camera Images)
         */
        private ListPreference listPreferenceColorEffect;

        /**
         * ListPreference for selecting Focus Modes. (Auto, Continuous etc.)
         */
        private ListPreference listPreferenceFocusMode;

        /**
         * ListPreference for White Balance Modes
         */
        private ListPreference listPreferenceWhiteBalance;

        /**
         * CheckBoxPreferenece for Auto Exposure Lock
         */
        private CheckBoxPreference cbAutoExposureLock;

        /**
         * CheckBoxPreference for Auto-white balance Lock
         */
        private CheckBoxPreference cbAutoWhiteBalanceLock;


        @SuppressLint("NewApi")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_laser_level_camera);
            setHasOptionsMenu(true);

            // Opens the first back-facing camera only to read its supported parameters; it returns
            // null on devices without one and throws when the camera is busy, disabled or not
            // permitted, and then every list keeps its XML state.
            Camera camera = null;
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (camera != null) {
                // The list fields are looked up only when a camera opened, so the binding below
                // relies on them being set here.
                setListPrefrencesFromXML();
                Camera.Parameters params = camera.getParameters();
                List<String> AntiBanding = params.getSupportedAntibanding();
                List<String> ColorEfects = params.getSupportedColorEffects();
                List<String> FocusModes = params.getSupportedFocusModes();
                List<String> SceneMode = params.getSupportedSceneModes();
                List<String> WhiteBalance = params.getSupportedWhiteBalance();
                setListPreferenceAntiBanding(AntiBanding);
                setListPreferenceColorEffect(ColorEfects);
                setListPreferenceFocusMode(FocusModes);
                setListPreferenceSceneMode(SceneMode);
                setListPreferenceWhiteBalance(WhiteBalance);
                setListPrefererenceAWBLock(params);
                setListPreferenceExposureLock(params);
                // Released right after reading parameters, since an open camera is held
                // exclusively and would block other users.
                camera.release();
                // Runs after the supported-value checks, so disabled lists keep their "not
                // supported" summary.
                bindSummariesToListPrefrences();
            }
        }



        /**
         * Finds the list prefrences declared in the XML screen
         */
        private void setListPrefrencesFromXML() {
            listPreferenceAntiBanding = (ListPreference) findPreference(getResources().getString(R.string.key_cam_antibanding));
            listPreferenceColorEffect = (ListPreference) findPreference(getResources().getString(R.string.key_cam_color_effect));
            listPreferenceFocusMode = (ListPreference) findPreference(getResources().getString(R.string.key_cam_focus_mode));
            listPreferenceSceneMode = (ListPreference) findPreference(getResources().getString(R.string.key_cam_scene_mode));
            listPreferenceWhiteBalance = (ListPreference) findPreference(getResources().getString(R.string.key_cam_white_balance));

        }

        /**
         * Check the Anti-Banding Options supported by the Camera. If anti-banding settings are
         * supported by the camera parameters then set the entry & entryValues for list prefrence of
         * AntiBanding Options. Otherwise disable the list prefrences for AntiBandings
         *
         * @param AntiBanding List of Antibanding options supported by Camera Parameter
         */
        private void setListPreferenceAntiBanding(List<String> AntiBanding) {
            if (AntiBanding != null && AntiBanding.size() > 0) {
                // Entries and values are the same raw parameter strings, so the stored value can
                // be passed straight back to the camera.
                CharSequence[] cs = new String[AntiBanding.size()];
                CharSequence[] csv = new String[AntiBanding.size()];
                for (int i = 0; i < AntiBanding.size(); i++) {
                    cs[i] = AntiBanding.get(i);
                    csv[i] = cs[i];
                }
                listPreferenceAntiBanding.setEntries(cs);
                listPreferenceAntiBanding.setEntryValues(csv);
                listPreferenceAntiBanding.setDefaultValue(Camera.Parameters.ANTIBANDING_AUTO);

            } else {

                listPreferenceAntiBanding.setEnabled(false);
                listPreferenceAntiBanding.setSummary("Anti-Banding settings are not supported");
            }
        }

        /**
         * Check the Color Effect supported by the camera parameters.If Color Effects are
         * supported by the camera parameters then set the Entry and entryValue for the list
         * preference of color Effects. Otherwise disable the List Preference
         *
         * @param ColorEffects - List of color effects supported by the Camera parameters.
         */
        private void setListPreferenceColorEffect(List<String> ColorEffects) {
            if (ColorEffects != null && ColorEffects.size() > 0) {
                CharSequence[] cs = new String[ColorEffects.size()];
                CharSequence[] csv = new String[ColorEffects.size()];
                for (int i = 0; i < ColorEffects.size(); i++) {
                    cs[i] = ColorEffects.get(i);
                    csv[i] = cs[i];
                }
                listPreferenceColorEffect.setEntries(cs);
                listPreferenceColorEffect.setEntryValues(csv);
                listPreferenceColorEffect.setDefaultValue(Camera.Parameters.EFFECT_NONE);
            } else {

                listPreferenceColorEffect.setEnabled(false);
                listPreferenceColorEffect.setSummary("Effects are not supported");
            }
        }

        /**
         * Check the Focus Modes supported by the camera parameters. If focus Modes are supported
         * then set the entry and entryValues for the list preference of Focus MOdes. Otherwise
         * disable the List Prefrence of Focus Modes.
         *
         * @param FocusModes - List of focus modes supported by the camera.
         */
        private void setListPreferenceFocusMode(List<String> FocusModes) {
            if (FocusModes != null && FocusModes.size() > 0) {
                CharSequence[] cs = new String[FocusModes.size()];
                CharSequence[] csv = new String[FocusModes.size()];
                // Falls back to index 0 when continuous-picture is not supported.
                int continousFocusValueIndex = 0;
                for (int i = 0; i < FocusModes.size(); i++) {
                    cs[i] = FocusModes.get(i);
                    csv[i] = cs[i];
                    // Example: for ["auto", "continuous-picture"] the index becomes 1.
                    if (csv[i].equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        continousFocusValueIndex = i;
                    }

                }
                listPreferenceFocusMode.setEntries(cs);
                listPreferenceFocusMode.setEntryValues(csv);
                // Only a preference with no stored value is preset, so a user's earlier choice is
                // kept.
                if (listPreferenceFocusMode.getValue() == null) {
                    listPreferenceFocusMode.setValueIndex(continousFocusValueIndex);
                }
                // The default is continuous-picture where supported, otherwise auto.
                if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    listPreferenceFocusMode.setDefaultValue(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else {
                    listPreferenceFocusMode.setDefaultValue(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            } else {

                listPreferenceFocusMode.setEnabled(false);
                listPreferenceFocusMode.setSummary("Focus Modes are not supported");

            }
        }

        /**
         * Check the Scene Modes supported by the camera parameters. If Scene Modes are
         * supported by the camera then set the entries and entryvalues for the list preference
         * of the Scene Modes.
         * Otherwise disable the ListPreference of Scene Modes.
         *
         * @param SceneMode - List of Scene Modes supported by the Camera Parameters
         */
        private void setListPreferenceSceneMode(List<String> SceneMode) {
            if (SceneMode != null && SceneMode.size() > 0) {
                CharSequence[] cs = new String[SceneMode.size()];
                CharSequence[] csv = new String[SceneMode.size()];
                for (int i = 0; i < SceneMode.size(); i++) {
                    cs[i] = SceneMode.get(i);
                    csv[i] = cs[i];
                }
                listPreferenceSceneMode.setEntries(cs);
                listPreferenceSceneMode.setEntryValues(csv);
                listPreferenceSceneMode.setDefaultValue(Camera.Parameters.SCENE_MODE_AUTO);
            } else {
                listPreferenceSceneMode.setEnabled(false);
                listPreferenceSceneMode.setSummary("Scene Modes are not supported");
            }
        }

        /**
         * Check the White Balance supported by the camera parameters.If White Balancing is supported
         * by the camera then set the entries and entryvalues for the list prefrence of White Balance.
         * Otherwise disable the list preference of White Balance.
         *
         * @param WhiteBalance - List of White Balancing Options supported by the camera parameters.
         */
        private void setListPreferenceWhiteBalance(List<String> WhiteBalance) {
            if (WhiteBalance != null && WhiteBalance.size() > 0) {
                CharSequence[] cs = new String[WhiteBalance.size()];
                CharSequence[] csv = new String[WhiteBalance.size()];
                for (int i = 0; i < WhiteBalance.size(); i++) {
                    cs[i] = WhiteBalance.get(i);
                    csv[i] = cs[i];
                }
                listPreferenceWhiteBalance.setEntries(cs);
                listPreferenceWhiteBalance.setEntryValues(csv);
                listPreferenceWhiteBalance.setDefaultValue(Camera.Parameters.WHITE_BALANCE_AUTO);
            } else {
                listPreferenceWhiteBalance.setEnabled(false);
                listPreferenceWhiteBalance.setSummary("White Balance settings are not supported");

            }
        }

        /**
         * Check the supported cameraparameters for Auto White Balance Lock.If it is supported
         * then set WhiteBalanceLock CheckBox enabled otherwise disable it.
         *
         * @param params Camera Parameters
         */
        private void setListPrefererenceAWBLock(Camera.Parameters params) {
            cbAutoWhiteBalanceLock
                    = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_cam_auto_white_balance_lock));
            // Devices without auto white balance lock get the checkbox disabled with an
            // explanatory summary.
            if (!params.isAutoWhiteBalanceLockSupported()) {
                cbAutoWhiteBalanceLock.setEnabled(false);
                cbAutoWhiteBalanceLock.setSummary("White Balance Lock is not supported.");

            }
        }

        /**
         * Check the supported camera parameters for the Auto Exposure Lock.If Auto Exposure Lock
         * is supported then set CheckBox for Auto exposure lock enabled otherwise disable it.
         *
         * @param params Camera Parameters
         */
        private void setListPreferenceExposureLock(Camera.Parameters params) {
            cbAutoExposureLock
                    = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_cam_auto_exposure_lock));
            // Devices without auto exposure lock get the checkbox disabled with an explanatory
            // summary.
            if (!params.isAutoExposureLockSupported()) {
                cbAutoExposureLock.setEnabled(false);
                cbAutoExposureLock.setSummary("Auto Exposure Lock is not supported.");

            }
        }


        /**
         * Bind summary to the value of list preferences. @see bindPreferenceSummaryToValue()
         */
        private void bindSummariesToListPrefrences() {
            // Disabled lists are skipped so their "not supported" summary is not overwritten.
            if (listPreferenceAntiBanding.isEnabled()) {
                bindPreferenceSummaryToValue(
                        findPreference(
                                getResources().getString(R.string.key_cam_antibanding)));
            }
            if (listPreferenceColorEffect.isEnabled()) {
                bindPreferenceSummaryToValue(
                        findPreference(
                                getResources().getString(R.string.key_cam_color_effect)));
            }
            // A bound focus mode summary shows the preset continuous-picture value when nothing
            // was stored.
            if (listPreferenceFocusMode.isEnabled()) {
                bindPreferenceSummaryToValue(
                        findPreference(
                                getResources().getString(R.string.key_cam_focus_mode)));
            }
            if (listPreferenceSceneMode.isEnabled()) {
                bindPreferenceSummaryToValue(
                        findPreference(
                                getResources().getString(R.string.key_cam_scene_mode)));
            }
            if (listPreferenceWhiteBalance.isEnabled()) {
                bindPreferenceSummaryToValue(
                        findPreference(
                                getResources().getString(R.string.key_cam_white_balance)));
            }

        }
    }

}

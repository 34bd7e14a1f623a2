/*
 * Collects the app's shared constants as static fields: unit names and symbols, integer codes for
 * each measurement mode, date patterns, request and result codes, save-location options, store and
 * version flags, and naming strings. ExportXLSAsyncTask reads several of them: the mode codes to
 * pick a table and its columns, the date patterns as fallbacks for user preferences, the file-save
 * options to choose where to write, and APP_DIRECTORY as the default folder. The version and store
 * fields are not final, so other code may reassign them while the app runs.
 */
package com.dalsatec.config;

public final class Config {
    // Application Unit System
    public static final float CM_TO_INCH = 2.54f;
    public static final String UNIT_SYSTEM_RULER = "unit_system";
    public static final String UNIT_SYSTEM_METRIC = "metric";
    public static final String UNIT_SYSTEM_IMPERIAL = "imperial";

    public static final String UNIT_DISTANCE = "unit_distance";
    public static final String UNIT_CM = "cm";
    public static final String UNIT_INCH = "inch";
    public static final String UNIT_CM2 = "cm2";
    public static final String UNIT_INCH2 = "inch2";
    public static final String UNIT_DEGREE = "°";
    public static final String UNIT_PERCENT = "%";
    public static final String UNIT_MICRO = "μ";
    public static final String SYMBOL_INFINITY = "∞";
    /**
     * Mode codes run from 0 to 7 with no gaps. ExportXLSAsyncTask switches on them to pick the
     * table name, the header labels and the cursor column layout, so a new mode needs a matching
     * case in all three places.
     */
    public static final int MODE_ANGLE_METER_SINGLE = 0;
    public static final int MODE_ANGLE_METER_DIFFERENCE = 1;
    public static final int MODE_ANGLE_METER_BUBBLE_LEVEL = 2;
    public static final int MODE_LASER_LEVEL = 3;
    public static final int MODE_RULER_LENGTH = 4;
    public static final int MODE_RULER_AREA = 5;
    public static final int MODE_COLOR_DETECTOR = 6;
    public static final int MODE_PROTRACTOR = 7;
    // Modes
    public static final String MODE = "mode";
    public static final String EXTRA_NAME_LENGTH = "Length";
    public static final String EXTRA_NAME_WIDTH = "Width";
    public static final String EXTRA_NAME_AREA = "Area";
    /**
     * The file pattern puts only underscores between fields, so the text it yields has no slash or
     * colon and can sit in a file name. The display pattern keeps those separators for text shown
     * on screen and in the sheet.
     */
    public static final String DATE_FORMAT_FILE = "yyyy_MM_dd_HH_mm_ss";
    public static final String DATE_FORMAT_DISPLAY = "MM/dd/yy HH:mm:ss";

    // Request code for image details view
    public static final int REQUEST_IMAGE_DETAILS = 101;
    public static final int REQUEST_GALLERY_EDIT = 102;
    public static final int REQUEST_IMAGE_PREVIEW = 103;
    public static final int RESULT_IMAGE_DELETED = 104;

    /**
     * Compared against the integer parsed from the save-option preference, whose default string is
     * "0", so a missing preference means the app default location.
     */
    public static final int FILE_SAVE_OPTION_APP_DEFAULT = 0;
    public static final int FILE_SAVE_OPTION_CUSTOM = 1;

    //    Camera
    public static final String GALLERY_IMAGE_PATH = "image_path-uri";
    public static final String IMAGE_FORMAT_JPEG = "jpg";
    public static final String IMAGE_FORMAT_PNG = "png";
    public static final String IMAGE_FORMAT_RAW = "raw";
    public static final String URI_CONTENT = "content://com.android.externalstorage.documents";

    public static final int IMAGE_SAVE_OPTION_APP_DEFAULT = 0;
    public static final int IMAGE_SAVE_OPTION_DCIM = 1;
    public static final int IMAGE_SAVE_OPTION_PICTURES = 2;
    public static final int IMAGE_SAVE_OPTION_CUSTOM = 3;
    // URLs
    public static final String URI_ANGLE_METER_PRO_PLAY_STORE = "https://play.google.com/store/apps/details?id=com.dalsatec.anglemeterpro";
    public static final String URI_ANGLE_METER_PRO_AMAZON = "";
    public static final String URI_ANGLE_METER_PLAY_STORE = "https://play.google.com/store/apps/details?id=com.dalsatec.anglemeter";
    public static final String URI_ANGLE_METER_AMAZON = "";
    public static final String URI_SMART_TOOL_FACTORY_PLAY_STORE = "https://play.google.com/store/apps/developer?id=Sample+Works";
    public static final String URI_SMART_TOOL_FACTORY_AMAZON = "https://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=Sample%20Works&node=2350149011";
    public static final String URI_PRIVACY_POLICY = "http://www.sampleworks.example/privacy_policy.html";
    // Application's Version in store
    public static int VERSION_FREE = 0;
    public static int VERSION_PAID_HALF = 1;
    public static int VERSION_PAID_FULL = 2;
    // Application's Store Version
    public static int STORE_PLAY_STORE = 1000;
    public static int STORE_AMAZON_APP_STORE = 1001;
    public static int STORE_APPTOIDE = 1003;

    /////  PRODUCTION ADS   //////
    public static final String BANNER_AD_UNIT_ID_ANGLE_METER = "YOUR_BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL_AD_UNIT_ID_ANGLE_METER = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    // Application States and Name
    public static final String APP_NAME = "Angle Meter";
    public static final String APP_DIRECTORY = "Sample Works/" + APP_NAME;
    public static final String APP_PUBLISHER = "Sample Works";

    /**
     * Copied from VERSION_PAID_FULL and STORE_PLAY_STORE when the class loads; assigning new
     * values to those source fields later does not change these.
     */
    public static int VERSION_PREMIUM_STATUS = VERSION_PAID_FULL;
    public static int STORE_VERSION = STORE_PLAY_STORE;
}

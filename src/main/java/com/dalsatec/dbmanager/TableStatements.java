/*
 * Holds the SQL text that creates each measurement table and the column arrays used to query those
 * tables. The CREATE strings are built from shared fragments: ID opens every column list, and
 * NOTE_DATE ends the list and closes the parenthesis. Each SELECTED_COLUMNS array names the same
 * columns in the same order as its CREATE statement, checked table by table here. The colour
 * detector table has a CREATE statement but no column array.
 */
package com.dalsatec.dbmanager;

/**
 * Table schemas and column names. DatabaseManager names the tables and a few columns ("unit",
 * "angle1", ...) by literal, so those strings must stay as they are here. ExportXLSAsyncTask reads
 * SELECT * by cursor index, so each CREATE statement fixes the column order it relies on.
 */
public final class TableStatements {

    /**
     * Each constant serves as the column name in the CREATE fragments and as the entry in the
     * SELECTED_COLUMNS arrays, so renaming one changes both.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ANGLE = "angle";
    public static final String COLUMN_AZIMUTH = "azimuth";
    public static final String COLUMN_PITCH = "pitch";
    public static final String COLUMN_ROLL = "roll";
    public static final String COLUMN_BEARING = "bearing";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_DATE = "date";
    /**
     * The gallery table has no title column; its rows are keyed by image name instead.
     */
    public static final String COLUMN_GALLERY_NAME = "name";
    public static final String COLUMN_GALLERY_ARTIST = "artist";
    public static final String COLUMN_GALLERY_COPYRIGHT = "copyright";
    public static final String COLUMN_GALLERY_COMMENT = "comment";
    public static final String COLUMN_GALLERY_DESCRIPTION = "description";

    /**
     * Every fragment ends with a comma and a space, so the next fragment can be appended directly.
     */
    private static final String ID = COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
    private static final String TITLE = COLUMN_TITLE + " TEXT, ";
    private static final String UNIT = "unit TEXT, ";
    /**
     * This fragment ends with the closing parenthesis, so it must come last in any statement that
     * uses it; note and date are then always the final two columns.
     */
    private static final String NOTE_DATE = COLUMN_NOTE + " TEXT, " + COLUMN_DATE + " INTEGER)";

    public static final String CREATE_TABLE_ANGLE_METER_SINGLE = "CREATE TABLE table_anglemeter_single ("
            + ID + TITLE + UNIT + COLUMN_ANGLE + " REAL, " + NOTE_DATE;
    public static final String CREATE_TABLE_ANGLE_METER_DIFFERENCE = "CREATE TABLE table_anglemeter_difference ("
            + ID + TITLE + UNIT + "angle1 REAL, angle2 REAL, difference REAL, " + NOTE_DATE;
    public static final String CREATE_TABLE_ANGLE_METER_BUBBLE_LEVEL = "CREATE TABLE table_anglemeter_bubble_level ("
            + ID + TITLE + UNIT + "angle_horizontal REAL, angle_vertical REAL, " + NOTE_DATE;
    /**
     * The laser table has no unit column, unlike the angle meter tables, and it stores the bearing
     * as text.
     */
    public static final String CREATE_TABLE_LASER_LEVEL_ANGLE = "CREATE TABLE table_laser_level_angle ("
            + ID + TITLE + COLUMN_ANGLE + " REAL, " + COLUMN_AZIMUTH + " REAL, " + COLUMN_PITCH + " REAL, "
            + COLUMN_ROLL + " REAL, " + COLUMN_BEARING + " TEXT, " + NOTE_DATE;
    /** The image name is unique, so saving details for the same image again replaces its row. */
    public static final String CREATE_TABLE_GALLERY_SMART_LASER_LEVEL = "CREATE TABLE table_smart_tools_laser_gallery ("
            + ID + COLUMN_GALLERY_NAME + " TEXT UNIQUE, " + COLUMN_DATE + " INTEGER, " + COLUMN_ANGLE + " REAL, "
            + COLUMN_AZIMUTH + " REAL, " + COLUMN_PITCH + " REAL, " + COLUMN_ROLL + " REAL, " + COLUMN_BEARING + " TEXT, "
            + COLUMN_GALLERY_ARTIST + " TEXT, " + COLUMN_GALLERY_COPYRIGHT + " TEXT, " + COLUMN_GALLERY_COMMENT + " TEXT, "
            + COLUMN_GALLERY_DESCRIPTION + " TEXT)";
    /**
     * For example, this expands to "CREATE TABLE table_ruler_length (id INTEGER PRIMARY KEY
     * AUTOINCREMENT, title TEXT, unit TEXT, length REAL, note TEXT, date INTEGER)".
     */
    public static final String CREATE_TABLE_RULER_LENGTH = "CREATE TABLE table_ruler_length ("
            + ID + TITLE + UNIT + "length REAL, " + NOTE_DATE;
    public static final String CREATE_TABLE_RULER_AREA = "CREATE TABLE table_ruler_area ("
            + ID + TITLE + UNIT + "length REAL, width REAL, area REAL, " + NOTE_DATE;
    public static final String CREATE_TABLE_PROTRACTOR = "CREATE TABLE table_protractor ("
            + ID + TITLE + UNIT + COLUMN_ANGLE + " REAL, " + COLUMN_PITCH + " REAL, " + COLUMN_ROLL + " REAL, " + NOTE_DATE;
    /** Created with the others although no screen writes it yet (Config.MODE_COLOR_DETECTOR). */
    public static final String CREATE_TABLE_COLOR_DETECTOR = "CREATE TABLE table_color_detector ("
            + ID + TITLE + "color TEXT, " + NOTE_DATE;

    /**
     * Projections for queries; the unit column is written as a literal because it has no COLUMN_
     * constant.
     */
    public static final String[] SELECTED_COLUMNS_ANGLE_METER_SINGLE = {
            COLUMN_ID, COLUMN_TITLE, "unit", COLUMN_ANGLE, COLUMN_NOTE, COLUMN_DATE};
    public static final String[] SELECTED_COLUMNS_ANGLE_METER_DIFFERENCE = {
            COLUMN_ID, COLUMN_TITLE, "unit", "angle1", "angle2", "difference", COLUMN_NOTE, COLUMN_DATE};
    public static final String[] SELECTED_COLUMNS_ANGLE_METER_BUBBLE_LEVEL = {
            COLUMN_ID, COLUMN_TITLE, "unit", "angle_horizontal", "angle_vertical", COLUMN_NOTE, COLUMN_DATE};
    public static final String[] SELECTED_COLUMNS_LASER_LEVEL_ANGLE = {
            COLUMN_ID, COLUMN_TITLE, COLUMN_ANGLE, COLUMN_AZIMUTH, COLUMN_PITCH, COLUMN_ROLL, COLUMN_BEARING,
            COLUMN_NOTE, COLUMN_DATE};
    public static final String[] SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL = {
            COLUMN_ID, COLUMN_GALLERY_NAME, COLUMN_DATE, COLUMN_ANGLE, COLUMN_AZIMUTH, COLUMN_PITCH, COLUMN_ROLL,
            COLUMN_BEARING, COLUMN_GALLERY_ARTIST, COLUMN_GALLERY_COPYRIGHT, COLUMN_GALLERY_COMMENT,
            COLUMN_GALLERY_DESCRIPTION};
    public static final String[] SELECTED_COLUMNS_RULER_LENGTH = {
            COLUMN_ID, COLUMN_TITLE, "unit", "length", COLUMN_NOTE, COLUMN_DATE};
    public static final String[] SELECTED_COLUMNS_RULER_AREA = {
            COLUMN_ID, COLUMN_TITLE, "unit", "length", "width", "area", COLUMN_NOTE, COLUMN_DATE};
    public static final String[] SELECTED_COLUMNS_PROTRACTOR = {
            COLUMN_ID, COLUMN_TITLE, "unit", COLUMN_ANGLE, COLUMN_PITCH, COLUMN_ROLL, COLUMN_NOTE, COLUMN_DATE};

    /**
     * The class only holds constants and is never instantiated.
     */
    private TableStatements() {
    }
}

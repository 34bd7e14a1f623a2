/*
 * Stores measurement records and gallery image details in SQLite tables and reads them back, one
 * table per kind of record: single angle, angle difference, bubble level, laser level, image
 * gallery, ruler length, ruler area and protractor. Callers get the one shared instance from
 * getDatabaseManager, which fixes the SQLiteOpenHelper when the instance is first made. Each
 * insert, read and delete method then opens the shared writable SQLiteDatabase in mDatabase if it
 * is missing or closed. Inserts copy a model object's getters into a ContentValues row, reads
 * rebuild one new model object per cursor row through the matching setters, and deletes remove all
 * rows or one row by id. A RuntimeException in any of these methods is printed and becomes -1, an
 * empty list, an empty object or false, so callers never see it.
 */
package com.dalsatec.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.libs.gallery.model.ImageDetails;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementProtractor;
import com.dalsatec.model.MeasurementRuler;

import java.util.ArrayList;
import java.util.List;

import static com.dalsatec.dbmanager.TableStatements.*;

/**
 * All table and column names come either from the constants statically imported from
 * TableStatements or from string literals inside each method, so a column renamed in the schema
 * has to be changed in both places.
 */
public class DatabaseManager {

    /**
     * Thread safe singleton db manager
     */
    private static DatabaseManager mDBManager;

    /**
     * Static because it is set only once, together with the first instance; every later open goes
     * through this same helper.
     */
    private static SQLiteOpenHelper mDatabaseHelper;

    /**
     * The one connection shared by every method; it stays referenced after closeDatabase, so a
     * closed connection is noticed by the isOpen checks and replaced, not reused.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Private so that instances come only from the synchronized getDatabaseManager factories.
     */
    private DatabaseManager() {

    }

    /**
     * Only the first call chooses the helper: once the singleton exists, this overload and the
     * Context overload both return it unchanged, and the helper passed here is ignored.
     */
    public static synchronized DatabaseManager getDatabaseManager(SQLiteOpenHelper
                                                     databaseHelper) {
        if (mDBManager == null) {
            mDBManager = new DatabaseManager();
            // The helper is stored next to the new instance inside the same synchronized block, so
            // no caller can get the instance before the helper it relies on has been set.
            mDatabaseHelper = databaseHelper;
        }
        return mDBManager;
    }

    /**
     * Builds a DatabaseOpenHelper when this is the first call; if the other overload ran first,
     * its helper stays in use and the context is not used.
     */
    public static synchronized DatabaseManager getDatabaseManager(Context context) {
        if (mDBManager == null) {
            mDBManager = new DatabaseManager();
            // The application context is kept rather than the caller's context, so the helper,
            // held in a static field, does not keep an activity or other short-lived context
            // alive.
            mDatabaseHelper = new DatabaseOpenHelper(context.getApplicationContext());
        }
        return mDBManager;
    }

    /**
     *
     * @return SQLiteDatabase object
     */
    public synchronized SQLiteDatabase openDatabase(){
        // Opens again both when nothing was opened yet and after closeDatabase. For example, after
        // a close, the next insert sees isOpen() false, calls this method and gets a fresh
        // writable connection.
        if (mDatabase == null || !mDatabase.isOpen()) {
            // getWritableDatabase creates or upgrades the database through the helper if needed,
            // so the first open can be slower than later ones.
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }

        return mDatabase;
    }

    /**
     * close SQLiteDatabase
     */
    public synchronized void closeDatabase() {
        // Closing is skipped when nothing was ever opened, so calling this before any open, or
        // twice in a row, has no effect. The closed object stays in mDatabase; the isOpen checks
        // later replace it with a fresh connection.
        if (mDatabase != null) {
            if (mDatabase.isOpen()) {
                mDatabase.close();
            }
        }
    }

    /** ANGLEMETER single, difference and bubble level */
    /**
     * Method to insert to single measurement angle values to the table_anglemeter_single table
     * @param measurement
     * @return long row id
     */
    public long insertAnglemeterSingle(MeasurementAnglemeter measurement) {
        // -1 is what the caller gets when the insert fails, either because insertWithOnConflict
        // reported an error or because an exception was caught below.
        long id = -1;
        try {
            // The same lazy-open check opens every data method, so callers never need to call
            // openDatabase themselves first.
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TITLE, measurement.getTitle());
            // The unit column name is written as a literal here and in the matching read below;
            // both must match the table definition.
            contentValues.put("unit", measurement.getUnit());
            contentValues.put(COLUMN_ANGLE, measurement.getAngleSingle());
            System.out.println("DatabaseManager insertAnglemeterSingle angle " + measurement.getAngleSingle());
            contentValues.put(COLUMN_NOTE, measurement.getNote());
            contentValues.put(COLUMN_DATE, measurement.getDate());
            // The id column is never put into the values, so SQLite assigns a new row id. With
            // CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the table deletes the
            // old conflicting row instead of failing.
            id = mDatabase.insertWithOnConflict("table_anglemeter_single", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            // The caller's object takes the new row id, or -1 when the insert reported an error,
            // so it can later be matched to its stored row.
            measurement.setId(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Resetting to -1 covers an exception thrown after insertWithOnConflict had already
            // returned a row id.
            id = -1;
        }
        return id;
    }

    /**
     * retrieve all anglemeter single measurements from table_anglemeter_single table
     */
    public List<MeasurementAnglemeter> getAllAnglemeterSingle() {
        // The list is created before the try block, so a failed query still returns an empty list,
        // never null.
        List<MeasurementAnglemeter> measurementList = new ArrayList<MeasurementAnglemeter>();
        Cursor cursor = null;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // No selection, grouping, ordering or limit is given, so every row is returned in
            // whatever order SQLite produces. The projection constant must contain each column
            // read below.
            cursor = mDatabase.query ("table_anglemeter_single", SELECTED_COLUMNS_ANGLE_METER_SINGLE, null, null, null, null, null, null);

            // An empty table skips the loop and leaves the list empty.
            if(cursor != null && cursor.getCount() > 0) {
                // moveToNext starts from before the first row, so the first call lands on row 0
                // and the loop ends after the last row.
                while (cursor.moveToNext()) {
                    MeasurementAnglemeter measurement = new MeasurementAnglemeter();
                    // Each value is looked up by column name, so the order of columns in the
                    // projection array does not matter.
                    measurement.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    measurement.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                    measurement.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    measurement.setAngleSingle(cursor.getDouble(cursor.getColumnIndex(COLUMN_ANGLE)));
                    measurement.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
                    // Dates are read back as long values, matching how they were put into the row.
                    measurement.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
                    measurementList.add(measurement);
                }
            }

            // The cursor is closed only after all rows have been copied into model objects, since
            // the objects no longer depend on it.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (RuntimeException e) {
            // Any RuntimeException while querying or reading is printed, and whatever rows were
            // already added are returned.
            e.printStackTrace();
        }

        // The list holds one new MeasurementAnglemeter per row, with only the single-angle fields
        // filled in.
        return measurementList;
    }

    /**
     * delete all rows from table_anglemeter_single table
     */
    public boolean deleteAllAnglemeterSingle() {
        // Starts false, so an exception before delete returns also gives false.
        boolean deleted = false;

        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // A null where clause removes every row of the table.
            int result = mDatabase.delete("table_anglemeter_single", null, null);

            // Only a positive count gives true. An empty table gives false, so false does not by
            // itself mean the call failed.
            if (result > 0) {
                deleted = true;
            } else {
                deleted = false;
            }

        } catch (RuntimeException e) {
            // An exception leaves deleted at false.
            e.printStackTrace();
        }

        return deleted;
    }

    /**
     * Method to insert two measurement angle values to the table_anglemeter_difference table
     * @param measurement
     * @return long row id
     */
    public long insertAnglemeterDifference(MeasurementAnglemeter measurement) {
        // Same pattern as the single-angle insert, but writing both angles and their difference
        // into the difference table.
        long id = -1;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TITLE, measurement.getTitle());
            contentValues.put("unit", measurement.getUnit());
            // The two angles and the difference are stored as given; this method does not compute
            // the difference, it takes whatever getAngleDiff returns.
            contentValues.put("angle1", measurement.getAngle1());
            contentValues.put("angle2", measurement.getAngle2());
            System.out.println("Insert diff " + measurement.getAngleDiff());
            contentValues.put("difference", measurement.getAngleDiff());
            contentValues.put(COLUMN_NOTE, measurement.getNote());
            contentValues.put(COLUMN_DATE, measurement.getDate());
            // The generated row id, or -1 on error, is copied into the measurement and returned.
            id = mDatabase.insertWithOnConflict("table_anglemeter_difference", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            measurement.setId(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * retrieve all anglemeter difference measurements from table_anglemeter_difference table
     */
    public List<MeasurementAnglemeter> getAllAnglemeterDifference() {
        // The same measurement class is used as for single angles, but only the difference-related
        // fields are set on each object.
        List<MeasurementAnglemeter> measurementList = new ArrayList<MeasurementAnglemeter>();
        Cursor cursor = null;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // Reads every row with the difference projection; that projection must include angle1,
            // angle2 and difference.
            cursor = mDatabase.query ("table_anglemeter_difference", SELECTED_COLUMNS_ANGLE_METER_DIFFERENCE, null, null, null, null, null, null);

            if(cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementAnglemeter measurement = new MeasurementAnglemeter();
                    measurement.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    measurement.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                    measurement.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    measurement.setAngle1(cursor.getDouble(cursor.getColumnIndex("angle1")));
                    measurement.setAngle2(cursor.getDouble(cursor.getColumnIndex("angle2")));
                    // The stored difference is read back as saved, not computed again from angle1
                    // and angle2.
                    measurement.setAngleDiff(cursor.getDouble(cursor.getColumnIndex("difference")));
                    measurement.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
                    measurement.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
                    measurementList.add(measurement);
                }
            }

            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return measurementList;
    }

    /**
     * delete all rows from table_anglemeter_difference table
     */
    public boolean deleteAllAnglemeterDifference() {
        // Same contract as deleteAllAnglemeterSingle: true only when at least one row was removed.
        boolean deleted = false;

        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // Clears only the difference table; the other anglemeter tables keep their rows.
            int result = mDatabase.delete("table_anglemeter_difference", null, null);

            // For example, a table with 3 rows gives count 3 and true; a table that is already
            // empty gives 0 and false.
            if (result > 0) {
                deleted = true;
            } else {
                deleted = false;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return deleted;
    }

    /**
     * Method to insert two bubble level angle values to the table_anglemeter_bubble_level table
     * @param measurement
     * @return long row id
     */
    public long insertAnglemeterBubbleLevel(MeasurementAnglemeter measurement) {
        // Stores a horizontal and a vertical angle per row in the bubble level table.
        long id = -1;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TITLE, measurement.getTitle());
            contentValues.put("unit", measurement.getUnit());
            // The two axes are kept in separate columns so they can be read back independently.
            contentValues.put("angle_horizontal", measurement.getAngleHorizontal());
            contentValues.put("angle_vertical", measurement.getAngleVertical());
            contentValues.put(COLUMN_NOTE, measurement.getNote());
            contentValues.put(COLUMN_DATE, measurement.getDate());
            // The row id returned here is also set on the measurement below.
            id = mDatabase.insertWithOnConflict("table_anglemeter_bubble_level", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            measurement.setId(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * retrieve all anglemeter bubble level measurements from table_anglemeter_bubble_level table
     */
    public List<MeasurementAnglemeter> getAllAnglemeterBubble() {
        // Returns one MeasurementAnglemeter per bubble level row, with only unit, the two axes,
        // title, note, date and id filled in.
        List<MeasurementAnglemeter> measurementList = new ArrayList<MeasurementAnglemeter>();
        Cursor cursor = null;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // The bubble level projection must contain angle_horizontal and angle_vertical, or the
            // column lookups below fail and the exception is caught.
            cursor = mDatabase.query ("table_anglemeter_bubble_level", SELECTED_COLUMNS_ANGLE_METER_BUBBLE_LEVEL, null, null, null, null, null, null);

            if(cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementAnglemeter measurement = new MeasurementAnglemeter();
                    measurement.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    measurement.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                    measurement.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    // Both axis values are read back as double values.
                    measurement.setAngleHorizontal(cursor.getDouble(cursor.getColumnIndex("angle_horizontal")));
                    measurement.setAngleVertical(cursor.getDouble(cursor.getColumnIndex("angle_vertical")));
                    measurement.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
                    measurement.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
                    measurementList.add(measurement);
                }
            }

            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return measurementList;
    }

    /**
     * delete all rows from table_anglemeter_bubble_level table
     */
    public boolean deleteAllAnglemeterBubble() {
        // True only when the bubble level table had at least one row to remove.
        boolean deleted = false;

        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // Removes every row because no where clause is given.
            int result = mDatabase.delete("table_anglemeter_bubble_level", null, null);

            if (result > 0) {
                deleted = true;
            } else {
                deleted = false;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return deleted;
    }
    /** end of ANGLEMETER single, difference and bubble level */

    /** LASER level */
    /**
     * insert laser level measurement angles into table_laser_level_angle
     * @param laser
     * @return long row id
     */
    public long insertLaserAngle(MeasurementLaser laser) {
        // Stores the laser reading in the laser level table: an angle, three orientation values, a
        // bearing, a title, a note and a date.
        long id = -1;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TITLE, laser.getTitle());
            // Angle, azimuth, pitch and roll use shared column constants that the gallery table
            // also uses.
            contentValues.put(COLUMN_ANGLE, laser.getAngle());
            contentValues.put(COLUMN_AZIMUTH, laser.getAzimuth());
            contentValues.put(COLUMN_PITCH, laser.getPitch());
            contentValues.put(COLUMN_ROLL, laser.getRoll());
            // The bearing is stored as whatever getBearing returns and is read back as a string in
            // getAllLaserAngle.
            contentValues.put(COLUMN_BEARING, laser.getBearing());
            contentValues.put(COLUMN_NOTE, laser.getNote());
            contentValues.put(COLUMN_DATE, laser.getDate());
            // The new row id, or -1 on error, is also copied into the laser object below.
            id = mDatabase.insertWithOnConflict("table_laser_level_angle", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            laser.setId(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * retrieve all laser measurements angles
     */
    public List<MeasurementLaser> getAllLaserAngle() {
        // Empty list on an empty table or on a caught exception.
        List<MeasurementLaser> measurementList = new ArrayList<MeasurementLaser>();
        Cursor cursor = null;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            /** fetch all columns from table_laser_level_angle */
            cursor = mDatabase.query ("table_laser_level_angle", SELECTED_COLUMNS_LASER_LEVEL_ANGLE, null, null, null, null, null, null);

            /** iterate through each row in the table and retrieve each column value */
            if(cursor != null && cursor.getCount() > 0) {
                // Builds one MeasurementLaser per row until moveToNext runs past the last row.
                while (cursor.moveToNext()) {
                    MeasurementLaser measurement = new MeasurementLaser();
                    measurement.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    measurement.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                    measurement.setAngle(cursor.getDouble(cursor.getColumnIndex(COLUMN_ANGLE)));
                    measurement.setAzimuth(cursor.getDouble(cursor.getColumnIndex(COLUMN_AZIMUTH)));
                    measurement.setPitch(cursor.getDouble(cursor.getColumnIndex(COLUMN_PITCH)));
                    measurement.setRoll(cursor.getDouble(cursor.getColumnIndex(COLUMN_ROLL)));
                    // The bearing is the only sensor value read as text; angle, azimuth, pitch and
                    // roll are read as double values.
                    measurement.setBearing(cursor.getString(cursor.getColumnIndex(COLUMN_BEARING)));
                    measurement.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
                    measurement.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
                    measurementList.add(measurement);
                }
            }

            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return measurementList;
    }

    /**
     * delete all rows from table_laser_level_angle table
     */
    public boolean deleteAllLaserAngle() {
        // Same delete-all contract as the anglemeter tables: true only when the count is above
        // zero.
        boolean deleted = false;

        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // Clears every laser reading in one statement.
            int result = mDatabase.delete("table_laser_level_angle", null, null);

            if (result > 0) {
                deleted = true;
            } else {
                deleted = false;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return deleted;
    }
    /** end of LASER level */

    /** GALLERY smart level laser */
    /**
     * Method to insert an image provided to the table_smart_tools_laser_gallery database
     * @param imageDetails
     * @return long row id
     */
    public long insertImageDetails(ImageDetails imageDetails) {
        // Saves the image metadata in the gallery table; the image data itself is not stored here,
        // only its name and details.
        long id = -1;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            ContentValues contentValues = new ContentValues();
            // The name column is also the key used by getImageDetails to find this row again.
            contentValues.put(COLUMN_GALLERY_NAME, imageDetails.getName());
            // The image's last-modified time goes into the shared date column, so date reads on
            // this table return that time.
            contentValues.put(COLUMN_DATE, imageDetails.getDateLastModified());
            contentValues.put(COLUMN_ANGLE, imageDetails.getAngle());
            contentValues.put(COLUMN_AZIMUTH, imageDetails.getAzimuth());
            contentValues.put(COLUMN_PITCH, imageDetails.getPitch());
            contentValues.put(COLUMN_ROLL, imageDetails.getRoll());
            contentValues.put(COLUMN_BEARING, imageDetails.getBearing());
            contentValues.put(COLUMN_GALLERY_ARTIST, imageDetails.getArtist());
            contentValues.put(COLUMN_GALLERY_COPYRIGHT, imageDetails.getCopyright());
            contentValues.put(COLUMN_GALLERY_COMMENT, imageDetails.getComment());
            contentValues.put(COLUMN_GALLERY_DESCRIPTION, imageDetails.getDescription());
            // Storing the same name twice keeps both rows unless the table defines a uniqueness
            // constraint, in which case CONFLICT_REPLACE swaps the old row for the new one.
            id = mDatabase.insertWithOnConflict("table_smart_tools_laser_gallery", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            // The row id, or -1 on error, is set on the ImageDetails so the caller can match it to
            // the stored row.
            imageDetails.setId(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * get all images and details from table_smart_tools_laser_gallery database
     * @param imageName not used, all rows are returned
     */
    public List<ImageDetails> getImageDetailsList(String imageName) {
        // Returns every gallery row as a new ImageDetails; the list is empty if the table has no
        // rows or an exception is caught.
        List<ImageDetails> listImageDetails = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // No selection is passed, so every row comes back whatever imageName holds.
            cursor = mDatabase.query ("table_smart_tools_laser_gallery", SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL, null, null, null, null, null, null);

            // moveToNext returns false at once on an empty result, so the body only runs for
            // existing rows.
            while (cursor.moveToNext()) {
                if (cursor != null && cursor.getCount() > 0) {
                    ImageDetails imageDetails = new ImageDetails();
                    imageDetails.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    imageDetails.setName(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_NAME)));
                    imageDetails.setDateLastModified(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
                    imageDetails.setAngle(cursor.getDouble(cursor.getColumnIndex(COLUMN_ANGLE)));
                    imageDetails.setAzimuth(cursor.getDouble(cursor.getColumnIndex(COLUMN_AZIMUTH)));
                    imageDetails.setPitch(cursor.getDouble(cursor.getColumnIndex(COLUMN_PITCH)));
                    imageDetails.setRoll(cursor.getDouble(cursor.getColumnIndex(COLUMN_ROLL)));
                    imageDetails.setBearing(cursor.getString(cursor.getColumnIndex(COLUMN_BEARING)));
                    imageDetails.setArtist(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_ARTIST)));
                    imageDetails.setCopyright(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_COPYRIGHT)));
                    imageDetails.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_DESCRIPTION)));
                    imageDetails.setComment(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_COMMENT)));
                    listImageDetails.add(imageDetails);
                }
            }

            // Closed only after all rows have been copied into the list.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return listImageDetails;
    }

    /**
     * get image details from table_smart_tools_laser_gallery database
     * @param imageName image name to search the database for
     */
    public ImageDetails getImageDetails(String imageName) {
        // Made before the query, so a missing name or an exception returns this blank object
        // rather than null; callers cannot test for null to find a missing row.
        ImageDetails imageDetails = new ImageDetails();
        Cursor cursor = null;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // The name is bound through the ? placeholder, so quotes or other SQL characters in it
            // are matched as plain text instead of being pasted into the statement.
            String selection = COLUMN_GALLERY_NAME + " = ?";
            String [] selectionArgs = { imageName };

            // Every row whose name equals imageName is selected, but only the first is copied
            // below.
            cursor = mDatabase.query ("table_smart_tools_laser_gallery", SELECTED_COLUMNS_GALLERY_SMART_LASER_LEVEL, selection, selectionArgs, null, null, null, null);

            // only the first matching row is read
            if(cursor != null && cursor.moveToFirst()) {
                // The same columns as in getImageDetailsList are copied, one setter per column.
                imageDetails.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                imageDetails.setName(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_NAME)));
                imageDetails.setDateLastModified(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
                imageDetails.setAngle(cursor.getDouble(cursor.getColumnIndex(COLUMN_ANGLE)));
                imageDetails.setAzimuth(cursor.getDouble(cursor.getColumnIndex(COLUMN_AZIMUTH)));
                imageDetails.setPitch(cursor.getDouble(cursor.getColumnIndex(COLUMN_PITCH)));
                imageDetails.setRoll(cursor.getDouble(cursor.getColumnIndex(COLUMN_ROLL)));
                imageDetails.setBearing(cursor.getString(cursor.getColumnIndex(COLUMN_BEARING)));
                imageDetails.setArtist(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_ARTIST)));
                imageDetails.setCopyright(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_COPYRIGHT)));
                imageDetails.setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_DESCRIPTION)));
                imageDetails.setComment(cursor.getString(cursor.getColumnIndex(COLUMN_GALLERY_COMMENT)));

            }
            // The cursor is closed whether or not a matching row was found.
            cursor.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // The object has its fields filled in only when a matching row existed.
        return imageDetails;
    }

    /** end of GALLERY smart level laser */

    /** RULER RECTANGLE MEASURERS*/
    /** ruler length measurement */
    /**
     * insert ruler length measurement into the table_ruler_length database
     * @param measurement
     * @return long row id
     */
    public long insertRulerLength(MeasurementRuler measurement) {
        // Stores one length reading with its unit, title, note and date.
        long id = -1;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TITLE, measurement.getTitle());
            contentValues.put("unit", measurement.getUnit());
            // The length is stored as given; it is read back with getFloat in getAllRulerLength.
            contentValues.put("length", measurement.getLength());
            contentValues.put(COLUMN_NOTE, measurement.getNote());
            contentValues.put(COLUMN_DATE, measurement.getDate());
            // The new row id is only returned here; it is not set on the measurement object, so
            // callers must use the return value.
            id = mDatabase.insertWithOnConflict("table_ruler_length", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            id = -1;
        }
        // -1 means the insert did not happen, either reported by SQLite or after a caught
        // exception.
        return id;
    }

    /**
     * get all ruler length measurements table_ruler_length database
     */
    public List<MeasurementRuler> getAllRulerLength() {
        // Returns one MeasurementRuler per length row, or an empty list.
        List<MeasurementRuler> measurementList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            cursor = mDatabase.query ("table_ruler_length", SELECTED_COLUMNS_RULER_LENGTH, null, null, null, null, null, null);

            if(cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementRuler measurement = new MeasurementRuler();
                    measurement.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    measurement.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                    measurement.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    // Length is read as a float, so a stored value with more precision than a
                    // float can hold comes back rounded.
                    measurement.setLength(cursor.getFloat(cursor.getColumnIndex("length")));
                    measurement.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
                    measurement.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
                    measurementList.add(measurement);
                }
            }

            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return measurementList;
    }


    /**
     * Deletes the length row whose id matches, returning true only when exactly one row was
     * removed.
     */
    public boolean deleteRowRulerLength(long id) {
        boolean result = false;
        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            // The id is bound as a placeholder argument instead of being written into the where
            // clause.
            String where = COLUMN_ID + " = ?";
            // The long is turned into its decimal text form, for example 42 becomes "42", which
            // SQLite compares against the id column.
            String [] whereArgs = { String.valueOf(id) };
            int count = mDatabase.delete("table_ruler_length", where, whereArgs);

            // An id that is not in the table gives count 0 and false; an exception leaves false as
            // well.
            if (count == 1) {
                result = true;
            } else {
                result = false;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Removes every length row; true only if at least one existed.
     */
    public boolean deleteAllRowsRulerLength() {
        boolean result = false;
        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // No where clause, so the whole length table is cleared.
            int count = mDatabase.delete("table_ruler_length", null, null);

            // With no else branch, result stays at its initial false when the count is zero.
            if (count > 0) {
                result = true;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }

    /** ruler Area measurement */
    public long insertRulerArea(MeasurementRuler measurement) {
        // Stores length, width and area together in the area table; the area is taken from getArea
        // as given, not computed here.
        long id = -1;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TITLE, measurement.getTitle());
            contentValues.put("unit", measurement.getUnit());
            contentValues.put("length", measurement.getLength());
            contentValues.put("width", measurement.getWidth());
            // Keeping the area in its own column means a read returns the saved value even if
            // length times width would round differently.
            contentValues.put("area", measurement.getArea());
            contentValues.put(COLUMN_NOTE, measurement.getNote());
            contentValues.put(COLUMN_DATE, measurement.getDate());
            // Unlike insertRulerLength, this method also copies the new row id into the
            // measurement below.
            id = mDatabase.insertWithOnConflict("table_ruler_area", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            measurement.setId(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * Returns one MeasurementRuler per area row with length, width and area filled in.
     */
    public List<MeasurementRuler> getAllRulerArea() {
        List<MeasurementRuler> measurementList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            cursor = mDatabase.query ("table_ruler_area", SELECTED_COLUMNS_RULER_AREA, null, null, null, null, null, null);

            if(cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementRuler measurement = new MeasurementRuler();
                    measurement.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    measurement.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                    measurement.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    // Length, width and area are all read back as float values.
                    measurement.setLength(cursor.getFloat(cursor.getColumnIndex("length")));
                    measurement.setWidth(cursor.getFloat(cursor.getColumnIndex("width")));
                    measurement.setArea(cursor.getFloat(cursor.getColumnIndex("area")));
                    measurement.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
                    measurement.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
                    measurementList.add(measurement);
                }
            }

            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return measurementList;
    }

    /**
     * Deletes one area row by id; true only when exactly one row matched.
     */
    public boolean deleteRowRulerArea(long id) {
        boolean result = false;
        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            String where = COLUMN_ID + " = ?";
            String [] whereArgs = { String.valueOf(id) };
            // The ? in the where clause is filled from whereArgs, so the id is compared as a bound
            // value.
            int count = mDatabase.delete("table_ruler_area", where, whereArgs);

            // For example, deleting id 7 when row 7 exists gives count 1 and true; deleting it
            // again gives 0 and false.
            if (count == 1) {
                result = true;
            } else {
                result = false;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Clears the area table; false when it was already empty or an exception was caught.
     */
    public boolean deleteAllRowsRulerArea() {
        boolean result = false;
        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // A null where clause deletes every row of the area table.
            int count = mDatabase.delete("table_ruler_area", null, null);

            if (count > 0) {
                result = true;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }

    /** RULER RECTANGLE MEASURERS*/

    /** PROTRACTOR MEASURERS*/
    /** insert automatically and manually measured angle */
    /**
     *
     * @param measurement
     * @return long row id
     */
    public long insertProtractorAngle(MeasurementProtractor measurement) {
        // Stores a protractor reading: angle, pitch and roll with a unit, title, note and date.
        long id = -1;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TITLE, measurement.getTitle());
            contentValues.put("unit", measurement.getUnit());
            // Angle, pitch and roll go into the shared column constants also used by the laser and
            // gallery tables.
            contentValues.put(COLUMN_ANGLE, measurement.getAngle());
            contentValues.put(COLUMN_PITCH, measurement.getPitch());
            contentValues.put(COLUMN_ROLL, measurement.getRoll());
            contentValues.put(COLUMN_NOTE, measurement.getNote());
            contentValues.put(COLUMN_DATE, measurement.getDate());
            // The new row id, or -1 on error, is returned and also set on the measurement.
            id = mDatabase.insertWithOnConflict("table_protractor", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            measurement.setId(id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     *
     * @return List<MeasurementProtractor>
     */
    public List<MeasurementProtractor> getAllProtractorAngle() {
        // Returns one MeasurementProtractor per row, or an empty list when the table is empty or
        // an exception is caught.
        List<MeasurementProtractor> measurementList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            cursor = mDatabase.query ("table_protractor", SELECTED_COLUMNS_PROTRACTOR, null, null, null, null, null, null);

            if(cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    MeasurementProtractor measurement = new MeasurementProtractor();
                    measurement.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
                    measurement.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
                    measurement.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    // Angle, pitch and roll are read back as float values, so their precision is
                    // limited to that of a float.
                    measurement.setAngle(cursor.getFloat(cursor.getColumnIndex(COLUMN_ANGLE)));
                    measurement.setPitch(cursor.getFloat(cursor.getColumnIndex(COLUMN_PITCH)));
                    measurement.setRoll(cursor.getFloat(cursor.getColumnIndex(COLUMN_ROLL)));
                    measurement.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
                    measurement.setDate(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
                    measurementList.add(measurement);
                }
            }

            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return measurementList;
    }

    /**
     * Deletes one protractor row by id; true only when exactly one row was removed.
     */
    public boolean deleteRowProtractor(long id) {
        boolean result = false;
        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }
            String where = COLUMN_ID + " = ?";
            String [] whereArgs = { String.valueOf(id) };
            // Only the row whose id equals the bound argument is removed.
            int count = mDatabase.delete("table_protractor", where, whereArgs);

            if (count == 1) {
                result = true;
            } else {
                result = false;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Clears the protractor table and reports whether any row was deleted.
     */
    public boolean deleteRowsProtractor() {
        boolean result = false;
        try {

            if (mDatabase == null || !mDatabase.isOpen()) {
                openDatabase();
            }

            // Without a where clause every protractor row is removed in one statement.
            int count = mDatabase.delete("table_protractor", null, null);

            // Result stays false when nothing was deleted or when an exception was caught.
            if (count > 0) {
                result = true;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }
    /** end of PROTRACTOR measurers */
}

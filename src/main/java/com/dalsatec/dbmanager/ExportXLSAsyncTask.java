/*
 * Exports every row of one measurement table into a one-sheet .xls workbook on a background thread
 * and reports the outcome with a toast. The constructor fixes the table type and reads the save
 * location and date patterns from default shared preferences. doInBackground runs exportRecords,
 * which queries the table, fills cellsToExport with a header row and one Object[] per record,
 * builds the workbook with getWorkbook, then writes it into a Storage Access Framework folder or
 * under external storage. The save methods set exportedFileName in the background, and
 * onPostExecute reads it afterwards on the main thread.
 */
package com.dalsatec.dbmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.libs.utils.FileUtils;
import com.dalsatec.anglemeterpro.R;
import com.dalsatec.config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

public class ExportXLSAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Suppresses lint's leak warning for the Context field, which the task holds until
     * onPostExecute has used it for the toast.
     */
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    private DatabaseManager mDBManager;
    /**
     * Rows for the sheet in output order: index 0 holds the header labels and each later entry one
     * cursor row. getWorkbook turns the list index into the row number.
     */
    private List<Object[]> cellsToExport;
    // Which table to use for export
    private int exportTableType = 0;
    private String dateFormatFile = Config.DATE_FORMAT_FILE;
    private String dateFormatDisplay = Config.DATE_FORMAT_DISPLAY;
    // Parameters for file save option
    private int fileSaveOption = Config.FILE_SAVE_OPTION_APP_DEFAULT;
    /**
     * String form of the tree URI the user picked. The custom path is tried only when this passes
     * FileUtils.isContentUri, and saveFileNew empties it when that folder can no longer be
     * written.
     */
    private String fileSaveUriString = "";

    /**
     * Set by a successful save: an absolute file path from saveFileOld, or the tree URI's path
     * plus the created document's name from saveFileNew. It stays empty otherwise.
     */
    private String exportedFileName = "";

    /**
     * Class whose purpose is to export records of a measurement table into an Excel file in background
     *
     * @param context         context
     * @param exportTableType table(Type of measurement) to export records in
     */
    public ExportXLSAsyncTask(Context context, int exportTableType) {
        this.mContext = context;
        this.exportTableType = exportTableType;
        this.mDBManager = DatabaseManager.getDatabaseManager(mContext);
        this.mDBManager.openDatabase();
        cellsToExport = new ArrayList<>();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The option is stored as a string, so it is parsed here. A missing key yields "0", the
        // app default, while a non-numeric stored value makes parseInt throw out of the
        // constructor.
        fileSaveOption = Integer.parseInt(sharedPreferences.getString(context.getResources().getString(R.string.key_file_path_save_option), "0"));
        // Each lookup falls back to the field's current value when the key is absent, so the
        // Config defaults survive an unset preference.
        fileSaveUriString = sharedPreferences.getString(context.getResources().getString(R.string.key_file_save_uri), fileSaveUriString);
        dateFormatFile = sharedPreferences.getString(context.getResources().getString(R.string.key_save_date_format), dateFormatFile);
        dateFormatDisplay = sharedPreferences.getString(context.getResources().getString(R.string.key_display_date_format), dateFormatDisplay);
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs the whole export, query and file write included, off the main thread; the returned
        // flag goes to onPostExecute.
        return exportRecords();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread, where a toast may be shown. exportRecords returns a primitive
        // boolean, so the boxed result here is never null.
        if (result) {
            Toast.makeText(mContext, mContext.getString(R.string.export_record_success) + " " + exportedFileName, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, R.string.export_record_create_failed, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true only when the table has at least one row and a save method reports success. An
     * empty table, a failed query or any exception while building or writing leaves result false,
     * which leads to the failure toast.
     */
    public boolean exportRecords() {
        boolean result = false;
        // Default sheet name, kept when exportTableType matches none of the cases below.
        String sheetName = mContext.getString(R.string.app_name);
        Cursor curCSV = null;

        try {
            SQLiteDatabase db = this.mDBManager.openDatabase();
            // The table name comes from a fixed switch, never from user text. SELECT * returns
            // columns in table-definition order, and the indexes in selectCellsToExport rely on
            // that order.
            curCSV = db.rawQuery("SELECT * FROM " + selectExportTable(), null);

            // With no rows nothing is built or written, so an empty table is reported as a
            // failure.
            if (curCSV != null && curCSV.getCount() != 0) {

                Object[] columnNamesOfTable = null;

                // Choose Sheet name and Column names
                switch (exportTableType) {
                    // Header labels come from string resources except the first, a literal "id".
                    // Laser level has no unit column and gets nine labels; difference, area and
                    // protractor get eight, bubble level seven, and single and length six.
                    case Config.MODE_ANGLE_METER_SINGLE:          // Record of Anglemeter Single
                        sheetName = getStringFromResources(mContext, R.string.measurement_single_angle);
                        columnNamesOfTable = new Object[]{"id", getStringFromResources(mContext, R.string.measurement_title), getStringFromResources(mContext, R.string.measurement_unit), getStringFromResources(mContext, R.string.measurement_angle), getStringFromResources(mContext, R.string.measurement_note), getStringFromResources(mContext, R.string.measurement_date)};
                        break;
                    case Config.MODE_ANGLE_METER_DIFFERENCE:      // Record of Anglemeter Difference
                        sheetName = getStringFromResources(mContext, R.string.fab_difference);
                        columnNamesOfTable = new Object[]{"id", getStringFromResources(mContext, R.string.measurement_title), getStringFromResources(mContext, R.string.measurement_unit), getStringFromResources(mContext, R.string.measurement_angle1), getStringFromResources(mContext, R.string.measurement_angle2), getStringFromResources(mContext, R.string.measurement_difference), getStringFromResources(mContext, R.string.measurement_note), getStringFromResources(mContext, R.string.measurement_date)};
                        break;
                    case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:    // Record of Bubble Level
                        sheetName = getStringFromResources(mContext, R.string.measurement_bubble_level);
                        columnNamesOfTable = new Object[]{"id", getStringFromResources(mContext, R.string.measurement_title), getStringFromResources(mContext, R.string.measurement_unit), getStringFromResources(mContext, R.string.measurement_horizontal), getStringFromResources(mContext, R.string.measurement_vertical), getStringFromResources(mContext, R.string.measurement_note), getStringFromResources(mContext, R.string.measurement_date)};
                        break;
                    case Config.MODE_LASER_LEVEL:                 // Record of Angle Data with Image
                        sheetName = getStringFromResources(mContext, R.string.measurement_laser_level);
                        columnNamesOfTable = new Object[]{"id", getStringFromResources(mContext, R.string.measurement_title), getStringFromResources(mContext, R.string.measurement_angle), getStringFromResources(mContext, R.string.measurement_azimuth), getStringFromResources(mContext, R.string.measurement_pitch), getStringFromResources(mContext, R.string.measurement_roll), getStringFromResources(mContext, R.string.measurement_bearing), getStringFromResources(mContext, R.string.measurement_note), getStringFromResources(mContext, R.string.measurement_date)};
                        break;
                    case Config.MODE_RULER_LENGTH:                // Record of Ruler Length Measurement
                        sheetName = getStringFromResources(mContext, R.string.measurement_length_measurement);
                        columnNamesOfTable = new Object[]{"id", getStringFromResources(mContext, R.string.measurement_title), getStringFromResources(mContext, R.string.measurement_unit), getStringFromResources(mContext, R.string.measurement_length), getStringFromResources(mContext, R.string.measurement_note), getStringFromResources(mContext, R.string.measurement_date)};
                        break;
                    case Config.MODE_RULER_AREA:                  // Record of Ruler Area Measurement
                        sheetName = getStringFromResources(mContext, R.string.measurement_area_measurement);
                        columnNamesOfTable = new Object[]{"id", getStringFromResources(mContext, R.string.measurement_title), getStringFromResources(mContext, R.string.measurement_unit), getStringFromResources(mContext, R.string.measurement_length), getStringFromResources(mContext, R.string.measurement_width), getStringFromResources(mContext, R.string.measurement_area), getStringFromResources(mContext, R.string.measurement_note), getStringFromResources(mContext, R.string.measurement_date)};
                        break;
                    case Config.MODE_PROTRACTOR:                  // Record of Protractor Measurement
                        sheetName = getStringFromResources(mContext, R.string.protractor_protractor);
                        columnNamesOfTable = new Object[]{"id", getStringFromResources(mContext, R.string.measurement_title), getStringFromResources(mContext, R.string.measurement_unit), getStringFromResources(mContext, R.string.measurement_angle), getStringFromResources(mContext, R.string.measurement_pitch), getStringFromResources(mContext, R.string.measurement_roll),getStringFromResources(mContext, R.string.measurement_note), getStringFromResources(mContext, R.string.measurement_date)};
                        break;
                }


                // Added before any data row so that it becomes sheet row 0.
                cellsToExport.add(columnNamesOfTable);


                // A fresh cursor sits before the first row, so moveToNext visits every row once
                // and returns false after the last.
                while (curCSV.moveToNext()) {
                    cellsToExport.add(selectCellsToExport(curCSV));
                }
                // Closed as soon as the rows are read; the finally below closes it on the other
                // paths.
                curCSV.close();

                HSSFWorkbook workbook = getWorkbook(sheetName);

                // If user selected save option with Storage Access Framework
                if (fileSaveOption == Config.FILE_SAVE_OPTION_CUSTOM && FileUtils.isContentUri(fileSaveUriString)) {
                    result = saveFileNew(workbook);
                } else {
                    result = saveFileOld(workbook);
                }
            }

        } catch (Exception sqlEx) {
            // Any exception from the query, the workbook building or the writing ends here,
            // leaving result false.
            sqlEx.printStackTrace();
        } finally {
            // Closes the cursor on the paths that skip the earlier close, such as an empty table
            // or an exception while reading rows.
            if (curCSV != null) {
                curCSV.close();
            }
        }
        return result;
    }


    @NonNull
    private HSSFWorkbook getWorkbook(String sheetName) throws IOException, FileNotFoundException {

        // One sheet: each array in cellsToExport becomes one row, and each element one cell from
        // left to right.
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet spreadsheet = workbook.createSheet(sheetName);

        int rowid = 0;
        for (Object[] object : cellsToExport) {
            HSSFRow row = spreadsheet.createRow(rowid++);

            int cellid = 0;
            for (Object obj : object) {
                // cellid is incremented as the cell is created, so inside the checks below it is
                // the one-based column number; the element at index 7 is seen as 8.
                Cell cell = row.createCell(cellid++);
                // Data rows hold Strings, Doubles or nulls, since ids are read as text and dates
                // are formatted to text. A null element, as from a NULL text column, matches no
                // branch and leaves the cell empty.
                if (obj instanceof Long) {
                    cell.setCellValue((Long) obj);
                } else if (obj instanceof Double) {
                    // Round to one decimal place, except for the 8th and 9th columns
                    if (cellid != 8 && cellid != 9)
                        obj = Math.round(((Double) obj) * 10.0) / 10.0;
                    // Math.round goes to the nearest long with halves rounded up: 45.678 becomes
                    // 456.78, then 457, then 45.7, and -2.25 becomes -22.5, then -22, then -2.2.
                    // In the row layouts below every Double lands at column 3 to 6, so each one is
                    // rounded.
                    cell.setCellValue((double) obj);
                } else if (obj instanceof String) {
                    cell.setCellValue((String) obj);
                }
            }
        }
        return workbook;
    }

    // Choose table to save contents
    private String selectExportTable() {

        String tableName;
        // Names must match the tables created in DatabaseOpenHelper.onCreate; a missing table
        // makes rawQuery throw, which exportRecords reports as a failed export. Codes with no case
        // fall back to the single-angle table.
        switch (exportTableType) {
            case Config.MODE_ANGLE_METER_SINGLE:
                tableName = "table_anglemeter_single";
                break;
            case Config.MODE_ANGLE_METER_DIFFERENCE:
                tableName = "table_anglemeter_difference";
                break;
            case Config.MODE_ANGLE_METER_BUBBLE_LEVEL:
                tableName = "table_anglemeter_bubble_level";
                break;
            case Config.MODE_LASER_LEVEL:
                tableName = "table_laser_level_angle";
                break;
            case Config.MODE_RULER_LENGTH:
                tableName = "table_ruler_length";
                break;
            case Config.MODE_RULER_AREA:
                tableName = "table_ruler_area";
                break;
            case Config.MODE_PROTRACTOR:
                tableName = "table_protractor";
                break;
            default:
                tableName = "table_anglemeter_single";
        }
        return tableName;
    }


    /**
     * Reads one cursor row into the cell order of that type's header, taking ids and text as
     * Strings and measurements as Doubles. The last column is read as epoch milliseconds and
     * formatted with the display pattern in the default locale and time zone. A type with no
     * branch returns null.
     */
    private Object[] selectCellsToExport(Cursor cursor) {
        Object[] objectArr = null;

        if (exportTableType == Config.MODE_ANGLE_METER_SINGLE) {
            objectArr = new Object[]{
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getString(4),
                    new SimpleDateFormat(dateFormatDisplay, Locale.getDefault()).format(new Date(cursor.getLong(5)))};

        } else if (exportTableType == Config.MODE_ANGLE_METER_DIFFERENCE) {
            objectArr = new Object[]{
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getDouble(5),
                    cursor.getString(6),
                    new SimpleDateFormat(dateFormatDisplay, Locale.getDefault()).format(new Date(cursor.getLong(7)))};

        } else if (exportTableType == Config.MODE_ANGLE_METER_BUBBLE_LEVEL) {
            objectArr = new Object[]{
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getString(5),
                    new SimpleDateFormat(dateFormatDisplay, Locale.getDefault()).format(new Date(cursor.getLong(6)))};

        } else if (exportTableType == Config.MODE_LASER_LEVEL) {
            // Laser level rows carry no unit, so the measurements start at index 2, and two text
            // columns follow them before the date, matching the bearing and note headers.
            objectArr = new Object[]{
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getDouble(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getDouble(5),
                    cursor.getString(6),
                    cursor.getString(7),
                    new SimpleDateFormat(dateFormatDisplay, Locale.getDefault()).format(new Date(cursor.getLong(8)))};

        } else if (exportTableType == Config.MODE_RULER_LENGTH) {
            objectArr = new Object[]{
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getString(4),
                    new SimpleDateFormat(dateFormatDisplay, Locale.getDefault()).format(new Date(cursor.getLong(5)))};

        } else if (exportTableType == Config.MODE_RULER_AREA) {
            objectArr = new Object[]{
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getDouble(5),
                    cursor.getString(6),
                    new SimpleDateFormat(dateFormatDisplay, Locale.getDefault()).format(new Date(cursor.getLong(7)))};

        } else if (exportTableType == Config.MODE_PROTRACTOR) {
            objectArr = new Object[]{
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getDouble(3),
                    cursor.getDouble(4),
                    cursor.getDouble(5),
                    cursor.getString(6),
                    new SimpleDateFormat(dateFormatDisplay, Locale.getDefault()).format(new Date(cursor.getLong(7)))};

        }

        return objectArr;
    }


    /**
     * Save exported Excel file then scan build-in scanner to show it in File Manager or Explorer
     *
     * @return true if file saved successfully
     */
    private boolean saveFileOld(HSSFWorkbook workbook) {
        FileOutputStream fos = null;
        boolean isWriteFileSuccess = false;

        // The name joins the record label, the timestamp in the file pattern and ".xls". Two
        // exports whose timestamps format the same get the same name, and FileOutputStream
        // replaces the earlier file.
        String currentTimestamp = new SimpleDateFormat(dateFormatFile, Locale.getDefault()).format(new Date());
        File exportDir = new File(Environment.getExternalStorageDirectory(), Config.APP_DIRECTORY);
        // The result of mkdirs is not checked. If the folder still does not exist, opening the
        // stream throws FileNotFoundException, which is caught below and makes the method return
        // false.
        if (!exportDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            exportDir.mkdirs();
        }

        File file = new File(exportDir, mContext.getString(R.string.measurement_record) + "_" + currentTimestamp + ".xls");
        try {
            fos = new FileOutputStream(file);
            workbook.write(fos);
            isWriteFileSuccess = true;

            // Scan media and show it on file viewer
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            exportedFileName = file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally on both success and failure. An error while closing is only logged
            // and does not change the returned flag.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isWriteFileSuccess;
    }

    /**
     * Writes the workbook into the user-picked Storage Access Framework folder when it still
     * exists and is writable. Otherwise it switches the stored preference back to the app default
     * and hands the workbook to saveFileOld. Returns whichever save result applies.
     */
    private boolean saveFileNew(HSSFWorkbook workbook) {
        OutputStream fos = null;
        boolean isWriteFileSuccess = false;

        // Directory selected by the user via Storage Access Framework
        DocumentFile mediaDir = DocumentFile.fromTreeUri(mContext, Uri.parse(fileSaveUriString));

        // If directory to save export Excel file exists
        if (mediaDir != null && mediaDir.exists() && mediaDir.canWrite()) {
            // Create a file with the requested MIME type.
            // MIME type for Excel files
            String mimeType = "application/vnd.ms-excel";
            String currentTimestamp = new SimpleDateFormat(dateFormatFile, Locale.getDefault()).format(new Date());
            String displayName = mContext.getString(R.string.measurement_record) + "_" + currentTimestamp + ".xls";

            // The provider may alter the requested display name, so exportedFileName reads the
            // name back with getName instead of reusing displayName.
            DocumentFile documentFile = mediaDir.createFile(mimeType, displayName);

            try {
                // Opened through the content resolver, since a document URI has no file path that
                // a FileOutputStream could use.
                fos = mContext.getContentResolver().openOutputStream(documentFile.getUri());
                workbook.write(fos);
                isWriteFileSuccess = true;

                // Meant for display only: the path part of the tree URI joined with the document
                // name, not a filesystem path.
                exportedFileName = (Uri.parse(fileSaveUriString).getPath()) + File.separator + documentFile.getName();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Update Media Scanner so that it can be seen in File Manager or Explorer
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, documentFile.getUri()));

        } else {
            // If URI does not exists reset values to save in default option
            fileSaveOption = Config.FILE_SAVE_OPTION_APP_DEFAULT;

            // Clearing both the field and the stored keys, in the same string forms the
            // constructor reads, makes later exports start on the default path instead of retrying
            // this folder.
            fileSaveUriString = "";
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(mContext.getString(R.string.key_file_path_save_option), "0");
            editor.putString(mContext.getString(R.string.key_file_save_uri), fileSaveUriString);
            // commit writes synchronously; its returned success flag is not read, and the call
            // runs on the background thread.
            editor.commit();

            // Save the file with default option
            isWriteFileSuccess = saveFileOld(workbook);
        }
        return isWriteFileSuccess;
    }

    private String getStringFromResources(Context context, int string) {
        return mContext.getString(string);
    }

}

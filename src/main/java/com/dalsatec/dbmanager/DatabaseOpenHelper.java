/*
 * Creates and opens the app's SQLite database file through SQLiteOpenHelper. getHelper hands out
 * one shared helper, built lazily from the application context. SQLiteOpenHelper calls onCreate
 * the first time the file is opened while it does not yet exist, and onCreate runs the nine
 * table-creation statements.
 */
package com.dalsatec.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database singleton class
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static DatabaseOpenHelper mDatabaseOpenHelper;
	private static final String DATABASE_NAME = "anglemeter.sqlite3";
	private static final int DATABASE_VERSION = 1;


	public DatabaseOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	/**
	 * Synchronized, so two threads calling at once cannot each build a helper. Using the
	 * application context keeps the static field from holding on to a short-lived Activity.
	 */
	public static synchronized DatabaseOpenHelper getHelper(Context context) {
		if (mDatabaseOpenHelper == null)
			mDatabaseOpenHelper = new DatabaseOpenHelper(context.getApplicationContext());
		return mDatabaseOpenHelper;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TableStatements.CREATE_TABLE_ANGLE_METER_SINGLE);
		db.execSQL(TableStatements.CREATE_TABLE_ANGLE_METER_DIFFERENCE);
		db.execSQL(TableStatements.CREATE_TABLE_ANGLE_METER_BUBBLE_LEVEL);
		db.execSQL(TableStatements.CREATE_TABLE_LASER_LEVEL_ANGLE);
		db.execSQL(TableStatements.CREATE_TABLE_GALLERY_SMART_LASER_LEVEL);
        db.execSQL(TableStatements.CREATE_TABLE_RULER_LENGTH);
        db.execSQL(TableStatements.CREATE_TABLE_RULER_AREA);
        db.execSQL(TableStatements.CREATE_TABLE_PROTRACTOR);
        db.execSQL(TableStatements.CREATE_TABLE_COLOR_DETECTOR);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

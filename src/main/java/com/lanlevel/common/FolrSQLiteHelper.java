/*
 * Creates and versions a SQLite database file that holds one table of location records. Each row
 * has an autoincrementing id, and every other field is stored as non-null text. Any schema version
 * change rebuilds the table from scratch.
 */
package com.lanlevel.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FolrSQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_LOCATIONS = "comments";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_ACCURACY = "accuracy";
	public static final String COLUMN_DATETAKEN = "datetaken";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_SPEED = "speed";
	
	private static final String DATABASE_NAME = "folr.locations.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on installs that already have the
	 * file, and onUpgrade here discards all stored rows.
	 */
	private static final int DATABASE_VERSION = 2;
	
	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_LOCATIONS
	      + "(" 
	      + COLUMN_ID   + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
	      + COLUMN_USERID  + " text not null, " 
	      + COLUMN_ADDRESS + " text not null, " 
	      + COLUMN_ACCURACY + " text not null, " 
	      + COLUMN_DATETAKEN  + " text not null, " 
	      + COLUMN_LATITUDE  + " text not null, " 
	      + COLUMN_LONGITUDE  + " text not null, " 
	      + COLUMN_SPEED
	      + " text not null);";
	
	/**
	 * A null CursorFactory selects the default cursor. The file is opened or created lazily, on
	 * the first call for a readable or writable database.
	 */
	public FolrSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper runs this only when the database file does not exist yet.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	   Log.w(FolrSQLiteHelper.class.getName(),
         "Upgrading database from version " + oldVersion + " to "
               + newVersion + ", which will destroy all old data");
      
      // There is no migration step: every version change drops the table with its rows, then
      // recreates the current schema through onCreate.
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
      onCreate(db);
	}

}

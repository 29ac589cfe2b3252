/*
 * Opens eprint.db through SQLiteOpenHelper, creating the bookmark, history and settings tables on
 * first use and rebuilding them empty when the stored schema version is older than
 * DATABASE_VERSION.
 */
package net.beldalix.map201qaz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NovelDbData extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "eprint.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops every table and
	 * its rows.
	 */
	public static final int DATABASE_VERSION = 3;
	
	public NovelDbData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// add_time is stored as an integer; Bookmarks sorts by it descending to show the newest
		// first.
		db.execSQL(
				"create table " + BookDbColumns.TABLE_NAME_BOOKMARK + " ("
				+ BookDbColumns._ID + " integer primary key autoincrement,"
				+ BookDbColumns.BOOKMARK + " text,"
				+ BookDbColumns.TITLE + " text,"
				+ BookDbColumns.EP_FILE + " text,"
				+ BookDbColumns.EP_FILE_DIR + " text,"
				+ BookDbColumns.PAGE + " integer,"
				+ BookDbColumns.ADD_TIME + " integer"
				+ ");"
				);
		
		db.execSQL(
				"create table " + BookDbColumns.TABLE_NAME_HISTORY + " ("
				+ BookDbColumns._ID + " integer primary key autoincrement,"
				+ BookDbColumns.EP_FILE + " text,"
				+ BookDbColumns.PAGE + " integer,"
				+ BookDbColumns.ADD_TIME + " integer"
				+ ");"
				);
		
		db.execSQL(
				"create table " + BookDbColumns.TABLE_NAME_SETTINGS + " ("
				+ BookDbColumns._ID + " integer primary key autoincrement,"
				+ BookDbColumns.THEME + " integer,"
				+ BookDbColumns.FONT_SIZE + " integer,"
				+ BookDbColumns.IS_SHOW_HELP + " integer"
				+ ");"	
				);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades do not migrate data: all three tables are dropped, whatever oldVersion is, then
		// recreated through onCreate.
		db.execSQL("drop table if exists " + BookDbColumns.TABLE_NAME_BOOKMARK);
		db.execSQL("drop table if exists " + BookDbColumns.TABLE_NAME_HISTORY);
    	db.execSQL("drop table if exists " + BookDbColumns.TABLE_NAME_SETTINGS);
		onCreate(db);		
	}

}

/*
 * Creates and versions the app's local SQLite database file, defining the six tables that the
 * service classes read and write. SQLiteOpenHelper calls onCreate when the file is first made, and
 * calls onUpgrade when the stored version is lower than the one passed here. The column order in
 * each CREATE statement is the order the services' select * queries read by index.
 */
package sydavo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String name = "regoready.db";
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open, which drops
	 * and recreates every table.
	 */
	private static final int version = 12;

	public DBOpenHelper(Context context) {
		super(context, DBOpenHelper.name, null, version);
	}

	/**
	 * IF NOT EXISTS lets this run again from onUpgrade, or against a file that already has some
	 * tables, without failing on a table that exists. SQLite does not enforce varchar lengths, so
	 * longer strings are still stored.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "Users ("
				+ "_id \t\tINTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "uID \t\tINTEGER NOT NULL, "
				+ "uEmail\t\tvarchar(64) NOT NULL, "
				+ "pin \t\tvarchar(4) NOT NULL, "
				+ "firstName\t \tvarchar(32) NOT NULL, "
				+ "lastName \t\tvarchar(32) NOT NULL, "
				+ "company \tvarchar(64) DEFAULT NULL, "
				+ "title \t\tvarchar(64) DEFAULT NULL, "
				+ "phone \tvarchar(32) DEFAULT NULL"
				+ ")"); 
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ "Beacons ("
				+ "_id \t\tINTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "bID \t\tINTEGER NOT NULL, "
				+ "category \tvarchar(32) NOT NULL DEFAULT '', "
				+ "name \t\tvarchar(64) NOT NULL, "
				+ "major \t\tINTEGER DEFAULT NULL, "
				+ "action \t\t\tvarchar(32) DEFAULT NULL, "
				+ "triggerProximity \tvarchar(16) DEFAULT NULL, "
				+ "dwell \t\t\t\tINTEGER NOT NULL DEFAULT 0, "
				+ "windowID \t\tINTEGER NOT NULL DEFAULT 0, "
				+ "message \t\tvarchar(225) NOT NULL DEFAULT '', "
				+ "log_message\tvarchar(225) NOT NULL DEFAULT '', " 
				+ "clearance \t\tfloat NOT NULL DEFAULT 0, "
				+ "active \t\tINTEGER NOT NULL DEFAULT 0"
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ "Boundries ("
				+ "_id \t\tINTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ "boundryID \tINTEGER NOT NULL, "
				+ "windowID \tINTEGER NOT NULL, "
				+ "start_time varchar(4) DEFAULT NULL, "
				+ "end_time \tvarchar(32) DEFAULT NULL, "
				+ "dwell \t\tINTEGER NOT NULL DEFAULT 0" 
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ "Regions ("
				+ "_id \t\tINTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name \t\tvarchar(32) NOT NULL, "
				+ "uuid \t\tvarchar(64) NOT NULL, "
				+ "major \t\tINTEGER DEFAULT NULL, "
				+ "exitLog \tINTEGER NOT NULL DEFAULT 0" 
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ "Loggers ("
				+ "_id \t\tINTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "date \t\tvarchar(32) NOT NULL, "
				+ "message\tvarchar(225) DEFAULT ''" 
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " 
				+ "Status ("
				+ "_id \t\tINTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "key \t\tvarchar(8) NOT NULL, "
				+ "isReady \tINTEGER(1) NOT NULL, "
				+ "date\t\tvarchar(36) DEFAULT NULL" 
				+ ")");
	}

	/**
	 * Discards all stored data whatever oldVersion and newVersion are, then rebuilds the empty
	 * schema through onCreate. Nothing is migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS Users");
		db.execSQL("DROP TABLE IF EXISTS Beacons");
		db.execSQL("DROP TABLE IF EXISTS Boundries");
		db.execSQL("DROP TABLE IF EXISTS Regions");
		db.execSQL("DROP TABLE IF EXISTS Loggers");
		db.execSQL("DROP TABLE IF EXISTS Status");

		onCreate(db);
	}
}

package sydavo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table services: opens the local database through DBOpenHelper.
 */
public class DatabaseService {

	private DBOpenHelper helper;
	protected SQLiteDatabase writer;
	protected SQLiteDatabase reader;

	public DatabaseService(Context context) {
		helper = new DBOpenHelper(context);
		writer = helper.getWritableDatabase();
		reader = helper.getReadableDatabase();
	}

	public void closeDatabase() {
		helper.close();
	}
}

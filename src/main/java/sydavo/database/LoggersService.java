/*
 * Appends dated messages to the Loggers table and reads back the most recent ones or the row
 * count.
 */
package sydavo.database;

import android.content.Context;
import android.database.Cursor;

public class LoggersService extends DatabaseService {

	public LoggersService(Context context) {
		super(context);
	}

	public void insert(String date, String message) {
		writer.execSQL("insert into Loggers (date, message) values (?, ?)",
				new Object[] { date, message });
	}

	/**
	 * Orders by _id descending, so the newest rows come first, capped at number. A number of 0
	 * gives an empty array, and SQLite treats a negative limit as no limit. The array is sized
	 * from the cursor's row count, so every row fits.
	 */
	public Loggers[] findLastLoggers(int number) {
		Cursor cursor = reader.rawQuery(
				"select * from Loggers order by _id desc limit "+number, null);
		Loggers[] lstItems = new Loggers[cursor.getCount()];
		int index = 0;
		while (cursor.moveToNext()) {
			
			Integer _id = cursor.getInt(0);
			String date = cursor.getString(1);
			String message = cursor.getString(2);

			Loggers item = new Loggers(_id, date, message);
			lstItems[index++] = item;			
		}
		
		cursor.close();
		return lstItems;
	}

	public long getCount() {
		Cursor cursor = reader.query("Loggers", new String[] { "count(*)" }, null,
				null, null, null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			return 0;
		} finally {
			cursor.close();
		}
	}
}

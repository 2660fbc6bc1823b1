/*
 * Keeps a ready flag and an optional date per key in the Status table. Rows are set by insert or
 * by the key-based updates, and clear resets all of them at once.
 */
package sydavo.database;

import android.content.Context;
import android.database.Cursor;

public class StatusService extends DatabaseService {

	public StatusService(Context context) {
		super(context);
	}

	/**
	 * Leaves date at its column default of NULL.
	 */
	public void insert(String key, Integer isReady) {
		writer.execSQL("insert into Status (key, isReady) values (?, ?)",
				new Object[] { key, isReady });
	}

	public void insert(String key, Integer isReady, String date) {
		writer.execSQL("insert into Status (key, isReady, date) values (?, ?, ?)",
				new Object[] { key, isReady, date });
	}

	public void updateByKey(Status data) {
		writer.execSQL("update Status set isReady=?, date=? where key=?",
				new Object[] { data.isReady, data.date, data.key });
	}

	public void updateReadyByKey(int isReady, String key) {
		writer.execSQL("update Status set isReady=? where key=?",
				new Object[] { isReady, key });
	}

	/**
	 * Has no where clause, so it resets every row to isReady 1 and a null date.
	 */
	public void clear() {
		writer.execSQL("update Status set isReady=?, date=?", new Object[] { 1, null });
	}

	/**
	 * String.valueOf turns a null mkey into the text "null". When date is null, the three-argument
	 * constructor leaves the field at its null default, so both branches produce the same values.
	 */
	public Status findByKey(String mkey) {
		Cursor cursor = reader.rawQuery("select * from Status where key=?",
				new String[] { String.valueOf(mkey) });

		Status item = null;
		if (cursor.moveToNext()) {
			
			Integer _id = cursor.getInt(0);
			String key = cursor.getString(1);
			Integer isReady = cursor.getInt(2);
			String date = cursor.getString(3);

			if (date == null) {
				item = new Status(_id, key, isReady);
			} else {
				item = new Status(_id, key, isReady, date);
			}
		}
		cursor.close();
		return item;
	}

	public long getCount() {
		Cursor cursor = reader.query("Status", new String[] { "count(*)" },
				null, null, null, null, null);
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

/*
 * Stores and reads Regions rows using the inherited writer and reader handles, binding values in
 * the table's column order. Lookup and the keyed update match rows by uuid, but delete works on
 * _id.
 */
package sydavo.database;

import android.content.Context;
import android.database.Cursor;

public class RegionsService extends DatabaseService {

	public RegionsService(Context context) {
		super(context);
	}

	public void insert(Regions data) {
		writer.execSQL(
				"insert into Regions (name, uuid, major, exitLog) values (?, ?, ?, ?)",
				new Object[] { data.name, data.uuid, data.major, data.exitLog });
	}

	public void update(Regions data) {
		writer.execSQL(
				"update Regions set name=?, uuid=?, major=?, exitLog=? where _id=?",
				new Object[] { data.name, data.uuid, data.major, data.exitLog,
						data._id });
	}

	/**
	 * Every row with that uuid receives the new values, since the uuid column has no unique
	 * constraint.
	 */
	public void updateByuuid(Regions data) {
		writer.execSQL(
				"update Regions set name=?, major=?, exitLog=? where uuid=?",
				new Object[] { data.name, data.major, data.exitLog, data.uuid });
	}

	/**
	 * Deletes by _id. delete(2, 5) builds "?,?" after dropping the trailing comma. The length
	 * check keeps deleteCharAt(-1) from running on an empty buffer when no ids are passed.
	 */
	public void delete(Integer... integers) {
		if (integers.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (Integer i : integers)
				sb.append("?").append(",");
			sb.deleteCharAt(sb.length() - 1);
			writer.execSQL("delete from Regions where _id in (" + sb + ")",
					integers);
		}
	}

	/**
	 * String.valueOf turns a null id into the text "null". Only the first matching row is
	 * returned, or null when there is none. Columns are read by position in table order.
	 */
	public Regions findByuuid(String id) {
		Cursor cursor = reader.rawQuery("select * from Regions where uuid=?",
				new String[] { String.valueOf(id) });
		Regions item = null;
		if (cursor.moveToNext()) {

			Integer _id = cursor.getInt(0);
			String name = cursor.getString(1);
			String uuid = cursor.getString(2);
			Integer major = cursor.getInt(3);
			Integer exitLog = cursor.getInt(4);

			item = new Regions(_id, name, uuid, major, exitLog);
		}
		cursor.close();
		return item;
	}

	public long getCount() {
		Cursor cursor = reader.query("Regions", new String[] { "count(*)" },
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

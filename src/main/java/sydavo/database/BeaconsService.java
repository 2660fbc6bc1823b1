/*
 * Reads and writes rows of the Beacons table through the writer and reader handles inherited from
 * DatabaseService, converting between Beacons objects and bound SQL parameters. Writes bind values
 * in the same order as their placeholders, and findBybID reads columns by position, so both depend
 * on the column order created by DBOpenHelper. Rows are addressed either by the table's own _id or
 * by bID, which carries no unique constraint.
 */
package sydavo.database;

import android.content.Context;
import android.database.Cursor;

public class BeaconsService extends DatabaseService {

	public BeaconsService(Context context) {
		super(context);
	}

	public void insert(Beacons data) {
		writer.execSQL(
				"insert into Beacons (bID, category, name, major, action, triggerProximity, dwell, windowID, message, log_message, clearance, active) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { data.bID, data.category, data.name, data.major,
						data.action, data.triggerProximity, data.dwell,
						data.windowID, data.message, data.log_message,
						data.clearance, data.active });
	}

	public void update(Beacons data) {
		writer.execSQL(
				"update Beacons set bID=?, category=?, name=?, major=?, action=?, triggerProximity=?, dwell=?, windowID=?, message=?, log_message=?, clearance=?, active=? where _id=?",
				new Object[] { data.bID, data.category, data.name, data.major,
						data.action, data.triggerProximity, data.dwell,
						data.windowID, data.message, data.log_message,
						data.clearance, data.active, data._id });
	}

	/**
	 * Matches on bID rather than _id, so every row sharing that bID receives the same values,
	 * while bID and _id themselves stay unchanged.
	 */
	public void updateBybID(Beacons data) {
		writer.execSQL(
				"update Beacons set category=?, name=?, major=?, action=?, triggerProximity=?, dwell=?, windowID=?, message=?, log_message=?, clearance=?, active=? where bID=?",
				new Object[] { data.category, data.name, data.major,
						data.action, data.triggerProximity, data.dwell,
						data.windowID, data.message, data.log_message,
						data.clearance, data.active, data.bID });
	}

	/**
	 * Deletes by bID, not _id. For delete(4, 7, 9) the loop builds "?,?,?," and the trailing comma
	 * is dropped, giving "where bID in (?,?,?)" bound to the three values. With no arguments
	 * nothing runs, which also keeps deleteCharAt(-1) from being called on an empty buffer.
	 */
	public void delete(Integer... integers) {
		if (integers.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (Integer i : integers)
				sb.append("?").append(",");
			sb.deleteCharAt(sb.length() - 1);
			writer.execSQL("delete from Beacons where bID in (" + sb + ")",
					integers);
		}
	}

	/**
	 * String.valueOf turns a null id into the text "null". Only the first matching row is
	 * returned, or null when there is none. Columns are read by position, from _id at 0 to active
	 * at 12.
	 */
	public Beacons findBybID(Integer id) {
		Cursor cursor = reader.rawQuery(
				"select * from Beacons where bID=?",
				new String[] { String.valueOf(id) });
		Beacons item = null;
		if (cursor.moveToNext()) {
			Integer _id = cursor.getInt(0);
			Integer bID = cursor.getInt(1);
			String category = cursor.getString(2);
			String name = cursor.getString(3);
			Integer major = cursor.getInt(4);
			String action = cursor.getString(5);
			String triggerProximity = cursor.getString(6);
			Integer dwell = cursor.getInt(7);
			Integer windowID = cursor.getInt(8);
			String message = cursor.getString(9);
			String log_message = cursor.getString(10);
			Float clearance = cursor.getFloat(11);
			Integer active = cursor.getInt(12);

			item = new Beacons(_id, bID, category, name, major, action,
					triggerProximity, dwell, windowID, message, log_message,
					clearance, active);
		}
		cursor.close();
		return item;
	}

	/**
	 * count(*) yields one row even for an empty table. The finally block closes the cursor on both
	 * return paths.
	 */
	public long getCount() {
		Cursor cursor = reader.query("Beacons", new String[] { "count(*)" },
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

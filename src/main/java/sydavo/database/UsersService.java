/*
 * Reads and writes the Users table through the inherited writer and reader handles, binding
 * parameters in the table's column order. update addresses rows by _id, while updateByuID and
 * delete address them by uID. findUser reads whichever row comes first.
 */
package sydavo.database;

import android.content.Context;
import android.database.Cursor;
import android.webkit.WebView;

import sydavo.adtechanz.MyWebView;

public class UsersService extends DatabaseService {

	public UsersService(Context context) {
		super(context);
	}

	MyWebView mWebView = null;
	WebView mWebViewGif = null;
	
	public void insert(Users data) {
		writer.execSQL(
				"insert into Users (uID, uEmail, pin, firstName, lastName, company, title, phone) values (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { data.uID, data.uEmail, data.pin, data.firstName,
						data.lastName, data.company, data.title, data.phone });
	}

	/**
	 * Keyed on _id, so this form can also change uID.
	 */
	public void update(Users data) {
		writer.execSQL(
				"update Users set uID=?, uEmail=?, pin=?, firstName=?, lastName=?, company=?, title=?, phone=? where _id=?",
				new Object[] { data.uID, data.uEmail, data.pin, data.firstName,
						data.lastName, data.company, data.title, data.phone,
						data._id });
	}

	/**
	 * Keyed on uID, so every row with that uID gets the values, while uID and _id stay as they
	 * are.
	 */
	public void updateByuID(Users data) {
		writer.execSQL(
				"update Users set uEmail=?, pin=?, firstName=?, lastName=?, company=?, title=?, phone=? where uID=?",
				new Object[] { data.uEmail, data.pin, data.firstName,
						data.lastName, data.company, data.title, data.phone,
						data.uID });
	}

	/**
	 * For delete(3, 8) the statement becomes "delete from Users where uID in (?,?)". With no ids
	 * nothing runs, which also keeps deleteCharAt(-1) from running on an empty buffer.
	 */
	public void delete(Integer... integers) {
		if (integers.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (Integer i : integers)
				sb.append("?").append(",");
			sb.deleteCharAt(sb.length() - 1);
			writer.execSQL("delete from Users where uID in (" + sb + ")",
					integers);
		}
	}

	/**
	 * The query has no where or order by, so when there are several rows, which one comes back
	 * isn't fixed by the query. An empty table gives null.
	 */
	public Users findUser() {
		Cursor cursor = reader.rawQuery(
				"select * from Users",
				null);
		Users item = null;
		if (cursor.moveToNext()) {
			Integer _id = cursor.getInt(0);
			Integer uID = cursor.getInt(1);
			String uEmail = cursor.getString(2);
			String pin = cursor.getString(3);
			String firstName = cursor.getString(4);
			String lastName = cursor.getString(5);
			String company = cursor.getString(6);
			String title = cursor.getString(7);
			String phone = cursor.getString(8);

			item = new Users(_id, uID, uEmail, pin, firstName, lastName, company,
					title, phone);
		}
		cursor.close();
		return item;
	}

	public long getCount() {
		Cursor cursor = reader.query("Users", new String[] { "count(*)" },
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

/*
 * Robolectric tests for the local database: the schema version, the upgrade, and the insert, find,
 * update, delete and count behaviour of each table service, including how rows built from JSON
 * fill missing fields. The last test swaps each service's reader for a database whose cursor
 * factory records every cursor it makes, to check that lookups and counts close them.
 */
package sydavo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void schemaVersion12AndUpgradeDropsEveryRow() {
		DBOpenHelper helper = new DBOpenHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The version is 12. onUpgrade empties the data, so the logger row inserted just before is
		// gone, while all six tables exist again afterwards.
		assertEquals(12, db.getVersion());
		new LoggersService(ctx).insert("01/12/2026 10:00", "kept?");
		helper.onUpgrade(db, 11, 12);
		assertEquals(6, db.rawQuery("select name from sqlite_master where type='table' and name in "
				+ "('Users','Beacons','Boundries','Regions','Loggers','Status')", null).getCount());
		assertEquals(0, new LoggersService(ctx).getCount());
	}

	@Test
	public void usersFromJsonInsertUpdateDelete() throws Exception {
		UsersService users = new UsersService(ctx);
		// Keys missing from the JSON fall back to the base defaults, so company reads back as an
		// empty string.
		Users ann = new Users(new JSONObject("{_id:3,uID:7,uEmail:'a@b',pin:'1234',firstName:'Ann',lastName:'Lee'}"));
		assertEquals(3, (int) ann._id);
		users.insert(ann);
		Users found = users.findUser();
		assertEquals(7, (int) found.uID);
		assertEquals("", found.company);
		found.firstName = "Anna";
		users.update(found);
		found.lastName = "Li";
		found._id = 99;
		// updateByuID matches on uID, so the changed _id 99 does not block the update. delete()
		// with no argument and delete(8) both leave the row, and delete(7) removes it.
		users.updateByuID(found);
		assertEquals("Anna Li", users.findUser().firstName + " " + users.findUser().lastName);
		users.delete();
		users.delete(8);
		assertEquals(1, users.getCount());
		users.delete(7);
		assertNull(users.findUser());
	}

	@Test
	public void beaconsFromJsonFindByBIDUpdateDelete() throws Exception {
		BeaconsService beacons = new BeaconsService(ctx);
		beacons.insert(new Beacons(new JSONObject("{bID:5,category:'Session',name:'Door',major:1,action:'log',"
				+ "triggerProximity:'near',dwell:2,windowID:0,message:'m',log_message:'lm',clearance:1.5,active:1}")));
		Beacons found = beacons.findBybID(5);
		// Six fields are joined so one assertion covers them, with clearance reading back as 1.5.
		assertEquals("Session near 2 lm 1.5 1", found.category + " " + found.triggerProximity + " "
				+ found.dwell + " " + found.log_message + " " + found.clearance + " " + found.active);
		found.name = "Gate";
		found.bID = 6;
		// update matches on _id, so bID 6 replaces 5. updateBybID then matches on bID even with
		// _id set to 0.
		beacons.update(found);
		assertNull(beacons.findBybID(5));
		found.action = "notification";
		found._id = 0;
		beacons.updateBybID(found);
		assertEquals("Gate notification", beacons.findBybID(6).name + " " + beacons.findBybID(6).action);
		beacons.delete(6);
		assertEquals(0, beacons.getCount());
	}

	@Test
	public void regionsFromJsonFindByUuidUpdateDeleteById() throws Exception {
		RegionsService regions = new RegionsService(ctx);
		regions.insert(new Regions(new JSONObject("{name:'Hall',uuid:'U1',major:4,exitLog:1}")));
		Regions found = regions.findByuuid("U1");
		assertEquals("Hall 4 1", found.name + " " + found.major + " " + found.exitLog);
		found.name = "Foyer";
		regions.update(found);
		found.major = 9;
		found.uuid = "U1";
		regions.updateByuuid(found);
		assertEquals("Foyer 9", regions.findByuuid("U1").name + " " + regions.findByuuid("U1").major);
		// delete takes the row id, so found._id + 1 removes nothing.
		regions.delete(found._id + 1);
		assertEquals(1, regions.getCount());
		regions.delete(found._id);
		assertNull(regions.findByuuid("U1"));
	}

	@Test
	public void statusUpdatesAndClearResetsEveryRow() {
		StatusService status = new StatusService(ctx);
		// The two-argument insert leaves date null. clear() sets isReady to 1 and date to null on
		// every row but keeps both rows. An unknown key gives null.
		status.insert("5", 1);
		status.insert("6", 0, "2026:12:01:10:00:00");
		assertNull(status.findByKey("5").date);
		status.updateByKey(new Status(0, "5", 0, "2026:12:02:10:00:00"));
		status.updateReadyByKey(1, "6");
		assertEquals("0 2026:12:02:10:00:00", status.findByKey("5").isReady + " " + status.findByKey("5").date);
		assertEquals(1, (int) status.findByKey("6").isReady);
		status.clear();
		assertEquals(1, (int) status.findByKey("5").isReady);
		assertNull(status.findByKey("6").date);
		assertEquals(2, status.getCount());
		assertNull(status.findByKey("7"));
	}

	@Test
	public void loggersFindLastNewestFirst() {
		LoggersService loggers = new LoggersService(ctx);
		// An empty table gives an empty array, not null. With three rows, asking for two returns
		// the newest two, newest first.
		assertEquals(0, loggers.findLastLoggers(2).length);
		loggers.insert("d1", "one");
		loggers.insert("d2", "two");
		loggers.insert("d3", "three");
		Loggers[] last = loggers.findLastLoggers(2);
		assertEquals("three two", last[0].message + " " + last[1].message);
		assertEquals(3, loggers.getCount());
	}

	@Test
	public void lookupsAndCountsCloseTheirCursors() {
		UsersService users = new UsersService(ctx);
		RegionsService regions = new RegionsService(ctx);
		StatusService status = new StatusService(ctx);
		LoggersService loggers = new LoggersService(ctx);
		List<Cursor> opened = new ArrayList<Cursor>();
		// Opens the same file read-only with a factory that keeps each cursor it creates, then
		// makes it every service's reader. status.insert goes through the writer, so the eight
		// calls below must create eight cursors, all closed by the time they return.
		SQLiteDatabase recording = SQLiteDatabase.openDatabase(ctx.getDatabasePath("regoready.db").getPath(),
				(db, driver, table, query) -> {
					opened.add(new SQLiteCursor(driver, table, query));
					return opened.get(opened.size() - 1);
				}, SQLiteDatabase.OPEN_READONLY);
		for (DatabaseService service : new DatabaseService[] { users, regions, status, loggers })
			service.reader = recording;
		status.insert("5", 1);
		users.findUser();
		users.getCount();
		regions.findByuuid("U1");
		regions.getCount();
		status.findByKey("5");
		status.getCount();
		loggers.findLastLoggers(50);
		loggers.getCount();
		assertEquals(8, opened.size());
		for (Cursor cursor : opened)
			assertTrue(cursor.isClosed());
	}
}

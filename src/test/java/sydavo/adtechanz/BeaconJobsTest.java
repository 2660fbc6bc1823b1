/*
 * Robolectric tests for the beacon detector. Each test drives BeaconsDetectorService through the
 * ranging callback it registers with the location manager. It then checks the job server requests
 * and the per-beacon BeaconsStatus kept in the service's shared static maps. Beacon rows stored in
 * the local database decide whether a ranged beacon posts a notification, writes a log, waits out
 * a dwell count or is limited by clearance. startDetector builds MainActivity first, then the
 * service, and only then reads radio, so radio holds the callback of that service.
 */
package sydavo.adtechanz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bluecats.sdk.BCBeacon;
import com.bluecats.sdk.BCBeacon.BCProximity;
import com.bluecats.sdk.BCMicroLocationManager;
import com.bluecats.sdk.BCSite;
import com.bluecats.sdk.BlueCatsSDK;
import com.bluecats.sdk.IBlueCatsSDKCallback;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import sydavo.database.Beacons;
import sydavo.database.BeaconsService;
import sydavo.database.Loggers;
import sydavo.database.LoggersService;

public class BeaconJobsTest extends AppTestCase {

	/**
	 * Every test beacon uses this UUID and major 1, so status keys have the form UUID:1:minor.
	 */
	private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
	private MainActivity main;
	private BeaconsDetectorService service;
	private IBlueCatsSDKCallback radio;

	@Before
	public void startDetector() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		service = Robolectric.buildService(BeaconsDetectorService.class).create().get();
		radio = BCMicroLocationManager.getInstance().callback;
	}

	/**
	 * Inserts one active beacon row with major 1, using bID 5 as an example: name B5, message
	 * msg5, log text log5. It closes the service afterwards.
	 */
	private void store(int bID, String category, String action, String trigger, int dwell, int windowID, float clearance) {
		BeaconsService beacons = new BeaconsService(main);
		beacons.insert(new Beacons(0, bID, category, "B" + bID, 1, action, trigger, dwell, windowID, "msg" + bID,
				"log" + bID, clearance, 1));
		beacons.closeDatabase();
	}

	/** One ranging pass at the site; every other argument is a minor, followed by its proximity. */
	private void range(String site, Object... minorsAndProximities) {
		List<BCBeacon> beacons = new ArrayList<BCBeacon>();
		for (int i = 0; i < minorsAndProximities.length; i += 2)
			beacons.add(new BCBeacon(UUID, 1, (Integer) minorsAndProximities[i], (BCProximity) minorsAndProximities[i + 1]));
		radio.onDidRangeBeaconsForSiteID(new BCSite(site), beacons);
		// Runs whatever the callback posted to the main looper before the test asserts.
		idle();
	}

	/**
	 * Returns null for a minor that has never been ranged.
	 */
	private BeaconsStatus status(int minor) {
		return BeaconsDetectorService.mStatusMap.get(UUID + ":1:" + minor);
	}

	@Test
	public void serviceStartsSdkOnceWithItsToken() {
		// The SDK must be started with the app token constant. A second create must not replace
		// the callback, and assertSame checks that by identity.
		assertEquals("YOUR_BLUECATS_APP_TOKEN", BlueCatsSDK.appToken);
		assertTrue(BeaconsDetectorService.isRunning);
		Robolectric.buildService(BeaconsDetectorService.class).create();
		assertSame(radio, BCMicroLocationManager.getInstance().callback);
	}

	@Test
	public void serviceRecreatedWithoutTheActivityStillReports() {
		// Clearing isRunning and the activity context forces a fresh start with no activity
		// present. The entrance pass must still reach the job server as a push.
		BeaconsDetectorService.isRunning = false;
		BeaconsDetectorActivity.mContext = null;
		Robolectric.buildService(BeaconsDetectorService.class).create();
		radio = BCMicroLocationManager.getInstance().callback;
		range("iMedia Entrance", 1, BCProximity.BC_PROXIMITY_FAR);
		assertEquals(1, requests("action=push", "minor=1").size());
	}

	@Test
	public void notificationBeaconPostsAfterDwellAndIsRearmed() {
		store(5, "Booth", "notification", "near", 2, 0, 0);
		range("Hall", 5, BCProximity.BC_PROXIMITY_NEAR);
		range("Hall", 5, BCProximity.BC_PROXIMITY_FAR);
		assertEquals(0, status(5).searchedTimes);
		range("Hall", 5, BCProximity.BC_PROXIMITY_IMMEDIATE);
		assertTrue(requests("bID=5").isEmpty());
		range("Hall", 5, BCProximity.BC_PROXIMITY_NEAR);
		assertEquals(1, requests("POST /model_ajax.php", "bID=5", "message=msg5").size());
		assertEquals(1, requests("POST /model_ajax.php", "action=log", "bID=5", "date=").size());
		assertTrue(status(5).isReady);
		assertEquals(0, status(5).searchedTimes);
	}

	@Test
	public void logBeaconIsDisarmedAndReArmedOnSessionExit() {
		store(6, "Session", "log", "far", 0, 0, 0);
		range("Hall", 6, BCProximity.BC_PROXIMITY_FAR, 7, BCProximity.BC_PROXIMITY_NEAR);
		range("Hall", 6, BCProximity.BC_PROXIMITY_FAR);
		assertFalse(status(6).isReady);
		assertEquals(1, requests("action=log", "bID=6").size());
		assertFalse(BeaconsDetectorService.beaconsInside.containsKey(UUID + ":1:7"));

		radio.onDidExitSite(new BCSite("Hall"));
		idle();
		assertTrue(BeaconsDetectorService.beaconsInside.isEmpty());
		assertTrue(status(6).isReady);
		assertEquals(0, status(6).searchedTimes);
		assertEquals(1, requests("action=log", "bID=0").size());
	}

	@Test
	public void clearanceOneAllowsOnePostADay() {
		store(8, "Booth", "notification", "near", 0, 1, 1);
		range("Hall", 8, BCProximity.BC_PROXIMITY_NEAR);
		range("Hall", 8, BCProximity.BC_PROXIMITY_NEAR);
		assertEquals(1, requests("message=msg8").size());

		BeaconsStatus status = status(8);
		Calendar now = Calendar.getInstance();
		now.set(2026, Calendar.DECEMBER, 16, 0, 0, 0);
		now.set(Calendar.MILLISECOND, 0);
		status.postedDate = (Calendar) now.clone();
		status.postedDate.set(2026, Calendar.DECEMBER, 15, 12, 0, 0);
		assertTrue(status.compareTimeFromPostedDate(now, 0, 0, 1));
		status.postedDate.set(2026, Calendar.DECEMBER, 16, 12, 0, 0);
		assertFalse(status.compareTimeFromPostedDate(now, 0, 0, 1));
	}

	@Test
	public void entranceTreasureAndOtherSitesReport() {
		service.timeIntervalSinceDate = new Timestamp(System.currentTimeMillis() - 31000);
		range("iMedia Entrance", 1, BCProximity.BC_PROXIMITY_FAR);
		range("iMedia Entrance", 1, BCProximity.BC_PROXIMITY_FAR);
		assertEquals(2, requests("minor=1").size());
		assertEquals(1, requests("action=push", "minor=1", "proximity=3").size());

		for (int pass = 0; pass < 2; pass++) {
			service.timeIntervalSinceDate = new Timestamp(System.currentTimeMillis() - 31000);
			range("Treasure Hunt", 2, BCProximity.BC_PROXIMITY_NEAR);
		}
		range("Treasure Hunt", 2, BCProximity.BC_PROXIMITY_FAR);
		assertEquals(1, requests("action=push", "minor=2").size());
		assertEquals(2, requests("action=log", "minor=2").size());

		service.timeIntervalSinceDate = new Timestamp(System.currentTimeMillis() - 31000);
		range("Hall", 3, BCProximity.BC_PROXIMITY_IMMEDIATE);
		range("Hall", 3, BCProximity.BC_PROXIMITY_IMMEDIATE);
		assertEquals(1, requests("action=log", "minor=3", "proximity=1").size());
	}

	@Test
	public void dataRecheckReloadsTrackedSettings() {
		store(9, "Booth", "notification", "near", 0, 0, 0);
		range("Hall", 9, BCProximity.BC_PROXIMITY_UNKNOWN);
		assertEquals(2, status(9).proximityLevel);
		BeaconsService beacons = new BeaconsService(main);
		Beacons changed = beacons.findBybID(9);
		changed.triggerProximity = "far";
		changed.active = 0;
		beacons.updateBybID(changed);
		BeaconsDetectorService.dataRecheck(main);
		assertEquals(3, status(9).proximityLevel);
		assertFalse(status(9).isUseful);
	}

	@Test
	public void logBeaconPostsAndRecordsTodaysEntry() {
		store(4, "Booth", "log", "near", 0, 0, 0);
		range("Hall", 4, BCProximity.BC_PROXIMITY_FAR);
		status(4).logBeacon("tok");
		String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
		assertEquals(1, requests("action=log", "token=tok", "bID=4", "date=" + today).size());
		Loggers entry = new LoggersService(main).findLastLoggers(1)[0];
		assertTrue(entry.date.startsWith(today));
		assertEquals("log4", entry.message);
	}
}

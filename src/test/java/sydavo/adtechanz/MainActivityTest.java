/*
 * Robolectric tests for the app's screens. They cover StartupActivity's hand-off to MainActivity,
 * the web view's setup and page bridge, touch gestures, pull to refresh, the back key, photo
 * upload, and the Bluetooth and location checks that start the beacon detector. Each test runs
 * against the job server that AppTestCase starts, so the app's requests are matched by substrings
 * of what that server recorded.
 */
package sydavo.adtechanz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bluecats.sdk.BCBeacon;
import com.bluecats.sdk.BCMicroLocationManager;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import sydavo.database.LoggersService;
import sydavo.database.StatusService;
import sydavo.database.Users;
import sydavo.database.UsersService;

public class MainActivityTest extends AppTestCase {

	private static final String INDEX = "file:///android_asset/index.html";

	/**
	 * Switches both the GPS and the network location providers together, so location is either
	 * fully on or fully off.
	 */
	private static void setDevice(boolean bluetooth, boolean location) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, location);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, location);
	}

	/**
	 * Builds a touch event with one pointer per x value, all at y 0, with ids counting up from 0.
	 * Three values make a three-finger event.
	 */
	private static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
		}
		return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void launchRegistersAndOpensMainActivity() {
		// setup runs onCreate and the in-place background task, which stores the id. idle then
		// delivers onPostExecute, which starts MainActivity and finishes the launcher.
		ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
		idle();
		String regId = GcmClient.getRegistrationId(startup.get());
		assertTrue(regId.startsWith(GcmClient.SENDER_ID + ":"));
		Intent next = shadowOf(startup.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(startup.get().isFinishing());

		// MainActivity is built from the exact intent that StartupActivity started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("StartupActivity opened MainActivity showing " + main.mWebView.getUrl()
				+ "; job server stand-in at " + server.url() + "; push registration id " + regId);
		assertEquals(INDEX, main.mWebView.getUrl());
	}

	@Test
	public void mainScreenBindsBridgeInsideSwipeLayout() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.mWebView.getParent() instanceof SwipeRefreshLayout);
		assertTrue(main.mWebView.getSettings().getJavaScriptEnabled());
		assertEquals(INDEX, main.mWebView.getUrl());
	}

	@Test
	public void pageChoosesJobServerAndJobPageAsksForIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The bridge registered under AppBridge is the activity itself. onData stores the given
		// URL as the shared job URL.
		MainActivity bridge = (MainActivity) shadowOf(main.mWebView).getJavascriptInterface("AppBridge");
		bridge.onData("http://jobs.test/a/");
		assertEquals("http://jobs.test/a/", MainActivity.jobURL);

		// With jobURL reset to noURL, a touch on a job server page makes the web view ask the page
		// for its URL through javascript:job_url().
		MainActivity.jobURL = "noURL";
		main.mWebView.loadUrl("http://jobs.test/a/home.php");
		main.mWebView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
		assertEquals("javascript:job_url()", main.mWebView.getUrl());
	}

	@Test
	public void threeFingerSwipeShowsActivityLogOldestFirst() {
		LoggersService loggers = new LoggersService(RuntimeEnvironment.getApplication());
		loggers.insert("01/12/2026 10:00", "first");
		loggers.insert("02/12/2026 11:00", "it's second");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final List<String> loaded = new ArrayList<String>();
		main.mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loaded.add(url);
			}
		});
		shadowOf(main.mWebView).performSuccessfulPageLoadClientCallbacks();
		main.mWebView.loadUrl(MainActivity.jobURL + "home.php");
		main.mWebView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 20, 30));
		main.mWebView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 900, 910, 920));
		main.mWebView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 900));
		idle();
		assertEquals(Arrays.asList(MainActivity.jobURL + "home.php", "javascript:Logger.activities=[];",
				"javascript:Logger.addItem('01/12/2026 10:00','first');",
				"javascript:Logger.addItem('02/12/2026 11:00','it\\'s second');", MainActivity.jobURL + "activities.php"), loaded);
	}

	@Test
	public void pullToRefreshClearsBeaconStatesOnHomeAndRefillsLog() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BeaconsStatus tracked = new BeaconsStatus(main, new BCBeacon("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 1, 5,
				BCBeacon.BCProximity.BC_PROXIMITY_NEAR), "Hall");
		BeaconsDetectorService.mStatusMap.put("k", tracked);
		BeaconsDetectorService.beaconsInside.put("k", true);
		StatusService status = new StatusService(main);
		status.updateReadyByKey(0, "5");
		// The listener is read by reflection from the layout's mListener field so the test can
		// call onRefresh directly.
		SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(main.swipeLayout, "mListener");

		main.mWebView.loadUrl(MainActivity.jobURL + "home.php");
		refresh.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(BeaconsDetectorService.mStatusMap.isEmpty());
		assertTrue(BeaconsDetectorService.beaconsInside.isEmpty());
		assertEquals(1, (int) status.findByKey("5").isReady);
		assertEquals(1, shadowOf(main.mWebView).getReloadInvocations());

		new LoggersService(main).insert("03/12/2026 09:00", "seen");
		main.mWebView.loadUrl(MainActivity.jobURL + "activities.php");
		refresh.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("javascript:Logger.addItem('03/12/2026 09:00','seen');", main.mWebView.getUrl());
		assertFalse(main.swipeLayout.isRefreshing());
	}

	@Test
	public void backKeyGoesBackOrClosesBeforeIndex() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView web = shadowOf(main.mWebView);
		web.pushEntryToHistory(INDEX);
		web.pushEntryToHistory(MainActivity.jobURL + "home.php");
		web.pushEntryToHistory(MainActivity.jobURL + "activities.php");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(main.isFinishing());
	}

	@Test
	public void galleryPhotoReachesJobServerWithStoredUser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UsersService users = new UsersService(main);
		users.insert(new Users(0, 7, "a@b", "1234", "Ann", "Lee", "", "", ""));
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));

		main.loadImagefromGallery(null);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertEquals(1, requests("POST /model_ajax.php", "action=update_photo", "uID=7", "image=/9j/").size());

		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bluetoothOffAsksOnceReportsAndStartsDetectorOnce() {
		setDevice(false, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
		assertEquals(1, requests("GET /device_status.php", "token=&b=0&i=1").size());
		assertEquals(BeaconsDetectorService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void noBluetoothShowsToastAndStartsNoDetector() {
		// Without Bluetooth support the activity shows a toast and starts no detector service.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void resumeAndPauseReachTheBeaconManager() {
		setDevice(true, true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(BCMicroLocationManager.getInstance().inForeground);
		main.pause();
		assertFalse(BCMicroLocationManager.getInstance().inForeground);
		main.resume();
		assertTrue(BCMicroLocationManager.getInstance().inForeground);
		idle();
		assertEquals(2, requests("GET /device_status.php", "b=1&i=1").size());
	}
}

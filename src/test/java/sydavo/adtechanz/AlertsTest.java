/*
 * Robolectric tests for the push and alert path. A push broadcast opens AlertDialogActivity with
 * extras taken from the payload, and a send error posts a notification that reopens
 * StartupActivity. Each alert action shows its titled dialog and plays a sound, and accepting a
 * connection request posts to the job server. Two smaller checks cover the page action screen and
 * the camera screen.
 */
package sydavo.adtechanz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sydavo.database.Users;
import sydavo.database.UsersService;

public class AlertsTest extends AppTestCase {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The package is set so the broadcast reaches only this app's own receiver.
	 */
	private Intent push() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
	}

	/**
	 * Builds and fully sets up an AlertDialogActivity for user 12 with the given action. The bID
	 * extra is added only when it is not null, which is how a case picks the beacon dialog.
	 */
	private AlertDialogActivity alert(String bID, String action) {
		Intent intent = new Intent(app, AlertDialogActivity.class).putExtra("alert", "Hello").putExtra("action", action)
				.putExtra("user", "12");
		if (bID != null)
			intent.putExtra("bID", bID);
		return Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
	}

	@Test
	public void pushMessageOpensAlertAndErrorNotifies() {
		app.sendBroadcast(push().putExtra("aps", "{alert:'Hi',title:'Message',badge:'3'}").putExtra("request", "12")
				.putExtra("beacon", "{bID:'5'}"));
		idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlertDialogActivity.class.getName(), opened.getComponent().getClassName());
		Bundle extras = opened.getExtras();
		// Joins five extras so one assertion checks them all: alert from the payload's alert, user
		// from request, action from title, badge from badge, and bID from the beacon JSON.
		assertEquals("Hi 12 Message 3 5", extras.getString("alert") + " " + extras.getString("user") + " "
				+ extras.getString("action") + " " + extras.getString("badge") + " " + extras.getString("bID"));

		app.sendBroadcast(push().putExtra("message_type", "send_error"));
		idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification error = shadowOf(notifications).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
		Intent tapped = shadowOf(error.contentIntent).getSavedIntent();
		assertEquals(StartupActivity.class.getName(), tapped.getComponent().getClassName());
	}

	@Test
	public void eachAlertShowsItsDialogWithSoundAndAcceptPosts() {
		// Registers the pop sound with a 100 ms duration so the shadow player can prepare and
		// start it. The create listener collects every player, so each case can check the newest
		// one.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.pop),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		new UsersService(app).insert(new Users(0, 7, "a@b", "1234", "Ann", "Lee", "", "", ""));

		// Each row is bID, action and expected title. Only a non-null bID gives Beacon Found. The
		// last row leaves the Connection Request dialog as the latest one for the Accept click
		// below.
		String[][] cases = { { "5", "Message", "Beacon Found" }, { null, "Connection Accepted", "Connection Accepted" },
				{ null, "Message", "Message" }, { null, "ad:tech NZ", "ad:tech NZ" }, { null, "Connection Request", "Connection Request" } };
		AlertDialogActivity shown = null;
		for (String[] c : cases) {
			shown = alert(c[0], c[1]);
			assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
		}
		AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Accept", request.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		request.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The accept post carries the requester id 12 and, as JSON, the id and names of the user
		// row inserted above.
		assertEquals(1, requests("action=accept", "uID=12", "my_info={\"uID\":\"7\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}").size());
		assertTrue(shown.isFinishing());
		// An action with no matching dialog finishes the activity at once.
		assertTrue(alert(null, "Unknown").isFinishing());
	}

	@Test
	public void pageActionCallsMakeAPass() {
		AccesJavascript page = Robolectric.buildActivity(AccesJavascript.class).setup().get();
		assertEquals("javascript:make_a_pass();", ((MyWebView) page.findViewById(R.id.webView)).getUrl());
	}

	@Test
	public void cameraScreenOpens() {
		assertTrue(Robolectric.buildActivity(CameraActivity.class).setup().get().getWindow().getDecorView().isShown());
	}
}

package sydavo.adtechanz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestCase {

	@Test
	public void launchRegistersAndOpensMainActivity() {
		ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
		idle();
		String regId = GcmClient.getRegistrationId(startup.get());
		assertTrue(regId.startsWith(GcmClient.SENDER_ID + ":"));
		Intent next = shadowOf(startup.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(startup.get().isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("StartupActivity opened MainActivity showing " + main.mWebView.getUrl()
				+ "; job server stand-in at " + server.url() + "; push registration id " + regId);
		assertEquals("file:///android_asset/index.html", main.mWebView.getUrl());
	}

	@Test
	public void mainScreenBindsBridgeInsideSwipeLayout() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.mWebView.getParent() instanceof SwipeRefreshLayout);
		assertEquals(main, shadowOf(main.mWebView).getJavascriptInterface("AppBridge"));
		assertTrue(main.mWebView.getSettings().getJavaScriptEnabled());
		assertEquals("file:///android_asset/index.html", main.mWebView.getUrl());
	}
}

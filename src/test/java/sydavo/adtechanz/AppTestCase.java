package sydavo.adtechanz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jobserver.JobServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app's background tasks in place and points it at a job server stand-in of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected JobServer server;

	@Before
	public void startJobServer() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = new JobServer(0);
		MainActivity.jobURL = server.url();
		BeaconsDetectorService.isRunning = false;
		BeaconsDetectorService.mStatusMap.clear();
		BeaconsDetectorService.beaconsInside.clear();
	}

	@After
	public void stopJobServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The requests the job server got whose line holds each part. */
	protected List<String> requests(String... parts) {
		List<String> found = new ArrayList<String>();
		for (String request : server.requests.toArray(new String[0])) {
			boolean all = true;
			for (String part : parts)
				all &= request.contains(part);
			if (all)
				found.add(request);
		}
		return found;
	}
}

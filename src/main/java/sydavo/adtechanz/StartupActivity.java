/*
 * Launcher that, on a background task, reuses the stored push registration id or registers for a
 * new one. It then starts MainActivity and finishes itself on the UI thread. A failed registration
 * is only logged, so MainActivity opens either way.
 */
package sydavo.adtechanz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

/**
 * The launcher: registers the device for push in the background, then opens MainActivity.
 */
public class StartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String regId = GcmClient.getRegistrationId(getApplicationContext());
				try {
					// Only an empty stored id triggers registration. If register throws, regId
					// keeps its empty value.
					if (regId.isEmpty()) {
						regId = GcmClient.register(getApplicationContext());
					}
				} catch (Exception e) {
					Log.e("GCM", "register: " + e);
				}
				return regId;
			}

			@Override
			protected void onPostExecute(String regId) {
				Log.i("GCM", "registration id: " + regId);
				startActivity(new Intent(StartupActivity.this, MainActivity.class));
				finish();
			}
		}.execute(null, null, null);
	}
}

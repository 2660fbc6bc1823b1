package sydavo.adtechanz;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push and keeps its registration id on the device.
 */
public class GcmClient {

	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * The stored registration id, or "" before registration.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Blocks on the push service, so it runs off the UI thread.
	 */
	public static String register(Context context) throws IOException {
		String regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		return regId;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(GcmClient.class.getSimpleName(), Context.MODE_PRIVATE);
	}
}

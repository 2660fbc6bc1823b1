// Stand-in for the beacon SDK (a device's radio is not to be had here): it keeps the app token it
// was started with. Not the SDK itself.
package com.bluecats.sdk;

import android.content.Context;

public class BlueCatsSDK {

	public static String appToken;

	public static void startPurringWithAppToken(Context context, String token) {
		appToken = token;
	}
}

// Stand-in for the beacon SDK's location manager: it keeps the callback it was given, so that a run
// can hand it sites and beacons as the radio would, and whether the app is in the foreground.
package com.bluecats.sdk;

public class BCMicroLocationManager {

	private static final BCMicroLocationManager instance = new BCMicroLocationManager();

	public IBlueCatsSDKCallback callback;
	public boolean inForeground;

	public static BCMicroLocationManager getInstance() {
		return instance;
	}

	public void startUpdatingMicroLocation(IBlueCatsSDKCallback callback) {
		this.callback = callback;
	}

	public void didEnterForeground() {
		inForeground = true;
	}

	public void didEnterBackground() {
		inForeground = false;
	}
}

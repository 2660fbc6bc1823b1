// Stand-in for the beacon SDK's callback: what the radio reports to the app.
package com.bluecats.sdk;

import java.util.List;

public interface IBlueCatsSDKCallback {

	void onDidEnterSite(BCSite site);

	void onDidExitSite(BCSite site);

	void onDidUpdateNearbySites(List<BCSite> sites);

	void onDidRangeBeaconsForSiteID(BCSite site, List<BCBeacon> beacons);

	void onDidUpdateMicroLocation(List<BCMicroLocation> microLocations);
}

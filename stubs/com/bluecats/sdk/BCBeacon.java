// Stand-in for the beacon SDK's beacon: an iBeacon reading, its key being "UUID:major:minor".
package com.bluecats.sdk;

public class BCBeacon {

	public enum BCProximity {
		BC_PROXIMITY_IMMEDIATE, BC_PROXIMITY_NEAR, BC_PROXIMITY_FAR, BC_PROXIMITY_UNKNOWN
	}

	private final String proximityUUID;
	private final Integer major;
	private final Integer minor;
	private final BCProximity proximity;

	public BCBeacon(String proximityUUID, Integer major, Integer minor, BCProximity proximity) {
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
		this.proximity = proximity;
	}

	public BCProximity getProximity() {
		return proximity;
	}

	public Integer getMinor() {
		return minor;
	}

	public String getIBeaconKey() {
		return proximityUUID + ":" + major + ":" + minor;
	}
}

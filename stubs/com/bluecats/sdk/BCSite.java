// Stand-in for the beacon SDK's site: a place known by its name.
package com.bluecats.sdk;

public class BCSite {

	private final String name;

	public BCSite(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

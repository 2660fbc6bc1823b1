// Stand-in for the beacon SDK's micro-location, which the app receives and does not read.
package com.bluecats.sdk;

public class BCMicroLocation {
}

/*
 * Stand-in for the ad service's request (not the real ad library): it keeps
 * the keywords and test devices it is given, and nothing is sent.
 */
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final List<String> keywords = new ArrayList<String>();
	private final List<String> testDevices = new ArrayList<String>();

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}

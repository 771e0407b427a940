/*
 * Stand-in for the ad service's banner sizes (not the real ad library): the
 * sizes the app chooses from, with their heights in dp.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(50);
	public static final AdSize IAB_BANNER = new AdSize(60);
	public static final AdSize IAB_LEADERBOARD = new AdSize(90);

	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}

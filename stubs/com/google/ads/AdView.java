/*
 * Stand-in for the ad service's banner view (not the real ad library): an empty
 * layout that requests and shows no ad. Only the members the app calls.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** Does nothing: no ad is fetched. */
	public void loadAd(AdRequest request) {
	}
}

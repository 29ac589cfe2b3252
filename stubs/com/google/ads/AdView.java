/*
 * Stand-in for the ad SDK's AdView, a service that is not rebuilt here: an empty view that the
 * activities add to their layout; loadAd shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * Ignores adSize and adUnitId, which the SDK's AdView uses to size and fill the banner.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}

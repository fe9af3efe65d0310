/*
 * Stand-in for the ad network's interstitial: no ad network can be had here, so it never has an
 * ad to show and reports itself disabled; show() runs its action at once.
 */
package com.mivorio.dev337735.app647583;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {
	@Override
	protected boolean canShowAd() {
		return false;
	}

	@Override
	protected boolean showAd(final Activity activity) {
		return false;
	}

	@Override
	protected void load() {
	}

	@Override
	protected boolean isLoaded() {
		return false;
	}

	@Override
	protected boolean hasAd() {
		return false;
	}

	@Override
	protected int getState() {
		return InterstitialState.DISABLED;
	}
}

/*
 * Stand-in for the ad service: no ad network can be had here, so no banner is shown and the ad
 * layouts stay empty.
 */
package com.mivorio.dev337735.app647583;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {
	private AdHelper() {
	}

	public static void loadAd(final Activity activity, final LinearLayout adLayout) {
	}

	public static void loadBanner(final Activity activity, final LinearLayout adLayout,
			final AdSettings.Placement placement) {
	}

	public static void onInterstitialFinished() {
	}
}

/*
 * Decides on each launch whether to start the screen at once or only through the interstitial's
 * callback. It counts launches in private preferences against a saved event count. A saved count
 * of zero means none was stored, so a count is chosen.
 */
package com.mivorio.dev337735.app647583;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Starts the app's screens. Every few launches, as many as the saved interstitial event count,
 * the launch waits behind the interstitial and a new count is chosen.
 */
public final class ActivityLauncher {
	private static final String PREFS_NAME = "com.mivorio.dev337735.app647583.interstitial";
	private static final String EVENT_COUNT_KEY = "interstitialAdEventCount";
	private static final String LAUNCH_COUNT_KEY = "interstitialLaunchCount";

	private static final InterstitialHelperBase interstitial = new InterstitialHelper();

	private ActivityLauncher() {
	}

	public static void start(final Activity activity, final Intent intent) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int eventCount = prefs.getInt(EVENT_COUNT_KEY, 0);
		if (eventCount == 0) {
			eventCount = InterstitialHelperBase.chooseEventCount(activity);
		}

		// Kept beside the event count, so the count of launches also persists across restarts.
		final int launchCount = prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1;
		// Example: with an event count of 3 and a saved launch count of 2, launchCount is 3, so
		// this launch is gated and the saved count goes back to 0; from 0, the next launch gives 1
		// and starts straight away.
		final boolean gate = launchCount >= eventCount;
		prefs.edit().putInt(LAUNCH_COUNT_KEY, gate ? 0 : launchCount).apply();

		if (gate) {
			InterstitialHelperBase.chooseEventCount(activity);
			// The activity starts only when the helper runs this Runnable.
			interstitial.show(new Runnable() {
				@Override
				public void run() {
					activity.startActivity(intent);
				}
			});
		} else {
			activity.startActivity(intent);
		}
	}
}

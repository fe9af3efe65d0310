/*
 * Base for interstitial ad helpers: subclasses handle loading, state and display, while this class
 * holds an action to run once the ad flow ends. show stores the action and runs it at once when
 * ads are disabled, no ad is available or the state is HIDDEN; onTimeout and onFailed run it only
 * in TIMED_OUT or CONNECTING states. runPending clears the action after running it, so each stored
 * action runs at most once. Static fields share audio pause state and a random event count kept in
 * shared preferences.
 */
package com.mivorio.dev337735.app647583;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public abstract class InterstitialHelperBase {

	private Runnable pendingAction;

	boolean enabled = true;

	static boolean waitingForAudio = false;

	protected abstract boolean canShowAd();

	protected abstract boolean showAd(final Activity activity);

	protected abstract void load();

	protected abstract boolean isLoaded();

	protected abstract boolean hasAd();

	protected abstract int getState();

	static AudioItem pendingAudio;

	static Context appContext;

	static android.support.v4.content.LocalBroadcastManager receiverManager;
	static AudioServiceReceiver audioReceiver;

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "".equals(intent.getAction())) {
				String action = intent.getStringExtra("");

				// Enum.valueOf throws if the extra is not a State constant name; only Paused is
				// handled, and only while waitingForAudio is set.
				AudioPlayback.State kind = AudioPlayback.State
						.valueOf(action);
				switch (kind) {
				case Paused:
					if (waitingForAudio) {
						pendingAudio = intent.getParcelableExtra("");

						waitingForAudio = false;
					}

					break;
				}
			}
		}
	}

	static int chooseEventCount(Context context) {
		Random rand = new Random();

		// Pick an event count between 2 and 4
		int eventCount = rand.nextInt(3) + 2;
		saveEventCount(context, eventCount);
		return eventCount;
	}

	static void saveEventCount(Context context, int eventCount) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev337735.app647583.interstitial",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("interstitialAdEventCount", eventCount);
		editor.apply();
	}

	protected void onHidden() {

	}

	protected final void onTimeout() {
		if (getState() == InterstitialState.TIMED_OUT) {
			runPending();
		}

		AdHelper.onInterstitialFinished();
	}

	protected final void onFailed() {
		if (getState() == InterstitialState.CONNECTING || getState() == InterstitialState.TIMED_OUT) {
			runPending();
		}

		AdHelper.onInterstitialFinished();
	}

	private void runPending() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	/**
	 * Stores the action to run once the interstitial is done.
	 *
	 * @return whether an ad is available
	 */
	public final boolean show(final Runnable pendingAction) {
		// The action is stored first, so when an ad is shown it stays pending for onTimeout or
		// onFailed.
		this.pendingAction = pendingAction;

		if (getState() == InterstitialState.DISABLED) {
			runPending();
			AdHelper.onInterstitialFinished();
			// A disabled state still reports whether an ad exists, though the action has already
			// run.
			return hasAd();
		}

		boolean result = hasAd();

		if (!result || getState() == InterstitialState.HIDDEN) {
			runPending();
			AdHelper.onInterstitialFinished();
		}

		return result;
	}
}

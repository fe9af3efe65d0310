/*
 * Robolectric tests for how the gallery gates its launches behind an interstitial, how
 * InterstitialHelperBase decides when to run the action it is given, how its audio receiver clears
 * the shared static waitingForAudio flag, and how Glide is set up. The nested Interstitial fakes
 * the ad network through one state number and one ad flag, so each case sets up the helper's
 * inputs directly. The first test drives the real screen through its shared preferences. The
 * others call the helper's callbacks in a fixed order and count how often the action ran.
 */
package com.mivorio.dev337735.app647583;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	/** An interstitial whose state and ad the test sets, counting how often the action runs. */
	static final class Interstitial extends InterstitialHelperBase {
		/**
		 * Not final, so a test can move the fake to a new state between callbacks, as the waiting
		 * case does.
		 */
		int state;
		boolean ad;
		int runs;

		/**
		 * Each case compares this counter with 0 or 1 to tell whether show or a later callback ran
		 * the action.
		 */
		final Runnable action = () -> runs++;

		Interstitial(final int state, final boolean ad) {
			this.state = state;
			this.ad = ad;
		}

		/**
		 * Every ad query below answers with the one flag, so true means loaded, present and shown,
		 * and false means none of these.
		 */
		@Override
		protected boolean canShowAd() {
			return ad;
		}

		@Override
		protected boolean showAd(final Activity activity) {
			return ad;
		}

		/**
		 * Left empty, so loading never changes state or ad behind the test's back.
		 */
		@Override
		protected void load() {
		}

		@Override
		protected boolean isLoaded() {
			return ad;
		}

		@Override
		protected boolean hasAd() {
			return ad;
		}

		@Override
		protected int getState() {
			return state;
		}
	}

	@Test
	public void tapsAreGatedEveryEventCountLaunches() throws Exception {
		final Activity index = Robolectric.buildActivity(Gallery206749.class).setup().get();
		final RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
		// The main looper has to run once so the RecyclerView lays out its children before
		// getChildAt and the clicks.
		shadowOf(Looper.getMainLooper()).idle();
		final SharedPreferences prefs = index.getSharedPreferences(
				"com.mivorio.dev337735.app647583.interstitial", Context.MODE_PRIVATE);

		grid.getChildAt(0).performClick();
		assertNotNull(shadowOf(index).getNextStartedActivity());
		// After the first launch, the stored threshold must be a new value from 2 to 4.
		final int chosen = prefs.getInt("interstitialAdEventCount", 0);
		assertTrue(chosen >= 2 && chosen <= 4);

		// Five launches in all reach a count of 5: the fifth goes through the interstitial, which
		// has no ad and lets it through once, and a new count is chosen.
		prefs.edit().putInt("interstitialAdEventCount", 5).commit();
		// Taps 2 to 5 click children 2, 3, 0 and 1, because tap % 4 wraps around the first four
		// cells.
		for (int tap = 2; tap <= 5; tap++) {
			// The threshold stays at 5 through taps 2 to 4. Only the fifth launch replaces it.
			assertEquals(5, prefs.getInt("interstitialAdEventCount", 0));
			grid.getChildAt(tap % 4).performClick();
			assertNotNull(shadowOf(index).getNextStartedActivity());
			// A second null read proves that each tap started exactly one activity, even on the
			// fifth tap through the interstitial.
			assertNull(shadowOf(index).getNextStartedActivity());
		}
		final int next = prefs.getInt("interstitialAdEventCount", 0);
		assertTrue(next >= 2 && next <= 4);
	}

	@Test
	public void showRunsTheActionAtOnceOnlyWithoutAnAdToWaitFor() {
		// These three are expected to run the action at once: disabled with an ad, connecting
		// without one, and hidden with one.
		final Interstitial[] atOnce = { new Interstitial(InterstitialState.DISABLED, true),
				new Interstitial(InterstitialState.CONNECTING, false),
				new Interstitial(InterstitialState.HIDDEN, true) };
		for (final Interstitial interstitial : atOnce) {
			interstitial.show(interstitial.action);
			// A failure that arrives after the action has run must not run it a second time. The
			// count stays at 1.
			interstitial.onFailed();
			assertEquals(1, interstitial.runs);
		}

		final Interstitial waiting = new Interstitial(InterstitialState.CONNECTING, true);
		// true from show means the action is held until the ad finishes. A timeout that comes
		// while the state is still CONNECTING runs nothing.
		assertTrue(waiting.show(waiting.action));
		waiting.onTimeout();
		assertEquals(0, waiting.runs);
		waiting.onFailed();
		waiting.state = InterstitialState.TIMED_OUT;
		waiting.onTimeout();
		// After a failure and then a timeout in TIMED_OUT, the action has run exactly once.
		assertEquals(1, waiting.runs);

		// Even with an ad, show in TIMED_OUT holds the action until onTimeout releases it.
		final Interstitial timedOut = new Interstitial(InterstitialState.TIMED_OUT, true);
		timedOut.show(timedOut.action);
		assertEquals(0, timedOut.runs);
		timedOut.onTimeout();
		assertEquals(1, timedOut.runs);
	}

	@Test
	public void pausedAudioIsTakenOnlyWhileWaitedFor() {
		// The flag is static and shared by every helper, so the test sets it directly and then
		// checks that the receiver clears it.
		InterstitialHelperBase.waitingForAudio = true;
		final Intent paused = new Intent("").putExtra("", AudioPlayback.State.Paused.name());
		// The receiver is called directly, with no registration, and gets an intent that carries
		// the Paused state's name.
		new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
		assertFalse(InterstitialHelperBase.waitingForAudio);
	}

	@Test
	public void glideFindsTheModuleAndDecodesInFullQuality() throws Exception {
		// getDecodeFormat is private, so reflection reads the format from the instance that
		// Glide.get builds.
		final Method format = Glide.class.getDeclaredMethod("getDecodeFormat");
		format.setAccessible(true);
		// ARGB_8888 keeps 4 bytes per pixel, which is full colour and alpha.
		assertEquals(DecodeFormat.PREFER_ARGB_8888, format.invoke(Glide.get(RuntimeEnvironment.getApplication())));
	}
}

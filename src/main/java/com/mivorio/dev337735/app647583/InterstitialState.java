/*
 * Plain int codes from 0 to 3 rather than an enum; the class only holds these constants and cannot
 * be instantiated.
 */
package com.mivorio.dev337735.app647583;

/** The states that an interstitial helper reports from getState(). */
public final class InterstitialState {
	public static final int DISABLED = 0;
	public static final int CONNECTING = 1;
	public static final int TIMED_OUT = 2;
	public static final int HIDDEN = 3;

	private InterstitialState() {
	}
}

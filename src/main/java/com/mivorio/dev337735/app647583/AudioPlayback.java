/*
 * Holds only the State enum, whose single value is Paused.
 */
package com.mivorio.dev337735.app647583;

/** Audio playback as the audio service reports it. */
public final class AudioPlayback {
	public enum State {
		Paused
	}

	private AudioPlayback() {
	}
}

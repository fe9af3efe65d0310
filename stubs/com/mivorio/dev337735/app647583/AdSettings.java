/*
 * Stand-in for the ad service's settings: the banner placements that the screens ask for.
 */
package com.mivorio.dev337735.app647583;

public final class AdSettings {
	public enum Placement {
		CONTENT
	}

	private AdSettings() {
	}
}

/*
 * isWallpaperDisabled always answers false, so nothing here switches wallpaper features off.
 */
package com.mivorio.dev337735.app647583;

/** Features that a build leaves out. */
public final class BuildFlags {
	private BuildFlags() {
	}

	public static boolean isWallpaperDisabled() {
		return false;
	}
}

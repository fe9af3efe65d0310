/*
 * Both checks always answer false. showFallback starts ACTION_SET_WALLPAPER, and startActivity
 * throws ActivityNotFoundException when no activity handles that intent.
 */
package com.mivorio.dev337735.app647583;

import android.app.Activity;
import android.content.Intent;

/** Device differences in setting the wallpaper. */
public final class WallpaperHelper {
	private WallpaperHelper() {
	}

	/** Whether this device needs the Set As chooser even where a direct set would do. */
	public static boolean isDirectSetUnsupported() {
		return false;
	}

	/** Whether there is a way to set the wallpaper besides the direct set. */
	public static boolean hasFallback() {
		return false;
	}

	/** Opens the system's wallpaper picker. */
	public static void showFallback(final Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}

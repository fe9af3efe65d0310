/*
 * Helpers shared by the Robolectric tests, which act as a user or the system would. Every step
 * that posts work to the main looper is followed by an idle of that looper, so assertions see its
 * effects. idleUntil polls until background loads finish, longPressAndChoose drives the context
 * menu, and chosen unwraps the intent a share starts. The remaining helpers check the wallpaper
 * and its toast, rename the first photo through a Resources wrapper, and read asset bytes.
 */
package com.mivorio.dev337735.app647583;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** What the tests do as a person or the system would: wait, long-press, read what was shared. */
final class TestSupport {
	static final String PHOTOS = "Gallery206749/gallery_0/";
	static final String[] STORAGE = { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private TestSupport() {
	}

	/** Runs the main looper until the background image loads have landed. */
	static void idleUntil(final BooleanSupplier done) throws InterruptedException {
		// Checks up to 500 times with 10 ms sleeps, about five seconds in all. A condition that is
		// already true returns before any sleep. Sleeping lets worker threads finish, and idling
		// delivers the results they posted.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If the condition never came true, the test fails here instead of going on with
		// half-loaded state.
		assertTrue(done.getAsBoolean());
	}

	/** Long-presses the view and picks the context menu's entry at index. */
	static void longPressAndChoose(final View view, final int index) {
		// performLongClick returns true only when a listener took the press, so this proves the
		// menu was offered.
		assertTrue(view.performLongClick());
		// The latest dialog must be an AlertDialog. Any other kind fails with a
		// ClassCastException.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		// Runs whatever the chosen menu entry posted before the caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent inside the chooser that the activity started last. */
	static Intent chosen(final Activity activity) {
		// Reading takes the intent off the activity's queue, so a second call sees the next
		// launch, or null.
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		// A chooser carries its target intent in EXTRA_INTENT. When nothing was started, null
		// comes back.
		return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * The photo is the system wallpaper, and the system's change broadcasts, sent twice, show the
	 * success toast once.
	 */
	static void assertWallpaperSetWithOneToast() {
		final Application app = RuntimeEnvironment.getApplication();
		final Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The stored wallpaper must have exactly these dimensions.
		assertEquals(480, wallpaper.getWidth());
		assertEquals(720, wallpaper.getHeight());
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Idling delivers both broadcasts before the toasts are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// The count covers every toast shown in the test, so no other toast may have appeared
		// before this call.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
	}

	/** The same resources, with the first photo file named without an extension. */
	static Resources withDotlessFirstPhoto(final Resources base) {
		// Built on the same assets, metrics and configuration, so every lookup except the one
		// override acts as before.
		return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String[] getStringArray(final int id) {
				final String[] files = super.getStringArray(id);
				// Only the photo file list changes, and only its first entry. Other array ids are
				// returned as they are.
				if (id == R.array.Gallery206749_photo_files) {
					files[0] = "photo_1";
				}
				return files;
			}
		};
	}

	static byte[] read(final InputStream in) throws IOException {
		// try-with-resources closes the caller's stream, even when a read throws.
		try (InputStream is = in) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream. Otherwise it returns how many bytes, up to
			// 8192, were put into buf.
			for (int r; (r = is.read(buf)) != -1;) {
				out.write(buf, 0, r);
			}
			return out.toByteArray();
		}
	}

	static byte[] asset(final String file) throws IOException {
		// Opening an asset that does not exist throws IOException to the caller.
		return read(RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + file));
	}

	static File wallpaperCopy(final String name) {
		// Builds only the path under the public Pictures folder. It does not check whether the
		// file exists.
		return new File(android.os.Environment.getExternalStoragePublicDirectory(
				android.os.Environment.DIRECTORY_PICTURES), "Army/" + name);
	}
}

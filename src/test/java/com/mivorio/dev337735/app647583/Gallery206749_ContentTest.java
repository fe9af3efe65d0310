/*
 * Robolectric tests of the viewer Gallery206749_Content. They cover one page per photo with its
 * title and caption, and the Captions menu item surviving recreation. They also cover sharing a
 * copy through the app's file provider and Set As from the menu and from a long press, including a
 * MediaStore row that already exists. The rest check a direct set when no chooser resolves and the
 * swap of an unpinned theme for its pinned one. Built without an intent, the viewer opens at the
 * first photo.
 */
package com.mivorio.dev337735.app647583;

import static com.mivorio.dev337735.app647583.Gallery206749Test.assertSetAs;
import static com.mivorio.dev337735.app647583.Gallery206749Test.text;
import static com.mivorio.dev337735.app647583.TestSupport.asset;
import static com.mivorio.dev337735.app647583.TestSupport.assertWallpaperSetWithOneToast;
import static com.mivorio.dev337735.app647583.TestSupport.chosen;
import static com.mivorio.dev337735.app647583.TestSupport.idleUntil;
import static com.mivorio.dev337735.app647583.TestSupport.longPressAndChoose;
import static com.mivorio.dev337735.app647583.TestSupport.read;
import static com.mivorio.dev337735.app647583.TestSupport.STORAGE;
import static com.mivorio.dev337735.app647583.TestSupport.wallpaperCopy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Gallery206749_ContentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void opensAtFirstPhotoWithAPageForEach() throws Exception {
		// No intent is given, so this checks the viewer's default position.
		final Gallery206749_Content viewer = Robolectric.buildActivity(Gallery206749_Content.class).setup().get();
		assertEquals(0, viewer.pager.getCurrentItem());
		assertEquals(4, viewer.adapter.getCount());

		final ImageView photo = (ImageView) page(viewer, 0).getView().findViewById(R.id.photo);
		idleUntil(() -> photo.getDrawable() != null);
		// The page shows the decoded photo_1.jpg, which is 480 px wide.
		assertEquals(480, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		assertEquals("Red", text(page(viewer, 0), R.id.title));
		assertEquals("A red placeholder photo", text(page(viewer, 0), R.id.caption));

		// Page 3 has no fragment yet; idling lets the pager create it.
		viewer.pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Amber", text(page(viewer, 3), R.id.title));
	}

	@Test
	public void captionsOptionFadesCurrentCaptionAndReachesEveryPage() throws Exception {
		ActivityController<Gallery206749_Content> controller =
				Robolectric.buildActivity(Gallery206749_Content.class).setup();
		Gallery206749_Content viewer = controller.get();
		assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions));

		// Hides the captions: the current page 0 starts a fade, while the offscreen page 1 is set
		// at once.
		shadowOf(viewer).clickMenuItem(R.id.captions);
		assertEquals(0f, captionAlpha(viewer, 1), 0f);
		assertEquals(1f, captionAlpha(viewer, 0), 0f);
		// A second of looper time lets the fade finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, captionAlpha(viewer, 0), 0f);

		// Page 3 is built after the toggle, and must still come up with its caption hidden.
		viewer.pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0f, captionAlpha(viewer, 3), 0f);

		// recreate() rebuilds the activity, so the position and caption state must come back from
		// saved state.
		viewer = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, viewer.pager.getCurrentItem());
		assertEquals(0f, captionAlpha(viewer, 2), 0f);
		// Toggling again shows the captions, and the offscreen page 3 changes without a fade.
		shadowOf(viewer).clickMenuItem(R.id.captions);
		assertEquals(1f, captionAlpha(viewer, 3), 0f);
	}

	@Test
	public void shareSendsACopyThroughTheFileProvider() throws Exception {
		final Gallery206749_Content viewer = Robolectric.buildActivity(Gallery206749_Content.class).setup().get();
		assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.share).getIcon());

		shadowOf(viewer).clickMenuItem(R.id.share);
		assertShared(chosen(viewer), "photo_1.jpg");

		viewer.pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The long-press menu on page 1's photo offers Share as entry 1, for photo_2.jpg.
		longPressAndChoose(page(viewer, 1).getView().findViewById(R.id.photo), 1);
		assertShared(chosen(viewer), "photo_2.jpg");

		// With no room to write the copy, nothing is shared and the viewer stays up.
		final java.io.File files = viewer.getFilesDir();
		// The directory is emptied first, because a directory that still holds files cannot be
		// deleted.
		for (final java.io.File copy : files.listFiles()) {
			copy.delete();
		}
		// A plain file in place of the files directory means the copy cannot be written there.
		assertTrue(files.delete() && files.createNewFile());
		shadowOf(viewer).clickMenuItem(R.id.share);
		assertNull(shadowOf(viewer).getNextStartedActivity());

		// A photo named without an extension no longer stops the viewer; no such asset, no share.
		final Gallery206749_Content dotless = Robolectric.buildActivity(DotlessViewer.class).setup().get();
		// Share acts on page 0, whose photo the altered resources name without an extension.
		shadowOf(dotless).clickMenuItem(R.id.share);
		assertNull(shadowOf(dotless).getNextStartedActivity());
	}

	@Test
	public void setAsWallpaperOptionAsksForStorageThenSetsCurrentPhoto() throws Exception {
		final Gallery206749_Content viewer = Robolectric.buildActivity(Gallery206749_Content.class).setup().get();
		viewer.pager.setCurrentItem(1);
		// Idles so the pager settles on page 1 before the menu item is used.
		shadowOf(Looper.getMainLooper()).idle();

		// Storage was never granted here, so the menu item must ask for it first.
		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		final ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
		assertArrayEquals(STORAGE, request.requestedPermissions);
		shadowOf(viewer).getNextStartedActivity(); // the system's permission prompt

		// The grant resumes with the page that was current, photo_2.jpg.
		viewer.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
		assertSetAs(chosen(viewer), wallpaperCopy("wallpaper.jpg"), "photo_2.jpg");

		// A photo named without an extension no longer stops the viewer; no such asset, no chooser.
		shadowOf(app).grantPermissions(STORAGE);
		final Gallery206749_Content dotless = Robolectric.buildActivity(DotlessViewer.class).setup().get();
		shadowOf(dotless).clickMenuItem(R.id.set_as_wallpaper);
		assertNull(chosen(dotless));
	}

	@Test
	public void setAsWallpaperFromLongPressUsesTheScannedRow() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		// The media scanner has indexed the copy already: its row is found, not inserted.
		shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(final String column) {
				return 0;
			}

			@Override
			public int getInt(final int column) {
				return 7;
			}

			@Override
			public void close() {
			}
		});
		final Gallery206749_Content viewer = Robolectric.buildActivity(Gallery206749_Content.class).setup().get();

		longPressAndChoose(page(viewer, 0).getView().findViewById(R.id.photo), 0);
		final Intent attach = chosen(viewer);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The Uri ends in 7, the id the cursor reports, so the found row is used instead of a new
		// insert.
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), attach.getData());
		// The copy is still written, to wallpaper.jpg.
		assertArrayEquals(asset("photo_1.jpg"), read(new java.io.FileInputStream(wallpaperCopy("wallpaper.jpg"))));
	}

	@Test
	public void setAsWallpaperWithNoChooserSetsItDirectly() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		final Gallery206749_Content viewer = Robolectric.buildActivity(Gallery206749_Content.class).setup().get();
		// As on the index, startActivity now throws for an unresolved chooser, so the direct set
		// is taken.
		shadowOf(app).checkActivities(true);

		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		assertWallpaperSetWithOneToast();
	}

	@Test
	public void themeSwapsAnUnpinnedDetailThemeForItsPinnedOne() {
		// Each pair is a manifest theme and the theme getThemeResId should return; a theme that is
		// already pinned stays as it is.
		final int[][] themes = {
				{ R.style.DetailOverrides_UnpinnedWithBackgroundImage, R.style.DetailOverrides_PinnedWithBackgroundImage },
				{ R.style.DetailOverrides_UnpinnedNoImage, R.style.DetailOverrides_PinnedNoImage },
				{ R.style.DetailOverrides_PinnedNoImage, R.style.DetailOverrides_PinnedNoImage } };
		for (final int[] theme : themes) {
			final ActivityInfo info = new ActivityInfo();
			info.name = Gallery206749_Content.class.getName();
			info.packageName = app.getPackageName();
			info.theme = theme[0];
			// Replaces the viewer's manifest entry, so the package manager reports this theme for
			// it.
			shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
			final Gallery206749_Content viewer = Robolectric.buildActivity(Gallery206749_Content.class,
					new Intent().setComponent(new ComponentName(app, Gallery206749_Content.class))).setup().get();
			assertEquals(theme[1], viewer.getThemeResId());
		}
	}

	/** The viewer with its first photo file named without an extension. */
	public static final class DotlessViewer extends Gallery206749_Content {
		private Resources resources;

		@Override
		public Resources getResources() {
			// The resources are wrapped once, as in DotlessIndex.
			if (resources == null) {
				resources = TestSupport.withDotlessFirstPhoto(super.getResources());
			}
			return resources;
		}
	}

	private static void assertShared(final Intent send, final String photo) throws Exception {
		assertEquals(Intent.ACTION_SEND, send.getAction());
		final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Unlike the index's share, the authority is not FileAssetProvider's; the stream's bytes
		// must still match the asset.
		assertEquals("com.mivorio.dev337735.app647583.provider", stream.getAuthority());
		assertArrayEquals(asset(photo),
				read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)));
	}

	private static PhotoViewerFragment page(final Gallery206749_Content viewer, final int position) {
		// Gets the adapter's holder for a position; get() gives its fragment.
		return (PhotoViewerFragment) viewer.adapter.pages.get(position).get();
	}

	private static float captionAlpha(final Gallery206749_Content viewer, final int position) {
		// Reads the current alpha, values in the middle of a fade included, which is why tests
		// idle before expecting a finished fade.
		return page(viewer, position).getView().findViewById(R.id.caption).getAlpha();
	}
}

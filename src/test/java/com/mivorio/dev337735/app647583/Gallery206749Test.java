/*
 * Robolectric tests of the index screen Gallery206749 and its grid of four thumbnails. They cover
 * the launcher start, a tap that opens the viewer at that photo, the long-press Set As and Share
 * entries with the storage permission flow, and ImageLoadTask's tag check. Grid child i shows
 * photo i+1; long-press entry 0 is Set As and entry 1 is Share. Thumbnails load on background
 * tasks, so the tests wait with idleUntil before using the grid.
 */
package com.mivorio.dev337735.app647583;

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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Gallery206749Test {
	/**
	 * The Robolectric application, used for setup, assertions and reading assets.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The app's start: the manifest's launcher activity, as its host finds and starts it. */
	@Test
	public void start() throws Exception {
		// Resolving the launch intent checks that the manifest declares a launcher activity in
		// this package.
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is taken from the intent's component, so the test follows whatever activity
		// the manifest names rather than a fixed class.
		final Activity index = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		final RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
		// Waits until the last cell's thumbnail has a drawable; thumbnail returns null until then.
		idleUntil(() -> thumbnail(grid, grid.getChildCount() - 1) != null);

		System.out.println("Title: " + index.getTitle());
		System.out.println("Thumbnails: " + grid.getChildCount());
		assertEquals("Photo Gallery", index.getTitle().toString());
		// Four cells, one for each bundled photo.
		assertEquals(4, grid.getChildCount());
		for (int i = 0; i < 4; i++) {
			final Bitmap drawn = thumbnail(grid, i);
			final Bitmap file = BitmapFactory.decodeStream(
					app.getAssets().open(TestSupport.PHOTOS + "thumb_" + (i + 1) + ".jpg"));
			// The width and the pixel at (60, 60), compared with the decoded thumb_(i+1).jpg, show
			// that each cell holds its own thumbnail, in order.
			assertEquals(file.getWidth(), drawn.getWidth());
			assertEquals(file.getPixel(60, 60), drawn.getPixel(60, 60));
		}
	}

	@Test
	public void tapOpensViewerAtThatPhoto() throws Exception {
		final Gallery206749 index = startIndex();
		// Cell 2 holds the third photo, so the viewer should open at item 2.
		grid(index).getChildAt(2).performClick();

		// The intent the index started is replayed into a real viewer, so the asserted position
		// can only come from that intent.
		final Intent opened = shadowOf(index).getNextStartedActivity();
		final Gallery206749_Content viewer = Robolectric
				.buildActivity(Gallery206749_Content.class, opened).setup().get();
		assertEquals(2, viewer.pager.getCurrentItem());
		// pages holds one reference per position; get() yields the fragment at item 2.
		final PhotoViewerFragment page = (PhotoViewerFragment) viewer.adapter.pages.get(2).get();
		assertEquals("Blue", text(page, R.id.title));
		assertEquals("A blue placeholder photo", text(page, R.id.caption));
	}

	@Test
	public void setAsWallpaperCopiesPhotoAndStartsSetAsChooser() throws Exception {
		// With storage already granted, the flow goes straight to the copy and the chooser.
		shadowOf(app).grantPermissions(STORAGE);
		final Gallery206749 index = startIndex();

		// Entry 0 of cell 1's long-press menu is Set As, for photo_2.jpg.
		longPressAndChoose(grid(index).getChildAt(1), 0);
		assertSetAs(chosen(index), wallpaperCopy("wallpaper.jpg"), "photo_2.jpg");

		// The name is taken now, so the next copy gets a number.
		longPressAndChoose(grid(index).getChildAt(3), 0);
		assertSetAs(chosen(index), wallpaperCopy("wallpaper1.jpg"), "photo_4.jpg");

		// A photo named without an extension no longer stops the screen; no such asset, no chooser.
		final Gallery206749 dotless = Robolectric.buildActivity(DotlessIndex.class).setup().get();
		// Waits for the four cells the way startIndex does, since DotlessIndex cannot be built
		// through it.
		idleUntil(() -> grid(dotless).getChildCount() == 4);
		longPressAndChoose(grid(dotless).getChildAt(0), 0);
		assertNull(chosen(dotless));
	}

	@Test
	public void setAsWallpaperAsksForStorageFirst() throws Exception {
		final Gallery206749 index = startIndex();
		// With a rationale due, the screen should explain before asking, so no request exists yet.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);

		longPressAndChoose(grid(index).getChildAt(2), 0);
		assertNull(shadowOf(index).getLastRequestedPermission());
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button left queued on the main looper before the request is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		final ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
		assertArrayEquals(STORAGE, request.requestedPermissions);
		shadowOf(index).getNextStartedActivity(); // the system's permission prompt

		// An empty result, as when the prompt is cancelled, and a denial both leave nothing
		// started.
		index.onRequestPermissionsResult(request.requestCode, STORAGE, new int[0]);
		index.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(index).getNextStartedActivity());

		// Only a grant continues, and it still uses photo_3.jpg, which cell 2 chose before the
		// prompt.
		index.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
		assertSetAs(chosen(index), wallpaperCopy("wallpaper.jpg"), "photo_3.jpg");
	}

	@Test
	public void setAsWallpaperWithNoChooserSetsItDirectly() throws Exception {
		shadowOf(app).grantPermissions(STORAGE);
		final Gallery206749 index = startIndex();
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the chooser cannot open and the direct set is taken instead.
		shadowOf(app).checkActivities(true);

		// A change this screen did not start shows no toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Delivers the broadcast before checking for a toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		longPressAndChoose(grid(index).getChildAt(0), 0);
		assertWallpaperSetWithOneToast();
	}

	@Test
	public void shareOffersTheAssetThroughTheAssetProvider() throws Exception {
		final Gallery206749 index = startIndex();
		// Entry 1, Share, on cell 3, which is photo_4.jpg.
		longPressAndChoose(grid(index).getChildAt(3), 1);

		final Intent send = chosen(index);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The authority is FileAssetProvider's, and the path is the photo's asset path after a
		// slash.
		assertEquals("content://com.mivorio.dev337735.app647583.provider.FileAssetProvider/"
				+ "Gallery206749/gallery_0/photo_4.jpg", stream.toString());
		// Reading through the resolver goes through FileAssetProvider.openAssetFile and must yield
		// the asset's bytes.
		assertArrayEquals(asset("photo_4.jpg"), read(app.getContentResolver().openInputStream(stream)));
	}

	@Test
	public void aLoadedImageSkipsAViewThatNowExpectsAnother() throws Exception {
		final ImageView view = new ImageView(app);
		// A tag naming some other photo stands for a view already reused for another item.
		view.setTag("another photo");
		// get() waits for doInBackground, which fills the cache; onPostExecute is queued on the
		// main looper and runs at the idle below.
		new ImageLoadTask(view, TestSupport.PHOTOS + "thumb_1.jpg").execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.getDrawable());
		// A cache hit never touches the task, so null is enough here.
		assertNotNull(ImageCache.getInstance(app).loadImage(TestSupport.PHOTOS + "thumb_1.jpg", null));
	}

	/** The index with its first photo file named without an extension. */
	public static final class DotlessIndex extends Gallery206749 {
		private Resources resources;

		@Override
		public Resources getResources() {
			// The resources are wrapped once and kept, so every lookup in the screen sees the same
			// altered resources.
			if (resources == null) {
				resources = TestSupport.withDotlessFirstPhoto(super.getResources());
			}
			return resources;
		}
	}

	/** The Set As chooser names the MediaStore row inserted for a copy of the photo. */
	static void assertSetAs(final Intent attach, final java.io.File copy, final String photo) throws Exception {
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The copy on disk must match the asset byte for byte.
		assertArrayEquals(asset(photo), read(new java.io.FileInputStream(copy)));
		final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		final List<ShadowContentResolver.InsertStatement> rows = shadowOf(resolver).getInsertStatements();
		// The latest insert belongs to this copy, since earlier Set As calls in the same test
		// inserted rows too.
		final ShadowContentResolver.InsertStatement row = rows.get(rows.size() - 1);
		assertEquals(copy.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		// The Uri's id must equal the number of inserts so far, which ties the chooser to the row
		// just inserted rather than an earlier one.
		assertEquals(rows.size(), ContentUris.parseId(attach.getData()));
	}

	private static Gallery206749 startIndex() throws InterruptedException {
		final Gallery206749 index = Robolectric.buildActivity(Gallery206749.class).setup().get();
		// Returns only once all four cells exist.
		idleUntil(() -> grid(index).getChildCount() == 4);
		return index;
	}

	private static RecyclerView grid(final Activity index) {
		return (RecyclerView) index.findViewById(R.id.recycler);
	}

	private static Bitmap thumbnail(final RecyclerView grid, final int position) {
		final ImageView view = (ImageView) grid.getChildAt(position).findViewById(R.id.thumbnail);
		// Returns null while no drawable is set, which lets idleUntil poll for a loaded thumbnail.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static String text(final PhotoViewerFragment page, final int id) {
		// Reads the text from the page's own view, so the page must already have a view.
		return ((android.widget.TextView) page.getView().findViewById(id)).getText().toString();
	}
}

/*
 * Shows the photos bundled as assets in a swipeable pager, lets the user toggle their captions,
 * and offers sharing and setting a photo as wallpaper. The pager adapter builds one fragment per
 * entry of parallel resource arrays (file names, titles, captions) and keeps weak references so
 * caption changes can reach fragments that are still alive. Sharing copies the asset into private
 * storage and exposes it through a FileProvider. Setting a wallpaper first checks storage
 * permission, then either streams the asset into WallpaperManager or copies it to the public
 * Pictures folder and offers a "set as" chooser. onCreate registers a wallpaper-changed receiver
 * that onDestroy unregisters; captionState survives recreation through the saved bundle.
 */
package com.mivorio.dev337735.app647583;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own pager so captions on the visible pages follow captionState while swiping.
 */
public class Gallery206749_Content extends MivorioActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * FragmentStatePagerAdapter may destroy off-screen fragments, so pages keeps only weak
	 * references keyed by position, letting the caption toggle reach whichever fragments still
	 * exist.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> pages = new HashMap<Integer, WeakReference<Fragment>>();
		public PhotoPagerAdapter(final FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public final void destroyItem(final ViewGroup container,
				final int position,
				final Object object) {
			super.destroyItem(container, position, object);

			// Clearing the reference makes later lookups in pages return null for this position
			// instead of a destroyed fragment.
			WeakReference<?> wr = pages.get(position);
			if (wr != null)
				wr.clear();
		}

		@Override
		public final int getCount() {
			// Read from resources on every call; getItem indexes the title and caption arrays with
			// the same positions, so they must be at least this long.
			final String[] photoFiles = getResources().getStringArray(
					R.array.Gallery206749_photo_files);

			return photoFiles.length;
		}

		@Override
		public final Fragment getItem(final int position) {
			final Resources res = getResources();

			if (res != null) {
				String[] photoFiles = res
						.getStringArray(R.array.Gallery206749_photo_files);
				String[] photoTitles = res
						.getStringArray(R.array.Gallery206749_photo_titles);
				String[] photoCaptions = res
						.getStringArray(R.array.Gallery206749_photo_captions);

				if (photoFiles != null && photoTitles != null
						&& photoCaptions != null) {

					// Each fragment gets its asset path, title, caption, the current caption state
					// and the shared cache; null is returned only when resources or an array is
					// unavailable.
					return PhotoViewerFragment
							.newInstance("Gallery206749/gallery_0/" + photoFiles[position],
									photoTitles[position],
									photoCaptions[position],
									captionState, imageCache);
				}
			}

			return null;
		}

		@Override
		public final Object instantiateItem(final ViewGroup container,
				final int position) {
			// The superclass returns the existing fragment for this position or creates one
			// through getItem, so the cast relies on getItem producing a PhotoViewerFragment.
			PhotoViewerFragment frag = (PhotoViewerFragment) super
					.instantiateItem(container, position);

			if (frag != null) {
				WeakReference<?> wr = pages.get(position);
				if (wr != null)
					wr.clear();

				// The newest fragment replaces any older reference, so pages always points at the
				// instance the pager is using.
				pages.put(position, new WeakReference<Fragment>(frag));
			}

			return frag;
		}
	}

	int currentPage = -1;
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;

	/**
	 * Set to 2 before a permission request and matched by case 2 in onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	private boolean useIndexExtra = true;
	/**
	 * Wallpaper actions are offered only when the build flag leaves them enabled; the menus and
	 * handlers all check this.
	 */
	private boolean canSetWallpaper = BuildFlags.isWallpaperDisabled() == false;
	private boolean canShare = true;
	private boolean captionsAllowed = true;

	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context,
				final Intent intent) {
			// The flag limits the toast to changes started here, and clearing it keeps later
			// wallpaper changes from other sources silent.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	private final WallpaperSetReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Raised just before WallpaperManager.setStream, lowered on failure or when the changed
	 * broadcast arrives.
	 */
	private boolean wallpaperSetPending = false;

	/**
	 * Field initializers run in order, so this starts equal to captionsAllowed; onCreate and
	 * onRestoreInstanceState may replace it from saved state.
	 */
	private boolean captionState = captionsAllowed;

	/**
	 * Assigned in onCreate before the adapter exists, so every fragment receives the same
	 * instance.
	 */
	private ImageCache imageCache = null;

	private static MivorioActivity.SettingHelper helper = new MivorioActivity.SettingHelper();

	private Uri copyToPictures(final int photoIndex, final boolean forWallpaper) {
		String path = getPhotoPath(photoIndex);

		if (path != "") {
			Uri photoUri = Uri.parse(path);

			if (photoUri != null) {
				String fileName = photoUri.getLastPathSegment();
				// The extension keeps its dot and comes from the last one, e.g. "a.b.png" gives
				// ".png".
				String extension = fileName != null && fileName.contains(".") ? fileName
						.substring(fileName.lastIndexOf(".")) : "";

				// Wallpaper copies are renamed, e.g. sunset.png becomes wallpaper.png, or
				// wallpaper.jpg when there is no name; other copies keep their name, or become
				// image.jpg when the name is missing.
				if (forWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.contains(".") ? fileName
								.substring(fileName.lastIndexOf(".")) : "";
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						extension = ".jpg";
					}
				} else if (fileName != null && !"".equals(fileName)) {

				} else {
					fileName = "image";
					extension = ".jpg";
				}

				File photoFolder = null;
				// getExternalStoragePublicDirectory exists only from API 8, so older platforms
				// build the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					photoFolder = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator
									+ "Army");
				} else {
					photoFolder = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Pictures"
									+ File.separator + "Army");
				}

				if (!photoFolder.exists()) {
					photoFolder
							.mkdirs();
				}
				String targetUri = photoFolder.getAbsolutePath();
				if (targetUri != null) {
					// Picks a name that does not overwrite an earlier copy, e.g. wallpaper1.jpg
					// when wallpaper.jpg exists.
					targetUri = uniqueFileUri(targetUri, fileName,
							extension);
				}

				photoUri = null;
				File photoFile = null;

				if (targetUri != null) {
					photoUri = Uri.parse(targetUri);

					if (photoUri != null) {
						photoFile = new File(photoUri.getPath());
					}
				}

				// A failed copy is removed and reported, and no URI is returned.
				if (photoFile != null) {
					try {
						// AssetManager.openFd works only on assets stored uncompressed in the
						// package; otherwise it throws IOException and the failure branch below
						// runs.
						AssetFileDescriptor fd = getResources().getAssets()
								.openFd(path);

						copyStream(fd, photoFile);

						// The scan request lets MediaStore index the file, which findMediaUri
						// later queries.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								photoUri));

					} catch (IOException e) {
						e.printStackTrace();
						// The partly written file is deleted so no broken image stays in the
						// public folder.
						photoFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
						return null;
					}
				}

				return photoUri;
			}
		}
		return null;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
	 * its content URI (id 42 gives EXTERNAL_CONTENT_URI/42); with no matching row it inserts one
	 * if the file exists, and otherwise returns null.
	 */
	private static Uri findMediaUri(final Context context, final File photoFile) {
		String photoFilePath = photoFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { photoFilePath }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();

			return Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(id));

		} else {
			if (cursor != null)
				cursor.close();
			if (photoFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, photoFilePath);

				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
			} else {
				return null;
			}
		}
	}

	private static String uniqueFileUri(final String targetFolder,
			final String fileName, final String extension) {
		String photoName = fileName + extension;
		File potentialFile = new File(targetFolder, photoName);
		int counter = 0;
		while (potentialFile.exists()) {
			++counter;
			photoName = fileName + counter + extension;
			potentialFile = new File(targetFolder, photoName);
		}

		return "file://" + targetFolder + File.separator + photoName;
	}

	private void setCaptionState(final int index, final boolean state,
			final boolean animate) {
		// Out-of-range indexes are ignored, which matters because onPageScrolled also passes
		// position + 1 for the last page.
		if (index >= 0 && index < adapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) adapter
					.instantiateItem(pager, index);

			if (frag != null) {
				frag.showCaption(state, animate);
			}
		}
	}

	/**
	 * Copies in 8 KB chunks and closes both streams in finally; an IOException is logged and
	 * rethrown so copyToPictures can delete the partial file.
	 */
	private static void copyStream(final AssetFileDescriptor source,
			final File destination) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));

			byte[] buf = new byte[8192];

			for (;;) {
				int read = in.read(buf);
				if (read == -1)
					break;
				out.write(buf, 0, read);
			}
		} catch (final IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	private void showPermissionDialog(final String message,
			final DialogInterface.OnClickListener listener) {
		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

		// Both buttons share one listener, so the listener must check which button was pressed.
		builder.setMessage(message).setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener);

		builder.create().show();
	}

	/**
	 * Copies the asset into the app's private files directory under the current millisecond count
	 * plus its extension, then shares it as a FileProvider content URI with a read grant, since
	 * other apps cannot open the private file directly. Any exception gives null, so nothing is
	 * shared.
	 */
	private Intent createShareIntent(final int position) {

		if (canShare) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			String path = getPhotoPath(position);
			if (path != "") {
				final String extension = path.contains(".") ? path.substring(path
						.lastIndexOf(".")) : "";

				final String tmpFileName = System.currentTimeMillis()
						+ extension;

				File outputFile = new File(getFilesDir(), tmpFileName);

				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = getAssets().open(path);
					byte[] b = new byte[1024];
					int bytesRead = 0;
					fos = new FileOutputStream(outputFile);
					while ((bytesRead = is.read(b, 0, b.length)) > 0) {
						fos.write(b, 0, bytesRead);
					}
					// Both streams are closed before the URI is built, so the file is complete
					// when another app reads it.
					fos.close();
					is.close();

					Uri uri = FileProvider.getUriForFile(
							getApplicationContext(),
							getPackageName() + ".provider",
							outputFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);

					return intent;
				} catch (final Exception e) {
					try {
						if (fos != null)
							fos.close();
						if (is != null)
							is.close();
					} catch (final IOException ioe) {
						ioe.printStackTrace();
					}
					return null;
				}
			}
		}

		return null;
	}

	private Intent createShareChooser(final int position) {
		if (canShare) {
			final Intent intent = createShareIntent(position);

			if (intent != null) {
				return Intent.createChooser(intent,
						getString(R.string.share_using));
			}
		}

		return null;
	}

	/**
	 * Turns a position into an asset path such as Gallery206749/gallery_0/<name>; out-of-range
	 * positions and blank names give an empty string, which callers use as "no photo".
	 */
	private String getPhotoPath(final int position) {
		String[] photos = getResources().getStringArray(
				R.array.Gallery206749_photo_files);

		if (position >= 0 && position < photos.length && !"".equals(photos[position])) {

			return "Gallery206749/gallery_0/" + photos[position];
		}

		return "";
	}

	/**
	 * Before Gingerbread, unless WallpaperHelper reports direct setting unsupported, the asset is
	 * streamed straight into WallpaperManager; every other case goes through the chooser.
	 */
	private void setWallpaperDirect(final int position) {
		if (canSetWallpaper) {
			// Older platforms set the wallpaper directly
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperHelper.isDirectSetUnsupported()) {

				String path = getPhotoPath(position);

				if (path != "") {
					InputStream is = null;
					try {
						// Raised before setStream so the wallpaper-changed broadcast that follows
						// triggers the success toast.
						wallpaperSetPending = true;

						is = getResources().getAssets().open(path);

						WallpaperManager.getInstance(this).setStream(is);
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					} finally {
						try {
							if (is != null)
								is.close();
						} catch (final IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
			} else {
				setWallpaperViaChooser(position);
			}
		}
	}

	/**
	 * Copies the photo to public Pictures, resolves its MediaStore content URI and offers an
	 * ACTION_ATTACH_DATA chooser; if no app can take it, the fallback dialog or a direct setStream
	 * is used instead.
	 */
	private void setWallpaperViaChooser(final int position) {
		if (canSetWallpaper) {
			String path = getPhotoPath(position);

			if (path != "") {
				// canSetWallpaper is true here, so the copy is always named wallpaper with the
				// photo's extension.
				Uri photoUri = copyToPictures(position, canSetWallpaper);
				if (photoUri == null) {
					return;
				}

				// Receiving apps get a MediaStore content URI with read and write grants rather
				// than the raw file URI.
				photoUri = findMediaUri(this,
						new File(
								photoUri.getPath()));

				if (photoUri != null) {
					Intent targetIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					targetIntent.setDataAndType(photoUri, "image/*");
					targetIntent.putExtra("mimeType", "image/*");
					targetIntent
							.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
									| Intent.FLAG_GRANT_READ_URI_PERMISSION);

					Intent chooser = Intent.createChooser(targetIntent,
							getString(R.string.set_as_chooser_title));
					// The chooser is started with FLAG_ACTIVITY_NEW_TASK.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						startActivity(chooser);
					} catch (final ActivityNotFoundException anfe) {
						// No activity can take the image, fall back to setting it here
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.showFallback(this);
						} else {
							try {
								if (path != "") {
									InputStream is = null;
									try {
										wallpaperSetPending = true;

										is = getResources().getAssets()
												.open(path);
										WallpaperManager.getInstance(this).setStream(
												is);
									} catch (IOException e) {
										wallpaperSetPending = false;
										Toast.makeText(this,
												R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
									} finally {
										try {
											if (is != null)
												is.close();
										} catch (final IOException ioe) {
											ioe.printStackTrace();
										}
									}
								}
							} catch (final NullPointerException e) {

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writing to public Pictures needs WRITE_EXTERNAL_STORAGE. When it is already granted the
	 * wallpaper is set for the current page at once; otherwise the permission is requested, after
	 * a rationale dialog if the platform asks for one, and onRequestPermissionsResult continues
	 * the flow.
	 */
	private void requestStoragePermissionAndSet() {
		permissionRequestCode = 2;
		int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				showPermissionDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(
									final DialogInterface dialog,
									final int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat
											.requestPermissions(
													Gallery206749_Content.this,
													new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
											permissionRequestCode);
								}
							}
						});

			} else {
				// Permission has not been granted yet. Request it directly.
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
						permissionRequestCode);
			}

		} else {
			setWallpaperDirect(pager.getCurrentItem());
		}
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {

	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset,
			final int positionOffsetPixels) {
		// During a drag the page and its right neighbour are both visible, so both get the current
		// state without animation.
		setCaptionState(position, captionState, false);
		setCaptionState(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(final int position) {
		pager.activeView = null;
		setCaptionState(position, captionState, false);
	}

	@Override
	protected final boolean isContentActivity() {
		return true;
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery206749_activity_title);
	}

	@Override
	protected final String getActivityType() {
		return "Photo";
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();

		final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdHelper.loadBanner(this, adLayout, AdSettings.Placement.CONTENT);
	}

	@Override
	public final int getThemeResId() {
		int theme = super.getThemeResId();

		// Unpinned theme variants are swapped for their pinned counterparts; any other theme
		// passes through unchanged.
		if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
			theme = R.style.DetailOverrides_PinnedNoImage;
		}

		return theme;
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected final boolean checkSetting() {
		return helper.check(this, "none");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Group ids come from onCreateContextMenu: 1 sets the wallpaper, 3 shares, and 2 is
		// consumed without action.
		final int position = pager.getCurrentItem();
		if (position != -1)

			switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper) {
					requestStoragePermissionAndSet();
				}

				break;
			case 3:
				if (canShare) {
					final Intent share = createShareChooser(position);

					if (share != null) {
						startActivity(share);
					}
				}

				break;
			case 2:

				break;
			default:
				return super.onContextItemSelected(item);
			}
		else
			return super.onContextItemSelected(item);

		return true;
	}

	/**
	 * Order matters: captionState and imageCache must be set before the adapter is attached,
	 * because getItem passes both to each new fragment, and the adapter must be set before
	 * setCurrentItem.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		initActivity();

		captionState = captionsAllowed;

		if (bundle != null) {
			// A bundle without the key shows captions.
			captionState = bundle.getBoolean("CaptionState", true);
		}

		imageCache = ImageCache.getInstance(this);

		final IntentFilter wallpaperFilter = new IntentFilter();
		wallpaperFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.pager);

		// Set padding between adjacent pages
		pager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics()));

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (useIndexExtra) {
			int index = -1;

			Bundle photoBundle = getIntent().getExtras();

			if (photoBundle != null) {
				// An absent extra stays -1, so the pager remains on its first page.
				index = photoBundle.getInt("index_position", -1);
			}

			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdHelper.loadBanner(this, adLayout, AdSettings.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (canSetWallpaper) {
			// Group ids 1 and 3 are what onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// Items for disabled features are removed after inflating the XML menu.
			if (!captionsAllowed)
				menu.removeItem(R.id.captions);

			if (!canSetWallpaper)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (canShare) {
			// Share is added in code rather than in the XML menu and always shown as an action-bar
			// icon.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// The current page animates the change; other fragments still referenced in pages
			// switch instantly, and fragments created later pick up the new state through getItem.
			captionState = !captionState;
			final int index = pager.getCurrentItem();

			setCaptionState(index, captionState, true);

			// Also set state for any preloaded pages
			for (int i = 0; i < adapter.getCount(); ++i) {

				Fragment fragment = adapter.pages.get(i) != null ? adapter.pages
						.get(i).get() : null;
				PhotoViewerFragment frag = (PhotoViewerFragment) fragment;

				if (i != index && frag != null) {
					frag.showCaption(captionState, false);
				}

			}

			return true;

		case R.id.share:
			final Intent share = createShareChooser(pager.getCurrentItem());

			if (share != null) {
				startActivity(share);
			}

			return true;

		case R.id.set_as_wallpaper:
			requestStoragePermissionAndSet();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String permissions[], final int[] grantResults) {

		switch (requestCode) {

		case 2: {

			// The wallpaper is set only when the first result is a grant; a denial leaves the
			// request unanswered.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				setWallpaperDirect(pager.getCurrentItem());

			}

			break;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Same key and default as onCreate, so a restore after recreation keeps the user's
			// toggle.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		if (outBundle != null) {
			// Written under the key that onCreate and onRestoreInstanceState read back.
			outBundle.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}

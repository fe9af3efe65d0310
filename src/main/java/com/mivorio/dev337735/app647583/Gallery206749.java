/*
 * Shows bundled photo assets as a grid of square thumbnails and handles taps and long-press menus
 * on them. A tap starts a detail activity, looked up by class name, and passes it the tapped
 * position. The long-press menu offers "set as wallpaper" and "share". Wallpaper requests first
 * check the external-storage write permission, keeping the chosen position in selectedPosition
 * until the result comes back. applyWallpaper then either streams the asset straight to
 * WallpaperManager, or copies it into the public Pictures folder, registers it with MediaStore and
 * opens the system "set as" chooser. A broadcast receiver turns the wallpaperPending flag into a
 * success toast.
 */
package com.mivorio.dev337735.app647583;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements ItemClickListener so the adapter's holders can report taps back to this activity
 * through onItemClick.
 */
public class Gallery206749 extends MivorioActivity implements ItemClickListener
{
    //////  CONSTANTS  //////
    private static final String EXTRA_IMAGE_INDEX = "index_position";
    /**
     * Resolved with Class.forName in onItemClick; if no class of this name exists, a tap does
     * nothing.
     */
    private static final String GALLERY_ACTIVITY_NAME = "com.mivorio.dev337735.app647583.Gallery206749_Content";

    /**
     * Base name for every copy made with putInGallery true; uniqueFileUri appends a number when a
     * file of that name already exists.
     */
    private static final String WALLPAPER_ASSET_NAME = "wallpaper";
    private static final String SHARE_ASSET_CLASS  = "com.mivorio.dev337735.app647583.provider.FileAssetProvider";
    private static final String SHARE_ASSET_PATH  = "content://"+SHARE_ASSET_CLASS+"/";

    //////  MEMBER VARIABLES  //////

    private static boolean featureWallpaper = !BuildFlags.isWallpaperDisabled();
    /**
     * Both feature flags are static so PhotoViewHolder can read them when it decides whether to
     * offer a context menu and which entries to add.
     */
    private static boolean featureShare = true;
    /**
     * One policy object shared by every instance of this activity and queried in isAdEnabled.
     */
    private static MivorioActivity.AdPolicy adPolicy = new MivorioActivity.AdPolicy();

    /**
     * Set to 2 before a storage permission request; onRequestPermissionsResult only acts on
     * request code 2.
     */
    int permissionRequestCode;
    /**
     * Holds the position picked in the context menu so the wallpaper can still be applied once the
     * asynchronous permission result arrives.
     */
    private int selectedPosition;

    @Override
    protected String getActivityType()
    {
        return "Photo Index";
    }

    /**
     * Loaded in onCreate only while it still holds its -1 default.
     */
    int configValue = -1;
    private int lastIndex = -1;

    // Wallpaper variables
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for as long as the
     * activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Side in pixels of each square cell, computed in onCreate from the display size and handed to
     * the adapter.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects the grid with spacing decoration; 0 or any other value gives a plain vertical
     * list.
     */
    private int layoutType = 1;

    // Set Wallpaper receiver
    final class WallpaperReceiver extends BroadcastReceiver {

        /**
         * ACTION_WALLPAPER_CHANGED is sent for any wallpaper change, so the flag limits the toast
         * to changes that follow a direct setStream call here; the chooser path does not set it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // If a wallpaper is pending, then it has now been set
            if( wallpaperPending )
            {
                Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
                // Cleared so a later, unrelated wallpaper change shows no toast.
                wallpaperPending = false;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////                                  Copy the asset at the given index to the Pictures folder and get its Uri                           //
    ////                                        putInGallery means the copy is named "wallpaper"                                          //
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private Uri copyAssetToPictures( int assetIndex, boolean putInGallery )
    {
        // assetPath gives an empty string for an empty array entry, and then there is nothing to
        // copy.
        String assetName = assetPath( assetIndex );
        if( assetName == "" )
            return null;

        Uri assetUri = Uri.parse(assetName);
        if( assetUri == null )
            return null;

        // Determine Base Name (and Extension if any)
        String baseName = assetUri.getLastPathSegment();
        // The extension keeps its leading dot: "photo.png" gives ".png"; a name without a dot has none.
        String extension = baseName != null && baseName.contains(".") ? baseName.substring( baseName.lastIndexOf(".") ) : "";

        // Example: asset Gallery206749/gallery_0/sunset.png has last segment sunset.png, so the
        // extension is .png and the name becomes wallpaper.png, or wallpaper1.png if that file is
        // already there.
        if( putInGallery )              // The base name is always "wallpaper"
        {
            if( baseName == null || "".equals(baseName) )
            {
                baseName = WALLPAPER_ASSET_NAME;
                extension = ".jpg";
            }
            else
            {
                extension = baseName.contains(".") ? baseName.substring( baseName.lastIndexOf(".") ) : "";
                baseName = WALLPAPER_ASSET_NAME;
            }
        }
        else
        {
            // Without a last path segment the copy falls back to image.jpg; otherwise the asset's
            // own file name is kept.
            if( baseName == null || "".equals(baseName) )
            {
                baseName = "image";
                extension = ".jpg";
            }
        }

        // Determine folder name and create the folder dir object
        File homeDir;
        // From FROYO on, the platform supplies the public Pictures directory; before that, the
        // path is built by hand under external storage. Both cases use the same fixed subfolder.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
            homeDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Army");
        else
            homeDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                    File.separator + "Army");

        // Create folder dir if necessary
        if(!homeDir.exists())
        {
            // mkdirs also creates any missing parent folders.
            homeDir.mkdirs();
        }

        // Create Unique File Name if necessary
        String dirName = homeDir.getAbsolutePath();
        if( dirName != null )
        {
            dirName = uniqueFileUri(dirName, baseName, extension);
        }

        // Create Copy and let the media scanner pick it up
        Uri copyUri = null;
        File copyFile = null;
        if( dirName != null )
        {
            // Parsing the string gives both the Uri returned to the caller and, through getPath,
            // the plain path for the File.
            copyUri = Uri.parse(dirName);
            if( copyUri != null )
                copyFile = new File(copyUri.getPath());
        }
        if( copyFile != null)
        {
            try {
                // Copy Asset
                copyAsset(getResources().getAssets().openFd(assetName), copyFile);

                // Asks the media scanner to index the new file so gallery apps can list it; the
                // broadcast does not wait for the scan.
                Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copyUri);
                sendBroadcast(intent);

            } catch (IOException e) {
                e.printStackTrace();
                // Removes the partly written copy so no broken image stays in the Pictures folder.
                copyFile.delete();
                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                return null;
            }
        }
        return copyUri;
    }

    //////    Find the Uri that MediaStore uses from the File / Uri
    private static Uri findMediaUri( Context ctx, File localFile )
    { // look for media file.
        String path = localFile.getAbsolutePath();
        // Looks for the MediaStore image row whose DATA column equals the file's absolute path,
        // asking only for its _ID.
        Cursor c =ctx.getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null );
        if ( c != null && c.moveToFirst() ) {
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            c.close();
            // A found row becomes EXTERNAL_CONTENT_URI with the id appended, e.g. id 42 gives
            // .../images/media/42.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id) );
        } else if ( localFile.exists() ) { // that didn't work out so attempt to add the file
            if( c != null ) c.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Null when the file is neither indexed nor on disk.
        if( c != null ) c.close();
        return null;
    }

    //////    Determine a Unique file name for the given folder and base name
    private static String uniqueFileUri( String folder, String baseName, String extension)
    {
        // Tries the plain name first, then counts up: wallpaper.jpg, wallpaper1.jpg,
        // wallpaper2.jpg, stopping at the first name not on disk.
        String fileName = baseName + extension;
        File file = new File(folder, fileName);
        int i = 0;
        while( file.exists() )
        {
            // Pre-increment, so the first numbered name uses 1, not 0.
            fileName = baseName + ++i + extension;
            file = new File(folder, fileName);
        }
        return "file://"+folder + File.separator + fileName;
    }

    //////    Copy the File from the asset file descriptor into the given File object
    private static void copyAsset(AssetFileDescriptor assetDesc, File copy) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] data = new byte[8192];

            is = new BufferedInputStream(assetDesc.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(copy));

            int r;
            while ((r = is.read(data)) != -1)
            {
                // Writes only the r bytes just read, since the final chunk is usually shorter than
                // the buffer.
                os.write(data, 0, r);
            }
        }
        catch( IOException e ) { e.printStackTrace(); throw e; }
        finally
        {
            try {
                if( is != null) is.close();
                // Closing the buffered output stream flushes its last buffered bytes into the
                // file.
                if( os != null) os.close();
            }
            catch( IOException e ) { e.printStackTrace(); throw e; }
        }
    }

    //////    Get the Asset path at the given index
    private String assetPath( int index )
    {
        // The array is read on every call; index has to lie within it or the lookup throws.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery206749_photo_files);
        if( !"".equals(photoFiles[index]) )
        {
            // Paths are relative to the assets root, as AssetManager.open and openFd expect.
            return "Gallery206749/gallery_0/" + photoFiles[index];
        }
        return "";
    }

    //////    Set the wallpaper!
    private void applyWallpaper (int index)
    {
        // With the feature off, nothing is copied or set.
        if( !featureWallpaper )
            return;

        // On GINGERBREAD and later, or when WallpaperHelper reports direct setting unsupported,
        // the image goes through the system chooser; otherwise the asset stream is given straight
        // to WallpaperManager.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isDirectSetUnsupported())
        {
            attachToSetAs(index);
        }
        else {
            String assetName = assetPath(index);
            if( assetName != "" )
            {
                InputStream is = null;
                try {
                    wallpaperPending = true; // Set the wallpaper change flag so it can be checked when receiving intent
                    is = getResources().getAssets().open(assetName);
                    // setStream reads the whole stream; success is reported later by
                    // wallpaperReceiver, not here.
                    WallpaperManager.getInstance(this).setStream(is);
                } catch (IOException e) {
                    // Reset so no later wallpaper change is taken for this attempt and toasted as
                    // a success.
                    wallpaperPending = false;
                    Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                } finally {
                    try { if( is != null ) is.close(); }
                    catch( IOException e ) { e.printStackTrace(); }
                }
            }
        }
    }

    private void attachToSetAs (int index)
    {
        if( !featureWallpaper )
            return;

        String assetName = assetPath(index);
        if( assetName != "" )
        {
            // Copy Asset to the pictures folder
            Uri uri = copyAssetToPictures(index, featureWallpaper );
            // featureWallpaper is true at this point, so the copy is named wallpaper plus any
            // number uniqueFileUri adds; null means no copy was made or the copy failed.
            if( uri == null )
                return;
            File imageFile = new File(uri.getPath());
            Uri mediaUri = findMediaUri(this, imageFile);

            if (mediaUri != null) {
                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                String mimeType = "image/*";
                attachIntent.setDataAndType(mediaUri, mimeType);
                attachIntent.putExtra("mimeType", mimeType);
                // The grant flags let whichever app the user picks read and write the content Uri.
                attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles ATTACH_DATA, WallpaperHelper's fallback is shown if it
                    // has one; otherwise the asset is set directly with the same steps as
                    // applyWallpaper.
                    if( WallpaperHelper.hasFallback() )
                    {
                        WallpaperHelper.showFallback(this);
                        return;
                    }

                    try {
                        if( assetName != "" )
                        {
                            InputStream is = null;
                            try {
                                wallpaperPending = true; // Set the wallpaper change flag so it can be checked when receiving intent
                                is = getResources().getAssets().open(assetName);
                                WallpaperManager.getInstance(this).setStream(is);
                            } catch (IOException ex) {
                                wallpaperPending = false;
                                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                            } finally {
                                try { if( is != null ) is.close(); }
                                catch( IOException ex ) { ex.printStackTrace(); }
                            }
                        }
                    } catch (java.lang.NullPointerException x) {
                        // Set wallpaper failed because it was null for some reason, just do nothing
                    }
                }
            }
        }
    }

    //**************************************************** onCreate method ****************************************************
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Listen for wallpaper change receiver to see when it's successful
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        //////    Gather layout components for manipulation
        if( configValue == -1 )
        {
            // ConfigLoader runs only while configValue still holds -1.
            configValue = ConfigLoader.load(this);
        }
        this.initActivity();

        recycler = findViewById(R.id.recycler);
        // Without a recycler in the layout the grid setup is skipped, but the ad below still
        // loads.
        if( recycler != null ) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // Fit as many cells of at most a third of the smaller screen side as possible across the width
            itemSize = Math.min(display.getWidth() / 3,  display.getHeight() / 3);
            // Examples: 1080x1920 gives itemSize 360 and 3 columns of 360; 1000x1800 gives 333,
            // 1000/333 = 3 but 3 < 3.003 so 4 columns; 1920x1080 gives 360, 5 < 5.33 so 6 columns.
            spanCount = display.getWidth() / itemSize;
            if( spanCount < ((double) display.getWidth() / itemSize) )
                spanCount++;

            // Cells then shrink so spanCount of them fill the width, e.g. 1000/4 = 250 and 1920/6
            // = 320.
            itemSize = display.getWidth() / spanCount;


            // Tells RecyclerView that its own size does not depend on the adapter contents, so it
            // can skip a relayout when items change.
            recycler.setHasFixedSize(true);

            // layoutType is 1 by default, so a grid with spanCount columns is built.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recycler.setLayoutManager(layoutManager);
            // The activity passes itself as the ItemClickListener, so taps reach onItemClick.
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutType == 1) {
                // The 4.0F spacing decoration is added only for the grid layout.
                recycler.addItemDecoration(new SpacingDecoration(this,4.0F));
            }
            recycler.setAdapter(adapter);
        }
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    // *******************************************************************************************************************************************************************
    // Override the back button press
    // *******************************************************************************************************************************************************************
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // Display the Menu view
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        return super.onCreateOptionsMenu( menu );
    }

    // Menu item could have been clicked
    @Override
    public boolean onOptionsItemSelected (MenuItem myItem)
    {
        return super.onOptionsItemSelected( myItem );
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Item ids are the adapter positions set in onCreateContextMenu; NO_POSITION means the
        // holder had none when the menu was built, so the base handling runs instead.
        if (itemId != RecyclerView.NO_POSITION) {
            // Group 1 is the wallpaper entry and group 3 the share entry, matching the ids used in
            // onCreateContextMenu.
            switch (item.getGroupId()) {
                case 1:
                    if( featureWallpaper )
                    {
                        // Both values are stored before any request so the asynchronous result
                        // handler can finish the job with the same position.
                        permissionRequestCode = 2;
                        selectedPosition = itemId;

                        if ( ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);
                                // One listener serves both buttons; only the positive button
                                // requests the permission, and cancel simply closes the dialog
                                // with nothing set.
                                DialogInterface.OnClickListener listener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(Gallery206749.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            Gallery206749.this.permissionRequestCode);
                                                }
                                            }
                                        };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();

                            } else {
                                // No explanation needed; request the permission
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }
                        else {
                            // Permission has already been granted
                            applyWallpaper( selectedPosition );
                        }
                    }
                    // Returned whether or not the feature is on, so the menu event counts as
                    // handled.
                    return true;
                case 2:
                    // Could use this group for other menu context options if you so desire
                    return true;
                case 3:
                    if( featureShare )
                    {
                        // shareItem gives null for an empty asset entry or with sharing off, and
                        // then nothing is started.
                        Intent shareIntent = shareItem(itemId);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
            }
        }

        // Other groups and NO_POSITION items fall through to the base activity.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the wallpaper request's code 2 is handled; an empty or denied result leaves the
            // wallpaper as it is.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    applyWallpaper(selectedPosition);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private Intent shareItem( int index )
    {
        Intent shareIntent = null;
        if( featureShare ) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            // The type is image/jpeg whatever the asset's extension.
            shareIntent.setType("image/jpeg");

            // Add Asset Uri
            String assetName = assetPath(index);
            if (assetName != "") {
                // The stream points the receiving app at the asset through the content provider
                // named by SHARE_ASSET_CLASS, not at a copied file.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(SHARE_ASSET_PATH + assetName));
                // Wrapped in a chooser, so the system asks each time which app gets the image.
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    //////    Launch an intent
    @Override
    public void onItemClick( int index ) {
        try
        {
            // The detail activity is found by name at run time; a ClassNotFoundException is caught
            // and ignored.
            Class<?> gallerySelectedClass = Class.forName(GALLERY_ACTIVITY_NAME);

            Intent galleryIntent = new Intent(this, gallerySelectedClass);
            // CLEAR_TOP means an instance of the detail activity already in the task is brought
            // forward and the activities above it are finished.
            galleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The receiving screen gets the adapter position of the tapped cell under
            // EXTRA_IMAGE_INDEX.
            galleryIntent.putExtra( EXTRA_IMAGE_INDEX, index );
            ActivityLauncher.start(this, galleryIntent);
        }
        catch( ClassNotFoundException e ) {}
    }

    @Override
    protected boolean isFlagEnabled()
    {
        return false;
    }

    @Override
    protected boolean isAdEnabled()
    {
        // The shared policy is asked with the fixed key none; its answer alone decides whether ads
        // show here.
        return adPolicy.isEnabled(this, "none");
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Gallery206749_activity_title);
    }

    @Override
    protected void setContentLayout()
    {
        // onCreate looks up recycler and contentAdLayout in this layout; a missing recycler only
        // skips the grid setup.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void refreshAds()
    {
        super.refreshAds();

        // After the base refresh, the ad in contentAdLayout is loaded again, in the same way as in
        // onCreate.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public String[] getActivityClasses()
    {
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    /**
     * Created in onCreate only when the recycler exists; null otherwise.
     */
    PhotoAdapter adapter;

    /**
     * Static nested class, so it holds no implicit reference to the activity; what it needs, the
     * listener included, comes through its constructor.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        Resources resources;
        String files[];
        /**
         * Thumbnails come from this array, not from the photo_files array that assetPath reads for
         * full images; both are indexed by the same adapter position.
         */
        int filesArrayId = R.array.Gallery206749_photo_index_files;
        private ImageCache imageCache = null;
        private int itemSize;
        private ItemClickListener clickListener;


        public PhotoAdapter (Context context, int itemSize, ItemClickListener listener) {
            inflater = LayoutInflater.from( context );
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // The list is read once here; getItemCount returns its length, so an empty array gives
            // an empty grid.
            files = resources.getStringArray( filesArrayId );
            this.itemSize= itemSize;
            this.clickListener = listener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);

            // Each holder gets its square size and listener when created; rebinding only swaps the
            // image.
            return new PhotoViewHolder(view, itemSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
            PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // Thumbnail paths use the same asset folder as assetPath.
                String thumbnailFile = "Gallery206749/gallery_0/" + files[i];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, thumbnailFile);
                // The tag is set to the path before the cache lookup and stays set only when no
                // drawable came back at once, leaving the image to the task.
                holder.thumbnail.setTag(thumbnailFile);
                BitmapDrawable d = imageCache.loadImage(thumbnailFile, task);
                if (d != null) {
                    holder.thumbnail.setImageDrawable(d);
                    holder.thumbnail.setTag(null);  // Clear Tag so load task can be found as needed
                }
            }
        }

        @Override
        public final int getItemCount() {
            return files.length;
        }


        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder(View itemView, int itemSize, ItemClickListener listener) {
                super(itemView);

                this.listener = listener;

                itemView.setOnClickListener(this);
                // The long-press menu is registered only when at least one of its two entries
                // would be added.
                if (Gallery206749.featureWallpaper || Gallery206749.featureShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                // Each cell is fixed to itemSize by itemSize pixels, matching the column width
                // computed in onCreate.
                if (thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            }

            @Override
            public final void onClick(View view) {
                if (this.listener != null) {
                    // getAdapterPosition gives the holder's current position, which can differ
                    // from the one it was bound at after items move.
                    int pos = getAdapterPosition();
                    listener.onItemClick(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes each entry's item id and the group id picks the action in
                // onContextItemSelected: 1 for wallpaper, 3 for share.
                int pos = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

                if (Gallery206749.featureWallpaper) {
                    contextMenu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery206749.featureShare) {
                    contextMenu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}

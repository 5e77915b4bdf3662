/*
 * Shows a swipeable gallery of bundled image assets, one PhotoViewerFragment per entry of the
 * Gallery114744_photo_files array, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. The pager adapter builds fragments from the parallel file, title and
 * caption arrays and keeps weak references to them. A caption toggle from the options menu can
 * therefore reach every live page, while captionsVisible also seeds pages built later and is kept
 * across recreation under "CaptionState". Share copies the asset into private storage and hands it
 * out through a content URI. Wallpaper passes the storage permission check, then copies the asset
 * into the public Pictures folder, registers it with MediaStore and opens a set-as chooser,
 * falling back to the wallpaper picker or WallpaperManager; a receiver registered in onCreate and
 * removed in onDestroy confirms a directly set wallpaper with a toast.
 */
package com.dorvivel.Modern.Tv.Stand;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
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

public class Gallery114744_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances; only isParentReachable uses it, to test whether the current theme
     * matches "material".
     */
    private static AndromoActivity.AndromoHelper themeHelper = new AndromoActivity.AndromoHelper();
    /**
     * Also decides whether the captions item stays in the options menu; captionsVisible starts
     * from it and is overwritten from saved state when that is present.
     */
    private boolean captionsEnabledByDefault = true;
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only for the activity's
     * lifetime.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to 2 in ensureStoragePermission; the direct request path and onRequestPermissionsResult
     * use the literal 2, so all three must stay equal.
     */
    private int storagePermissionRequestCode;
    private boolean shareEnabled = true;
    /**
     * Computed once per instance; when false, the wallpaper menu entries are removed and every
     * wallpaper method returns without doing anything.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * When true, onCreate opens the pager at the index_position intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Obtained in onCreate and passed to every PhotoViewerFragment the adapter creates.
     */
    private CaptionManager captionManager = null;
    /**
     * Raised just before a direct WallpaperManager.setStream call and lowered on its failure or
     * when WallpaperReceiver sees the change, so only wallpapers set that way produce the success
     * toast.
     */
    private boolean wallpaperPending = false;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;

    public Gallery114744_Content() {}

    private Uri copyImageToPictures(int position, boolean isWallpaper) {
        Uri sourceUri = null;
        Uri destUri = null;
        File destFile = null;

        String fileName;
        String fileExt;

        String sourceFilePath = getPhotoAssetPath(position);

        if (sourceFilePath != "" && (sourceUri = Uri.parse(sourceFilePath)) != null) {
            fileName = sourceUri.getLastPathSegment();
            fileExt = fileName.substring(fileName.lastIndexOf("."));


            // For example, asset photo7.png is saved as wallpaper.png, or wallpaper1.png if that
            // name is taken.
            if (isWallpaper) {
                if (fileName != null && !"".equals(fileName)) {
                    fileExt = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                } else {
                    fileName = "wallpaper";
                    fileExt = ".jpg";
                }
            } else if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExt = ".jpg";
            }

            File targetFile;

            // API level 8 added getExternalStoragePublicDirectory; older devices build the same
            // Pictures path by hand under the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                targetFile = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                        File.separator + "Modern Tv Stand");
            }
            else {
                targetFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +"Modern Tv Stand");
            }

            // mkdirs also creates any missing parent folders.
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }

            String fileFullPath = targetFile.getAbsolutePath();

            if (fileFullPath != null) {
                fileFullPath = buildUniqueFilePath(fileFullPath, fileName, fileExt);
            }

            // get URI of destination file
            if (fileFullPath != null && (destUri = Uri.parse(fileFullPath)) != null
                    && (destFile = new File(destUri.getPath())) != null) {

                // create and copy to destination file
                try {
                    // The asset is read through a file descriptor, and the media-scanner broadcast
                    // is sent only after a complete copy, because an exception jumps past it.
                    AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(sourceFilePath);
                    copyAssetToFile(assetFileDescriptor, destFile);

                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                    sendBroadcast(scanIntent);

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return destUri;
    }

    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        Uri foundOrInsertedUri = null;
        String filePath = imageFile.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();

        final String columns[] = { BaseColumns._ID };
        final String where = MediaStore.MediaColumns.DATA + "=? ";
        final String[] selectionArgs = { filePath };

        Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, where, selectionArgs, null);

        // moveToFirst returns false for an empty result, which sends an unregistered file down the
        // insert branch.
        if (c != null && c.moveToFirst()) {
            foundOrInsertedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(c.getInt(c.getColumnIndex(BaseColumns._ID))));
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                foundOrInsertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        if (c != null) {
            c.close();
        }

        return foundOrInsertedUri;
    }

    private static String buildUniqueFilePath(String fileNameFolder, String fileNameBase, String fileNameExt) {
        String fileName = fileNameBase + fileNameExt;
        File existingImage = new File(fileNameFolder, fileName);
        int idx = 0;
        String copyFileName;
        while (existingImage.exists()) {
            idx++;
            copyFileName = fileNameBase + idx;
            fileName = (copyFileName + fileNameExt);
            existingImage = new File(fileNameFolder, fileName);
        }

        return ("file://" + fileNameFolder + File.separator + fileName);
    }

    /**
     * Entry point for both wallpaper menu actions. With WRITE_EXTERNAL_STORAGE granted it sets the
     * current page as wallpaper at once; otherwise it requests the permission, first showing a
     * rationale dialog when the system says one is due, and the wallpaper is then set from
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        storagePermissionRequestCode = 2;

        // Verify that the storage permission has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request the permission. The result will be received in onRequestPermissionResult().
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery114744_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            storagePermissionRequestCode);
                                }
                            }
                        }
                );
            } else {
                // The storage permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2 /* request code */);
            }
        } else {
            // The storage permission has already been granted. Set the wallpaper.
            setWallpaperAt(viewPager.getCurrentItem());
        }
    }

    /**
     * Does nothing for positions outside 0..count-1, which lets callers pass position+1 on the
     * last page. instantiateItem returns the fragment the adapter already holds for that position
     * or creates one through getItem, and the override below also records it in
     * fragmentReferences.
     */
    private void applyCaptionState(int position, boolean visible, boolean animate) {
        // When the state changes, look up the visible fragment in the ViewPager.  Propagate the
        // state to the fragment so it can adjust it's UI as necessary, animating the change when
        // asked.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the asset to destFile in 8192-byte chunks through buffered streams, and the output
     * is flushed when it is closed in the finally block. Read or close failures are logged and
     * rethrown, so copyImageToPictures skips the media scan and returns null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
        final int bufferSize = 8192;

        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] bfile = new byte[bufferSize];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int bytesRead;
            while ((bytesRead = in.read(bfile)) != -1) {
                out.write(bfile, 0, bytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }

                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Chains the message and listener into the support dialog builder and shows the dialog it
     * builds; the caller's listener decides what each button does.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);
        builder.create().show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at position, or null when sharing is off, the
     * position has no asset, or copying fails. The asset is copied into getFilesDir under the
     * current time in milliseconds plus the asset's extension, so every share writes a fresh file.
     * The copy is exposed through FileProvider under the authority formed from the package
     * name plus ".provider", and the read grant lets the receiving app open it.
     */
    private Intent buildShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            Uri sourceUri;
            String sourceFilePath = getPhotoAssetPath(position);

            if (sourceFilePath != "") {
                // if copy over the asset, it can be attached
                // without permission problem
                final String fileExt = sourceFilePath.substring(sourceFilePath.lastIndexOf("."));
                final String fileFullName = System.currentTimeMillis() + fileExt;
                final File cacheFile = new File(getFilesDir(), fileFullName);

                try (InputStream inputStream = getAssets().open(sourceFilePath);
                     FileOutputStream outputStream = new FileOutputStream(cacheFile)) {
                    byte[] buffer = new byte[1024];

                    int length;
                    // read returns -1 at end of stream, so the loop stops on any value not above
                    // zero.
                    while ((length = inputStream.read(buffer, 0, 1024)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }

                    // Any exception from the copy or the URI lookup lands in the catch below and
                    // yields null, and callers then start no activity.
                    sourceUri = FileProvider.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", cacheFile);

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, sourceUri);

                } catch (Exception ex) {
                    //share error;
                    return null;
                }

            } else {
                return null;
            }

            return shareIntent;
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using; a null from buildShareIntent passes
     * through so callers can skip startActivity.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }

            return null;
        }

        return null;
    }

    /**
     * Maps a pager position to its asset path, e.g. entry "a.jpg" at position 0 gives
     * Gallery114744/gallery_3/a.jpg. Positions outside the array give the empty string, which
     * every caller treats as no photo.
     */
    private String getPhotoAssetPath(int position) {
        String photoFilePath = "";
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery114744_photo_files);

        if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            photoFilePath = "Gallery114744/gallery_3/" + photoFiles[position];
        }

        return photoFilePath;
    }

    /**
     * On API 9 and above, or when WallpaperSupport reports a set-as chooser, hands off to
     * launchSetAsWallpaper. Otherwise the asset stream goes straight to
     * WallpaperManager.setStream, with wallpaperPending raised first so the change broadcast
     * produces the success toast; an IOException lowers the flag again and shows the failure
     * toast.
     */
    private void setWallpaperAt(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAsChooser()) {
                launchSetAsWallpaper(position);
            }
            else {
                String sourceFilePath = getPhotoAssetPath(position);
                if (sourceFilePath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream is = getResources().getAssets().open(sourceFilePath)) {
                            // set wallpaper
                            WallpaperManager.getInstance(this).setStream(is);
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo into the public Pictures folder, gets a MediaStore URI for the copy and
     * offers it through an ACTION_ATTACH_DATA chooser. The second argument to copyImageToPictures
     * is always true here because this code only runs when wallpaperEnabled is, so the copy is
     * named wallpaper. If no activity can take the chooser, the wallpaper picker opens when one
     * exists; otherwise the wallpaper is set directly as in setWallpaperAt. A failed copy shows
     * the failure toast; nothing happens when no media URI is found.
     */
    private void launchSetAsWallpaper(int position) {
        if (wallpaperEnabled) {
            String sourceFilePath = getPhotoAssetPath(position);

            if (sourceFilePath != "") {
                // if copy over the asset, it can be attached
                // without permission problem
                Uri targetUri = copyImageToPictures(position, wallpaperEnabled);
                if (targetUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File destFile = new File(targetUri.getPath());

                Uri intentUri = findOrInsertMediaUri(this, destFile);

                if (intentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(intentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let the chosen app open the MediaStore item; NEW_TASK
                    // is added to the chooser intent itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    // A successful start ends the method; only ActivityNotFoundException falls
                    // through to the fallbacks.
                    try {
                        startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException ex) {
                        // ignore
                    }

                    if (WallpaperSupport.hasWallpaperPicker()) {
                        WallpaperSupport.openWallpaperPicker(this);
                        return;
                    }

                    try {
                        if (sourceFilePath != "") {
                            try {
                                wallpaperPending = true;
                                try (InputStream is = getResources().getAssets().open(sourceFilePath)) {
                                    // set wallpaper
                                    WallpaperManager.getInstance(this).setStream(is);
                                }

                                getActivityTitleForAnalytics();
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException ex) {
                        // ignore
                    }
                }
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only under the material theme.
        return themeHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery114744_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart, keeping whether a
        // background image is used; any other style id passes through unchanged.
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share, while 2
     * is consumed without action. Any other group, or no current page, goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // act on the photo currently shown in the pager
        int position = viewPager.getCurrentItem();
        if (position != -1) {

            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (wallpaperEnabled) {
                        // The permission check and the wallpaper step both use the pager's current
                        // item rather than position.
                        ensureStoragePermission();
                    }
                    return true;

                case 2:
                    return true;

                case 3: // Share
                    if (shareEnabled) {

                        Intent shareIntent = createShareChooser(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }

            return super.onContextItemSelected(item);
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Caption state is restored before the adapter exists, so the first fragments are built with
     * it. The adapter is attached before setCurrentItem, so the intent's index_position can select
     * a page, and false there skips the smooth scroll.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery114744_activity_title);
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        captionManager = CaptionManager.getInstance(this);

        // Listen for wallpaper changes to confirm that a wallpaper was set.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        //Set paging margin to display dynamic peeking view between images
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pixels);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int indexPosition = -1;

            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);
            }

            if (indexPosition != -1) {
                viewPager.setCurrentItem(indexPosition, false);
            }
        }
		// The layout must hold contentAdLayout; the banner is loaded for the CONTENT slot here and
		// again from onDelayedAdLoad.
		LinearLayout contentAdLayout = this.findViewById(R.id.contentAdLayout);
        AdBanner.load(this, contentAdLayout, AdPlacements.AdSlot.CONTENT);
	}

    /**
     * Adds only the enabled actions. The group id carries the action that onContextItemSelected
     * switches on, while the item id is always 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * The captions and wallpaper items come from the inflated menu and are removed when disabled.
     * Share is added in code with R.id.share so onOptionsItemSelected can match it, and it is kept
     * as an always-shown action with a share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.add(0 , R.id.share, 0,
                    R.string.options_menu_share);

            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
		LinearLayout contentAdLayout = this.findViewById(R.id.contentAdLayout);
        AdBanner.load(this, contentAdLayout, AdPlacements.AdSlot.CONTENT);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver stays registered while the
        // activity is stopped.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * A captions toggle animates only the current page's fragment. Other live pages found through
     * fragmentReferences just update their display, and pages created later read captionsVisible
     * in getItem.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.captions:
                // Switch the state
                captionsVisible = !captionsVisible;

                // Update the UI - anything currently visible should change immediately, anything
                // not yet contructed will pick up the change via a new instance of
                // PhotoViewerFragment
                int currentPosition = viewPager.getCurrentItem();

                // Update the current fragment
                applyCaptionState(currentPosition, captionsVisible, true);

                // Update any other visible fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    // Positions never instantiated, or whose references were cleared or collected,
                    // give null and are skipped along with the current page.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentReferences.get(i);
                    if (reference != null) {
                        cachedFragment = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i != currentPosition && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;

            case R.id.set_as_wallpaper:
                // Unlike the context menu, this path does not test wallpaperEnabled, because the
                // item is removed from the menu when it is false.
                ensureStoragePermission();
                return true;

            case R.id.share:
                Intent shareIntent = createShareChooser(viewPager.getCurrentItem());

                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Keep the captions of the current and the next page in sync while scrolling
        applyCaptionState(position, captionsVisible, false);
        // On the last page position+1 equals getCount and is dropped by applyCaptionState's range
        // check; the last argument is false, so nothing animates.
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's currentView, then applies the current caption state to the page at
        // position without animation.
        viewPager.currentView = null;
        applyCaptionState(position, captionsVisible, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here. A grant sets the current page as wallpaper, while a
        // denial or an empty result array, as after a cancelled request, does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaperAt(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // Defaults to visible when the key is absent; onCreate has already read the same key from
        // the same bundle.
        if (state != null) {
            captionsVisible = state.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Saved under the CaptionState key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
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

    @Override
    protected void setContentView() {
        // onCreate looks up R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
        // LinearLayout, so this layout must contain both ids with those types.
        setContentView(R.layout.photo_main);
    }

    /**
     * Runs on every wallpaper change but shows the success toast only while wallpaperPending is
     * set, then lowers it, so one direct set produces one toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Backs the pager with one PhotoViewerFragment per photo file and keeps a weak reference to
     * each instantiated fragment by position, so the activity can reach live pages without keeping
     * them from being released.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the weak reference but leaves the map entry, so the caption loop sees null
            // for destroyed pages.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragment = fragmentReferences.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the resource array on each call; this count also bounds applyCaptionState and
            // the caption loop.
            return getResources().getStringArray(R.array.Gallery114744_photo_files).length;
        }

        /**
         * Builds the fragment from the same index in the file, title and caption arrays, so the
         * title and caption arrays must be at least as long as the file array. The current
         * captionsVisible is passed in, which is how pages created after a toggle pick it up.
         */
        @Override
        public final Fragment getItem(int position) {

            Fragment fragment = null;

            Resources r = getResources();
            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery114744_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery114744_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery114744_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    String photoFile = "Gallery114744/gallery_3/" + photoFiles[position];
                    String photoTitle = photoTitles[position];
                    String photoCaption = photoCaptions[position];

                    fragment = PhotoViewerFragment.newInstance(photoFile, photoTitle, photoCaption, captionsVisible, captionManager);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;

                // Replace the fragment reference if it exists
                WeakReference<Fragment> ref = fragmentReferences.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }
    }
}

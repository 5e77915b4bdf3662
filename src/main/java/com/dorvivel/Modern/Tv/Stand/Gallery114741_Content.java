/*
 * Shows a swipeable pager of photos bundled as app assets, one PhotoViewerFragment per page, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. The pager adapter
 * and getPhotoPath both read the same file-name resource array and prefix each entry with the same
 * asset folder. The captionsVisible flag is shared: the adapter passes it to each new fragment,
 * paging callbacks push it to visible fragments, and it is saved and restored with instance state.
 * Wallpaper requests go through ensureStoragePermission, either straight away or from the
 * permission result, and then through setWallpaper, which usually copies the asset into public
 * Pictures and offers it to other apps. Sharing copies the asset into internal storage and exposes
 * it through a FileProvider.
 */
package com.dorvivel.Modern.Tv.Stand;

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
import android.content.res.AssetManager;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Also listens to page changes so caption visibility can be pushed to fragments as pages scroll
 * into view.
 */
public class Gallery114741_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Both are set in onCreate and read by the menu handlers, so those handlers depend on onCreate
     * having run.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int currentPosition = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIndexExtra = true;
    /**
     * Static, so one helper is shared by every instance of this activity; it is used only for the
     * parent-reachability check.
     */
    private static AndromoHelper activityHelper = new AndromoHelper();

    /**
     * Request code matched in onRequestPermissionsResult; ensureStoragePermission also copies it
     * into mPermissionRequestCode.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 2;

    private static final String STATE_CAPTION_VISIBILITY_KEY = "CaptionState";

    /**
     * Evaluated once per instance; gates the wallpaper menu items and every wallpaper code path.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean canShare = true;
    /**
     * Sets the starting caption state and decides whether onCreateOptionsMenu keeps the captions
     * toggle item.
     */
    private boolean captionsDefault = true;

    /**
     * One receiver per activity, registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Set only just before a direct WallpaperManager.setStream call, so the chooser path never
     * produces the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Read by the adapter's getItem whenever a new fragment is built, so a fragment created after
     * a toggle starts in the current state.
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Obtained in onCreate and handed to every fragment the adapter creates.
     */
    private CaptionManager captionManager = null;

    /**
     * ACTION_WALLPAPER_CHANGED fires for any wallpaper change; the pending flag limits the toast
     * to changes this activity started, and clearing it makes the toast appear once.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery114741_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart; any other style id from the
     * superclass is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Delegates to the shared helper, passing "material" as the second argument.
     */
    protected boolean isParentReachable() {
        return Gallery114741_Content.activityHelper.isParentReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The layout must contain the pager and contentAdLayout ids that onCreate and onDelayedAdLoad
     * look up.
     */
    protected void setContentView() {
        super.setContentView(R.layout.photo_main);
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * When the permission is already granted the wallpaper is set at once. Otherwise the request
     * is started here and setWallpaper runs later from onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        // Stored in a field so the dialog's anonymous listener can reuse the same request code.
        mPermissionRequestCode = PERMISSION_REQUEST_STORAGE;
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                 showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any other button only dismisses the dialog, and no request
                                // is made.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Gallery114741_Content.this,
                                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                            mPermissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_STORAGE);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Only the first result is checked because exactly one permission is requested; a denial does
     * nothing and shows no message.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                // Request codes not issued by this activity are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Written by ensureStoragePermission before the rationale dialog can read it.
     */
    private int mPermissionRequestCode;

    /**
     * The range check keeps callers such as onPageScrolled safe when they pass position + 1
     * on the last page. For a fragment the adapter already holds, instantiateItem hands back that
     * existing instance.
     */
    private void updateFragmentState(int position, boolean visible, boolean animateChange) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animateChange);
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The order matters: captionsVisible must be restored before setAdapter, because the adapter
     * reads it when it builds the first fragments.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery114741_activity_title);

        if (savedInstanceState != null) {
            // A saved bundle without the key falls back to visible captions.
            captionsVisible = savedInstanceState.getBoolean(STATE_CAPTION_VISIBILITY_KEY, true);
        } else {
            captionsVisible = captionsDefault;
        }

        captionManager = CaptionManager.getInstance(this);

        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; for example, at density 2.0 this
        // gives 32 px, and the cast truncates any fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // An index of -1 means the extra is absent, and the pager then stays on page 0.
        if (useIndexExtra) {
            int index = -1;
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        final LinearLayout photoLayout = findViewById(R.id.contentAdLayout);

        // Loads a banner into the layout below the pager; onDelayedAdLoad repeats the same call.
        AdBanner.load (
                this,
                photoLayout,
                AdPlacements.AdSlot.CONTENT
        );
    }

    /**
     * Group ids encode the action: group 1 is wallpaper and group 3 is share, and every item id is
     * 0, so onContextItemSelected switches on the group id.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (canSetWallpaper) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (canShare) menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = pager.getCurrentItem();
        // With no current page the selection is passed to the superclass.
        if (currentItem == -1) return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    ensureStoragePermission();
                }
                return true;
            // Group 2 is consumed and returns true without any action.
            case 2:

                return true;
            case 3:
                if (canShare) {
                    Intent shareIntent = createShareChooser(currentItem);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The captions and wallpaper items are removed from the inflated menu when they are disabled;
     * share is added in code under R.id.share so that onOptionsItemSelected matches it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            // Share is added at runtime so it appears only when sharing is enabled, and it always
            // shows in the toolbar.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the content banner again into the same layout used in onCreate.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout photoLayout = findViewById(R.id.contentAdLayout);

        AdBanner.load(
                this,
                photoLayout,
                AdPlacements.AdSlot.CONTENT
        );
    }

    /**
     * Unregistering balances the registration made in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The captions toggle flips the shared flag and then updates fragments that already exist.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.share:
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.captions:
                captionsVisible = !captionsVisible;
                final int currentItem = pager.getCurrentItem();
                // Only the current page animates its caption change.
                updateFragmentState(currentItem, captionsVisible , true);
                // Walks each index and uses the weak references. Pages never built or already
                // collected are skipped, and they pick up the new flag from getItem later.
                // Example: with 5 photos and page 2 current, page 2 animates, and pages 0, 1, 3
                // and 4 change without animation if their references are still live.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.mFragmentReferences.get(i);
                    if (ref != null) {
                        cachedFragment = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i == currentItem || fragment == null) {
                        continue;
                    }
                    fragment.setCaptionVisible(captionsVisible, false);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();

    }

    /**
     * Restores the flag before super, defaulting to visible when the key is absent.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean(STATE_CAPTION_VISIBILITY_KEY, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();

    }

    /**
     * Saves the toggle so onCreate or onRestoreInstanceState can bring it back after recreation.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean(STATE_CAPTION_VISIBILITY_KEY, captionsVisible);
        }
    }

    public void onStart() {
        super.onStart();

    }

    public void onStop() {
        super.onStop();

    }

    /**
     * Builds the asset path from the resource array, with the same prefix as the adapter's
     * getItem, so the two must change together. Example: entry "a.jpg" at position 0 gives
     * "Gallery114741/gallery_0/a.jpg"; a position outside the array gives "".
     */
    private String getPhotoPath(int position) {
        String[] photos = getResources().getStringArray(R.array.Gallery114741_photo_files);
        if (position >= 0 && position < photos.length && photos[position] != "") {
            return "Gallery114741/gallery_0/" + photos[position];
        } else {
            return "";
        }
    }

    private Uri copyPhotoToPictures(int position, boolean isWallpaper) {
        String photoPath = getPhotoPath(position);
        String extension = "";
        String baseName = "";
        String picturesPath = null;
        Uri fileUri = null;
        File newFile = null;

        if (photoPath != "") {
            fileUri = Uri.parse(photoPath);

            if (fileUri != null) {
                baseName = fileUri.getLastPathSegment();

                extension = baseName.substring(baseName.lastIndexOf("."));

                if (isWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }

                File imagesFolder = null;

                // FROYO and later use the platform's public Pictures directory; older releases
                // build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Modern Tv Stand");
                } else {
                    imagesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Modern Tv Stand");
                }

                if (!imagesFolder.exists()) {
                    imagesFolder.mkdirs();
                }

                picturesPath = imagesFolder.getAbsolutePath();

                if (picturesPath != null) {
                    picturesPath = uniqueFileName(picturesPath, baseName, extension);
                }

                Uri newUri;
                if (picturesPath != null) {
                    newUri = Uri.parse(picturesPath);
                    if (newUri != null) {
                        newFile = new File(newUri.getPath());
                    }
                } else {
                    newUri = null;
                }

                if (newFile != null) {
                    try {
                        AssetManager am = getResources().getAssets();
                        AssetFileDescriptor afd = am.openFd(photoPath);
                        copyAssetToFile(afd, newFile);
                        // Asks the media scanner to index the new file so findMediaUri can look it
                        // up afterwards.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", newUri));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }

                return newUri;
            }
        }

        return null;
    }

    /**
     * Streams the asset into the file through an 8 KB buffer until read returns -1. Both streams
     * are closed in finally, and an IOException is logged and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            for (;;) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Looks the file up in MediaStore by its absolute path in the DATA column, and the first match
     * becomes a content Uri; for example, id 42 is appended to the images content Uri. With no
     * match, an existing file is inserted as a new row and the insert result is returned; a
     * missing file gives null. try-with-resources closes the cursor.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();

        ContentResolver mediaResolver = context.getContentResolver();
        try (Cursor cursor = mediaResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {filePath}, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }

            if (imageFile.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }

            return null;
        }
    }

    /**
     * Copies the asset into the app's internal files directory under the current millisecond time
     * plus the asset's extension, for example "12345.jpg", then shares it as a FileProvider
     * content Uri.
     */
    private Intent buildShareIntent(int position) {
        if (canShare) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String photoPath = getPhotoPath(position);
            if (photoPath == "") {
                return null;
            }

            String ext = photoPath.substring(photoPath.lastIndexOf("."));

            // The time-based name makes each share write a separate file.
            String sharedFilePath = System.currentTimeMillis() + ext;

            File sFile = new File(getFilesDir(), sharedFilePath);

            try (InputStream is = getAssets().open(photoPath);
                 FileOutputStream fos = new FileOutputStream(sFile)) {
                byte[] buffer = new byte[1024];

                while (true) {
                    int ret = is.read(buffer, 0, buffer.length);
                    // Stops on end of stream (-1) and also on a zero-length read.
                    if (ret <= 0) {
                        break;
                    }

                    fos.write( buffer, 0, ret );
                }

                // getUriForFile needs a provider declared with the package name plus ".provider"
                // as its authority, and its paths must cover the files directory.
                Uri uri = FileProvider.getUriForFile (
                        getApplicationContext(),
                        getPackageName() + ".provider",
                        sFile
                );

                // Lets the receiving app read the content Uri without holding any storage
                // permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                return shareIntent;
            }
            catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Wraps the send intent in a chooser titled with share_using; it returns null whenever
     * buildShareIntent does.
     */
    private Intent createShareChooser(int position) {
        if (canShare) {
            Intent shareIntent = buildShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    /**
     * While dragging, both the page at position and the page to its right are visible, so both get
     * the current caption state; position + 1 past the last page is dropped by the range check.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's currentView before the newly selected page is synced.
        pager.currentView = null;
        updateFragmentState(position, captionsVisible, false);
    }

    /**
     * Offers the copied photo to apps through an ACTION_ATTACH_DATA chooser. If no activity
     * handles it, the code opens WallpaperSupport's wallpaper picker or sets the wallpaper directly
     * from the asset.
     */
    private void setWallpaperViaIntent(int position) {
        if (canSetWallpaper) {
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                // canSetWallpaper is true on this path, so the copy is named as a wallpaper file.
                Uri wallpaperUri = copyPhotoToPictures(position, canSetWallpaper);
                if (wallpaperUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                Uri mediaUri = findMediaUri(this, new File(wallpaperUri.getPath()));

                if (mediaUri != null) {
                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                    setWallpaperIntent.setDataAndType(mediaUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));

                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException activityNotFound) {
                        if (WallpaperSupport.hasWallpaperPicker()) {
                            WallpaperSupport.openWallpaperPicker(this);
                            return;
                        }
                        // No app handles the intent: set the wallpaper directly.
                        try {
                            if (photoPath != "") {
                                try {
                                    // The flag is set before setStream so that a wallpaper-changed
                                    // broadcast arriving during or after the call finds it.
                                    wallpaperPending = true;
                                    try (InputStream imageStream = getResources().getAssets().open(photoPath)) {
                                        WallpaperManager.getInstance(this).setStream(imageStream);
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException ex) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * On GINGERBREAD or later, or when WallpaperSupport reports chooser support, the chooser path
     * is used. Only other devices set the asset stream directly here.
     */
    private void setWallpaper(int position) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAsChooser()) {
                setWallpaperViaIntent(position);
                return;
            }

            String photoPath = getPhotoPath(position);

            if (photoPath != "") {
                try {
                    // The flag is raised before setStream for the same reason as in the fallback
                    // path, and it is reset if the stream cannot be opened.
                    wallpaperPending = true;

                    try (InputStream imageStream = getResources().getAssets().open(photoPath)) {
                        WallpaperManager.getInstance(this).setStream(imageStream);
                    }

                    getActivityTitleForAnalytics();
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private static String uniqueFileName ( final String folder, String baseName, String extension ) {
        String newName = baseName + extension;
        File newFile = new File( folder, newName );
        int suffix = 0;
        while ( newFile.exists() ) {
            ++suffix;
            newName = baseName + suffix + extension;
            newFile = new File( folder, newName );
        }
        return "file://" + folder + File.separator + newName;
    }

    /**
     * Inner class so that it can read the activity's resources, captionsVisible and captionManager
     * when it builds pages.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keyed by position; the captions toggle walks them to reach live
         * fragments without keeping those fragments alive.
         */
        Map<Integer, WeakReference<Fragment>> mFragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Clears the reference when a page is destroyed but leaves its key, so the captions loop
         * sees a null referent and skips that page.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = mFragmentReferences.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * The page count is the length of the photo file array, so adding an entry adds a page.
         */
        public int getCount() {
            Resources resources = getResources();
            return resources.getStringArray(R.array.Gallery114741_photo_files).length;
        }

        /**
         * Titles and captions are indexed by the same position as files, so both arrays need an
         * entry for every file index.
         */
        public Fragment getItem(int i) {
            Resources resources = getResources();
            if (resources == null) {
                return null;
            }

            String[] photoAssetPathValues = resources.getStringArray(R.array.Gallery114741_photo_files);

            String[] titleValues = resources.getStringArray(R.array.Gallery114741_photo_titles);

            String[] captionValues = resources.getStringArray(R.array.Gallery114741_photo_captions);

            if (photoAssetPathValues != null && titleValues != null && captionValues != null) {
                String title = titleValues[i];
                String path = "Gallery114741/gallery_0/" + photoAssetPathValues[i];

                return PhotoViewerFragment.newInstance (
                        path,
                        title,
                        captionValues[i],
                        captionsVisible,
                        captionManager
                );
            }

            return null;
        }

        /**
         * Records each fragment the superclass returns, whether new or restored. Any older
         * reference for that position is cleared first, and the code assumes every page is a
         * PhotoViewerFragment.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            Object instantiatedItem = super.instantiateItem(container, position);

            if (instantiatedItem != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) instantiatedItem;

                WeakReference<Fragment> ref = mFragmentReferences.get(position);
                if (ref != null) {
                    ref.clear();
                }

                mFragmentReferences.put(position, new WeakReference<Fragment>(f));
            }

            return instantiatedItem;
        }
    }
}

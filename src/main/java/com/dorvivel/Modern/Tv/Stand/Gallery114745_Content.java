/*
 * Shows a swipeable pager of photos bundled in the app's assets, with captions that can be toggled
 * and options to share a photo or set it as the wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry of the photo file array and keeps weak references to them, so a
 * caption toggle can reach every live page. Share copies the asset into internal storage and hands
 * it out through a provider URI. Set-as-wallpaper first checks the storage permission, then either
 * exports the image to public Pictures and offers a chooser, or streams the asset straight into
 * WallpaperManager. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * confirms a wallpaper change only when this screen started one.
 */
package com.dorvivel.Modern.Tv.Stand;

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
import android.support.v4.content.ContextCompat;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery114745_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int pendingIndex = -1;
    /**
     * Shared by every instance; isParentReachable asks it whether this activity matches the
     * "material" theme.
     */
    private static AndromoHelper parentHelper = new AndromoHelper();
    /**
     * Set to 2 in setWallpaperChecked and passed by the rationale dialog's request, so it must
     * keep matching the code that onRequestPermissionsResult handles.
     */
    private int storagePermissionRequestCode;
    /**
     * Nothing in this class changes it from true, so onCreate always honours the "index_position"
     * extra.
     */
    private boolean shouldRestorePosition = true;
    /**
     * Fixed when the instance is built, as the inverse of DeviceCapabilities.isWallpaperUnsupported(). It
     * gates the wallpaper menu entries, setWallpaper and launchSetAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Supplies one page per photo file and records the most recent fragment for each position, so
     * caption changes can be pushed to pages that already exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a pager position to a weak reference, so the map never keeps a destroyed fragment
         * alive. Keys are never removed; a destroyed page leaves a cleared reference, whose get()
         * returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Reads the file, title and caption arrays in parallel, so index i must be valid in all
         * three. For i = 0 the asset path is "Gallery114745/gallery_4/" + files[0]. The fragment
         * also gets the caption state that is current when the page is built.
         */
        public final Fragment getItem(int i) {
            Resources resources = Gallery114745_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery114745_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery114745_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery114745_photo_captions);
                if (!(files == null || titles == null || captions == null)) {
                    return PhotoViewerFragment.newInstance("Gallery114745/gallery_4/" + files[i], titles[i], captions[i], Gallery114745_Content.this.captionsVisible, Gallery114745_Content.this.captionManager);
                }
            }
            return null;
        }

        /**
         * The page count comes only from the file array, so the title and caption arrays must be
         * at least as long.
         */
        public final int getCount() {
            return Gallery114745_Content.this.getResources().getStringArray(R.array.Gallery114745_photo_files).length;
        }

        /**
         * The superclass returns either the fragment it already holds for i or a fresh one from
         * getItem, and the cast means getItem must return a PhotoViewerFragment. Any older
         * reference for i is cleared and replaced, so the cache always points at the latest
         * instance.
         */
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(viewGroup, i);
            if (fragment != null) {
                WeakReference<Fragment> weakReference = this.fragmentCache.get(i);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentCache.put(i, new WeakReference<Fragment>(fragment));
            }
            return fragment;
        }

        /**
         * Clears the reference but keeps its key, so the captions loop in onOptionsItemSelected
         * skips this position.
         */
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            super.destroyItem(viewGroup, i, obj);
            WeakReference<Fragment> weakReference = this.fragmentCache.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    PhotoPagerAdapter pagerAdapter;
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only lives as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct setStream call and reset by the receiver or on failure.
     * This way only wallpaper changes started here show the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Depends on captionsEnabled being declared above it, since field initialisers run in order.
     * It is overwritten from saved state in onCreate and onRestoreInstanceState.
     */
    private boolean captionsVisible = this.captionsEnabled;
    /**
     * Assigned in onCreate before the adapter is attached, so getItem always passes the activity's
     * CaptionManager to new pages.
     */
    private CaptionManager captionManager = null;
    PhotoViewPager pager;

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // Changes made by other apps arrive with the flag false and are ignored. Resetting the
            // flag means only one toast appears per request.
            if (Gallery114745_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery114745_Content.this.wallpaperPending = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery114745_activity_title);
        // Restore state
        this.captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.captionManager = CaptionManager.getInstance(this);
        final IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        this.registerReceiver(this.wallpaperChangeReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // Turns 16 into pixels using this display's metrics, so the gap between pages scales with
        // screen density.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // A missing extra and an explicit -1 are treated alike: the pager stays on its first page.
        if (this.shouldRestorePosition) {
            final Bundle extras = this.getIntent().getExtras();
            int index;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            else {
                index = -1;
            }
            if (index != -1) {
                // false makes this initial jump without a smooth scroll.
                this.pager.setCurrentItem(index, false);
            }
        }
        final LinearLayout linearLayout = this.findViewById(R.id.contentAdLayout);
        // The same banner load runs again in onDelayedAdLoad, into the same layout.
        AdBanner.load(this, linearLayout, AdPlacements.AdSlot.CONTENT);
    }

    /**
     * Returns null if sharing is off, the index has no asset, or any step of the copy throws.
     * Otherwise it copies the asset into the app's files directory under a timestamp name that
     * keeps the original extension, for example "<millis>.jpg" for "sofa.jpg". The copy is shared
     * through the "<package>.provider" authority.
     */
    private Intent buildShareIntent(final int position) {
        if (!this.shareEnabled) {
            return null;
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        final String photoAssetPath = this.getPhotoAssetPath(position);
        if (photoAssetPath != "") {
            // lastIndexOf keeps the dot, so this is the whole extension, such as ".jpg".
            final String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
            final File file = new File(this.getFilesDir(), System.currentTimeMillis() + extension);
            try (final InputStream inputStream = this.getAssets().open(photoAssetPath);
                 final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                final byte[] buffer = new byte[1024];
                int read;
                // Copies in 1024-byte chunks until read returns zero or less.
                while ((read = inputStream.read(buffer, 0, 1024)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file));
                return intent;
            }
            catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * A null from buildShareIntent passes straight through, so callers must check the result
     * before starting an activity.
     */
    private Intent createShareChooser(final int position) {
        if (!this.shareEnabled) {
            return null;
        }
        final Intent shareIntent = this.buildShareIntent(position);
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent,
                    this.getString(R.string.share_using));
        }
        return null;
    }

    protected boolean isParentReachable() {
        return Gallery114745_Content.parentHelper.isParentReachable(this, "material");
    }

    public boolean onContextItemSelected(final MenuItem menuItem) {
        // The context menu acts on the page currently shown, not on the view that was
        // long-pressed.
        final int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            // Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share.
            // Group 2 is consumed without any action, and other groups go to the superclass.
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 3: {
                    if (this.shareEnabled) {
                        final Intent chooser = this.createShareChooser(currentItem);
                        if (chooser != null) {
                            this.startActivity(chooser);
                        }
                    }
                    break;
                }
                case 1: {
                    if (this.wallpaperEnabled) {
                        this.setWallpaperChecked();
                    }
                    break;
                }
                case 2:
                    break;
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Items are told apart only by group id; every item id here is 0.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu carries the captions and wallpaper items, which are removed when those
        // features are off. The share item is added in code instead, with its own icon.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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

    @Override
    public void onDelayedAdLoad() {
        // Loads the banner into the same contentAdLayout used in onCreate.
        super.onDelayedAdLoad();
        final LinearLayout linearLayout = this.findViewById(R.id.contentAdLayout);
        AdBanner.load(this, linearLayout, AdPlacements.AdSlot.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; registering twice without this would
        // leak the receiver.
        this.unregisterReceiver(this.wallpaperChangeReceiver);
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.share: {
                // Shares the page currently shown in the pager.
                final Intent chooser = this.createShareChooser(this.pager.getCurrentItem());
                if (chooser != null) {
                    this.startActivity(chooser);
                }
                return true;
            }
            case R.id.captions: {
                // The visible page is refreshed with animation. Every other page still held in
                // the cache is updated without it.
                this.captionsVisible = !this.captionsVisible;
                final int currentItem = this.pager.getCurrentItem();
                this.refreshFragmentAt(currentItem, this.captionsVisible, true);
                // Walks every position up to getCount, because cache keys can exist for any page
                // that was ever built. Positions with a cleared or missing reference are skipped.
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    final WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentCache.get(i);
                    Object cachedFragment;
                    if (weakReference != null) {
                        cachedFragment = weakReference.get();
                    } else {
                        cachedFragment = null;
                    }
                    final PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper:
                // Runs through the permission check before any wallpaper is set.
                this.setWallpaperChecked();
                return true;
        }
    }

    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            // The key and the default of true match what onCreate reads and what
            // onSaveInstanceState writes.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // The caption toggle survives recreation through the "CaptionState" key.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    protected void setContentView() {
        // This layout must provide the pager and contentAdLayout ids that onCreate looks up.
        this.setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private String getPhotoAssetPath(final int position) {
        // Returns "" for any index outside the file array. For example, position 5 with three
        // files gives "". Otherwise it builds the same asset path that getItem uses.
        final String[] files = this.getResources().getStringArray(R.array.Gallery114745_photo_files);
        if (position < 0 || position >= files.length || files[position] == "") {
            return "";
        }
        return "Gallery114745/gallery_4/" + files[position];
    }

    private void setWallpaper(final int position) {
        if (!this.wallpaperEnabled) {
            return;
        }
        // On SDK 9 and above, or when WallpaperSupport reports the set-as chooser, this always
        // delegates to launchSetAsWallpaper. The direct stream path below runs only otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAsChooser()) {
            this.launchSetAsWallpaper(position);
            return;
        }
        final String photoAssetPath = this.getPhotoAssetPath(position);
        if (photoAssetPath != "") {
            try {
                // The flag is raised before setStream so that the resulting system broadcast
                // produces the success toast.
                this.wallpaperPending = true;
                try (final InputStream stream = this.getResources().getAssets().open(photoAssetPath)) {
                    WallpaperManager.getInstance(this).setStream(stream);
                }
                this.getActivityTitleForAnalytics();
            }
            catch (IOException ex) {
                // Lowering the flag on failure stops a later, unrelated wallpaper change from
                // showing a success toast.
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setWallpaperChecked() {
        this.storagePermissionRequestCode = 2;
        // There are three outcomes. If already granted, the wallpaper is set immediately. If the
        // system suggests a rationale, a dialog asks first. Otherwise the permission is requested
        // directly. Both requests use code 2.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            this.setWallpaper(this.pager.getCurrentItem());
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    // The same listener serves every button; only the positive one leads to the
                    // permission request.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Gallery114745_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery114745_Content.this.storagePermissionRequestCode);
                    }
                }
            });
            return;
        }
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
    }

    private void showPermissionRationale(final String message, final DialogInterface.OnClickListener onClickListener) {
        // Passes the same listener twice, so the decision rests on the button value the listener
        // receives.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Reapplies the current caption state, without animation, to the page at position and the
        // page after it. refreshFragmentAt ignores position + 1 when position is the last page.
        this.refreshFragmentAt(position, this.captionsVisible, false);
        this.refreshFragmentAt(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        // Clears the pager's currentView before refreshing the page at position with the current
        // caption state.
        this.pager.currentView = null;
        this.refreshFragmentAt(position, this.captionsVisible, false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Code 2 is always consumed here. The wallpaper is set only when the first result is a
        // grant; otherwise the request ends without any message.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setWallpaper(this.pager.getCurrentItem());
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Copies through an 8192-byte buffer until read returns -1. Any IOException is printed and
     * rethrown, and the finally block closes the input stream before the output stream.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        InputStream bufferedInputStream = null;
        OutputStream bufferedOutputStream = null;
        try {
            final byte[] array = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = bufferedInputStream.read(array);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(array, 0, read);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        }
        finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private static Uri findOrInsertMediaUri(final Context context, final File file) {
        final String absolutePath = file.getAbsolutePath();
        // Looks up an existing MediaStore row whose "_data" column equals the file's absolute
        // path.
        try (final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // A match becomes a content URI by appending its "_id" to the external images URI.
                return Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            // A new row is inserted only for a file that exists on disk. Otherwise the method returns
            // null, and launchSetAsWallpaper then does nothing.
            if (file.exists()) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            return null;
        }
    }

    // Appends a counter to the base name until no file with that name exists in the directory.
    private static String uniqueFileUri(final String folder, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File file = new File(folder, fileName);
        int suffix = 0;
        while (file.exists()) {
            ++suffix;
            fileName = baseName + suffix + extension;
            file = new File(folder, fileName);
        }
        return "file://" + folder + File.separator + fileName;
    }

    /**
     * With b set, the export is named "wallpaper" plus the asset's extension, for example
     * "sofa.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken. The file goes
     * into a "Modern Tv Stand" folder under the public Pictures directory, which is created when
     * missing.
     */
    private Uri exportImage(final int position, final boolean isWallpaper) {
        final String photoAssetPath = this.getPhotoAssetPath(position);
        if (photoAssetPath != "") {
            final Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                final String lastPathSegment = assetUri.getLastPathSegment();
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String baseName = lastPathSegment;
                if (isWallpaper) {
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                }
                else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                File folder;
                // On SDK 8 and above the system's public Pictures directory is used. Below that,
                // the same folder is built by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Modern Tv Stand");
                }
                else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Modern Tv Stand");
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String filePath;
                if (folder != null) {
                    // The name is made unique before copying, so earlier exports are never
                    // overwritten.
                    filePath = uniqueFileUri(folder.getAbsolutePath(), baseName, extension);
                }
                else {
                    filePath = null;
                }
                Uri fileUri;
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                }
                else {
                    fileUri = null;
                }
                File targetFile;
                if (fileUri != null) {
                    targetFile = new File(fileUri.getPath());
                }
                else {
                    targetFile = null;
                }
                if (targetFile != null) {
                    try {
                        // openFd reads the asset through a file descriptor. The media scan
                        // broadcast runs only after the copy returns without an exception.
                        copyAssetToFile(this.getResources().getAssets().openFd(photoAssetPath), targetFile);
                        this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Exports the image, resolves it to a MediaStore URI, and offers an ATTACH_DATA chooser so
     * another app can apply it. If no activity can handle the chooser, it shows WallpaperSupport's
     * fallback, or else streams the asset straight into WallpaperManager in the same way as
     * setWallpaper.
     */
    private void launchSetAsWallpaper(final int position) {
        if (!this.wallpaperEnabled) {
            return;
        }
        final String photoAssetPath = this.getPhotoAssetPath(position);
        if (photoAssetPath != "") {
            // wallpaperEnabled is true at this point because of the guard above, so the export
            // always takes the "wallpaper" name.
            final Uri exportedUri = this.exportImage(position, this.wallpaperEnabled);
            if (exportedUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            final Uri mediaUri = findOrInsertMediaUri(this, new File(exportedUri.getPath()));
            if (mediaUri != null) {
                final Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getActivityTitleForAnalytics();
                try {
                    this.startActivity(chooser);
                    return;
                }
                catch (ActivityNotFoundException ex) {
                    // When WallpaperSupport asks for a fallback, its screen replaces the direct
                    // stream attempt entirely.
                    if (WallpaperSupport.hasWallpaperPicker()) {
                        WallpaperSupport.openWallpaperPicker(this);
                        return;
                    }
                    try {
                        if (photoAssetPath != "") {
                            try {
                                // As in setWallpaper, the flag is raised first so the change
                                // broadcast produces the success toast.
                                this.wallpaperPending = true;
                                try (final InputStream stream = this.getResources().getAssets().open(photoAssetPath)) {
                                    WallpaperManager.getInstance(this).setStream(stream);
                                }
                                this.getActivityTitleForAnalytics();
                            }
                            catch (IOException ex2) {
                                this.wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException e) {
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery114745_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Get array of parent activity class names
     */
    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource instead of being hard-coded.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Forces the pinned variant of the two unpinned detail styles; every other style id from
        // the superclass is returned unchanged.
        int id = super.getDetailOverridesResId();
        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
            id = R.style.DetailOverrides_PinnedNoImage;
        }
        return id;
    }

    /**
     * Positions outside 0 to getCount - 1 are ignored. instantiateItem returns the fragment the
     * adapter already holds, or builds one and records it in fragmentCache.
     */
    private void refreshFragmentAt(int pagerPosition, boolean captionState, boolean animate) {
        if (pagerPosition >= 0 && pagerPosition < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pagerPosition);
            if (fragment != null) {
                fragment.setCaptionVisible(captionState, animate);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

}

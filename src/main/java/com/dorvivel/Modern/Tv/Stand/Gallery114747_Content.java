/*
 * Shows a swipeable pager of photos that ship as app assets, with one fragment per entry in a
 * string-array resource, plus a captions toggle, sharing, and set-as-wallpaper. The inner pager
 * adapter builds each page from parallel photo, title and caption arrays and keeps weak references
 * to live fragments, so the captions toggle can reach every page. Sharing copies the asset into
 * the app's private files folder and offers it through a FileProvider Uri inside a chooser. For
 * wallpaper, storage permission is checked first. Then the asset is either copied to a Pictures
 * subfolder, registered with MediaStore and sent to an ATTACH_DATA chooser, or streamed straight
 * into WallpaperManager. A pending flag shared with a broadcast receiver turns the next
 * WALLPAPER_CHANGED broadcast into a success toast.
 */
package com.dorvivel.Modern.Tv.Stand;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
 * The activity is its own page-change listener, registered on the pager in onCreate, so each
 * scroll or selection re-applies the shared caption state to the affected pages.
 */
public class Gallery114747_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper is shared by every instance; it is used only by isParentReachable.
     */
    private static AndromoActivity.AndromoHelper themeHelper = new AndromoActivity.AndromoHelper();

    /**
     * Both pager and adapter are assigned in onCreate; the menu, permission and caption handlers
     * all dereference them and assume onCreate has run.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * Fixed to true in onCreate; when false, onCreateOptionsMenu would remove the captions item.
     */
    private boolean captionsEnabled;
    /**
     * Current caption visibility applied to every page. The menu toggles it, onSaveInstanceState
     * stores it under "CaptionState", and onCreate and onRestoreInstanceState read it back.
     */
    private boolean captionState;
    private CaptionManager captionManager;
    /** Permissions request code for setting the wallpaper */
    private int storagePermissionRequestCode;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and reset to false on
     * failure or when the receiver reports success. The chooser route never sets it, so no success
     * toast follows that route.
     */
    private boolean wallpaperSetPending;

    int pendingIndex = -1;
    /**
     * Set to true in onCreate, which makes the launching intent's "index_position" extra pick the
     * first page.
     */
    private boolean useIntentIndex;
    /**
     * Computed once in onCreate from the device capabilities; it gates both wallpaper menu entries
     * and both wallpaper code paths.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled; /** determines whether or not the screen will display share options */

    /** Save an image to the device photo gallery
     * @param viewPagerSelection current index selection from the view pager
     * @param forWallpaper boolean if the image will generate as a wallpaper file
     * @return the Uri of the destination file or null if there is none
     */
    private Uri saveImageToPictures(int viewPagerSelection, boolean forWallpaper) {
        // Returns a relative asset path such as "Gallery114747/gallery_6/sunset.png", or "" when
        // the index is outside the photo array.
        final String filePath = getPhotoPath(viewPagerSelection);
        String destinationFileName = "image";
        String fileExtension = ".jpg";
        File destinationDirectory = null;
        File file = null;
        Uri fileUri = null;

        if(filePath == "") {
            return null;
        }
        Uri mediaUri = Uri.parse(filePath);
        if(mediaUri == null){
            return null;
        }
        // For "Gallery114747/gallery_6/sunset.png" the last segment is "sunset.png" and the
        // extension taken from its last dot is ".png".
        String sourceFileName = mediaUri.getLastPathSegment();
        fileExtension = sourceFileName.substring(sourceFileName.lastIndexOf("."));

        // For a wallpaper the base name becomes "wallpaper" and the source extension is kept, e.g.
        // "wallpaper.png". The only call shown passes wallpaperEnabled, which is true whenever it
        // is reached.
        if(forWallpaper) {
            if(sourceFileName != null && !"".equals(sourceFileName)) {
                destinationFileName = "wallpaper";
                fileExtension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
            } else {
                destinationFileName = "wallpaper";
                fileExtension = ".jpg";
            }
        } else {
            if(sourceFileName != null && !"".equals(sourceFileName)) {
                destinationFileName = sourceFileName;
            } else {
                destinationFileName = "image";
                fileExtension = ".jpg";
            }
        }
        // Below API 8 the public Pictures lookup does not exist, so the path is built by hand
        // under the external storage root. Both branches end in the same named subfolder of
        // Pictures.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            destinationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Modern Tv Stand");
        } else {
            destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Modern Tv Stand");
        }

        // mkdirs also creates any missing parent folders.
        if(!destinationDirectory.exists()) {
            destinationDirectory.mkdirs();
        }

        String outputFile = destinationDirectory.getAbsolutePath();
        if(outputFile != null) {
            // Get a unique filename that doesn't conflict with existing files
            outputFile = uniqueFilePath(outputFile, destinationFileName, fileExtension);
        }

        if(outputFile != null) {
            fileUri = Uri.parse(outputFile);

            if(fileUri != null) {
                file = new File(fileUri.getPath());
            }
        }

        if(file != null) {
            try {
                // openFd only works for assets stored uncompressed in the package. For a
                // compressed asset it throws an IOException, which lands in the catch below and
                // makes the method return null.
                AssetFileDescriptor img = getResources().getAssets().openFd(filePath);
                copyAssetToFile(img, file);
                // notify media scanner that there is a new image in the device
                sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            } catch (IOException e) {
                // Any copy failure gives null, which setAsWallpaper turns into a failure toast.
                e.printStackTrace();
                return null;
            }
        }

        return fileUri;
    }


    /**
     * Queries the {@link MediaStore} for the media Uri of the given {@link File}. If it isn't found
     * there and the file exists, insert it into the {@link MediaStore} and return the newly inserted Uri.
     *
     * @param context {@link Context}
     * @param targetFile {@link File}
     * @return The Uri of the corresponding file image.
     */
    private static Uri findOrInsertMediaUri(Context context, File targetFile) {
        Uri contentUri = null;
        // The absolute path is the lookup key, matched exactly against the DATA column.
        final String path = targetFile.getAbsolutePath();

        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Images.Media._ID
        }, MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{
                        path
                }, null);

        // A matching row yields the content Uri with that row's _ID appended, e.g. row 42 gives
        // EXTERNAL_CONTENT_URI/42.
        if (cursor != null && cursor.moveToFirst()) {
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID))));
        } else if (targetFile.exists()) {
            final ContentValues value = new ContentValues();
            value.put(MediaStore.Images.ImageColumns.DATA, path);
            contentUri = context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
        }
        // The cursor is closed on both branches before returning.
        if (cursor != null) {
            cursor.close();
        }
        return contentUri;
    }

    /**
     * Find a filename that doesn't exist in the destination folder. Modify the
     * name if needed to make it unique.
     */
    private static String uniqueFilePath(String destinationFolder, String originalName, String newExtension) {
        // The counter goes between base name and extension. If wallpaper.jpg and wallpaper1.jpg
        // already exist, the loop tries wallpaper1.jpg and then wallpaper2.jpg, and returns the
        // first free one.
        String newFileName = originalName + newExtension;
        File f = new File(destinationFolder, newFileName);
        for (int i = 1; f.exists(); i++) {
            newFileName = originalName + i + newExtension;
            f = new File(destinationFolder, newFileName);
        }
        return "file://" + destinationFolder + File.separator + newFileName;
    }

    /**
     * Check if the app has permission to access external storage and if the user needs to be asked for optional permission.
     */
    private void checkPermissionThenSetWallpaper() {
        // Request code 2 is the same literal that onRequestPermissionsResult checks.
        storagePermissionRequestCode = 2;

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When the permission is already granted, the wallpaper is applied at once for the page
        // showing at that moment.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Returns true after an earlier denial, so the rationale dialog is shown before asking
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation before asking for permission
                showRationaleDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // One listener serves both dialog buttons. Only the positive
                                // button goes on to the system request; cancel ends the flow with
                                // nothing set.
                                if(which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery114747_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                }
                            }
                        });

            } else {
                // No explanation needed, request permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storagePermissionRequestCode);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }

    private void updatePhotoFragment(int index, boolean visible, boolean animate) {
        PhotoViewerFragment fragment;
        // Indices outside the adapter range are ignored, so callers may pass position + 1 past the
        // last page.
        if(index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already attached at that position, or creates
            // one through getItem. Either way the adapter's weak reference for that position is
            // refreshed.
            fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
            if(fragment != null){
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery114747_activity_title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The page at position and the one after it are both refreshed. Captions never animate
        // here, unlike the options menu toggle.
        this.updatePhotoFragment(position, captionState, false);
        this.updatePhotoFragment(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.currentView = null;
        this.updatePhotoFragment(position, captionState, false);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts; any other style id
        // comes back unchanged.
        int resId = super.getDetailOverridesResId();

        if(resId == (R.style.DetailOverrides_UnpinnedWithBackgroundImage)) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if(resId == (R.style.DetailOverrides_UnpinnedNoImage)) {
            return R.style.DetailOverrides_PinnedNoImage;
        } else {
            return resId;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names are read from a string-array resource, not built in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing the "material" theme name.
        return themeHelper.isParentReachable(this, "material");
    }

    /** Override to enable Toolbar */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context items carry Menu.NONE as their item id, so they are told apart by the group ids
        // 1 and 3 that onCreateContextMenu assigns.
        int position = pager.getCurrentItem();
        Intent intent;

        // A -1 position goes to the base handler without touching any group.
        if (position == -1) return super.onContextItemSelected(item);

        switch(item.getGroupId()) {
            case 1: // Set as wallpaper
                if(wallpaperEnabled) {
                    checkPermissionThenSetWallpaper();
                }
                // Returns true even when wallpaper is disabled, so the base handler never sees
                // group 1.
                return true;

            // Group 2 is consumed without any action and reported as handled.
            case 2:
                break;

            case 3: // Share
                if(shareEnabled) {
                    intent = createShareChooser(position);
                    if(intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            default: return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setToolbarTitle(R.string.Gallery114747_activity_title);
        this.useIntentIndex = true;

        this.wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
        this.shareEnabled = true;
        this.captionsEnabled = true;

        // Captions start visible because captionsEnabled is true. A saved bundle overrides this
        // and defaults to true when the key is absent.
        this.captionState = this.captionsEnabled;
        if(icicle != null) {
            captionState = icicle.getBoolean("CaptionState", true);
        }
        // This one CaptionManager instance is passed to every page fragment by getItem.
        captionManager = CaptionManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered here for the activity's whole lifetime and matched by unregisterReceiver in
        // onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts a 16dp page gap to pixels, e.g. 32 px on a display with density 2.0.
        pager.setPageMargin(
                (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 16,
                        getResources().getDisplayMetrics()));

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Switch to the index passed by the intent that started this activity.
        if(useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if(extras != null) {
                // A missing extras bundle or a missing "index_position" key both give -1, which
                // leaves the pager on page 0. Otherwise the pager jumps there without a scroll
                // animation.
                index = extras.getInt("index_position", -1);
            }

            if(index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Loads the content-slot banner into contentAdLayout; onDelayedAdLoad repeats the same
        // call.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacements.AdSlot.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // The group ids 1 and 3 set here are the values onContextItemSelected switches on.
        if(wallpaperEnabled)
            menu.add(1, Menu.NONE, 0, R.string.photo_context_menu_wallpaper);
        if(shareEnabled)
            menu.add(3, Menu.NONE, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add the menu_items defined in the XML file to the actionbar.
        MenuInflater menuInflater = getMenuInflater();
        // The XML supplies the captions and set_as_wallpaper items, and each is removed below when
        // its feature is off. The share item is added in code instead.
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null) {
            if(this.captionsEnabled == false) {
                menu.removeItem(R.id.captions);
            }

            if(this.wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            // The share item is added in group 0 and always shown as an action with a share icon.
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        // Deploy the super class menu stuff
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacements.AdSlot.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()) {
            case R.id.set_as_wallpaper:
                // This entry does not check wallpaperEnabled because onCreateOptionsMenu removes
                // the item when wallpaper is off, and applyWallpaper checks the flag again anyway.
                checkPermissionThenSetWallpaper();
                return true;
            case R.id.share:
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if(shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            // Only the current page animates. Other live pages are reached through fragmentRefs,
            // where missing or cleared references are skipped.
            case R.id.captions:
                // One shared flag drives every page, and only the page on screen gets the animated
                // change.
                captionState = !captionState;
                int currentItem = pager.getCurrentItem();
                this.updatePhotoFragment(currentItem, captionState, true);
                // The loop runs over every index, but fragmentRefs holds entries only for pages
                // created so far.
                for(int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment registered = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if(ref != null) {
                        registered = ref.get();
                    }
                    // Casting null gives null, so positions without a live fragment drop out at
                    // the check below.
                    PhotoViewerFragment fragment = (PhotoViewerFragment) registered;
                    if((i != currentItem) && (fragment != null)){
                        fragment.setCaptionVisible(captionState, false);
                    }
                }

                // Leaving the switch reaches the final return true.
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches storagePermissionRequestCode; any other code goes to the base class. An empty
        // result array means the request was cancelled. The wallpaper used is the page showing
        // when the result arrives.
        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted by the user, set image
                applyWallpaper(pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Uses the same key and default as onCreate, and runs before the base class restores
            // its own state.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Stores the flag under the key read back in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionState);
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
        setContentView(R.layout.photo_main);
    }

    /** Copy an asset to a local file
     * @param file descriptor of the asset to copy
     * @param dst destination file
     * @throws java.io.IOException
     */
    private static void copyAssetToFile(AssetFileDescriptor file, File dst)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            // Reads in 8 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(file.createInputStream());
            // FileOutputStream creates dst or truncates it; the names from uniqueFilePath point to
            // files that did not exist before.
            out = new BufferedOutputStream(new FileOutputStream(dst));

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Close errors are logged and rethrown to the caller, just like copy errors.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Shows a rationale dialog to the user.
     * @param messageRequest the dialog text to show to the user.
     * @param clickListener the method to handle the click
     */
    private void showRationaleDialog(String messageRequest, DialogInterface.OnClickListener clickListener) {
        // The same listener is attached to both buttons, so it must check the button id it
        // receives.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(messageRequest)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create()
                .show();
    }

    private Intent createShareIntent(int pagerIndex) {
        if(this.shareEnabled) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String path = getPhotoPath(pagerIndex);
            // An out-of-range index gives an empty path and so a null intent; callers then skip
            // startActivity.
            if(path == "") {
                return null;
            }
            String fileExtension = path.substring(path.lastIndexOf("."));
            // The current time in milliseconds plus the source extension names the copy, so each
            // share writes a new file in the private files folder.
            String fileName = System.currentTimeMillis() + fileExtension;
            File sharingFile = new File(getFilesDir(), fileName);
            Uri photoUri;

            // try-with-resources closes both streams. The loop copies in 1 KB chunks until read
            // returns a non-positive count.
            try (InputStream is = getAssets().open(path);
                 FileOutputStream os = new FileOutputStream(sharingFile)) {
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = is.read(buffer, 0, buffer.length)) > 0) {
                    os.write(buffer, 0, read);
                }

                // getUriForFile needs a provider with authority package name + ".provider" whose
                // paths cover the files folder. If it throws, the catch below returns null.
                photoUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", sharingFile);

                // Lets the receiving app open the content Uri without any storage permission of
                // its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, photoUri);

            } catch (Exception e) {
                return null;
            }
            return intent;
        }
        return null;
    }

    private Intent createShareChooser(int pagerIndex) {
        if(this.shareEnabled) {
            final Intent intent = createShareIntent(pagerIndex);
            if(intent != null) {
                // Wraps the intent in a chooser titled from share_using; a null intent gives a
                // null chooser.
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /** Returns the path of a specified photo file
     * @param index  Index of the photo
     * @return Path to the photo array or "" if not found
     */
    private String getPhotoPath(int index) {
        // Array order is pager order, and the folder prefix matches the one getItem uses. Index 0
        // holding "a.jpg" gives "Gallery114747/gallery_6/a.jpg".
        String[] photos = getResources().getStringArray(R.array.Gallery114747_photo_files);

        if(index >= 0 && index < photos.length && photos[index] != "") {
        return "Gallery114747/gallery_6/" + photos[index];
        } else {
            return "";
        }
    }

    private void applyWallpaper(int index) {
        if(wallpaperEnabled) {
            // API 9 and up, or when WallpaperSupport asks for it, takes the chooser route.
            // Otherwise the asset stream goes straight to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAsChooser()) {
                // Save a file to Pictures and let the user pick the app that sets it
                setAsWallpaper(index);
            } else {
                // Set the image directly with the WallpaperManager
                String path = getPhotoPath(index);
                // An empty path from an invalid index returns without any toast.
                if (path == "") return;


                    try {
                        // Raised before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // shows the success toast. It is lowered again if the stream fails.
                        wallpaperSetPending = true;
                        try (InputStream is = getResources().getAssets().open(path)) {
                            WallpaperManager.getInstance(this).setStream(is);
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
            }
        }
    }


    /** Set the wallpaper by saving a file to Pictures and launching an ATTACH_DATA chooser.
     * If no activity handles the chooser, the image is set another way.
     * @param index index of the wallpaper in the array
     */
    private void setAsWallpaper(int index) {
        String path;
        File wallpaperFile;
        Uri fileUri;

        if(wallpaperEnabled) {
            path = getPhotoPath(index);
            // An invalid index returns before any file is written.
            if (path == "") return;

            // wallpaperEnabled is true at this point, so the copy is saved as "wallpaper" plus a
            // counter if needed, with the source extension.
            fileUri = saveImageToPictures(index, wallpaperEnabled);
            if (fileUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            wallpaperFile = new File(fileUri.getPath());

            // The MediaStore content Uri, not the file Uri, is handed to the ATTACH_DATA chooser.
            fileUri = findOrInsertMediaUri(this, wallpaperFile);

            if (fileUri != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA, fileUri);
                    intent.setDataAndType(fileUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants the chosen app read and write access to the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent pickIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK makes the chosen app start in its own task.
                    pickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    startActivity(pickIntent);
                } catch (ActivityNotFoundException e) {
                    // Fallback order: the system wallpaper picker if one exists, else streaming
                    // the asset straight into WallpaperManager.
                    if (WallpaperSupport.hasWallpaperPicker()) {
                        WallpaperSupport.openWallpaperPicker(this);
                    } else {
                        // Set the image directly when no activity can handle the chooser
                        try {
                            try {
                                // Same pending-flag handshake with the receiver as in
                                // applyWallpaper.
                                wallpaperSetPending = true;
                                try (InputStream is = getResources().getAssets().open(path)) {
                                    WallpaperManager.getInstance(this).setStream(is);
                                }
                                getActivityTitleForAnalytics();
                            } catch (IOException e2) {
                                wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (NullPointerException e2) {
                            // ignored
                        }
                    }
                }
            }
        }
    }
    /**
     * The page count is the length of the photo array, read again from resources on every call.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position. Entries are replaced in instantiateItem and cleared in
         * destroyItem, and the weak references do not keep destroyed fragments reachable.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but the entry stays in the map, so a later get() on it
            // returns null.
            WeakReference<Fragment> ref = fragmentRefs.get(position);

            if(ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            return getResources().getStringArray(
                    R.array.Gallery114747_photo_files
            ).length;
        }

        @Override
        public Fragment getItem(int position) {
            // The photo, title and caption arrays are indexed by the same position, so titles and
            // captions must be at least as long as photos.
            Resources res = getResources();

            if(res != null) {
                String[] photos  = res.getStringArray(
                        R.array.Gallery114747_photo_files);

                String[] titles  = res.getStringArray(
                        R.array.Gallery114747_photo_titles);

                String[] captions = res.getStringArray(
                        R.array.Gallery114747_photo_captions);

                if(photos != null
                        && titles != null
                        && captions != null) {
                    // Each new fragment takes the caption state current at creation, so pages
                    // built after a toggle already match it.
                    return PhotoViewerFragment.newInstance(
                            "Gallery114747/gallery_6/" + photos[position],
                            titles[position],
                            captions[position],
                            captionState,
                            captionManager);
                }
            }
            // Null is returned only when the resources or one of the arrays is null.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already in the FragmentManager for this
            // position, or one built by getItem.
            Object o = super.instantiateItem(container, position);

            if(o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) o;

                // Save a weak reference to the fragment.  This is used to call
                // fragment class methods
                WeakReference<Fragment> ref = fragmentRefs.get(position);

                // The previous reference for this position is cleared before a new one replaces
                // it.
                if(ref != null) {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return o;
        }
    }

    /**
     * Reads and clears the outer activity's wallpaperSetPending flag, so a WALLPAPER_CHANGED
     * broadcast shows the toast only after a direct set started here. Any other broadcast is
     * ignored.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Only report wallpapers that were set by this activity
                if(wallpaperSetPending) {
                    Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                    wallpaperSetPending = false;
                }
        }
    }
}

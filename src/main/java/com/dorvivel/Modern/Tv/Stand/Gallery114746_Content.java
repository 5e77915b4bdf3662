/*
 * Shows a swipeable viewer for photos that are bundled as app assets and listed in a resource
 * string array, with captions, sharing and set-as-wallpaper actions. A pager adapter builds one
 * fragment per photo. The shared captionsVisible flag is applied to pages as they are created,
 * scrolled or selected, and through the options menu. Sharing copies the asset to internal storage
 * and exposes it through a FileProvider Uri. Wallpaper requests go through the storage-permission
 * check first. The photo is then saved to public Pictures, registered with MediaStore and offered
 * to an attach-data chooser, or streamed straight into WallpaperManager. The wallpaperSetPending
 * flag lets the change broadcast report success only for changes started here.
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
 * Photo Viewer/Gallery
 */
public class Gallery114746_Content extends AndromoActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Static helper shared by all instances of this activity; here it is only consulted by
   * isParentReachable.
   */
  private static AndromoActivity.AndromoHelper activityHelper = new AndromoActivity.AndromoHelper();

  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int selectedIndex;

  /**
   * Set to 2 by checkStoragePermission and sent by the rationale dialog's request;
   * onRequestPermissionsResult matches on the same value 2.
   */
  private int permissionRequestCode;

  private boolean useIntentIndex;
  private boolean wallpaperEnabled;
  private boolean shareEnabled;
  private boolean captionsByDefault;
  /**
   * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
   * broadcast, so the receiver's success toast is tied to changes this activity made.
   */
  private boolean wallpaperSetPending;

  /**
   * Current caption state for all pages; saved and restored under "CaptionState" and handed to
   * each fragment that getItem creates.
   */
  private boolean captionsVisible;
  /**
   * Obtained in onCreate before the adapter exists, and passed into every fragment the adapter
   * builds.
   */
  private CaptionManager captionManager;

  /**
   * Sets defaults only; wallpaper is enabled unless the device reports it unsupported, and
   * captionsVisible is overwritten again in onCreate.
   */
  public Gallery114746_Content()
  {
    selectedIndex = -1;
    useIntentIndex = true;
    wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    shareEnabled = true;
    captionsByDefault = true;
    wallpaperSetPending = false;
    captionsVisible = captionsByDefault;
    captionManager = null;
  }

  private Uri saveImageToPictures(int position, boolean forWallpaper) {
    // Get path to asset photo, bail out if not found
    Uri inFile;
    // Empty when position is outside the photo array, which ends the method with null.
    String assetFile = getPhotoAssetPath(position);
    if (assetFile != "") {
      inFile = Uri.parse(assetFile);
      if (inFile == null)
        return null;
    }
    else
      return null;

    // Determine appropriate name
    String fileName = inFile.getLastPathSegment();
    // The extension keeps its dot, e.g. "Gallery114746/gallery_5/sofa.png" gives ".png".
    String fileExtension = fileName.substring(fileName.lastIndexOf("."));
    String fileBaseName;
    // Wallpaper copies are named "wallpaper" with the original extension, e.g. sofa.png becomes
    // wallpaper.png, or wallpaper1.png if that already exists.
    if (forWallpaper) {
      if (fileName != null && !"".equals(fileName))  {
        fileExtension = fileName.substring(fileName.lastIndexOf("."));
        fileName = "wallpaper";
      }
      else {
        fileName = "wallpaper";
        fileExtension = ".jpg";
      }
      fileBaseName = fileName;
    }
    else {
      if (fileName != null && !"".equals(fileName))
        fileBaseName = fileName;
      else  {
        fileBaseName = "image";
        fileExtension = ".jpg";
      }
    }
    File picturesDir;
    // getExternalStoragePublicDirectory exists only from Froyo on; older builds assemble the same
    // Pictures path by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Modern Tv Stand");
    } else {
      picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Modern Tv Stand");
    }

    // Creates the folder and any missing parents so that the FileOutputStream in copyStream can
    // open the target.
    if(!picturesDir.exists())
      picturesDir.mkdirs();
    String destDir = picturesDir.getAbsolutePath();
    if (destDir != null)
      destDir = uniqueFilePath(destDir, fileBaseName, fileExtension);

    // Copy file to Pictures
    Uri outFile;
    File outInfo;
    if (destDir != null) {
      outFile = Uri.parse(destDir);
      if (outFile != null)
        outInfo = new File(outFile.getPath());
      else
        outInfo = null;
    }
    else {
      outFile = null;
      outInfo = null;
    }
    if (outInfo != null) {
      try {
        copyStream(getResources().getAssets().openFd(assetFile), outInfo);
        // The scan broadcast makes the new picture visible to gallery apps; it is only sent after
        // a copy that did not throw.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outFile));
      } catch (IOException e1) {
        e1.printStackTrace();
        return null;
      }
    }
    return outFile;
  }

  /**
   * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
   * returns its content Uri, e.g. id 42 gives EXTERNAL_CONTENT_URI/42. With no row but an existing
   * file, it inserts a row holding only the path and returns the new Uri. Returns null when the
   * file is absent. The cursor is closed by try-with-resources.
   */
  private static Uri findOrInsertMediaUri(Context context, File file) {
    // Query media database for existing item
    try (Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] {MediaStore.Images.Media._ID},
            MediaStore.Images.Media.DATA + "=? ",
            new String[] {file.getAbsolutePath()}, null)) {

      // If known (found in DB), construct Uri
      if (cursor != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(baseUri, String.valueOf(id));
      }
      else if (file.exists()) {
        // File exists in filesystem but not in db; insert it
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
      else {
        // File doesn't exist in filesystem
        return null;
      }
    }
  }

  private static String uniqueFilePath(String destDir, String fileBaseName, String fileExtension) {
    String fileName = fileBaseName + fileExtension;
    File destFile = new File(destDir, fileName);
    int version = 0;
    while (destFile.exists()) {
      version++;
      fileName = fileBaseName + version + fileExtension;
      destFile = new File(destDir, fileName);
    }
    return "file://" + destDir + File.separator + fileName;
  }

  /**
   * Entry point for both wallpaper menu actions, because saving to Pictures needs write access.
   * With the permission already granted, it sets the current page as wallpaper at once. Otherwise
   * it requests the permission, after a rationale dialog if the system asks for one, and the
   * answer arrives in onRequestPermissionsResult.
   */
  private void checkStoragePermission() {
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(
              this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionRationale(getString(R.string.file_save_permission_request),
                new DialogInterface.OnClickListener() {
                  public final void onClick(DialogInterface dialog, int which) {
                    // Only OK leads to a request; Cancel just closes the dialog and no wallpaper
                    // is set.
                    switch (which) {
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery114746_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                  }
                });
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      setWallpaperFromAsset(pager.getCurrentItem());
    }
  }

  public final void onPageScrollStateChanged(int arg) {
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery114746_activity_title);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * Maps the two unpinned detail styles to their pinned counterparts and passes any other style
   * through unchanged.
   */
  @Override
  protected int getDetailOverridesResId()
  {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      resId = R.style.DetailOverrides_PinnedNoImage;
    }
    return resId;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  protected boolean isDetailActivity()
  {
    return true;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable()
  {
    // Whether the parent screen can be reached is decided by the shared helper for the "material"
    // style.
    return activityHelper.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Routes on the group ids that onCreateContextMenu assigns, not on item ids, which are all 0
   * there.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    int index = pager.getCurrentItem();
    if (index == -1) {
      return super.onContextItemSelected(item);
    }
    switch (item.getGroupId()) {
      default:
        return super.onContextItemSelected(item);

      // Group 1 is the wallpaper entry; it is consumed even when wallpaper is disabled.
      case 1:
        if (wallpaperEnabled) {
          checkStoragePermission();
        }
        return true;

      // Group 2 is consumed without any action.
      case 2:
        return true;

      // Group 3 shares the page currently shown; a null chooser (failed copy) silently does
      // nothing.
      case 3:
        if (shareEnabled) {
          Intent intent = createShareChooser(index);
          if (intent != null) {
            startActivity(intent);
          }
        }
        return true;
    }
  }

  /**
   * The caption state must be restored and captionManager obtained before the adapter is attached,
   * because getItem reads both when it builds the first fragments.
   */
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    setToolbarTitle(R.string.Gallery114746_activity_title);

    if (icicle != null) {
      // A saved state without the key falls back to showing captions.
      captionsVisible = icicle.getBoolean("CaptionState", true);
    }
    else {
      captionsVisible = captionsByDefault;
    }
    captionManager = CaptionManager.getInstance(this);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy, so the receiver lives for the activity's whole
    // lifetime.
    registerReceiver(wallpaperReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // The 16dp margin becomes 32 px on a density-2.0 screen.
    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    // Makes onPageScrolled and onPageSelected keep the caption state of visible pages in step.
    pager.setOnPageChangeListener(this);

    if (useIntentIndex) {
      Bundle extras = getIntent().getExtras();
      int index = -1;
      if (extras != null) {
        index = extras.getInt("index_position", -1);
      }
      // The launching intent may pass "index_position" to open on that photo without a scroll
      // animation; -1 or a missing extra leaves the first page.
      if (index != -1) {
        pager.setCurrentItem(index, false);
      }
    }

    AdBanner.load(this, findViewById(R.id.contentAdLayout),
            AdPlacements.AdSlot.CONTENT);
  }

  /**
   * Wallpaper and share entries go into groups 1 and 3, which onContextItemSelected dispatches on;
   * each is added only when its feature flag is on.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled)
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      // The captions toggle is removed from the inflated menu whenever captions are off by
      // default.
      if (!captionsByDefault) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled)
    {
      // Share is added in code rather than inflated, and is pinned to the toolbar with its icon.
      MenuItem iconItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (iconItem != null) {
        iconItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        iconItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        iconItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Re-runs the same content banner load as onCreate when the base class signals a delayed ad
   * load.
   */
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdBanner.load(this, findViewById(R.id.contentAdLayout),
            AdPlacements.AdSlot.CONTENT);
  }

  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      default:
        return super.onOptionsItemSelected(item);

      case R.id.captions:
        // The current page animates its caption change while the other live pages switch
        // instantly. Pages not yet created pick up captionsVisible when getItem builds them.
        captionsVisible = !captionsVisible;
        int index = pager.getCurrentItem();
        updateFragmentState(index, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          if (i == index)
            continue;
          // getExistingFragment is used so that pages which were never created or were destroyed
          // are skipped rather than instantiated.
          PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.getExistingFragment(i);
          if (frag != null)
            frag.setCaptionVisible(captionsVisible, false);
        }
        return true;

      case R.id.share:
        Intent shareChooser = createShareChooser(pager.getCurrentItem());
        if (shareChooser != null) {
          startActivity(shareChooser);
        }
        return true;

      case R.id.set_as_wallpaper:
        // Reaches the same permission-gated path as the context menu; the item is removed in
        // onCreateOptionsMenu when wallpaper is disabled.
        checkStoragePermission();
        return true;
    }
  }

  public void onPause()
  {
    super.onPause();
  }

  /**
   * Code 2 is the storage request; a denial or an empty result array (a cancelled request) ends
   * with nothing done.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
          setWallpaperFromAsset(pager.getCurrentItem());
        return;
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * captionsVisible is set before super restores the view hierarchy.
   */
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  public void onResume()
  {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState read.
    if (outState != null)
      outState.putBoolean("CaptionState", captionsVisible);
  }

  public void onStart()
  {
    super.onStart();
  }

  public void onStop()
  {
    super.onStop();
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * The same listener handles both buttons; callers tell them apart by the which argument.
   */
  private void showPermissionRationale(String message, DialogInterface.OnClickListener respListener) {
    new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, respListener)
            .setNegativeButton(android.R.string.cancel, respListener)
            .create()
            .show();
  }

  /**
   * Copies the asset into the app's internal files folder under the current millisecond time plus
   * its extension, e.g. time 1234 and sofa.jpg give "1234.jpg". Returns an ACTION_SEND intent
   * carrying a FileProvider Uri with read permission granted. Returns null if sharing is off, the
   * position has no asset, or anything in the copy throws.
   */
  private Intent createShareIntent(int position) {
    if (shareEnabled) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      String inFile = getPhotoAssetPath(position);
      if (inFile != "") {
        File outFile;
        // Copy the asset to the files folder and return a FileProvider Uri
        String fileName = inFile.substring(inFile.lastIndexOf("."));
        fileName = (System.currentTimeMillis()) + fileName;
        outFile = new File(getFilesDir(), fileName);
        try (InputStream is = getAssets().open(inFile);
             OutputStream os = new FileOutputStream(outFile)) {
          byte[] buff = new byte[1024];
          int len;
          // Copies in 1 KB chunks until read reports the end of the stream with -1.
          while ((len = is.read(buff, 0, buff.length)) > 0) {
            os.write(buff, 0, len);
          }

          // Create shareable Uri via FileProvider
          Uri outFileUri = FileProvider.getUriForFile(getApplicationContext(),
                  getPackageName() + ".provider", outFile);

          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, outFileUri);
          return shareIntent;
        } catch (Exception e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Wraps the share intent in a chooser titled with share_using, passing through null when the
   * intent could not be built.
   */
  private Intent createShareChooser(int position) {
    if (shareEnabled) {
      Intent intent = createShareIntent(position);
      if (intent != null) {
        return Intent.createChooser(intent, getString(R.string.share_using));
      }
    }
    return null;
  }

  /**
   * During a drag, index is the left page and index+1 the one coming in, so both receive the
   * current caption state. updateFragmentState ignores index+1 past the last page.
   */
  public final void onPageScrolled(int index, float offset, int offsetPixels) {
    // Update captions during transitions between pages
    updateFragmentState(index, captionsVisible, false);
    updateFragmentState(index + 1, captionsVisible, false);
  }

  public final void onPageSelected(int index)
  {
    // Reset special pager event hooks
    pager.currentView = null;

    // Update captions for the selected page
    updateFragmentState(index, captionsVisible, false);
  }

  /**
   * Ignores positions outside 0..count-1. instantiateItem returns the live fragment or creates one
   * through getItem, and refreshes its weak reference in the adapter.
   */
  private void updateFragmentState(int position, boolean showCaptions, boolean animate) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
      if (frag != null) {
        frag.setCaptionVisible(showCaptions, animate);
      }
    }
  }

  /**
   * Array entries are file names relative to the gallery's asset folder; an out-of-range position
   * yields "".
   */
  private String getPhotoAssetPath(int position) {
    String[] photos = getResources().getStringArray(R.array.Gallery114746_photo_files);
    if ((position >= 0) && (position < photos.length)) {
      String fileName = photos[position];
      if (fileName != "") {
        return "Gallery114746/gallery_5/" + fileName;
      }
    }
    return "";
  }

  /**
   * From Gingerbread on, or where a set-as chooser is supported, it goes through
   * launchSetAsWallpaper. Otherwise it streams the asset directly into WallpaperManager.
   */
  private void setWallpaperFromAsset(int position) {
    if (wallpaperEnabled) {
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.supportsSetAsChooser())) {
        launchSetAsWallpaper(position);
      }
      else {
        String assetFile = getPhotoAssetPath(position);
        if (assetFile != "") {
          try {
            // Raised before setStream so the resulting broadcast shows the success toast, and
            // lowered again on failure so a later unrelated change stays silent.
            wallpaperSetPending = true;
            try (InputStream is = getResources().getAssets().open(assetFile)) {
              WallpaperManager.getInstance(this).setStream(is);
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Saves the photo to Pictures as "wallpaper", resolves it to a MediaStore content Uri and offers
   * it through an ACTION_ATTACH_DATA chooser. If no activity can handle that, it opens the
   * wallpaper picker when there is one, and otherwise streams the asset into WallpaperManager. A
   * null media Uri ends the method with nothing shown.
   */
  private void launchSetAsWallpaper(int position) {
    if (wallpaperEnabled) {
      // Launch the Attach chooser to set the wallpaper, fall back to setting the stream directly
      Intent intent = null;
      String assetFile = getPhotoAssetPath(position);
      if (assetFile != "") {
        // wallpaperEnabled is always true here because of the enclosing check, so the saved copy
        // is named after "wallpaper".
        Uri outFile = saveImageToPictures(position, wallpaperEnabled);
        if (outFile == null) {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
        Uri mediaUri = findOrInsertMediaUri(this, new File(outFile.getPath()));
        if (mediaUri != null) {
          intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(mediaUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Receivers of the chooser are given read and write access to the media Uri.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // Launches the chooser as a new task.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(intent);
            return;
          }
          catch(ActivityNotFoundException e) {
            if (WallpaperSupport.hasWallpaperPicker()) {
              WallpaperSupport.openWallpaperPicker(this);
              return;
            }
            // No Activity found to set wallpaper, fallback to use stream
            try {
              if (assetFile != "") {
                try {
                  wallpaperSetPending = true;
                  try (InputStream is = getResources().getAssets().open(assetFile)) {
                    WallpaperManager.getInstance(this).setStream(is);
                  }
                  getActivityTitleForAnalytics();
                } catch (IOException e2) {
                  wallpaperSetPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
              }
            }
            // Final fallback: do nothing and return
            catch(NullPointerException npe) {
            }
          }
        }
      }
    }
  }

  /**
   * Created with the activity and shared by onCreate and onDestroy for registration; as an inner
   * class it reads and clears wallpaperSetPending.
   */
  private final BroadcastReceiver wallpaperReceiver = new Gallery114746_Content.WallpaperChangeReceiver();

  /**
   * Copies through 8 KB buffered streams, closes both in finally, and rethrows any IOException
   * after printing it, so saveImageToPictures can return null.
   */
  private static void copyStream(AssetFileDescriptor inFd, File outFile) throws IOException {
    BufferedInputStream is = null;
    BufferedOutputStream os = null;

    final int BUFFER_SIZE = 8192;
    try {
      byte[] buffer = new byte[BUFFER_SIZE];
      is = new BufferedInputStream(inFd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(outFile));
      int readBytes;
      while ((readBytes = is.read(buffer)) != -1) {
        os.write(buffer, 0, readBytes);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (is != null)
          is.close();
        if (os != null)
          os.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Shows the success toast only when wallpaperSetPending is set and then clears it, so other
   * apps' wallpaper changes do not trigger it.
   */
  private final class WallpaperChangeReceiver
          extends BroadcastReceiver
  {
    private WallpaperChangeReceiver() {}

    public final void onReceive(Context context, Intent intent) {
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }

  /**
   * Keeps a weak reference per position to each fragment it hands out. That lets the activity
   * reach live pages through getExistingFragment without creating new ones, which instantiateItem
   * would do.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Clearing the reference makes getExistingFragment return null for a destroyed page; the map
      // entry itself stays.
      WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
      if (fragmentRef != null) {
        fragmentRef.clear();
      }
    }

    public final int getCount() {
      // Re-read from resources on every call; the files array defines how many pages there are.
      return Gallery114746_Content.this.getResources().getStringArray(R.array.Gallery114746_photo_files).length;
    }

    /**
     * Reads the three arrays in parallel by position, so titles and captions need at least as many
     * entries as files.
     */
    public final Fragment getItem(int position) {
      Fragment frag = null;
      Resources res = Gallery114746_Content.this.getResources();
      if (res != null) {
        String[] files = res.getStringArray(R.array.Gallery114746_photo_files);
        String[] titles = res.getStringArray(R.array.Gallery114746_photo_titles);
        String[] captions = res.getStringArray(R.array.Gallery114746_photo_captions);
        if ((files != null) && (titles != null) && (captions != null)) {
          // Each new fragment starts with the caption state current at creation time.
          frag = PhotoViewerFragment.newInstance("Gallery114746/gallery_5/" + files[position], titles[position], captions[position], captionsVisible, captionManager);
        }
      }
      return frag;
    }

    public final Object instantiateItem(ViewGroup container, int position) {
      PhotoViewerFragment fragment = (PhotoViewerFragment)super.instantiateItem(container, position);
      if (fragment != null) {
        WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
        if (fragmentRef != null) {
          fragmentRef.clear();
        }
        // Replaces any earlier reference for this position, so the map always points at the
        // fragment most recently instantiated there.
        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return fragment;
    }

    /**
     * Returns null when the page was never instantiated, was destroyed, or its fragment has been
     * garbage-collected.
     */
    public final Fragment getExistingFragment(int position) {
      Fragment frag = null;
      WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
      if (fragmentRef != null) {
        frag = fragmentRef.get();
      }
      return frag;
    }

  }
}

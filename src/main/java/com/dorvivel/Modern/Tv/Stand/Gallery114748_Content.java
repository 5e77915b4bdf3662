/*
 * Shows a swipeable gallery of photos stored as app assets under Gallery114748/gallery_7/, with
 * file names, titles and captions taken from parallel string arrays. PhotoPagerAdapter builds a
 * PhotoViewerFragment for each entry and keeps weak references by position, so the activity can
 * switch caption visibility on pages that are alive. Sharing copies the asset into internal
 * storage and hands a FileProvider Uri to a chooser. Setting a wallpaper first obtains
 * write-storage permission, then either streams the asset to WallpaperManager or exports it to
 * public Pictures and opens an ATTACH_DATA chooser. captionState is kept across recreation in the
 * saved-instance bundle, and a WALLPAPER_CHANGED receiver confirms success while wallpaperPending
 * is set.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery114748_Content extends AndromoActivity
		implements ViewPager.OnPageChangeListener {
	private static AndromoActivity.AndromoHelper helper = new AndromoActivity.AndromoHelper();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int startIndex = -1;
	/**
	 * Set to 2 by ensureStoragePermission and used for the request made from the rationale dialog;
	 * onRequestPermissionsResult matches code 2 to carry on setting the wallpaper.
	 */
	private int permissionRequestCode;
	/**
	 * When true, onCreate opens the page named by the "index_position" intent extra.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Decided once, when the activity is constructed; it gates the wallpaper menu entries and
	 * every wallpaper path below.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
	 * so the success toast only follows a wallpaper this screen set.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Caption visibility applied to every page; the captions menu item flips it and it is saved
	 * under "CaptionState".
	 */
	private boolean captionState;
	private CaptionManager captionManager;

	public Gallery114748_Content() {
		// Starts from captionsAvailable; onCreate replaces it with the saved value when there is
		// one.
		this.captionState = this.captionsAvailable;
		this.captionManager = null;
	}

	/**
	 * Copies every byte from the asset descriptor's stream into outFile in 8 KB chunks,
	 * overwriting the file. IOExceptions are printed and rethrown to the caller, and the finally
	 * block closes the input stream and then the output stream.
	 */
	private static void copyAsset(AssetFileDescriptor fd, File outFile)
			throws IOException {
		InputStream inputStream = null;
		BufferedOutputStream bos = null;
		try {
			inputStream = new BufferedInputStream(fd.createInputStream());
			byte[] buffer = new byte[8192];
			bos = new BufferedOutputStream(new FileOutputStream(outFile));
			while (true) {
				int length;
				length = inputStream.read(buffer);
				// read returns -1 only at end of stream; a read of zero bytes just writes nothing
				// and loops again.
				if (length == -1) {
					break;
				}
				bos.write(buffer, 0, length);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int position) {
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
		// During a swipe the page at position and the next page can both be on screen, so both get
		// the current caption state without animation; updatePhotoState ignores position + 1 when
		// it is past the last page.
		this.updatePhotoState(position, this.captionState, false);
		this.updatePhotoState(position + 1, this.captionState, false);
	}

	/**
	 * instantiateItem returns the fragment already attached for this position or creates one, and
	 * also records it in the adapter's weak map. Positions outside 0 to getCount() - 1 do nothing.
	 */
	private void updatePhotoState(int position, boolean enableCaptions, boolean animate) {
		if (position >= 0 && position < this.pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position);
			if (fragment != null) {
				fragment.setCaptionVisible(enableCaptions, animate);
			}
		}
	}

	@Override
	public final void onPageSelected(int position) {
		// Clears the pager's currentView before the newly selected page gets the current caption
		// state.
		this.viewPager.currentView = null;
		this.updatePhotoState(position, this.captionState, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery114748_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Swaps each unpinned detail style for its pinned counterpart, e.g.
	 * DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other style is
	 * returned unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int styleResId = super.getDetailOverridesResId();
		if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			styleResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
			styleResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return styleResId;
	}

	// Copies the photo asset into the public Pictures folder under a unique name.
	private Uri exportPhoto(int photoIndex, boolean forWallpaper) {
		// getPhotoPath gives "" for an index outside the photo array, and in that case the method
		// returns null.
		String wallpaperPath = this.getPhotoPath(photoIndex);
		File file = null;
		if (wallpaperPath != "") {
			Uri photoUri = Uri.parse(wallpaperPath);
			if (photoUri != null) {
				String fileName = photoUri.getLastPathSegment();
				// The extension keeps its dot and starts at the last "." of the last path segment,
				// e.g. "sofa.jpg" gives ".jpg".
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));
				// For a wallpaper the base name becomes "wallpaper" and the asset's extension is
				// kept, so repeated exports are named wallpaper.jpg, wallpaper1.jpg and so on by
				// uniqueFileName.
				if (forWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}
				File exportDir;
				// From Froyo on, the public Pictures folder comes from the platform; older
				// versions build the same Pictures path by hand from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Modern Tv Stand");
				} else {
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Modern Tv Stand");
				}
				// Creates the folder and any missing parents before a free name is looked for
				// inside it.
				if (!exportDir.exists()) {
					exportDir.mkdirs();
				}
				String fileUriPath = exportDir.getAbsolutePath();
				if (fileUriPath != null) {
					fileUriPath = uniqueFileName(fileUriPath, fileName, fileExtension);
				}
				Uri fileUri;
				if (fileUriPath != null) {
					fileUri = Uri.parse(fileUriPath);
					if (fileUri != null) {
						file = new File(fileUri.getPath());
					}
				} else {
					fileUri = null;
				}
				if (file != null) {
					try {
						// Copies the asset to the new file, then broadcasts a media scan so the
						// copy is indexed. An IOException returns null, and launchSetAsIntent then
						// shows the failure toast.
						copyAsset(getResources().getAssets().openFd(wallpaperPath), file);
						Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				return fileUri;
			}
		}
		return null;
	}

	/**
	 * Looks up the MediaStore image row whose _data column equals the file's absolute path and
	 * returns the images content Uri with that row's id appended. With no match but an existing
	 * file, it inserts a row holding only the path and returns the inserted Uri; otherwise it
	 * returns null. The cursor is closed by try-with-resources, and a null cursor is handled like
	 * no match.
	 */
	private static Uri findOrInsertMediaUri(
			Context context, File file) {
		ContentResolver resolver = context.getContentResolver();
		String[] cols = new String[]{BaseColumns._ID};
		String absolutePath = file.getAbsolutePath();
		String where = "_data=? ";
		String[] selectionArgs = new String[]{absolutePath};
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		try (Cursor cursor = resolver.query(baseUri, cols, where, selectionArgs, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
				return Uri.withAppendedPath(baseUri, String.valueOf(id));
			} else if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, absolutePath);
				return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return helper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	private static String uniqueFileName(String parent, String name, String extension) {
		String fullFileName = name + extension;
		int uniqueNumber = 0;
		File path = new File(parent, fullFileName);
		while (path.exists()) {
			++uniqueNumber;
			fullFileName = name + uniqueNumber + extension;
			path = new File(parent, fullFileName);
		}
		return "file://" + parent + File.separator + fullFileName;
	}

	/**
	 * With permission already granted, the current page becomes the wallpaper at once. Otherwise
	 * permission is requested with code 2, after a rationale dialog when Android asks for one, and
	 * the flow carries on in onRequestPermissionsResult.
	 */
	private void ensureStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// When a rationale is due, the permission is requested only if the dialog's positive
			// button is pressed.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				showPermissionRationale(message, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Cancel sends BUTTON_NEGATIVE to the same listener, so no request is made
						// and the flow stops there.
						if (which == DialogInterface.BUTTON_POSITIVE) {

							ActivityCompat.requestPermissions(Gallery114748_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				});
			} else {

				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
			return;
		}

		setAsWallpaper(viewPager.getCurrentItem());
	}

	/**
	 * OK and Cancel share one listener, which tells them apart by the which argument.
	 */
	private void showPermissionRationale(
			String rationale, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this)
				.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create()
				.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Group ids match those set in onCreateContextMenu: 3 shares the current page and 1 starts the
	 * wallpaper flow. Group 2 is consumed with no action, and other groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int currentItem = this.viewPager.getCurrentItem();
		if (currentItem != -1) {
			switch (menuItem.getGroupId()) {
				case 3:
					if (this.shareEnabled) {
						Intent intent = this.createShareChooser(currentItem);
						if (intent != null) {
							this.startActivity(intent);
						}
					}
					return true;
				case 1:
					if (this.wallpaperEnabled) {
						this.ensureStoragePermission();
					}
					return true;
				case 2:
					return true;
				default:
					return super.onContextItemSelected(menuItem);
			}
		} else {
			return super.onContextItemSelected(menuItem);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setToolbarTitle(R.string.Gallery114748_activity_title);
		// A saved value wins over captionsAvailable, and a bundle without the key gives true.
		this.captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsAvailable;
		this.captionManager = CaptionManager.getInstance(this);
		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		this.registerReceiver(this.wallpaperReceiver, filter);
		this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
		this.viewPager = this.findViewById(R.id.pager);
		// Converts a 16 dp gap between pages into pixels for the screen density, e.g. 32 px at
		// density 2.0.
		this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
		this.viewPager.setAdapter(this.pagerAdapter);
		// The activity is its own page-change listener, so captions follow swipes and page
		// selection.
		this.viewPager.setOnPageChangeListener(this);
		if (this.useIntentIndex) {
			Bundle extras = this.getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				// An absent or -1 extra leaves the pager on its first page; a valid index is
				// jumped to with no scroll animation.
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				this.viewPager.setCurrentItem(index, false);
			}
		}

		LinearLayout contentAdLayout = this.findViewById(R.id.contentAdLayout);
		AdBanner.load(this, contentAdLayout, AdPlacements.AdSlot.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Group ids 1 (wallpaper) and 3 (share) are the values onContextItemSelected switches on.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (this.wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (this.shareEnabled) {

			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// Items from the inflated menu are removed when their feature is off, so a hidden
			// option cannot be chosen.
			if (!this.captionsAvailable) {
				menu.removeItem(R.id.captions);
			}

			if (!this.wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		MenuItem shareItem;
		if (this.shareEnabled) {
			// The share item is added in code with id R.id.share, which onOptionsItemSelected
			// handles, and it is always shown as a toolbar action.
			shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
		super.onDelayedAdLoad();
		// Loads the content banner into the same layout as onCreate.
		LinearLayout contentAdLayout = this.findViewById(R.id.contentAdLayout);
		AdBanner.load(this, contentAdLayout, AdPlacements.AdSlot.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		// The current page's caption change is animated and the other pages change at once. Pages
		// missing from the map, or already collected, are skipped; pages built later get
		// captionState through getItem.
		if (id == R.id.captions) {
			this.captionState = !this.captionState;
			int current = this.viewPager.getCurrentItem();
			this.updatePhotoState(current, this.captionState, true);

			for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
				Fragment pageFragment = null;
				WeakReference<Fragment> weakRef = this.pagerAdapter.fragments.get(i);
				if (weakRef != null) {
					pageFragment = weakRef.get();
				}
				PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
				if (i != current && fragment != null) {
					fragment.setCaptionVisible(this.captionState, false);
				}
			}
			return true;

		} else if (id == R.id.set_as_wallpaper) {
			this.ensureStoragePermission();
			return true;
		} else {
			if (id != R.id.share) {
				return super.onOptionsItemSelected(menuItem);
			} else {
				Intent shareChooser = this.createShareChooser(this.viewPager.getCurrentItem());
				if (shareChooser != null) {
					this.startActivity(shareChooser);
				}
				return true;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 matches both requests made in ensureStoragePermission. A denial, or an empty
		// result from an interrupted request, leaves the wallpaper unchanged.
		switch(requestCode) {
			case 2:
				if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

					setAsWallpaper(this.viewPager.getCurrentItem());
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same "CaptionState" key as onCreate, with the same default of true.
			this.captionState = savedInstanceState.getBoolean("CaptionState", true);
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
		if (outState != null) {
			// Written under the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", this.captionState);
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

	/**
	 * Wraps the share intent in a chooser titled with share_using. Returns null when sharing is
	 * off or the copy fails, and both callers then skip startActivity.
	 */
	private Intent createShareChooser(int photoIndex) {
		if (this.shareEnabled) {
			Intent shareIntent = this.createShareIntent(photoIndex);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Copies the asset into internal storage, naming it with the current time in milliseconds plus
	 * the asset's extension. It then shares the copy through a FileProvider Uri with read access
	 * granted. Any exception yields null, which callers treat as nothing to share.
	 */
	private Intent createShareIntent(int photoIndex) {
		if (this.shareEnabled) {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("image/*");
			String photoPath = this.getPhotoPath(photoIndex);
			if (photoPath != "") {
				String fileExtension = photoPath.substring(photoPath.lastIndexOf("."));
				String fileName = System.currentTimeMillis() + fileExtension;
				File outFile = new File(this.getFilesDir(), fileName);
				// Both streams are closed by try-with-resources; a read that returns 0 or less
				// ends the copy.
				try (InputStream inputStream = this.getAssets().open(photoPath);
					 FileOutputStream fos = new FileOutputStream(outFile)) {
					byte[] buffer = new byte[1024];

					while (true) {
						int length = inputStream.read(buffer, 0, 1024);
						if (length <= 0) {
							break;
						}

						fos.write(buffer, 0, length);
					}

					String authority = this.getPackageName() + ".provider";
					// FileProvider.getUriForFile throws when the authority or the file's folder
					// isn't set up for the provider, and the catch below turns that into null.
					Uri contentUri = FileProvider.getUriForFile(this.getApplicationContext(), authority, outFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra("android.intent.extra.STREAM", contentUri);
					return intent;
				} catch (Exception ioe) {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Builds an asset path relative to the assets root, e.g. an entry "a.jpg" gives
	 * "Gallery114748/gallery_7/a.jpg". An index outside the array, or an entry compared equal to
	 * "", gives "", which every caller checks.
	 */
	private String getPhotoPath(int index) {
		String[] files = this.getResources().getStringArray(R.array.Gallery114748_photo_files);
		if (index >= 0 && index < files.length && files[index] != "") {
			return "Gallery114748/gallery_7/" + files[index];
		} else {
			return "";
		}
	}

	private void setAsWallpaper(int photoIndex) {
		if (this.wallpaperEnabled) {
			// Only before Gingerbread, and only without set-as chooser support, is the asset
			// written straight through WallpaperManager; every other device goes through
			// launchSetAsIntent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAsChooser()) {
				String wallpaperPath = this.getPhotoPath(photoIndex);
				if (wallpaperPath != "") {
					try {
						// Set before the write so the WALLPAPER_CHANGED receiver can confirm it;
						// an IOException clears it and shows the failure toast.
						this.wallpaperPending = true;
						try (InputStream imageStream = this.getResources().getAssets().open(wallpaperPath)) {
							WallpaperManager.getInstance(this).setStream(imageStream);
						}
						this.getActivityTitleForAnalytics();
					} catch (IOException e) {
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				launchSetAsIntent(photoIndex);
			}
		}
	}

	/**
	 * Exports the photo to public Pictures, resolves its MediaStore content Uri and offers an
	 * ATTACH_DATA chooser with read and write grants. A failed export shows a toast and returns,
	 * and a null media Uri returns with no message.
	 */
	private void launchSetAsIntent(int photoIndex) {
		if (this.wallpaperEnabled) {
			String photoPath = this.getPhotoPath(photoIndex);
			if (photoPath != "") {

				Uri photoFileUri = this.exportPhoto(photoIndex, this.wallpaperEnabled);
				if (photoFileUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				File photoFile = new File(photoFileUri.getPath());
				Uri mediaUri = findOrInsertMediaUri(this, photoFile);
				if (mediaUri != null) {
					String titleString = this.getString(R.string.set_as_chooser_title);
					Intent setAsIntent = new Intent("android.intent.action.ATTACH_DATA");
					String mimeType = "image/*";
					setAsIntent.setDataAndType(mediaUri, mimeType);
					setAsIntent.putExtra("mimeType", mimeType);
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent intent = Intent.createChooser(setAsIntent, titleString);
					// NEW_TASK lets the chooser start its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.getActivityTitleForAnalytics();
					try {
						this.startActivity(intent);

					} catch (ActivityNotFoundException e) {
						// When no activity handles the chooser, the system wallpaper picker is
						// opened if there is one; otherwise the asset is written directly, as in
						// setAsWallpaper.
						if (WallpaperSupport.hasWallpaperPicker()) {
							WallpaperSupport.openWallpaperPicker(this);
						} else {
							try {
								if (photoPath != "") {
									try {
										this.wallpaperPending = true;
										try (InputStream imageStream = this.getResources().getAssets().open(photoPath)) {
											WallpaperManager.getInstance(this).setStream(imageStream);
										}
										this.getActivityTitleForAnalytics();
									} catch (IOException e1) {
										this.wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException ignored) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The page count is the length of the photo files array. The fragments map holds weak
	 * references keyed by position, replaced in instantiateItem and cleared in destroyItem, so the
	 * activity can reach live pages without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The entry stays in the map with a cleared reference; get() then returns null, and
			// onOptionsItemSelected skips that page.
			WeakReference<Fragment> weakRef = this.fragments.get(position);
			if (weakRef != null) {
				weakRef.clear();
			}
		}

		@Override
		public final int getCount() {
			return Gallery114748_Content.this.getResources().getStringArray(R.array.Gallery114748_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources resources = Gallery114748_Content.this.getResources();
			Fragment fragment = null;
			if (resources != null) {
				String[] photos = resources.getStringArray(R.array.Gallery114748_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery114748_photo_titles);
				// Titles and captions are read at the same position as the photo, so each array
				// needs at least as many entries as the photo files array.
				String[] captions = resources.getStringArray(R.array.Gallery114748_photo_captions);
				if (photos != null && titles != null && captions != null) {
					String photoPath = "Gallery114748/gallery_7/" + photos[position];
					fragment = PhotoViewerFragment.newInstance(photoPath, titles[position], captions[position], Gallery114748_Content.this.captionState, Gallery114748_Content.this.captionManager);
				}
			}

			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object result = super.instantiateItem(container, position);
			if (result != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) result;
				// Any earlier reference for this position is cleared before it is replaced by the
				// current fragment.
				WeakReference<Fragment> weakRef = this.fragments.get(position);
				if (weakRef != null) {
					weakRef.clear();
				}

				this.fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return result;
		}
	}

	final class WallpaperChangedReceiver extends BroadcastReceiver {
		private WallpaperChangedReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// The toast shows only for a wallpaper this screen set, and clearing the flag keeps a
			// later wallpaper change from repeating it.
			if (Gallery114748_Content.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery114748_Content.this.wallpaperPending = false;
			}
		}
	}
}

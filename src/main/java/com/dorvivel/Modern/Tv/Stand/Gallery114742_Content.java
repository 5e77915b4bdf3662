/*
 * Shows the photos bundled as app assets in a swipeable pager, with captions the user can toggle,
 * and lets the user share a photo or set it as the wallpaper. The adapter builds one
 * PhotoViewerFragment per entry in the photo file array and keeps weak references to the pages it
 * creates, so a caption change reaches pages that exist but are off-screen. Sharing copies the
 * asset into private storage and hands it out through a FileProvider URI. Setting the wallpaper
 * first checks the storage-write permission, then either exports the asset to the public Pictures
 * folder, registers it in MediaStore and offers an attach-data chooser, or streams the asset
 * straight to WallpaperManager. The wallpaperSetPending flag ties those paths to the broadcast
 * receiver, so a success toast appears only for a wallpaper change started here.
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

public class Gallery114742_Content extends AndromoActivity implements ViewPager.OnPageChangeListener  {

    /* Helper object to be used for exported Andromo extended classes */
     private static AndromoActivity.AndromoHelper helper = new AndromoActivity.AndromoHelper();

      
	/**
	 * Created in onCreate; every caption refresh and share or wallpaper call goes through it and
	 * the pager below.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	
	int selectedIndex = -1;
	
	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Computed once, when the activity is constructed; it gates the options item, the context item
	 * and both wallpaper methods.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	/**
	 * When false, the share menu entries are not added and both share builders return null.
	 */
	private boolean shareEnabled = true;
	/**
	 * Caption state used when nothing is saved; when false, the captions toggle is removed from
	 * the options menu.
	 */
	private boolean captionsDefault = true;

	//#-- START: File Save Permission
	private int permissionRequestCode;
    //#-- END: File Save Permission

	//#-- START: Captions & Content
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set true just before a stream is handed to WallpaperManager and cleared on IOException or by
	 * the receiver once it has shown its toast, so wallpaper changes made elsewhere raise no
	 * toast.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * One caption state shared by all pages; it is saved and restored under the "CaptionState"
	 * key.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Passed into every fragment the adapter creates.
	 */
	private CaptionManager captionManager = null;
	//#-- END: Captions & Content
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		/* Set the toolbar title */
	    setToolbarTitle(R.string.Gallery114742_activity_title);
	    
	    // Load saved details
	    captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
	    
	    // Setup caption manager
	    captionManager = CaptionManager.getInstance(this);

	    // Register wallpaper change receiver
	    final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    // Must stay paired with the unregister call in onDestroy; registering again without
	    // unregistering would leak the receiver.
	    registerReceiver(wallpaperReceiver, intentFilter);
	    
	    // Setup the pager
	    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The layout must contain a view with the pager id, or the calls below throw on a null
        // view.
        pager = findViewById(R.id.pager);
        // 16dp is converted to pixels with the screen density, e.g. 32 px margin at density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())); //use 16dp between pages
        pager.setAdapter(pagerAdapter);
        // This activity listens for page changes, so scrolling and selection refresh the captions
        // of visible pages.
        pager.setOnPageChangeListener(this);
        
        // Set the position if intent information exists
        if (useIntentIndex){
     	   // -1 means no index was passed; getInt also returns -1 when the extra key is missing.
     	   int position = -1;
     	   Bundle b = getIntent().getExtras();
     	   if (b != null){
     	       position = b.getInt("index_position",-1);
     	   }
     	   if (position != -1){
     		   // Passing false jumps straight to the page with no scroll animation.
     		   pager.setCurrentItem(position, false);
     	   }           	
        }
        
        // The same banner load is repeated in onDelayedAdLoad.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacements.AdSlot.CONTENT);        
	}


   	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Repeats the banner load from onCreate whenever the base class calls this hook.
		AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPlacements.AdSlot.CONTENT);
 	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate; unregistering a receiver that was never
		// registered would throw.
		unregisterReceiver(wallpaperReceiver);
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items for disabled features are removed after inflating, and share is added in code
		// instead of coming from the menu resource.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		// Hide unnecessary buttons
		if (menu != null){
			if (!captionsDefault){
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled){
				menu.removeItem(R.id.set_as_wallpaper);
			}			
		}

		// Add share if enabled
		if (shareEnabled) {
			// The share item reuses the R.id.share id, so its selection reaches the share case of
			// onOptionsItemSelected.
			MenuItem mi = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (mi != null){		
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (mi != null) {
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);							
					mi.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);

	}

	    
	
	
	
	/* Save caption state */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  if (savedInstanceState != null){
		  // Read back in onCreate and onRestoreInstanceState, so the caption choice survives
		  // rotation and process death.
		  savedInstanceState.putBoolean("CaptionState", captionsVisible);
	  }
	}



	/* Restore caption state */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		if (savedInstanceState != null){
			// A missing key restores captions as visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
	

	
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Flips the shared state, fades the current page and switches every other tracked page
			// without animation.
			case R.id.captions:
				// Update captions state
				captionsVisible = !captionsVisible;
				
				// Fade in or out the fragment
				int fragmentPosition = pager.getCurrentItem();
				refreshPhotoFragment(fragmentPosition, captionsVisible, true);
			
				// Update other fragments
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					// Only pages still held in the adapter's weak map are updated; pages destroyed
					// earlier pick up captionsVisible when getItem rebuilds them.
					PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.getExistingFragment(i);
					if (i != fragmentPosition && f != null) {
						f.setCaptionVisible(captionsVisible, false);
					}
				}
				
				return true;
			case R.id.share:
				// The chooser is null when the asset copy fails, and then nothing is started.
				Intent intent = createShareChooser(pager.getCurrentItem());
				if (intent != null){
					startActivity(intent);
				}
				return true;
			case R.id.set_as_wallpaper:
				// The wallpaper is set only after the permission check passes, either now or later
				// in onRequestPermissionsResult.
				checkPermissionThenSetWallpaper();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	
	
	
	/**
	 * Page count is the length of the photo file array, and getItem reads the same index from the
	 * title and caption arrays, so those two arrays need at least as many entries as the file
	 * array.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Keyed by page position; the references are weak so the map does not keep destroyed
		 * fragments alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

	    public PhotoPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public int getCount() {
			// Reads the resource array on each call instead of caching its length.
			return getResources().getStringArray(R.array.Gallery114742_photo_files).length;
	    }
	
	    @Override
	    public Fragment getItem(int position) {
		    Resources res = getResources();
		    if (res != null){
				String[] files = res.getStringArray(R.array.Gallery114742_photo_files);
		    	String[] titles = res.getStringArray(R.array.Gallery114742_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery114742_photo_captions);
				if (files != null && titles != null && captions != null){
					// Assets live under a fixed folder prefix; the caption state at creation time
					// becomes the new page's starting state.
					return PhotoViewerFragment.newInstance("Gallery114742/gallery_1/" + files[position], titles[position], captions[position], captionsVisible, captionManager);			
				}
		    }
	    	// Reached when resources or any of the three arrays are unavailable; no page is built
	    	// then.
	    	return null;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	    	// Drop the reference to the destroyed fragment
	        super.destroyItem(container, position, object);
	        // Clearing the reference makes getExistingFragment return null for this position until
	        // it is instantiated again.
	        WeakReference<Fragment> existingObject = fragmentRefs.get(position);
			if (existingObject != null){
				existingObject.clear();
			}	        
	    }
	    
	    
	    // Track instantiated fragments so they can be updated even while off-screen
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        // FragmentStatePagerAdapter returns the fragment already added for this position, or
	        // builds one through getItem.
	        final Object ret = super.instantiateItem(container, position);
	        if(ret != null){
	            final PhotoViewerFragment fragment = (PhotoViewerFragment)ret;

	            // Any older reference for the same position is cleared before the new one replaces
	            // it.
	            WeakReference<Fragment> existingFragment = fragmentRefs.get(position);
	            if (existingFragment != null){
	                existingFragment.clear();
	            }

	            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
	        }
	        return ret;
	    }

	    /**
	     * Returns null when the position was never created, was destroyed, or its fragment has
	     * been garbage collected.
	     */
	    public Fragment getExistingFragment(int position) {
	        WeakReference<Fragment> existingObject = fragmentRefs.get(position);
	        return (existingObject != null) ? existingObject.get() : null;
	    }
	}




	// #-- START: File Save Permission

	private Uri exportPhoto(int position, boolean isWallpaper) {
		String photoPath = getPhotoAssetPath(position);
		File targetFile = null;
		if (photoPath != ""){
			Uri imageUri = Uri.parse(photoPath);
			if (imageUri != null) {

				String name = imageUri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. ".jpg".
				String ext = name.substring(name.lastIndexOf("."));

				// Wallpaper images are saved under a fixed base name
				if (isWallpaper){
					if (name != null && !"".equals(name)){
						ext = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					}else{
						name = "wallpaper"; ext = ".jpg";
					}
				}else{
					if (name != null && !"".equals(name)){
					}else{
						name = "image"; ext = ".jpg";
					}					
				}
				
				File sharedFolder = null;
				// Environment.getExternalStoragePublicDirectory exists only from API 8 (FROYO);
				// older devices build the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					sharedFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Modern Tv Stand");
				}
				else
				{
					sharedFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Modern Tv Stand");						
				}
				
				
				// Create the directory if it doesn't exist
				if (!sharedFolder.exists()) {
					sharedFolder.mkdirs(); 
				}
				
				String fileUri = sharedFolder.getAbsolutePath();

				if (fileUri != null) {
					fileUri = uniqueFileUri(fileUri, name, ext);
				}
				
				Uri targetUri = null;
				if (fileUri != null) {
					targetUri = Uri.parse(fileUri);
					if (targetUri != null) {
						// getPath drops the file scheme, leaving a plain filesystem path for File.
						targetFile = new File(targetUri.getPath());
					}				
				}

				if (targetFile != null) {
					try {
						// Copy the file to the shared location
						copyAssetToFile(getResources().getAssets().openFd(photoPath), targetFile);

						// Update gallery with new item
				        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
				        // Asks the media scanner to index the new file so gallery apps can list
				        // it.
				        sendBroadcast(scanIntent);

					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				return targetUri;
			}
		}
		return null;
	}


	/*
	 *  Looks  up the MediaStore object for the given file and if missing then inserts it into the collection.
	 *  Used as a part of the set as wallpaper process.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		String path = file.getAbsolutePath();
		ContentResolver resolver = context.getContentResolver();

		// Find the wallpaper in the media store (or add it)
		try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null)) {
			// try-with-resources skips close for a null cursor, so a failed query falls through to
			// the file check.
			if (c != null && c.moveToFirst()) {
				// Wallpaper is already in the media store
				int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else if (file.exists()) {
				// First time selecting this wallpaper so add to the media store
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, path);

				// ContentResolver.insert returns the new row's content Uri, or null if the insert
				// is refused.
				return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			return null;
		}
	}


	/* Create a unique file name and return a path in URI format */
	private static String uniqueFileUri(String path, String baseName, String ext) {
		// Tries baseName+ext first, then baseName1, baseName2… until no file exists; e.g. with
		// wallpaper.jpg and wallpaper1.jpg present, count stops at 2 and the name is
		// wallpaper2.jpg.
		int count = 0;
		String fileName = baseName + ext;
		File f = new File(path, fileName);
		while (f.exists()) {
		    count++;
		    fileName = baseName + count + ext;
		    f = new File(path,fileName);
		}
		// The path is absolute, so the result starts with three slashes after the "file:" scheme.
		return "file://" + path + File.separator + fileName;
	}


	private void checkPermissionThenSetWallpaper() {
		// Request code 2 must match the case in onRequestPermissionsResult, which finishes the
		// wallpaper set.
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Android reports true here after the user has denied the permission once without
			// choosing never to be asked again; a dialog explains the need before asking again.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,	Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Explain to the user why 
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both dialog buttons share this listener; only the positive button
						// requests the permission, so cancel ends the flow.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Request the permission
					        ActivityCompat.requestPermissions(Gallery114742_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);							
						}
					}
				});
			} else {
				// Permission has not been granted yet. Request it.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			// Permission granted, continue with operation.
			setWallpaper(pager.getCurrentItem());
		}
	}
	

	/**
	 * One listener handles both buttons, telling them apart by the which argument.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
	    new AlertDialog.Builder(this).setMessage(message)
	            .setPositiveButton(android.R.string.ok, onClickListener)
	            .setNegativeButton(android.R.string.cancel, onClickListener)
	            .create()
	            .show();
	}


	// #-- END: File Save Permission



	
	
    
	/* Handles response to permission request */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    // Case 2 resumes the flow begun in checkPermissionThenSetWallpaper; it uses the page shown
	    // when the result arrives, not when the request was made.
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // permission was granted

	            	// Apply wallpaper
	            	setWallpaper(pager.getCurrentItem());	            	

	            } else {
	                // permission denied
	            }
	            break;
	        }
	        default: {
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
	    }
	}

	



    /**
     * Copies the asset into private files storage under a millisecond-timestamp name with the
     * asset's extension, so repeated shares do not overwrite each other, and attaches it as a
     * FileProvider content Uri. It returns null when sharing is off, the path is empty or any step
     * throws.
     */
    private Intent createShareIntent(int index) {
	    if (shareEnabled){
		    Intent intent = new Intent(Intent.ACTION_SEND);
		    intent.setType("image/*");

			String photoPath = getPhotoAssetPath(index);
			if (photoPath != ""){

			    String ext = photoPath.substring(photoPath.lastIndexOf("."));
			    String fileName = System.currentTimeMillis() + ext;
			    
		        File file = new File(getFilesDir(), fileName);
		        try (InputStream is = getAssets().open(photoPath);
		             FileOutputStream fos = new FileOutputStream(file)) {
		            int len;
		            byte[] buffer = new byte[1024]; 
		            // read returns -1 at end of stream, which ends the 1024-byte copy loop.
		            while( (len = is.read(buffer,0,buffer.length)) > 0) {
		            	fos.write(buffer,0,len);
		            }
		            
		            // Add file as URI permission and add to intent
		            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
		            // Lets the receiving app read the content Uri without holding storage
		            // permission.
		            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            intent.putExtra(Intent.EXTRA_STREAM, uri);
		        } catch (Exception e) {
		        	// Return null if an error occurs
		        	return null;
		        }			
			}else{
				return null;
			}
		    return intent;
	    } else {
	    	return null;
	    }
	}

	
    /**
     * Wraps the share intent in a chooser titled with the share_using string; a null share intent
     * gives a null result.
     */
    private Intent createShareChooser(int index){
	    if (shareEnabled){
		    // Create share or return null if an issue occurs
		    Intent intent = createShareIntent(index);
		    if (intent != null){
		    	return Intent.createChooser(intent, getString(R.string.share_using));
		    }else {
		    	return null;
		    }
	    } else {
	    	return null;
	    }
	}


	/**
	 * Copies the asset in 8 KB buffered chunks; streams are closed in finally, and any IOException
	 * is logged and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File targetFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			final byte[] buffer = new byte[8192];
			int read;

			inputStream = new BufferedInputStream(afd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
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

	
	@Override
	protected int getDetailOverridesResId(){
		// Maps the unpinned detail styles to their pinned counterparts; any other style id is
		// returned unchanged.
		int id = super.getDetailOverridesResId();
		
		// Update the resource ids associated with detail overrides
		if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			id = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}	else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
			id = R.style.DetailOverrides_PinnedNoImage;
		}	
	    return id;
	}

		
	//#-- START: Standard stuff for exported classes
	
    
    /* Returns true if this activity has a parent activity and that it should be reachable */
	@Override
	protected boolean isParentReachable() {
	    // Delegates to the shared static helper with the "material" key.
	    return helper.isParentReachable(this, "material");		
	}

	
    /* Returns an array of classes for a particular manifest parent class */
    @Override
    public String[] getParentClassNamesArray() {
    	return getResources().getStringArray(R.array.activity_000_classes);
    }
  
    @Override
	protected void setContentView(){
		// The photo_main layout must provide both the pager and the contentAdLayout views used in
		// onCreate.
		setContentView(R.layout.photo_main);
	}
	
    @Override
    protected boolean getHandleCustomWindowColor(){
    	return false;
    }
	
    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
    @Override
	protected boolean isDetailActivity() {
		return true;
	}	

    @Override
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Gallery114742_activity_title);
    }
	
    @Override
    protected String getActivityTypeForAnalytics() {
    	return "Photo";
    }
	
	//#-- END: Standard stuff for exported classes
	
	
	
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called many times during a swipe; the current page and the next one can both be on
		// screen, so both get the caption state.
		invalidatePagerFragments(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Not required
	}

	@Override
	public void onPageSelected(int position) {
		// Clear the pager's per-page state
		pager.currentView = null;
		// Refresh the caption of the selected photo
		refreshPhotoFragment(position, captionsVisible, false);
	}
	
	
	
	
	private void invalidatePagerFragments(int position) {
		refreshPhotoFragment(position, captionsVisible, false);
		// At the last page position + 1 equals the count, e.g. 5 of 5, and refreshPhotoFragment
		// skips it through its bounds check.
		refreshPhotoFragment(position + 1, captionsVisible, false);
	}
	
	
	private void refreshPhotoFragment(int position, boolean visible, boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			// instantiateItem returns the existing fragment or makes one through getItem, and
			// records it in the weak map.
			PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
			if (f != null) {
				// Animation is used only for the caption toggle from the options menu.
				f.setCaptionVisible(visible, animate);
			}
		}
	}
	




	/**
	 * Returns the full asset path for a page, or "" for a negative or out-of-range position;
	 * callers compare against "" to skip work.
	 */
	private String getPhotoAssetPath(int position) {
		if (position >= 0){
		    Resources res = getResources();
			String[] files = res.getStringArray(R.array.Gallery114742_photo_files);
			if (position < files.length && files[position] != ""){
				return "Gallery114742/gallery_1/" + files[position];
			}
		}
		return "";
	}
	
	

	/* Builds the photo context menu */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Context menu title
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (wallpaperEnabled){
			// All context items share item id 0, so onContextItemSelected routes them by group id:
			// 1 is wallpaper, 3 is share.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled){
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	
	
	
	/* Handle selection of photo context menu option */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	
		// The action applies to the page currently shown, not to the view that opened the menu.
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled){
						checkPermissionThenSetWallpaper();
					}
					return true;
				// Group 2 is never added in onCreateContextMenu; it is consumed with no action.
				case 2:
					// Copy item not supported for photo viewer
					return true;
				case 3:
					// Share Photo
					if (shareEnabled){
						Intent intent = createShareChooser(index);
						if (intent != null){
							startActivity(intent);	
						}
					}
	        	return true;
			default:
	            return super.onContextItemSelected(item);
			}
	
		}
		return super.onContextItemSelected(item);
	}
	

	
	

	
	/* Sets the wallpaper directly from the assets below api level 9, otherwise through an attach chooser */
	private void setWallpaper(int index) {
		if (wallpaperEnabled){

			// From API 9 (GINGERBREAD), or when WallpaperSupport reports chooser support, the
			// exported-file chooser is used; otherwise the asset stream goes straight to
			// WallpaperManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAsChooser()) {
				setWallpaperAsAttachment(index);
			} else {
				String photoPath = getPhotoAssetPath(index);
				if (photoPath != ""){
					try {
						// Set before setStream so the wallpaper-changed broadcast finds it true
						// and shows the success toast.
						wallpaperSetPending = true;
						try (InputStream stream = getResources().getAssets().open(photoPath)) {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(stream);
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
	
	
	/* Sets the wallpaper through an attach-data chooser */
	private void setWallpaperAsAttachment(int index) {
		if (wallpaperEnabled){
			String photoPath = getPhotoAssetPath(index);
			if (photoPath != ""){
				
				
				
				// Inside this branch wallpaperEnabled is true, so the exported file takes the
				// wallpaper base name.
				Uri wallpaperUri = exportPhoto(index, wallpaperEnabled);
				if (wallpaperUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				Uri contentUri = findOrInsertMediaUri(this, new File(wallpaperUri.getPath()));
				if (contentUri != null){
		            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		            intent.setDataAndType(contentUri, "image/*");

		            intent.putExtra("mimeType", "image/*");
		            // Read and write grants let the chosen app open the image through the content
		            // Uri.
		            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		
		            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	                // The chooser runs as a new task.
	                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

		            // Start the intent
		            try {
		                // ActivityNotFoundException is thrown when no app handles the attach-data
		                // intent.
		                startActivity(chooser);
		            } catch (ActivityNotFoundException e) {
		            	
		            
		                // In the case where no application exists to handle attaching the image
		                // revert to the standard wallpaper API.
		            	if (WallpaperSupport.hasWallpaperPicker()) {	            		
		            		// With a system wallpaper picker available, the user picks there
		            		// instead of the asset being applied directly.
		            		WallpaperSupport.openWallpaperPicker(this);
		            	} else {
		            		try {
		            			if (photoPath != ""){
		            				try {
		            					// Same direct-stream path as in setWallpaper, with the
		            					// pending flag set first so the receiver reports success.
		            					wallpaperSetPending = true;
		            					try (InputStream stream = getResources().getAssets().open(photoPath)) {
		            						WallpaperManager.getInstance(this).setStream(stream);
		            					}
		            					getActivityTitleForAnalytics();
		            				} catch (IOException e1) {
		            					wallpaperSetPending = false;
		            					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		            				}
		            			}
		            		} catch (NullPointerException npe) {
		            			// Ignored
		            		}
		            	}
		            }
				}
				
			}
		}
	}
	
	

	 
	/**
	 * An inner class, so it reads and clears the activity's pending flag.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Make sure we only receive confirmation when wallpaper is set.
			if (wallpaperSetPending) {
				// The receiver's context shows the toast, and the flag is cleared afterwards so
				// one set produces one toast.
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
		
}

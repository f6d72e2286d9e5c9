/*
 * Shows a swipeable gallery of photos bundled as assets, with each page built from three parallel
 * string arrays of file names, titles and captions, and lets the user toggle captions, share the
 * current photo or set it as wallpaper. The pager adapter creates a viewer fragment for each page
 * and keeps a weak reference to it by position, so a caption toggle can reach pages that are
 * already built. Setting the wallpaper starts with a storage permission check. It then copies the
 * asset into the public pictures directory, finds or inserts its MediaStore row and offers an
 * attach-data chooser, with fallbacks that write the asset stream straight to WallpaperManager. A
 * registered broadcast receiver shows a success toast only while a flag marks a direct write as
 * started, and caption visibility survives configuration changes through the saved-instance
 * bundle.
 */
package com.mivorio.dev542273.app638084;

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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

public class Gallery95951_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so every instance shares one resolver, which isParentReachable uses.
	 */
	private static ParentResolver parentResolver = new ParentResolver();

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int unusedIndex = -1;
	/**
	 * Nothing in this class sets this to false, so onCreate always checks the launching intent for
	 * a starting page.
	 */
	private boolean restoreIndexFromIntent = true;
	
	/**
	 * Computed once when the activity is constructed, and read by the context menu, the options
	 * menu and setAsWallpaper to hide or skip the wallpaper action.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	
	//default value for the captions visibility (true means visible)
	private boolean captionsDefault = true;

	/**
	 * ensureStoragePermission sets this to 2, and onRequestPermissionsResult matches the literal
	 * 2, so the two values must stay equal.
	 */
	private int permissionRequestCode;
	
	//The receiver for the broadcasts that come back when the wallpaper changes
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	private PendingTask pendingTask = null;
	/**
	 * Set true just before a direct WallpaperManager write and cleared on IOException or by the
	 * receiver, so the success toast appears only for writes this activity started itself.
	 */
	private boolean wallpaperSetPending = false;
	private boolean captionsVisible = captionsDefault;
	/**
	 * Filled in onCreate before the adapter exists, then handed to every fragment that getItem
	 * creates.
	 */
	private ImageCache imageCache = null;
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps each page position to the last fragment instantiated there; the references are weak
		 * so the map does not keep destroyed fragments alive, and destroyItem clears the reference
		 * but leaves the entry, so readers must null-check both the entry and get().
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int i) {
			// The three arrays are reread on every call and indexed with the same i, so the title
			// and caption arrays must be at least as long as the file array, which alone sets
			// getCount. The asset path built here matches getPhotoAssetPath. A null Resources
			// gives a null fragment.
			PhotoViewerFragment fragment = null;
			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery95951_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery95951_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery95951_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null)
					fragment = PhotoViewerFragment.newInstance("Gallery95951" + "/" + "gallery_638084_542273_95951" + "/" + photoFiles[i], 
													 photoTitles[i], 
													 photoCaptions[i],
													 captionsVisible,
						                             imageCache);
			}

			return fragment;
		}

		@Override
		public final int getCount() {
			return getResources().getStringArray(R.array.Gallery95951_photo_files).length;
		}
		
	
		
		//Clear the reference kept for a destroyed fragment
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// The superclass removes the fragment first; only then is the weak reference cleared,
			// so a later caption toggle skips this position.
			super.destroyItem(container, position, object);
			
			WeakReference<Fragment> fragment = fragmentRefs.get(position);
			if (fragment != null)
				fragment.clear();
		}

		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The superclass may hand back a fragment it already holds for this position rather
			// than a new one from getItem, which is how refreshFragment can fetch the live page.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				
				//Clear anything at this position first
				WeakReference<Fragment> currentRef = fragmentRefs.get(position);
				if (currentRef != null)
					currentRef.clear();
				
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			
			return obj;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Caption state and the image cache are set before the adapter is built, because getItem
		// passes both into each new fragment.
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery95951_activity_title);

		//Set the caption state from any previously saved data from before
		//a configuration change
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		else
			captionsVisible = captionsDefault;
		
		//Get the image cache
		imageCache = ImageCache.getInstance(this);
		
		//Create a receiver to be notified when wallpaper is changed
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the same final receiver instance is used
		// for both calls.
		registerReceiver(wallpaperReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 20dp gap between pages to pixels; at a display density of 2.0 this gives 40
		// pixels.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		
		if (restoreIndexFromIntent) {
			// An index of -1, whether it comes from the default or from missing extras, leaves the
			// pager on its first page; any other value jumps there without a smooth-scroll
			// animation.
			int index = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				index = extras.getInt("index_position", -1);

			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
		// Requests a content-placement ad into the layout's ad container once the pager is set up.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
		           AdConfig.Placement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The menu group ids carry the action (1 for wallpaper, 3 for share), and
		// onContextItemSelected switches on these same ids, so the numbers must match.
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean handled = false;

		// Group 2 is consumed without doing anything, and any other group goes to the superclass.
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
			case 3: {
				if (shareEnabled) {
					Intent chooser = createShareIntent(index);
					if (chooser != null)
						startActivity(chooser);
				}
				handled = true;
				break;
			}
			case 2: {
				handled = true;
				break;
			}
			case 1: {
				if (wallpaperEnabled)
					ensureStoragePermission();
				handled = true;
				break;
			}
			default:
				handled = super.onContextItemSelected(item);
			}
		} else
			handled = super.onContextItemSelected(item);

		return handled;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// The captions item is removed only when captionsDefault is false, and the wallpaper item
		// only when wallpaper is disabled.
		if (menu != null) {
			//Remove the captions option if captions are disabled
			if (!captionsDefault)
				menu.removeItem(R.id.captions);
			
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// The share item is added in code rather than inflated, is kept in the toolbar as an
			// action and gets a share icon.
			MenuItem item = menu.add(0, R.id.share, 0,
					R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {
		
		case R.id.captions: {
			//Toggle the captions
			captionsVisible = !captionsVisible;
			
			//Refresh any visible fragments to show the changes
			int currentItem = pager.getCurrentItem();
			
			refreshFragment(currentItem, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				PhotoViewerFragment f = null;
				
				WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
				if (fragmentRef != null) {
					Fragment fragmentObj = fragmentRef.get();
					if (fragmentObj != null)
						f = (PhotoViewerFragment) fragmentObj;
				}
				if (i != currentItem && f != null) {
					f.setCaptionVisible(captionsVisible, false);
				}
			}
			
			handled = true;
			break;
		}

		case R.id.set_as_wallpaper: {
			ensureStoragePermission();
			handled = true;
			break;
		}
		case R.id.share: {
			// createShareIntent returns null for an out-of-range index or an empty file name, and
			// in that case nothing is started.
			Intent chooser = createShareIntent(pager.getCurrentItem());
			if (chooser != null)
				startActivity(chooser);
			handled = true;
			break;
		}
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onDestroy() {
		super.onDestroy();
		
		//Remove the wallpaper change receiver
		unregisterReceiver(wallpaperReceiver);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStart() {
		super.onStart();

	}

	protected void onStop() {
		super.onStop();

	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared resolver with the key "material".
		return parentResolver.isReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	
	
	private static String uniqueFileUri(String dir, String baseName, String ext) {
		String name = baseName + ext;
		File targetFile = new File(dir,  name);
		int fileCount = 0;
		while (targetFile.exists()) {
			fileCount++;
			name = baseName + fileCount + ext;
			targetFile = new File(dir, name);
		}
		return "file://" + dir + File.separator + name;
	}
	
	//Copies the asset content into the given file
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
		// Copies the asset in 8 KB chunks. Any IOException is logged and rethrown to the caller,
		// and the finally block closes the input stream before the output stream.
		final int BUFFER_SIZE = 8192;
	    InputStream is = null;
	    OutputStream os = null;
	    try {
	    	byte data[] = new byte[BUFFER_SIZE];
	        is = new BufferedInputStream(assetFd.createInputStream());
	        os = new BufferedOutputStream(new FileOutputStream(file));
	        int count;
	        while ((count = is.read(data)) != -1) {
	            os.write(data, 0, count);
	        }
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        throw ex;
	    } finally {
	        try {
	            if (is != null) is.close();
	            if (os != null) os.close();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	            throw ex;
	        }
	    }
	}
	
	private void setAsWallpaper(int selectedIndex) {
		if (wallpaperEnabled) {

			// On GINGERBREAD and newer, or where WallpaperCompat reports attach-data support, the
			// photo goes through an attach-data chooser; otherwise the else branch writes the
			// asset stream straight to WallpaperManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.isAttachDataSupported()) {
					if (wallpaperEnabled) {

						// An empty path means the index is out of range or the file name is empty,
						// and in that case nothing happens.
						String filePath = getPhotoAssetPath(selectedIndex);
						if (filePath != "") {

							//Attempt to export the image to
							//the pictures directory first so
							//we are able to generate content and
							//a file path for sharing to the wallpaper
							//set dialog

							String fileUri = null;
							// The asset is copied to the pictures directory first so there is a
							// real file path that MediaStore can index. The returned URI is
							// null if the copy failed.
							Uri picsUri = exportPhotoToPictures(selectedIndex, wallpaperEnabled);
							if (picsUri != null) {
								fileUri = picsUri.toString();
							} else {
								// The export returns null when the copy failed, so the user sees
								// the failure toast and no chooser opens.
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								return;
							}
							File photoFile = fileUri != null ? new File(Uri.parse(fileUri).getPath()) : null;

							Uri curUri = null;
							String path = photoFile.getAbsolutePath();
							// Looks up the MediaStore row whose DATA column equals the exported
							// file's absolute path. If a row is found, its _ID builds the content
							// URI (for example id 42 gives EXTERNAL_CONTENT_URI/42); if not, a new
							// row holding just the path is inserted for an existing file.
							Cursor cursor = getContentResolver()
									.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											new String[] { MediaStore.Images.ImageColumns._ID },
											MediaStore.Images.ImageColumns.DATA	+ "=? ", 
											new String[] {path }, 
											null);
							
							if (cursor != null && cursor.moveToFirst()) {
								int id = cursor.getInt(cursor	.getColumnIndex(MediaStore.MediaColumns._ID));
								curUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
							} else if (photoFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.ImageColumns.DATA,	path);
								curUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
							// The cursor is closed after both branches so the query does not leak
							// it.
							if (cursor != null) {
								cursor.close();
							}

							if (curUri != null) {
								//Try to set as wallpaper
								Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
								intent.setDataAndType(curUri, "image/*");
								intent.putExtra("mimeType", "image/*");
		
								Intent setAsIntent = Intent.createChooser(intent,
										getString(R.string.set_as_chooser_title));
								setAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
								try {
									startActivity(setAsIntent);
								} catch (ActivityNotFoundException ex) {
		
									//If the activity is not found, and
									//we're using the compatibility mode,
									//just use the wallpaper compat method
									//directly
									if (WallpaperCompat.isChooserAvailable())
										WallpaperCompat.showChooser(this);
									else {
		
										//Otherwise fall back to setting
										//the wallpaper directly
										try {
											if (filePath != "") {
		
												try {
													// The flag is raised before the write so that the
													// wallpaper-changed broadcast that follows finds it
													// set and shows the success toast.
													wallpaperSetPending = true;
													InputStream photoStream = getResources().getAssets().open(filePath);
													WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
													try {
														wallpaperManager.setStream(photoStream);
													} finally {
														photoStream.close();
													}
												} catch (IOException e) {
													wallpaperSetPending = false;
													Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												}
											}
		
										} catch (NullPointerException ne) {
		
										}
									}
								}
							}
						}
					}
				} else {
					
					String filePath = getPhotoAssetPath(selectedIndex);
					if (filePath != "") {
		
						try {
							// Same direct write as the fallback above, used on older platforms
							// without attach-data support; the flag is raised before the write and
							// cleared with a failure toast on IOException.
							wallpaperSetPending = true;
							InputStream photoStream = getResources().getAssets().open(filePath);
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							try {
								wallpaperManager.setStream(photoStream);
							} finally {
								photoStream.close();
							}
						} catch (IOException e) {
							wallpaperSetPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
				
				
		}
	}

	private Uri exportPhotoToPictures(int selectedIndex, boolean forWallpaper) {
		File file = null;
		Uri fileUri = null;
		String basePath = getPhotoAssetPath(selectedIndex);
		if (basePath != "") {
			Uri baseUri = Uri.parse(basePath);
			if (baseUri != null) {
				String name = baseUri.getLastPathSegment();

				// The extension is taken from the last dot of the asset's file name, or ".jpg"
				// when there is none; for example "rose.png" gives ".png" and "rose" gives ".jpg".
				String ext = (name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf(".")));
				
				//The prefix has a different value depending
				//upon whether the export is for a wallpaper
				//export or otherwise just general export to 
				//share or docs
				String prefix = "";
				// Wallpaper exports are named "wallpaper" plus the extension, so "rose.png"
				// becomes wallpaper.png, or wallpaper1.png if that name is taken. Other exports
				// use the asset name as the prefix, or "image" with ".jpg" when the name is empty.
				if (forWallpaper) {
					prefix = "wallpaper";
					if (name != null && !"".equals(name)) {
						ext = (name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf(".")));
					} else
						ext = ".jpg";
				} else {
					prefix = name;
					if (name == null || "".equals(name)) {
						prefix = "image";
						ext = ".jpg";
					}
				}

				File photoDirectory = null;
				// FROYO and newer use the public Pictures directory; older versions build the same
				// location from the external storage root. Either way, a fixed subfolder is
				// created if it is missing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cross Tattoos");
				} else {
					photoDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cross Tattoos");
				}
				
				if (!photoDirectory.exists()) {
					photoDirectory.mkdirs();
				}
				
				String dir = photoDirectory.getAbsolutePath();

				String nameStr = null;
				if (dir != null)
					nameStr = uniqueFileUri(dir, prefix, ext);
				
				if (nameStr != null) {
					fileUri = Uri.parse(nameStr);
					if (fileUri != null)
						file = new File(fileUri.getPath());
				}
				
				if (file != null) {
					
					try {
						// After the copy, a media scanner broadcast for the file URI asks the
						// system to index the new image. Any IOException makes the method return
						// null, which setAsWallpaper treats as failure.
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(basePath);
						copyAssetToFile(assetFd, file);
						
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(fileUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException ex) {
						ex.printStackTrace();
						return null;
					}
				}
			}
		}

		
		
		return fileUri;
	}

	private Intent createShareIntent(int index) {
		Intent chooser = null;

		if (shareEnabled) {
			Intent intent = null;
			if (shareEnabled) {
				// The stream extra is a content URI under the app's provider authority, followed
				// by the same relative asset path that getPhotoAssetPath builds. An empty path
				// drops the intent, so the method returns null.
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");

				String path = getPhotoAssetPath(index);
				if (path != "") {
					String contentUri = "content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + path;
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(contentUri));
				} else
					intent = null;
			}
			if (intent != null)
				chooser = Intent.createChooser(intent, getString(R.string.share_using));
		}

		return chooser;
	}

	private String getPhotoAssetPath(int index) {
		String path = "";
		String[] files = getResources().getStringArray(R.array.Gallery95951_photo_files);
		// Returns "" for an out-of-range index or an empty array entry; otherwise, for example,
		// index 2 holding "c.jpg" gives "Gallery95951/gallery_638084_542273_95951/c.jpg".
		if (index >= 0 && index < files.length && !"".equals(files[index])) {
			path = "Gallery95951" + "/" + "gallery_638084_542273_95951" + "/" + files[index];
		} else
			path = "";

		return path;
	}
	
	//Ensure WRITE_EXTERNAL_STORAGE permission has been granted to the app.
	private void ensureStoragePermission() {

		final String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		permissionRequestCode = 2;

		// If access is already granted, the wallpaper is set at once. Otherwise the user sees
		// either a rationale dialog or the system request, and the answer arrives in
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
				// Show an explanation to the user; after the user
				// confirms, request the permission.

				String storagePermissionReason = getString(R.string.file_save_permission_request);

				// Only the positive button goes on to request the permission; cancel closes the
				// dialog and the wallpaper is not set.
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switch (whichButton) {
						case DialogInterface.BUTTON_POSITIVE:
							// Yes button clicked
							ActivityCompat.requestPermissions(
									Gallery95951_Content.this,
									new String[]{ permission },
									permissionRequestCode);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							// No button clicked
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(storagePermissionReason)
						.setPositiveButton(android.R.string.ok, dialogClickListener)
						.setNegativeButton(android.R.string.cancel, dialogClickListener)
						.create()
						.show();

			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{permission}, permissionRequestCode);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {
		// On a cancelled request the result array is empty, so the length check comes before
		// reading grantResults[0]; only a grant continues to setAsWallpaper for the page that is
		// current at that moment.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(pager.getCurrentItem());
			}

			break;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	
	//Updates the caption state of the fragment at the given index
	private void refreshFragment(int fragmentIndex, boolean showCaptions, boolean updateData) {
		//Validate the index
		if (fragmentIndex >= 0 && fragmentIndex < pagerAdapter.getCount()) {
			// The bounds check above keeps instantiateItem from seeing an invalid position.
			// Fetching through the adapter returns the held fragment or builds one, and also
			// records a fresh weak reference for it.
			PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, fragmentIndex);
			if (f != null) {
				f.setCaptionVisible(showCaptions, updateData);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	//Refreshes the captions of the newly selected page
	@Override
	public void onPageSelected(int position) {
		
		// Clears the pager's pendingPage on each selection before refreshing the newly selected
		// page's captions.
		pager.pendingPage = null;
		refreshFragment(position, captionsVisible, false);
	}
	
	//Refreshes the captions of the current and the following page while scrolling
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		// Runs on every scroll callback, where position is the left page and position + 1 is the
		// page sliding in. On the last of five pages, position + 1 is 5, which fails the bounds
		// check in refreshFragment and is skipped.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		//Restore the settings that we know could be lost
		//in the course of a configuration change such as
		//an orientation change
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
		
		//Save the settings that we know could be lost
		//in the course of a configuration change such as
		//an orientation change
		if (savedInstanceState != null)
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	
	//Wallpaper Broadcast receiver for dealing with wallpaper set events
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
	        // An inner class, so it reads and clears the activity's flag. Wallpaper changes made
	        // through the chooser, or by other apps while the flag is false, produce no toast.
	        if (wallpaperSetPending) {
	        
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
}

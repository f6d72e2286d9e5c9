/*
 * Shows a list of bundled asset photos one per page in a swipeable pager, with a shared caption
 * toggle, a share action and a set-as-wallpaper action offered from both the options menu and a
 * context menu. The photo list comes from a string resource array, and both getPhotoAssetPath and
 * the adapter's getItem prefix each entry with the same asset folder, so the two must stay in
 * step. Setting a wallpaper first passes a storage permission check, then either streams the asset
 * straight into WallpaperManager or copies it to the public Pictures folder, finds or adds its
 * MediaStore row and hands that to an attach-data chooser. The captionsVisible flag is shared by
 * the menu handler, the page-change callbacks and newly created fragments, and it survives
 * recreation under "CaptionState". A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast only while wallpaperPending is set.
 */
package com.mivorio.dev542273.app638084;

import android.Manifest;
import android.app.Dialog;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements a basic image viewer using a ViewPager and an adapter which
 * generates instances of a Fragment class (PhotoViewerFragment) on demand.
 * <p/>
 * The options menu has an item to toggle caption visibility, an item to set
 * the current image as the device wallpaper and an item to share it.
 */
public class Gallery95950_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Shared by every instance; isParentReachable asks it about the "material" parent.
	 */
	private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();
	PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
	int pendingPosition = -1;
	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra.
	 */
	private boolean restoreIntentPosition = true;
	/**
	 * Evaluated once per instance at construction; it gates the wallpaper menu items and all of
	 * setAsWallpaper.
	 */
	private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareAllowed = true;
	private boolean captionsAllowed = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private PendingTask pendingLoader = null;
	/**
	 * Set true just before a direct WallpaperManager write and cleared on IOException or by
	 * WallpaperReceiver, so only writes this activity started produce the success toast; the
	 * attach-data chooser path never sets it.
	 */
	private boolean wallpaperPending = false;
	private boolean captionsVisible = captionsAllowed;
	private ImageCache imageCache = null;
	/**
	 * Written as 2 by requestStoragePermission and read by the rationale dialog's listener, so the
	 * request matches case 2 in onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	/**
	 * Copies the photo at the given position into the public Pictures folder.
	 * @return Uri of the destination image, or null if the copy failed.
	 */
	private Uri copyPhotoToPictures(int position, boolean forWallpaper) {
		// An empty path means the position is out of range or its array entry is blank, and the
		// method returns null.
		String sourceAssetPath = getPhotoAssetPath(position);
		if (sourceAssetPath != "") {
			final Uri sourceAssetUri = Uri.parse(sourceAssetPath);
			if (sourceAssetUri != null) {
				String originalFilename = sourceAssetUri.getLastPathSegment();
				// The extension includes the dot: "rose.png" gives ".png", while a name with no
				// dot such as "rose" gives ".jpg".
				String fileExt = originalFilename.lastIndexOf(".") < 0 ? ".jpg" : originalFilename.substring(originalFilename.lastIndexOf("."));
				String newFileName = "image";
				// Wallpaper copies always take the base name "wallpaper" with the source
				// extension, e.g. "wallpaper.png", then "wallpaper1.png" once that exists.
				if (forWallpaper) {
					newFileName = "wallpaper";
					if (originalFilename != null && !"".equals(originalFilename)) {
						fileExt = originalFilename.lastIndexOf(".") < 0 ? ".jpg" : originalFilename.substring(originalFilename.lastIndexOf("."));
					} else {
						fileExt = ".jpg";
					}
				} else {
					if (originalFilename != null && !"".equals(originalFilename)) {
						// Here the whole last segment, extension included, becomes the base name
						// and fileExt is appended after it, so "rose.png" is passed on as
						// "rose.png" plus ".png".
						newFileName = originalFilename;
					} else {
						fileExt = ".jpg";
					}
				}
				File applicationPicturesDir;
				// FROYO and later resolve the public Pictures directory through the platform;
				// older builds assemble the same "Pictures" path under the external storage root.
				// Both end in the same app subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					applicationPicturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Cross Tattoos");
				} else {
					applicationPicturesDir = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures"
							+ File.separator + "Cross Tattoos");
				}
				if (!applicationPicturesDir.exists()) {
					// If the folder cannot be created, opening the FileOutputStream in copyStream
					// throws, and the IOException branch returns null.
					applicationPicturesDir.mkdirs();
				}
				String directories = applicationPicturesDir.getAbsolutePath();
				String destPath = null;
				if (directories != null) {
					destPath = uniqueFileUrl(directories, newFileName, fileExt);
				}
				Uri destinationUri = null;
				File fileInPictures = null;
				if (destPath != null) {
					destinationUri = Uri.parse(destPath);
					if (destinationUri != null) {
						fileInPictures = new File(destinationUri.getPath());
					}
				}
				if (fileInPictures != null) {
					try {
						Resources resources = getResources();
						AssetManager assetsManager = resources.getAssets();
						// openFd throws an IOException when the asset cannot be opened as a
						// descriptor, and that ends in the null return below.
						AssetFileDescriptor assetFd = assetsManager.openFd(sourceAssetPath);
						// The media scan is requested only after copyStream returns, when the file
						// is closed and complete. If the copy throws, no scan is sent and null is
						// returned.
						copyStream(assetFd, fileInPictures);
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(destinationUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
				// Non-null only when a destination was built and copyStream finished without
				// throwing.
				return destinationUri;

			}
		}
		return null;
	}


/** Test that a File at the candidate destination does not exist, otherwise
   * get a file number to avoid collision.
   * @param baseDir				The directory the file will be written to.
   * @param filename			The base name of the file.
   * @param fileTypeExtension	The extension of the file, including the dot.
   * @return				File URL pointing to a path that does not yet exist on this device.
   */
    private static String uniqueFileUrl(String baseDir, String filename, String fileTypeExtension)
    {
        // Tries the plain name first, then inserts a counter before the extension: with image.jpg
        // and image1.jpg present, the loop stops at image2.jpg.
        String testPath = filename + fileTypeExtension;
        // Test if that file already exists, and if so, use a counter to create new unique name.
        File destFile = new File(baseDir, testPath);
        int fileIndex = 0;
        while (destFile.exists())
        {
            fileIndex ++;
            testPath = filename + fileIndex + fileTypeExtension;
            destFile = new File(baseDir, testPath);
        }

        return "file://" + baseDir + File.separator + testPath;
    }

	/**
	 * Asks for storage write permission if needed, otherwise sets the current photo as wallpaper.
	 */
	private void requestStoragePermission() {
		boolean mustRequest;
		// The else branch below passes a literal 2, matching this value and the case in
		// onRequestPermissionsResult.
		permissionRequestCode = 2;
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mustRequest = permissionCheck != PackageManager.PERMISSION_GRANTED;
		if (mustRequest) {
			// True only when the user has denied before without choosing not to be asked again, so
			// the dialog explains before asking a second time.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String permissionRequestText = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener permissionRequestListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the OK button leads to the system request; Cancel closes the dialog
						// and nothing else happens.
						switch (which) {
							case Dialog.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery95950_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(permissionRequestText).setPositiveButton(android.R.string.ok, permissionRequestListener).setNegativeButton(android.R.string.cancel, permissionRequestListener).create().show();
			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			// Permission is already held, so the wallpaper is set at once for the page showing
			// now.
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

    /**
     * The bounds check is needed because onPageScrolled passes position+1, which is past the end
     * on the last page. instantiateItem returns the existing fragment, or has getItem build one,
     * and records it in pageFragments.
     */
    private void applyCaptionState(int newPage, boolean captionsVisible, boolean animate)
    {
    	if (newPage >= 0 && newPage < pagerAdapter.getCount())
    	{
    		PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, newPage);
    		if (frag != null)
    		{
    			frag.setCaptionVisible(captionsVisible, animate);	
    		}
    	}
    }
    
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels)
	{
		// During a drag the page at position and the one after it are both on screen, so both get
		// the current caption state without animation.
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position+1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position)
	{
		// Clears the pager's pendingPage once a page is selected.
		viewPager.pendingPage = null;
		applyCaptionState(position, captionsVisible, false);
	}

	private static void copyStream(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException
	{
		// Copies in 8 KB chunks; read returns -1 at end of stream, and a short final read writes
		// only the bytes actually read.
		byte[] buffer = new byte[8192];
		int read;

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			bis = new BufferedInputStream(assetFileDescriptor.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(outputFile));

			while ((read = bis.read(buffer)) != -1)
			{
				bos.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Closing bos flushes its buffer to the file, so the copy is complete only once this
			// close succeeds; any failure here is rethrown to the caller.
			try
			{
				if (bis != null) bis.close();
				if (bos != null) bos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
   
    @Override
    protected String getActivityTypeForAnalytics()
    {
    	// Label this activity reports to the analytics layer of MivorioActivity.
    	return "Photo";
    }

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	private Intent createShareIntent(int position)
	{
		// Returns null when sharing is disabled or the position has no asset path; otherwise a
		// chooser wrapping an ACTION_SEND intent.
		Intent share_intent = null;
		if (shareAllowed)
		{
			if (shareAllowed)
			{
				share_intent = new Intent(Intent.ACTION_SEND);
				// The MIME type is fixed at image/jpeg whatever the file's extension.
				share_intent.setType("image/jpeg");

				String sourceAssetPath = getPhotoAssetPath(position);
				if (sourceAssetPath != "") {
					// The stream URI is the asset provider's authority followed by the relative
					// asset path, e.g. ".../FileAssetProvider/Gallery95950/.../a.jpg", so the
					// receiving app reads the asset through that provider.
					share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + sourceAssetPath));
				} else {
					share_intent = null;
				}
			}
			if (share_intent != null)
			{
				share_intent = Intent.createChooser(share_intent, getString(R.string.share_using));
			}
		}
		return share_intent;
	}

	/**
	 * Position 0 with entry "a.jpg" gives "Gallery95950/gallery_638084_542273_95950/a.jpg"; a
	 * position outside the array or a blank entry gives "".
	 */
	private String getPhotoAssetPath(int position) {
		String sourceAssetPath = "";
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery95950_photo_files);
		if (position >= 0 && position < photoFiles.length) {
			if (!"".equals(photoFiles[position])) {
				sourceAssetPath = "Gallery95950/gallery_638084_542273_95950/" + photoFiles[position];
			}
		}
		return sourceAssetPath;
	}

	/**
	 * Two strategies: before GINGERBREAD without attach-data support, the asset is streamed
	 * straight into WallpaperManager; otherwise a copy in Pictures is offered to other apps
	 * through an ACTION_ATTACH_DATA chooser.
	 */
	private void setAsWallpaper(int position) {
		Uri wallpaperUri = null;
		if (wallpaperAllowed) {
			// Old platforms without attach-data support use the WallpaperManager directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isAttachDataSupported()) {
				String sourceAssetPath = getPhotoAssetPath(position);
				if (sourceAssetPath != "") {
					try {
						// Set before the write so that the ACTION_WALLPAPER_CHANGED broadcast
						// which follows shows the success toast.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(sourceAssetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(is);
						} finally {
							is.close();
						}
					} catch (IOException ex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperAllowed) {
				String sourceAssetPath = getPhotoAssetPath(position);
				if (sourceAssetPath != "") {
					// wallpaperAllowed is true in this branch, so the copy is always named
					// "wallpaper" plus the source extension.
					Uri fileUri = copyPhotoToPictures(position, wallpaperAllowed);
					if (fileUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					File file = new File(fileUri.getPath());
					String filePath = file.getAbsolutePath();
					String[] dataColumnName = {MediaStore.Images.ImageColumns._ID};
					// Looks for a MediaStore row whose DATA column equals the new file's path, to
					// get a content URI for the chooser.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataColumnName, MediaStore.Images.Media.DATA
									+ "=? ", new String[]{filePath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else {
						// When no row is found, for example because the media scan has not
						// finished yet, a row holding only DATA is added and its URI is used
						// instead.
						if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							wallpaperUri = getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					if (wallpaperUri != null) {

						// The content URI and image MIME type let any app that handles
						// attach-data, such as a wallpaper picker, receive the picture; the
						// "mimeType" extra repeats the type.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(wallpaperUri, "image/*");
						intent.putExtra("mimeType", "image/*");

						Intent it = Intent.createChooser(intent,
								getString(R.string.set_as_chooser_title));
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(it);
						} catch (ActivityNotFoundException e) {
							// Reached when no activity handles the chooser: the system wallpaper
							// chooser is shown if WallpaperCompat reports one, else the asset is
							// written directly as in the old-platform branch.
							if (WallpaperCompat.isChooserAvailable()) {
								// no choosers present, call the system wallpaper chooser
								WallpaperCompat.showChooser(this);
							} else {
								try {
									if (sourceAssetPath != "") {
										try {
											wallpaperPending = true;
											InputStream is = getResources().getAssets().open(sourceAssetPath);
											WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											try {
												wallpaperManager.setStream(is);
											} finally {
												is.close();
											}
										} catch (IOException ex) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException ex) {
									// nothing else to do
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		Resources res = getResources();
		// Parent activity class names come from a string array resource.
		return res.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return parentResolver.isReachable(this, "material");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Matches the code used by requestStoragePermission; if the request is cancelled,
			// grantResults is empty and nothing happens.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the page current when the result arrives, which is the page the user
					// sees after the permission dialog closes.
					setAsWallpaper(viewPager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position; weak references do not keep a fragment alive once the pager
		 * drops it, and the caption toggle reads this map to reach every page that still exists.
		 */
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The reference is cleared but its key stays in the map, so later lookups find a
			// reference whose get() returns null.
			WeakReference<Fragment> destroyee = pageFragments.get(position);
			if (destroyee != null)
			{
				destroyee.clear();
			}
		}

		@Override
		public final int getCount()
		{
			Resources res = getResources();
			// Read from resources on every call; this is the same array getPhotoAssetPath indexes,
			// so the page count and the valid positions agree.
			String[] photoFiles = res.getStringArray(R.array.Gallery95950_photo_files);
			return photoFiles.length;
		}

		@Override
		public final Fragment getItem(int i)
		{
			Fragment fragment = null;
			Resources res = getResources();
			if (res != null)
			{
				// Three parallel arrays indexed by i; the titles and captions arrays must be at
				// least as long as the files array or this throws ArrayIndexOutOfBoundsException.
				String[] photoFiles = res.getStringArray(R.array.Gallery95950_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery95950_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery95950_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null)
				{
					// Each new fragment takes the current captionsVisible, so pages created after
					// a toggle start in the toggled state.
					fragment = PhotoViewerFragment.newInstance(
							"Gallery95950/gallery_638084_542273_95950/" + photoFiles[i],
							photoTitles[i], photoCaptions[i], captionsVisible, imageCache);
				}
			}
			return fragment;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The superclass may hand back a restored fragment instead of calling getItem; either
			// way it is recorded below so the caption toggle can find it.
			Object instance = super.instantiateItem(container, position);
			if (instance != null)
			{
				PhotoViewerFragment frag = (PhotoViewerFragment) instance;
				WeakReference<Fragment> existingFrag = this.pageFragments.get(position);
				if (existingFrag != null)
				{
					// Any older reference for this position is cleared before the new one replaces
					// it.
					existingFrag.clear();
				}
				this.pageFragments.put(position, new WeakReference<Fragment>(frag));
			}
			return instance;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		{
			setToolbarTitle(R.string.Gallery95950_activity_title);
			if (savedInstanceState != null)
			{
				// A missing key defaults to shown.
				captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
			}
			else
			{
				captionsVisible = captionsAllowed;
			}

			imageCache = ImageCache.getInstance(this);

			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
			// Must stay paired with unregisterReceiver in onDestroy.
			registerReceiver(wallpaperReceiver, intentFilter);

			pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

			viewPager = (PhotoViewPager) findViewById(R.id.pager);
			// 20 dp converted to pixels for the gap between pages: at density 2.0 this is 40 px.
			viewPager.setPageMargin((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())));
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(this);

			if (restoreIntentPosition)
			{
				Intent intent = getIntent();
				Bundle intentData = intent.getExtras();
				int item = -1;
				if (intentData != null)
				{
					// -1 means no starting page was given, so the pager stays at page 0; false
					// jumps without a scroll animation.
					item = intentData.getInt("index_position", -1);
				}
				if (item != -1)
				{
					viewPager.setCurrentItem(item, false);
				}
			}

			LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
			// Fills the content ad slot from the layout.
			AdLoader.loadAd(this, adContainer, AdConfig.Placement.CONTENT);
		}
    }

	/**
	 * Create a context menu which gives user a option of share/set as wallpaper
	 * @param menu
	 * @param v
	 * @param menuInfo
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperAllowed)
		{
			// Both items use Menu.NONE as their id, so onContextItemSelected tells them apart only
			// by group id: 1 for wallpaper, 3 for share.
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (shareAllowed)
		{
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		boolean rval = false;
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.photo_viewer_options_menu, menu);
			if (menu != null)
			{
				// Items that the flags disable are removed from the inflated menu.
				if (!captionsAllowed)
				{
					menu.removeItem(R.id.captions);
				}
				if (!wallpaperAllowed)
				{
					menu.removeItem(R.id.set_as_wallpaper);
				}
			}
			if (shareAllowed)
			{
				// Added in code rather than inflated, with R.id.share so onOptionsItemSelected
				// matches it.
				MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
				if (menuItem != null)
				{
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					if (menuItem != null) {
						menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						menuItem.setIcon(R.drawable.ic_share_black_24dp);

					}
				}
			}
			rval = super.onCreateOptionsMenu(menu);
		}
		return rval;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
    }

	/**
	 * Respond to user menu input for captions, wallpaper or sharing.
	 *
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean rval = false;
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.captions:
			{
				// The page on screen animates; other pages still in pageFragments switch without
				// animation, and pages created later get the state through getItem.
				captionsVisible = !captionsVisible;
				int currPos = viewPager.getCurrentItem();
				// alter currently visible fragment immediately
				applyCaptionState(currPos, captionsVisible, true);

				// alter all other fragments without animation so they are toggled
				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					PhotoViewerFragment fragment = null;
					WeakReference<Fragment> frag = pagerAdapter.pageFragments.get(i);
					if (frag != null)
					{
						fragment = (PhotoViewerFragment) frag.get();
					}
					if (i != currPos && fragment != null)
					{
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
				rval = true;
				break;
			}
			case R.id.set_as_wallpaper:
			{
				// Goes through the permission check, which sets the wallpaper right away only if
				// permission is already held.
				requestStoragePermission();
				rval = true;
				break;
			}
			case R.id.share:
			{
				Intent share_intent = createShareIntent(viewPager.getCurrentItem());
				if (share_intent != null) {
					startActivity(share_intent);
				}
				rval = true;
				break;
			}
			default:
			{
				rval = super.onOptionsItemSelected(item);
			}
		}

		return rval;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean rval = false;
		// Handle item selection
		int position = viewPager.getCurrentItem();

		if (position != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperAllowed) {
						requestStoragePermission();
					}
					rval = true;
					break;

				// Group 2 is consumed without any action; onCreateContextMenu adds only groups 1
				// and 3.
				case 2:
					rval = true;
					break;

				case 3:
					if (shareAllowed) {
						Intent share_intent = createShareIntent(position);
						if (share_intent != null) {
							startActivity(share_intent);
						}
					}
					rval = true;
					break;

				default:
					rval = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			rval = super.onContextItemSelected(item);
		}
		return rval;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Reads the same key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
    	super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			// Read back by onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// onCreate casts R.id.pager to PhotoViewPager and R.id.contentAdLayout to LinearLayout, so
		// this layout must contain both views with those types.
		setContentView(R.layout.photo_main);
	}

	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The flag is cleared after the toast, so a later wallpaper change made by anything
			// else shows nothing.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

}

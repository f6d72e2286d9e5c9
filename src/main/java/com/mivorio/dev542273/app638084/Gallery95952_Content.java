/*
 * Pages through a fixed set of photos bundled as assets and lets the user toggle captions, share
 * the current photo or set it as wallpaper. The photos are described by three parallel string
 * arrays holding file names, titles and captions. The pager adapter builds one PhotoViewerFragment
 * per position and keeps weak references to them by position, so the caption toggle can reach
 * pages that are still live. Setting a wallpaper first passes a storage permission check, then
 * either streams the asset straight to WallpaperManager or copies it into the public Pictures
 * folder, resolves a MediaStore URI for it and offers an attach-data chooser. Caption visibility
 * survives recreation through the saved-state bundle.
 */
package com.mivorio.dev542273.app638084;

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

public class Gallery95952_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Adapter over the photo arrays that also records, weakly, the fragment most recently
	 * instantiated at each position.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position. Destroyed pages have their reference cleared but keep their
		 * entry, so readers must check ref.get() for null.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// Clearing here stops the caption loop in onOptionsItemSelected from touching a
			// fragment the adapter has already destroyed.
			WeakReference<Fragment> ref = fragments.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public int getCount() {
			// The count comes from the file-name array only. getItem indexes the titles and
			// captions arrays with the same position, so those arrays need at least as many
			// entries.
			return getResources().getStringArray(R.array.Gallery95952_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			PhotoViewerFragment result = null;
			Resources resources = getResources();

			if (resources != null) {
				String files[] = resources.getStringArray(R.array.Gallery95952_photo_files);
				String titles[] = resources.getStringArray(R.array.Gallery95952_photo_titles);
				String captions[] = resources.getStringArray(R.array.Gallery95952_photo_captions);

				if (files != null && titles != null && captions != null) {
					// Builds the same folder-prefixed asset path as getPhotoAssetPath. Passing the
					// current captionsVisible makes a newly created page match the toggle state.
					result = PhotoViewerFragment.newInstance("Gallery95952/gallery_638084_542273_95952/" + files[position], titles[position], captions[position], captionsVisible, imageCache);
				}
			}

			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base adapter returns the fragment it still holds for this position, or calls
			// getItem to make one. updateCaption relies on this to look pages up.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;

				// Drop any reference left over for this position before storing the new one.
				WeakReference<Fragment> ref = fragments.get(position);
				if (ref != null) {
					ref.clear();
				}

				fragments.put(position, new WeakReference<>(fragment));
			}

			return item;
		}
	}

	/**
	 * WALLPAPER_CHANGED arrives for any wallpaper change. The pending flag limits the toast to
	 * changes that follow this activity's own setStream call, and resetting it gives one toast per
	 * request.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;

	int initialPosition = -1;

	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra.
	 */
	private boolean restoreIndex = true;
	/**
	 * Decided once per instance. It gates the context menu item, the options menu item and
	 * setAsWallpaper itself.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	private boolean shareEnabled = true;
	
	/**
	 * Sets the starting caption state when there is no saved state, and also decides whether the
	 * captions menu item is kept.
	 */
	private boolean captionsDefault = true;
	private boolean captionsVisible = captionsDefault;

	/**
	 * Assigned in onCreate and handed to every fragment that getItem creates.
	 */
	private ImageCache imageCache = null;
    private static ParentResolver parentResolver = new ParentResolver();
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * True from the start of a direct WallpaperManager.setStream until the next WALLPAPER_CHANGED
	 * broadcast or an IOException.
	 */
	private boolean wallpaperPending = false;

	private Uri copyImageToGallery(int position, boolean wallpaper)
	{
		Uri result = null;

		String assetFile = getPhotoAssetPath(position);

		if ("" != assetFile) {
			Uri assetUri = Uri.parse(assetFile);
			if (assetUri != null) {
				String fileName = assetUri.getLastPathSegment();
				// The extension includes its dot. A name without a dot gets ".jpg", and "a.b.jpeg"
				// gives ".jpeg".
				String fileExt = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
				if (wallpaper ) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						fileExt = ".jpg";
					} else {
						fileExt = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					fileExt = ".jpg";
				}
				
				File dstDir;
				// API 8 and later use the public Pictures directory. Older builds assemble the
				// same folder from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					 dstDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cross Tattoos");
				} else {
					 dstDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cross Tattoos");
				}

				// If the folders cannot be created, opening the output file below throws
				// IOException and the method returns null.
				if (!dstDir.exists())  {
					dstDir.mkdirs();
				}

				String destinationPath = dstDir.getAbsolutePath();
				if (destinationPath != null) {
					String fileUri = uniqueFileUri(destinationPath, fileName, fileExt);
					if (fileUri != null) {
						result = Uri.parse(fileUri);
					}
				}

				File destinationFile = null;
				if (result != null) {
					destinationFile = new File(result.getPath());
				}

				if (destinationFile != null) {
					AssetFileDescriptor assetfd = null;

					try {
						assetfd = getResources().getAssets().openFd(assetFile);
						copyAssetToFile(assetfd, destinationFile);
						// The scan is requested so the file reaches MediaStore. setAsWallpaper
						// queries MediaStore right after this and inserts a row itself if the scan
						// has not finished.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}

		return result;
	}

	// Returns a file:// URI in the directory that does not clash with an existing file,
	// appending a counter to the base name when needed.
	private static String uniqueFileUri(String directory, String baseName, String extension)
	{
		String fileName = baseName + extension;
		File file = new File(directory, fileName);
		int counter = 0;

		// Example: if "wallpaper.jpg" and "wallpaper1.jpg" both exist, the loop ends at
		// "wallpaper2.jpg". The counter is appended with no separator.
		while (file.exists()) {
			counter++;
			fileName = baseName + counter + extension;
			file = new File(directory, fileName);
		}

		return "file://" + directory + File.separator + fileName;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks. Exceptions are printed and rethrown so that
	 * copyImageToGallery's catch returns null.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetfd, File destinationFile) throws IOException {
		byte[] buffer = new byte[8192];
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;

		try {
			// createInputStream reads only this asset's range of the descriptor, not the whole
			// underlying file.
			inputStream = new BufferedInputStream(assetfd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

			int bytesRead;

			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Builds an ACTION_SEND for the photo and wraps it in a chooser. The stream is a content URI
	 * made of the app's provider authority plus the asset path, so nothing is written to storage.
	 * Returns null when sharing is off or the position has no file name.
	 */
	private Intent createShareIntent(int position)
	{
		Intent sendIntent = null;

		if (shareEnabled) {
			if (shareEnabled) {
				sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("image/jpeg");

				String assetFile = getPhotoAssetPath(position);

				if ("" != assetFile) {
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + assetFile));
				} else {
					sendIntent = null;
				}
			}

			if (sendIntent != null) {
				sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
			}
		}

		return sendIntent;
	}

	/**
	 * Returns "" for a position outside the array (for example -1 or files.length) and for an
	 * empty entry. Callers treat "" as "no photo here".
	 */
	private String getPhotoAssetPath(int position)
	{
		String assetFile = "";

		String files[] = getResources().getStringArray(R.array.Gallery95952_photo_files);

		if (position >= 0 && position < files.length) {
			String name = files[position];

			if (!"".equals(name)) {
				assetFile = "Gallery95952/gallery_638084_542273_95952/" + name;
			}
		}

		return assetFile;
	}

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Set to 2 before each request. onRequestPermissionsResult matches on the literal 2, so the
	 * two values must stay equal.
	 */
	private int permissionRequestCode;

	/**
	 * Gate in front of setAsWallpaper. If write access is already granted, the current page is set
	 * right away. Otherwise the method shows a rationale dialog when the system asks for one, or
	 * requests the permission directly. A grant then continues through onRequestPermissionsResult,
	 * and Cancel does nothing.
	 */
	private void requestStoragePermission()
	{
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(Gallery95952_Content.this,
												Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery95952_Content.this,
																	Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String prompt = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery95952_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(Gallery95952_Content.this);
				builder.setMessage(prompt)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create()
						.show();
			} else {
				ActivityCompat.requestPermissions(Gallery95952_Content.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}
		} else {
			// The page is read now rather than when the menu was opened.
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	private PendingTask pendingTask = null;

	/**
	 * Has two routes. Before Gingerbread, when attach-data is unsupported, the asset is streamed
	 * straight to WallpaperManager and the success toast comes from the receiver. Otherwise the
	 * asset is copied into the gallery, a MediaStore URI is found or created for it, and an
	 * ACTION_ATTACH_DATA chooser lets the user pick the app that sets it. If no activity handles
	 * that intent, the method falls back to WallpaperCompat's chooser or to a direct stream.
	 */
	private void setAsWallpaper(int position)
	{
		if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && WallpaperCompat.isAttachDataSupported() == false) {
                String assetFile = getPhotoAssetPath(position);
                if ("" != assetFile) {
                    try {
                        // The flag is raised before setStream so that the broadcast setStream
                        // triggers finds it set. It is lowered again if the asset cannot be read.
                        wallpaperPending = true;

                        InputStream assetStream = getResources().getAssets().open(assetFile);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(assetStream);
                        } finally {
                            // The inner finally closes the asset stream whether or not setStream
                            // succeeds.
                            assetStream.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetFile = getPhotoAssetPath(position);
                    if ("" != assetFile) {
                        // wallpaperEnabled is true on this path, so the copy gets the "wallpaper"
                        // base name.
                        Uri copiedFileUri = copyImageToGallery(position, wallpaperEnabled);
                        if (copiedFileUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File copiedFile = new File(copiedFileUri.getPath());

                        Uri wallpaperUri = null;

                        // The absolute path is the value matched against the DATA column.
                        String copiedFilePath = copiedFile.getAbsolutePath();

                        // Find the local file in the media content provider
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { copiedFilePath }, null);

                        // The first matching row's _ID becomes a content URI of the form
                        // .../images/media/<id>.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (copiedFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, copiedFilePath);

                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // If neither the query nor the insert yields a URI, the method ends
                        // without a toast.
                        if (wallpaperUri != null) {
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(wallpaperUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");

                            Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException notFound) {
                                // Reached only when no activity accepts the attach-data chooser.
                                if (WallpaperCompat.isChooserAvailable()) {
                                    WallpaperCompat.showChooser(this);
                                } else {
                                    try {
                                        if ("" != assetFile) {
                                            try {
                                                wallpaperPending = true;

                                                InputStream assetStream = getResources().getAssets().open(assetFile);
                                                WallpaperManager wpm = WallpaperManager.getInstance(this);
                                                try {
                                                    wpm.setStream(assetStream);
                                                } finally {
                                                    assetStream.close();
                                                }
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // Ignored; the fallback simply does nothing.
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * The bounds check lets callers pass -1 or a position one past the last page, as
	 * onPageScrolled does for position + 1. The fragment is fetched through instantiateItem, which
	 * can create it if the adapter no longer holds it.
	 */
	private void updateCaption(int page, boolean visible, boolean animate)
	{
		if ((page >= 0) && (page < adapter.getCount())) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, page);
			if (fragment != null) {
				fragment.setCaptionVisible(visible, animate);
			}
		}
	}

	@Override
	protected boolean isParentReachable() {
		return parentResolver.isReachable(this, "material");
	}

    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Dispatches on the group ids 1 and 3 that onCreateContextMenu adds. Group 2 is accepted and
	 * ignored, and any other group, or a pager with no current item, goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = true;
		int position = pager.getCurrentItem();

		if (position != -1) {
			switch (item.getGroupId()) {
                case 1: {
					if (wallpaperEnabled) {
						// Takes the same permission path as the options-menu wallpaper item.
						requestStoragePermission();
					}
					break;
				}
				case 2: {
					break;
				}
				case 3: {
					if (shareEnabled) {
						Intent intent = createShareIntent(position);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				}
				default: {
					result = super.onContextItemSelected(item);
					break;
				}
			}
		} else {
			result = super.onContextItemSelected(item);
		}


		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery95952_activity_title);

		if (savedInstanceState != null) {
			// The key "CaptionState" is written in onSaveInstanceState, and a missing key falls
			// back to visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}

		imageCache = ImageCache.getInstance(this);

        final IntentFilter wallpaperChangedIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. These two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, wallpaperChangedIntentFilter);

		// View related initialization
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);

		// Converts 20dp to pixels. At a density of 2.0 this is 40 px between pages.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		// The page callbacks below keep captions on neighbouring pages in step while swiping.
		pager.setOnPageChangeListener(this);

		if (restoreIndex) {
			int index = -1;

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// A missing extra yields -1, which leaves the pager on page 0.
				index = extras.getInt("index_position", -1);
			}

			if (index != -1) {
				// Passing false jumps to the page without a scroll animation.
				pager.setCurrentItem(index, false);
			}
		}
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.PHOTO_VIEWER);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// The group ids (1 for wallpaper, 3 for share) are what onContextItemSelected switches
			// on. Every item id here is 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}


		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// The captions toggle only exists when captions start visible.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Share is added in code rather than from the menu resource, and is shown as an
			// always-visible action with an icon.
			final MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.captions: {
				// Flips the shared flag and animates the change on the current page. Other live
				// fragments, found through the adapter's weak references, change without
				// animation, and pages created later read the flag in getItem.
				captionsVisible = !captionsVisible;

				int currentPage = pager.getCurrentItem();
				updateCaption(currentPage, captionsVisible, true);
				for (int i = 0; i < adapter.getCount(); i++) {
					WeakReference<Fragment> ref = adapter.fragments.get(i);
					// Cleared or never-stored references give null, and those positions are
					// skipped.
					Fragment target = (ref != null) ? ref.get() : null;
					PhotoViewerFragment fragment = (PhotoViewerFragment) target;
					if (i != currentPage) {
						if (fragment != null) {
							fragment.setCaptionVisible(captionsVisible, false);
						}
					}
				}

				break;
			}

			case R.id.set_as_wallpaper: {
				requestStoragePermission();
				break;
			}
			case R.id.share: {
				Intent intent = createShareIntent(pager.getCurrentItem());
				if (intent != null) {
					startActivity(intent);
				}
				break;
			}

			default: {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}

		return result;
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrollStateChanged(int value) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, the page at position and the one to its right are both visible, so both
        // are synced. An out-of-range right page is ignored by updateCaption.
        updateCaption(position, captionsVisible, false);
        updateCaption(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
		pager.pendingPage = null;
        updateCaption(position, captionsVisible, false);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty result array, for example from a cancelled request, or a denial leaves
				// the wallpaper unchanged.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pager.getCurrentItem());
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The same key and default as in onCreate, so both restore paths agree.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Read back in onCreate and in onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}

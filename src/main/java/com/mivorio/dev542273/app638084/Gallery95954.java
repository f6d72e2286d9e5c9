/*
 * Shows a scrollable grid of photo thumbnails from bundled assets, and lets the user set any photo
 * as wallpaper or share it from a long-press menu. onCreate sizes square thumbnails from the
 * display width and attaches PhotoAdapter, which loads thumbnails through ImageCache and opens a
 * detail activity on tap. Context menu entries carry the adapter position as item ID and the
 * action as group ID, and onContextItemSelected decodes them. The wallpaper action first needs
 * storage write permission; selectedPosition carries the choice across the permission request to
 * setAsWallpaper. wallpaperPending is shared between the direct setStream path and
 * WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev542273.app638084;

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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery95954 extends MivorioActivity {

	/**
	 * The theme is resolved once per activity instance; -1 means it has not been resolved yet.
	 */
	int themeResId = -1;
	private int pendingIndex = -1;

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The candidate parent activities are read from a string array resource, so they can be
		// changed without touching this class.
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}

	/**
	 * Static, so one resolver instance serves every instance of this activity; reachability is
	 * decided by it from this activity and the key "material".
	 */
	private static ParentResolver parentResolver = new ParentResolver();
	@Override
	protected boolean isParentReachable() {

		return  parentResolver.isReachable(this, "material");

	}

	PhotoAdapter photoAdapter;

	/**
	 * Evaluated once per activity instance when it is constructed; when false, the wallpaper menu
	 * entry is never added and setAsWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
	/**
	 * Nothing in this class sets it to false; together with wallpaperEnabled it decides whether
	 * thumbnails get a context menu at all.
	 */
	private boolean shareEnabled = true;


	// Photo shortcut actions

	private boolean wallpaperPending = false;
	/**
	 * Final, so the object registered in onCreate is the same one unregistered in onDestroy; it
	 * reads and clears wallpaperPending.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private Uri exportAssetToGallery(final int assetIdx, final boolean isWallpaper) {
		String asset = assetPath(assetIdx);

		Uri fileUri = null;

		// do we have a valid asset path?
		if (asset != "") {

			// parse the asset path to get its filename
			fileUri = Uri.parse(asset);

			if (fileUri != null) {
				String filename;
				String extension;

				filename = fileUri.getLastPathSegment();
				// The extension keeps its dot: "rose.png" gives ".png", and a name with no dot
				// falls back to ".jpg".
				extension = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring(filename.lastIndexOf("."));

				if (isWallpaper) {
					if (filename != null && !"".equals(filename)) {
						filename = "wallpaper";
						// The extension already begins with its only dot, so this leaves it
						// unchanged.
						extension = extension.substring(extension.lastIndexOf("."));
					} else {
						filename = "wallpaper";
						extension = ".jpg"; // default the extension if we didn't find one
					}
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg"; // default the extension if we didn't find one
					}
				}

				// Get a directory to store the wallpaper
				File dir;
				// getExternalStoragePublicDirectory exists from API 8; older builds compose the
				// same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// compatiblity for API versions 8 or above
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cross Tattoos");
				} else {
					// compatibility for API versions below 8
					dir = new File (Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cross Tattoos");
				}
				// The mkdirs result is not checked; if the folder can't be made, opening the
				// output file below throws and the method returns null.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File outputFile = null;
				String dirPath = dir.getAbsolutePath();
				if (dirPath != null) {
					dirPath = uniqueFileUrl(dirPath, filename, extension);
				}

				if (dirPath != null) {
					fileUri = Uri.parse(dirPath);
					if (fileUri != null) {
						outputFile = new File(fileUri.getPath());
					}
				} else {
					fileUri = null;
				}

				if (outputFile != null) {
					try {
						// Any IOException from opening or copying the asset ends the export with
						// null, so callers must handle a null Uri.
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(asset);
						copyAsset(assetFd, outputFile);
						// Scanning the new file adds it to MediaStore, which setAsWallpaper later
						// queries by the file path.
						Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						i.setData(fileUri);
						sendBroadcast(i);
					} catch (IOException ex) {
						// the file was not exported
						ex.printStackTrace();
						return null;
					}
				}
			}
		}

		return fileUri;
	}

	/**
	 * Maps a list position to an asset path through Gallery95954_photo_files; an empty entry
	 * yields "", which callers treat as no asset. Grid positions index this array, so it needs at
	 * least as many entries as the thumbnail array the adapter uses.
	 */
	private String assetPath(final int assetIdx) {
		String[] files = getResources().getStringArray(R.array.Gallery95954_photo_files);
		String asset = "";
		if (!"".equals(files[assetIdx])) {
			asset = "Gallery95954/gallery_638084_542273_95954/" + files[assetIdx];
		}

		return asset;
	}

	private static String uniqueFileUrl(final String baseDirFile, final String stem, final String extension) {

		// Constructs a file URL in the given dir, incrementing the counter if the name is taken.

		File f = new File(baseDirFile, stem + extension);
		int cnt = 0;
		while (f.exists()) {
			f = new File(baseDirFile, stem + ++cnt + extension);
		}

		return "file://" + baseDirFile + File.separator + f.getName();
	}

	/**
	 * Blocking copy in 8 KB chunks until read reports end of stream; errors are printed and
	 * rethrown to the caller.
	 */
	private static void copyAsset(final AssetFileDescriptor srcFd, final File outputFile) throws IOException {
		// Copies an asset to a file (blocking, runs on calling thread)

		final int buffer_size = 8 * 1024;
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		try {
			try {
				byte[] buffer = new byte[buffer_size];
				input = new BufferedInputStream(srcFd.createInputStream());
				output = new BufferedOutputStream(new FileOutputStream(outputFile));
				for (;;) {
					// read may return fewer bytes than the buffer holds, so only count bytes are
					// written.
					int count = input.read(buffer);
					if (count == -1) {
						break;
					}
					output.write(buffer, 0, count);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		} finally {
			// Closing the output stream flushes its buffer, so a failed final write surfaces here
			// as an IOException too.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Uses one of two routes: before API 9, when WallpaperCompat reports no attach-data support,
	 * the asset is streamed straight into WallpaperManager; otherwise the photo is exported, given
	 * a MediaStore content Uri, and offered through an ACTION_ATTACH_DATA chooser.
	 */
	private void setAsWallpaper(final int position) {

		// set the wallpaper
		if (wallpaperEnabled) {

			// don't try to use ACTION_ATTACH_DATA if WallpaperManager can
			//  do the job (directly) for API levels prior to 9
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isAttachDataSupported()) {

				// load the full-res resource and set it as wallpaper
				if (wallpaperEnabled) {
					String asset = assetPath(position);
					if (asset != "") {
						try {
							// Set before setStream so that the WALLPAPER_CHANGED broadcast it
							// triggers makes WallpaperReceiver show the success toast; it is reset
							// if setting fails.
							wallpaperPending = true;
							AssetManager assetManager = getResources().getAssets();
							InputStream in = assetManager.open(asset);
							WallpaperManager wm = WallpaperManager.getInstance(this);
							try {
								wm.setStream(in);
							} finally {
								// Closing in finally releases the asset stream even when setStream
								// throws.
								in.close();
							}
						} catch (IOException ex) {
							// something went wrong trying to set the wallpaper
							wallpaperPending = false;
							Toast errorToast = Toast.makeText(this,
									R.string.failed_to_set_wallpaper,
									Toast.LENGTH_LONG);
							errorToast.show();
						}
					}
				}
			} else {

				if (wallpaperEnabled) {

					Uri wallpaperImageUri = null;
					String asset = assetPath(position);
					if (asset != "") {

						// export the wallpaper asset to a file on disk so that
						//   we get an actual Uri to use with ACTION_ATTACH_DATA
						Uri exportedUri = exportAssetToGallery(position, wallpaperEnabled);
						if (exportedUri == null) {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						// The file path is the value matched against the MediaStore DATA column
						// below.
						final File wallpaperFile = new File(exportedUri.getPath());
						final String wallpaperPath = wallpaperFile.getAbsolutePath();

						// try to get the content Uri for this resource, either by querying the image
						// table or inserting it if it doesn't exist
						ContentResolver contentResolver = getContentResolver();
						// Looks for the image row whose DATA equals the exported path; a found _ID
						// of 42 gives the Uri EXTERNAL_CONTENT_URI/42.
						Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] {MediaStore.Images.Media._ID},
								MediaStore.Images.Media.DATA + "=? ",
								new String[] {wallpaperPath}, null);
						String mediaId = "";
						if (cursor != null && cursor.moveToFirst()) {
							int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int id = cursor.getInt(idIndex);
							mediaId = String.valueOf(id);
							wallpaperImageUri =  Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
						} else {
							// When no row matches yet, a row holding only DATA is inserted; insert
							// returns the new content Uri or null.
							if (wallpaperFile.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, wallpaperPath);
								wallpaperImageUri = contentResolver.insert(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							}
						}
						if (cursor != null) {
							cursor.close();
						}

						// If no Uri was found or inserted, the method ends with no chooser and no
						// toast.
						if (wallpaperImageUri != null) {
							Intent wallpaperIntent;
							// ATTACH_DATA with an image type lets the user choose a handler such
							// as a wallpaper setter; the "mimeType" extra repeats the type for
							// receivers that read the extra.
							wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							wallpaperIntent.setDataAndType(wallpaperImageUri, "image/*");
							wallpaperIntent.putExtra("mimeType", "image/*");


							if (wallpaperEnabled) {
								wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
								// Set so the chooser can start even from a context without an
								// existing task.
								wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									startActivity(wallpaperIntent);
								} catch (ActivityNotFoundException ex) {
									// no activity found to handle the ATTACH_DATA intent, so try to use
									//    WallpaperCompat if available
									if (WallpaperCompat.isChooserAvailable()) {
										WallpaperCompat.showChooser(this);
									} else {
										// WallpaperCompat is not available, so just set the wallpaper
										//   ourselves
										try {
											// Last fallback, repeating the direct setStream route;
											// a NullPointerException inside it is caught and
											// ignored, so the user then sees no message.
											if (wallpaperEnabled) {
												String wallpaperAsset = assetPath(position);
												if (wallpaperAsset != "") {
													try {
														wallpaperPending = true;
														AssetManager assetManager = getResources().getAssets();
														InputStream in = assetManager.open(wallpaperAsset);
														WallpaperManager wm = WallpaperManager.getInstance(this);
														try {
															wm.setStream(in);
														} finally {
															in.close();
														}
													} catch (IOException wallpaperEx) {
														// something went wrong trying to set the wallpaper
														wallpaperPending = false;
														Toast errorToast = Toast.makeText(this,
																R.string.failed_to_set_wallpaper,
																Toast.LENGTH_LONG);
														errorToast.show();
													}
												}
											}
										} catch (NullPointerException innerWallpaperEx) {
											// unable to set the wallpaper
										}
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
	 * Inner, non-static adapter so it can read the activity's thumbnailSize, wallpaperEnabled and
	 * shareEnabled; its item count is the length of Gallery95954_photo_index_files.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		private ImageCache bitmapCache = null;

		int gridArrayId = R.array.Gallery95954_photo_index_files;
		Resources resources = getResources();
		/**
		 * Field initializers run before the constructor body, using the outer activity's
		 * resources, so the file list is read once per adapter.
		 */
		String[] photoFiles = resources.getStringArray(gridArrayId);

		private Context context;


		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View view) {
				super(view);

				view.setOnClickListener(this);
				// With both actions disabled no listener is set, so a long press shows no menu.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// thumbnailSize is computed in onCreate before the adapter is built, so every
					// holder gets the final square size.
					thumbnail.setLayoutParams(
							new LinearLayout.LayoutParams(thumbnailSize,
									thumbnailSize));
				}
			}

			@Override
			public final void onClick(final View view) {
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being
				// removed; it is passed on unchanged.
				int position = this.getAdapterPosition();
					try {
						Class<?> itemClass;
						// The detail activity is looked up by name; if the class is absent the
						// exception is swallowed and the tap does nothing.
						itemClass = Class.forName("com.mivorio.dev542273.app638084.Gallery95954_Content");
						Intent i = new Intent(Gallery95954.this, itemClass);
						// Clears activities above an existing detail instance instead of stacking
						// another one.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						i.putExtra("index_position", position);

						IntentLauncher.launch(Gallery95954.this, i);

					} catch (ClassNotFoundException e) {
					}
			}

				@Override
				public final void onCreateContextMenu(final ContextMenu contextMenu,
										final View view,
										final ContextMenu.ContextMenuInfo contextMenuInfo) {
					// The item ID carries the adapter position and the group ID the action (1
					// wallpaper, 3 share); onContextItemSelected decodes both.
					int position = this.getAdapterPosition();
					contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
					if (wallpaperEnabled) {
						contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
					}
					if (shareEnabled) {
						contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
					}
				}
			}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			// attachToRoot is false because RecyclerView attaches the view itself.
			View photoView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(photoView);
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			// Bind the data -- fast operation, called on main UI thread
			// Image load will happen in the background via the ImageCache

			ThumbnailHolder theHolder = (ThumbnailHolder) holder;

			if (theHolder != null) {
				if (theHolder.thumbnail != null) {

					// Thumbnail paths come from the index array, while wallpaper and share use
					// Gallery95954_photo_files at the same position.
					String path = "Gallery95954/gallery_638084_542273_95954/" + photoFiles[position];
                    ImageLoadCallback callback = new ImageLoadCallback(theHolder.thumbnail, path);
					// The tag records the path this view is waiting for; it is cleared when the
					// cache returns a drawable at once.
					theHolder.thumbnail.setTag(path);

					// A non-null result is shown immediately; on null the ImageCache loads in the
					// background and reports to callback.
					BitmapDrawable drawable = bitmapCache.loadBitmap(path, callback);

					if (drawable != null) {
						theHolder.thumbnail.setImageDrawable(drawable);
						theHolder.thumbnail.setTag(null); // drawable is already ready, so clear the tag
					}

				}
			}


		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
	    }

		private final LayoutInflater inflater;

		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);

			// The shared cache instance is fetched for the adapter's context once, when the
			// adapter is created.
			bitmapCache = ImageCache.getInstance(context);
		}

	}


	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * Fixed at 1, so onCreate always builds the grid layout and its spacing decoration.
	 */
	private int layoutMode = 1;



	/** Called when the activity is first created. */


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register a receiver that listens for when the wallpaper changes
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the whole activity lifetime, including while paused, and paired with
		// unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, intentFilter);

		// themeResId starts at -1, so the theme is resolved at most once per instance.
		if (themeResId == -1) {
			themeResId = StartupConfig.resolveTheme(this);
		}


		setToolbarTitle(R.string.Gallery95954_activity_title);



            recyclerView = (RecyclerView) findViewById(R.id.recycler);
            if (recyclerView != null) {
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

				// Example: a 1000x1800 display gives min(333, 600) = 333 and 1000 / 333 = 3
				// columns.
				thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
				columnCount = display.getWidth() / thumbnailSize;

				// round the number of columns up if appropriate
				if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
					columnCount++;
				}

				// adjust the thumbnail size to divide the screen width exactly
				thumbnailSize = display.getWidth() / columnCount;

                // use this setting to improve performance as changes to the content
                // cannot alter the layout size of the recycler
                recyclerView.setHasFixedSize(true);

                 // Choose list layout
                switch (layoutMode) {
                    // EZ
                    default:
                    // Any unknown mode falls through to the vertical list.
                    case 0:
                        // simple vertical list
                        layoutManager = new LinearLayoutManager(this);

                        break;

                    // GRID
                    case 1:
                        layoutManager = new GridLayoutManager(this, columnCount);

                        break;
                }

				recyclerView.setLayoutManager(layoutManager);
                photoAdapter = new PhotoAdapter(this);

                // Spacing is added only in grid mode, matching the layout manager chosen above.
                if (layoutMode == 1) {
					// GRID interitem spacing
                    recyclerView.addItemDecoration(new GridSpacingDecoration(this));
                }

                recyclerView.setAdapter(photoAdapter);
            }


		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
	}


	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Mirrors the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Set to 2 before the rationale dialog, whose OK handler reads it; onRequestPermissionsResult
	 * matches 2.
	 */
	int requestCode;
	/**
	 * Holds the position chosen for wallpaper until the permission result arrives.
	 */
	private int selectedPosition;

	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		boolean handled = false;

		// The item ID is the adapter position set in onCreateContextMenu; -1 marks an item not
		// created there.
		int position = menuItem.getItemId();
		if (position == -1) {
			// no item position, so let the superclass handle it
			handled = super.onContextItemSelected(menuItem);
		} else {
			switch (menuItem.getGroupId()) {
				default:
				// Group 0 and any unknown group fall through to the superclass.
				case 0:
					handled = super.onContextItemSelected(menuItem);
					break;

				// Set as wallpaper
				case 1:

					if (wallpaperEnabled) {

						// exporting the wallpaper needs permission to write to external storage

						requestCode = 2;
						selectedPosition = position;

						// With permission already granted, the wallpaper is set at once; otherwise
						// a request is made, directly or after the rationale dialog, and
						// completion continues in onRequestPermissionsResult.
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {

							// Permission is not granted
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Show an explanation to the user *asynchronously* -- don't block
								// this thread waiting for the user's response! After the user
								// sees the explanation, try again to request the permission.

								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												// Only the OK button requests the permission; Cancel
												// closes the dialog and nothing more happens.
												ActivityCompat.requestPermissions(Gallery95954.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														requestCode);
												break;

											default:
												break;
										}
									}
								};
								AlertDialog dialog = new AlertDialog.Builder(this)
										.setMessage(message)
										.setPositiveButton(android.R.string.ok, buttonListener)
										.setNegativeButton(android.R.string.cancel, buttonListener)
										.create();
								dialog.show();

							} else {
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(Gallery95954.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						} else {
							// Permission has already been granted
							setAsWallpaper(position);
						}
					}

					handled = true;
					break;

				// Group 2 is consumed without any action.
				case 2:
					handled = true;
					break;

				// Share
				case 3:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							// The type is fixed to image/jpeg whatever the asset's extension.
							shareIntent.setType("image/jpeg");

							String asset = assetPath(position);
							if (asset != "") {
								// The photo is served through a content provider Uri built from
								// the asset path, so sharing writes no file and needs no storage
								// permission.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + asset));
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;
			}
        }
		return handled;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	private class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a change begun by the setStream paths shows the toast; the ATTACH_DATA chooser
			// route never sets the flag, so no toast follows it.
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();

				wallpaperPending = false;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// 2 is the code used by both permission requests in onContextItemSelected.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, so set the wallpaper
					setAsWallpaper(selectedPosition);

				}
				// When the request is cancelled or denied, nothing happens and the selection is
				// simply dropped.
				return;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

}

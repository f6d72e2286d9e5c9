/*
 * Shows bundled image assets as a grid (or list) of thumbnails. A tap opens a detail screen at
 * that position, and a long press offers to set the image as wallpaper or to share it. For
 * wallpaper, onContextItemSelected stores the item in pendingItemId and checks write-storage
 * permission, then calls setAsWallpaper at once or from onRequestPermissionsResult. setAsWallpaper
 * copies the asset into a public Pictures subfolder, resolves a MediaStore URI and launches an
 * attach-data chooser, falling back to WallpaperManager. wallpaperPending is shared with
 * WallpaperChangeReceiver so that a success toast follows only a direct set.
 */
package com.mivorio.dev542273.app638084;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import java.io.OutputStream;

public class Gallery95951 extends MivorioActivity {
	/**
	 * Static, so every instance shares one resolver; it is used only by isParentReachable.
	 */
	private static ParentResolver parentResolver = new ParentResolver();
	
    Gallery95951.ImageAdapter imageAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Request code used by the rationale dialog's positive button; it is set to 2 before use,
     * matching the case in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Remembers which item to use as wallpaper while the permission request is answered
     * asynchronously.
     */
    private int pendingItemId;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once.
     */
    int themeResId = -1;
    private int selectedIndex = -1;
    /**
     * Fixed when the activity is constructed; it gates the wallpaper menu entry, the context-menu
     * listener and all of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * True only between a direct WallpaperManager.setStream call and either its IO failure or the
     * next wallpaper-changed broadcast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private int thumbnailSize = 0;       // calculated at runtime
    private int columnCount = 0;         // calculated at runtime
    /**
     * Read once in onCreate to pick the layout manager; grid mode also adds the spacing
     * decoration.
     */
    private int layoutMode = 1;  // 0 = List, 1 = Grid
    
    private Uri copyAssetToPictures(int itemId, boolean renameToWallpaper) {
    	String assetPath = getAssetPath(itemId);
    	if (assetPath != "") {
    		Uri assetUri = Uri.parse(assetPath);
    		if (assetUri != null) {
        			    			
    			String filename = assetUri.getLastPathSegment();

    			String baseName;
    			// Extension comes from the last dot, e.g. "rose.png" gives ".png"; a name with no
    			// dot falls back to ".jpg".
    			String extension = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring(filename.lastIndexOf("."));
    			
    			if (renameToWallpaper) {
	    			if ((filename != null) && (!"".equals(filename))) {
	    				extension = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring(filename.lastIndexOf("."));
	    				baseName = "wallpaper";
	    			} else {
	    				baseName = "wallpaper";
	    				extension = ".jpg";
	    			}
    			} else {
	    			if ((filename != null) && (!"".equals(filename))) {
	    				baseName = filename;
	    			} else {
	    				baseName = "image";
	    				extension = ".jpg";
	    			}    				
    			}
    			
    			File dir = null;
    			// From FROYO on, the platform's public Pictures directory is used; earlier devices
    			// get the same path built by hand under the external storage root.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    				dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cross Tattoos");
    			} else {
    				dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cross Tattoos");
    			}
    			
    			// The mkdirs result is not checked; if the folder cannot be created, opening the
    			// output file throws and the method returns null below.
    			if (!dir.exists()) {
    				dir.mkdirs();
    			}
    			String fullPath = dir.getAbsolutePath();

    			Uri outputUri = null;
    			File targetFile = null;
           		if (fullPath != null) {
           			// Picks a name that does not exist yet, so earlier copies are never
           			// overwritten.
           			String uniqueFilepath = buildUniqueFileUri(fullPath, baseName, extension);
        			if (uniqueFilepath != null) {
        				outputUri = Uri.parse(uniqueFilepath);
        				if (outputUri != null) {
        					targetFile = new File(outputUri.getPath());
        				}
        			}

        			if (targetFile != null) {
	        			try {
	        		        // AssetManager.openFd works only for assets stored uncompressed in the
	        		        // package; for a compressed asset it throws, and this method returns
	        		        // null.
	        		        AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetPath);
	        				copyStream(descriptor, targetFile);
	        				// Asks the media scanner to index the new file so that gallery apps
	        				// and the MediaStore query in setAsWallpaper can find it. Scanning is
	        				// asynchronous, which is why setAsWallpaper also inserts the row
	        				// itself.
	        				Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
	        				sendBroadcast(mediaScannerIntent);
	        				return outputUri;
	        			} catch (IOException e) {
	        				e.printStackTrace();
	        				return null;
	        			}
        			}        			
    			}
        		// Reached only when no target file could be built, returning whatever Uri was
        		// parsed.
        		return outputUri;
    		}
    	}
    	return null;
    }

    /**
     * Maps an adapter position to an asset path through the photo_files string array. An empty
     * array entry yields "". itemId must be a valid index into that array, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int itemId) {
    	String assetPath = "";
    	switch (itemId) {
    		default:
    			assetPath = "";
    	    	String[] photoFiles = getResources().getStringArray(R.array.Gallery95951_photo_files);
    	    	if (!"".equals(photoFiles[itemId])) {
    	    		assetPath = "Gallery95951/gallery_638084_542273_95951" + "/" + photoFiles[itemId];
    	    	}
    		    break;
    	}

    	return assetPath;
    }

    private static String buildUniqueFileUri(String fullPath, String baseName, String extension) {
        String testFileName = baseName + extension;
        File file = new File(fullPath, testFileName);

        int i = 0;
        while (file.exists()) {
            i++;
            testFileName = baseName + i + extension;
            file = new File(fullPath, testFileName);
        }

        return "file://" + fullPath + File.separator + testFileName;
    }     
    
    /**
     * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and errors
     * are logged and rethrown so the caller decides the outcome.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
	        InputStream is = null;
	        OutputStream os = null;
	        try {
	            byte[] buffer = new byte[8192];
	            is = new BufferedInputStream(assetFileDescriptor.createInputStream());
	            os = new BufferedOutputStream(new FileOutputStream(targetFile));

	            while (true) {
	                int bytesRead = is.read(buffer);
	                if (bytesRead == -1) {
	                    break;
	                }
	                os.write(buffer, 0, bytesRead);
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	            throw e;
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
                if (null != os) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Does nothing unless wallpaperEnabled. On GINGERBREAD and later, or where WallpaperCompat
     * reports attach-data support, it copies the asset and offers it to other apps through a
     * chooser. Otherwise it writes the asset stream straight to WallpaperManager.
     */
    @SuppressLint("NewApi")
	private void setAsWallpaper(int itemId) {
    	Uri outputUri = null;
    	
    	if (wallpaperEnabled) {
    		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperCompat.isAttachDataSupported())) {
    			if (wallpaperEnabled) {
    				String assetPath = getAssetPath(itemId);
    				if (assetPath != "") {
	        			outputUri = copyAssetToPictures(itemId, wallpaperEnabled);
	        			if (outputUri == null) {
	        				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	        				return;
	        			}
	    				File targetFile = new File(outputUri.getPath());
		    			String filePath = targetFile.getAbsolutePath();
	        			ContentResolver cr = getContentResolver();
	        			// Looks up the copied file by its DATA path to get its MediaStore id,
	        			// because the chooser needs a content URI rather than a file path.
	        			Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	        					new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
	        					new String[] {filePath}, null);

						Uri wallpaperUri = null;
		    			if (c != null && c.moveToFirst()) { // NB Retrieves the file uri saved in the media database 
							int idIndex = c.getColumnIndex(MediaStore.MediaColumns._ID);
							int id = c.getInt(idIndex);
							wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		    			} else { // NB Saves the copied file uri to the media database
	            			if (targetFile.exists()) {
		    					String path = targetFile.getAbsolutePath();
	            				ContentValues values = new ContentValues();
	            				values.put(MediaStore.Images.Media.DATA, path);
	            				wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	            			}
		    			}
		    			if (c != null) {
		    				c.close();
		    			}
		    			
						if (wallpaperUri != null) {
		    				// ACTION_ATTACH_DATA with an image type lets the user choose which
		    				// app, such as a wallpaper setter, receives the image.
		    				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		    				intent.setDataAndType(wallpaperUri, "image/*");

		    				intent.putExtra("mimeType", "image/*");
		    				Intent chooser = Intent.createChooser(intent, Gallery95951.this.getString(R.string.set_as_chooser_title));

		    				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				try {
		    				    startActivity(chooser);
		    				} catch (ActivityNotFoundException e) {
		    				    // When no activity can take the chooser, WallpaperCompat's own
		    				    // chooser is tried, and only if that is unavailable is the
		    				    // wallpaper set directly.
		    				    if (WallpaperCompat.isChooserAvailable()) {
		    	    				WallpaperCompat.showChooser(this);
		    				    } else {
			        				try {
			    	    				if (assetPath != "") {
			    	    					try {
												// Set before setStream so that the wallpaper-changed
												// broadcast caused by this call produces the success
												// toast.
												wallpaperPending = true;
												InputStream wallpaperStream = getResources().getAssets().open(assetPath);
												WallpaperManager wpManager = WallpaperManager.getInstance(this);
												try {
													wpManager.setStream(wallpaperStream);
												} finally {
													wallpaperStream.close();
												}
			    	    					} catch (IOException ie) {
			    	    						wallpaperPending = false;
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
				// Devices without attach-data support skip the copy and MediaStore steps and set
				// the wallpaper straight from the asset.
				String assetPath = getAssetPath(itemId);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						InputStream wallpaperStream = getResources().getAssets().open(assetPath);
						WallpaperManager wpManager = WallpaperManager.getInstance(this);
						try {
							wpManager.setStream(wallpaperStream);
						} finally {
							wallpaperStream.close();
						}
					} catch (IOException ie) {
						wallpaperPending = false;
		            	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
    		}
		}
    }


	@Override
	protected String getActivityTypeForAnalytics() {
		// Fixed label this screen reports to the analytics layer.
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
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
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * The group id selects the action: 1 is wallpaper, 3 is share, and 2 does nothing. The item id
	 * carries the adapter position put there by onCreateContextMenu. An id of -1 is passed on to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			switch (item.getGroupId()) {
			case 1: // Wallpaper
				if (wallpaperEnabled) {
					// Request code 2 is what onRequestPermissionsResult matches to resume the
					// wallpaper action with pendingItemId.
					permissionRequestCode = 2;
			    	pendingItemId = itemId;
					int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						// Shows the rationale first; only the positive button requests the
						// permission, so cancelling ends the action without setting a wallpaper.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			    			String rationale = getString(R.string.file_save_permission_request);
			    			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			    				@Override  
			    			    public final void onClick(DialogInterface dialog, int which) {	
			    			        switch (which) {	
			    			            case DialogInterface.BUTTON_POSITIVE:	
											ActivityCompat.requestPermissions(Gallery95951.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
			    			            break;	
			    			        }	
			    			    }	
			    			};	
			    			new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
						} else {
							ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
						}
					} else {
						// Permission already held, so the wallpaper is set immediately.
						setAsWallpaper(pendingItemId);
					}
				}
				break;
			case 2:
				break;
			case 3: // Share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) { 
						// Shares the asset through a content URI made from the provider authority
						// plus the asset path, so nothing is copied to storage. The MIME type is
						// always image/jpeg.
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String assetPath = getAssetPath(itemId);
						if (assetPath != "") {
				            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + assetPath));
				            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			            } else {
							// An item with no asset path launches nothing.
							shareIntent = null;
						}
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		} 
		
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        
		 if (themeResId == -1) {
			 themeResId = StartupConfig.resolveTheme(this);
		 }
		
		setToolbarTitle(R.string.Gallery95951_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			 WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			 Display display = windowManager.getDefaultDisplay();
			 // Sizing trace for a 1000x1800 display: defaultSize = min(333, 600) = 333 and
			 // columnCount = 1000/333 = 3. Since 3 < 1000/333.0, columnCount becomes 4 and
			 // thumbnailSize = 1000/4 = 250. At 1080x1920 the result stays 3 columns of 360.
			 // Thumbnails shrink so the columns span the width.
			 int defaultSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			 thumbnailSize = defaultSize;
			 columnCount = display.getWidth() / defaultSize;
			 if (columnCount < (double) display.getWidth() / thumbnailSize) {
				 columnCount++;
			 }
			thumbnailSize = display.getWidth() / columnCount;

			/* 
			 * use this setting to improve performance if you know
			 * that changes in content do not change the layout size
			 * of the RecyclerView
			 */
			recyclerView.setHasFixedSize(true);
	
			switch (layoutMode) {
				case 0: 
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					// The computed column count becomes the grid's span count.
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);	
		    // Created only after thumbnailSize is set, since every ThumbnailHolder reads it for
		    // its layout size.
		    imageAdapter = new ImageAdapter(this);

				if (layoutMode == 1) {
					RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this);
					recyclerView.addItemDecoration(itemDecoration);
				}

			recyclerView.setAdapter(imageAdapter);
		}
		
		// The ad is loaded even when the layout has no recycler view.
		AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result =false;
		
		switch (item.getItemId()) {
		default:
			result =  super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	            // Only one permission is requested, so only the first result is checked; a denial
	            // ends the action silently.
	            if (grantResults.length > 0	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		        	setAsWallpaper(pendingItemId);
	            }
	            return;
	        }
	        default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
	    	break;
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
    	setContentView(R.layout.photo_index_main);
	}
    
	
	/**
	 * Holds one cell per entry of the photo_index_files array and loads thumbnails through the
	 * shared ImageCache. Cell positions are later passed to getAssetPath, which reads photo_files,
	 * so both arrays are indexed by the same position.
	 */
	public final class ImageAdapter extends RecyclerView.Adapter {

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// The context menu is attached only when at least one of its two actions is
				// enabled.
				if ((wallpaperEnabled) || (shareEnabled)) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Every thumbnail is forced to the square thumbnailSize computed in onCreate.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(params);
				}
			}
			
		    @Override
		    public final void onClick(View v) {
        		// The detail activity is resolved by name at runtime and receives the position as
        		// "index_position"; if the class cannot be found, the tap does nothing.
        		int position = getAdapterPosition();
       			try {
					Class<?> cls = Class.forName("com.mivorio.dev542273.app638084.Gallery95951_Content");
					Intent detailIntent = new Intent(Gallery95951.this, cls);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        detailIntent.putExtra("index_position", position);
		       		
			       	IntentLauncher.launch(Gallery95951.this, detailIntent);
				} catch (ClassNotFoundException e) {
       			}
		    }

		    @Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id and the group id names the action;
				// onContextItemSelected reads both back.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
		    }
		}
		
		private Context context;
	    private final LayoutInflater inflater;
        private ImageCache imageLoader = null;
        int photoArrayId = R.array.Gallery95951_photo_index_files;
        /**
         * These initializers run when the adapter is constructed, using the enclosing activity's
         * resources.
         */
        Resources resources = getResources(); 
        String[] fileNames = resources.getStringArray(photoArrayId);

		public ImageAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);
			imageLoader = ImageCache.getInstance(c);			
		}
		
		@Override
		public final int getItemCount() {
			return fileNames.length;
		}
	
		// Bind the cell to any required properties from the ViewHolder pattern instance
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if (thumbnailHolder != null) {
				if (thumbnailHolder.thumbnail != null) {
					// The view is tagged with the file name before loading. When the cache returns
					// a bitmap at once, it is shown and the tag cleared; a null return leaves the
					// tag and the image to loadCallback.
					String filename = "Gallery95951/gallery_638084_542273_95951/" + fileNames[position];
								ImageLoadCallback loadCallback = new ImageLoadCallback(thumbnailHolder.thumbnail, filename);
								thumbnailHolder.thumbnail.setTag(filename);
								BitmapDrawable bitmap = imageLoader.loadBitmap(filename, loadCallback);
								if (bitmap != null) {
									thumbnailHolder.thumbnail.setImageDrawable(bitmap);
									thumbnailHolder.thumbnail.setTag(null);
								}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflate the proper layout from XML, pass it to the ViewHolder subclass constructor
			View list_item = LayoutInflater.from(parent.getContext()).inflate( R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(list_item);
		}
	}

	/**
	 * Receiver that shows the success message once the wallpaper has
	 * actually changed after a pending wallpaper request.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
	    @Override
	    public final void onReceive(Context context, Intent intent) {
			// Toasts only after a direct set, so wallpaper changes made by other apps or through
			// the chooser stay silent.
			if (wallpaperPending) {
	    		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		        wallpaperPending = false;
			}
	    }
    }
}

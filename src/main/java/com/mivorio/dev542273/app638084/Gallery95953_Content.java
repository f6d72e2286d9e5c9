/*
 * Shows a swipeable photo gallery whose images are bundled assets listed in string-array
 * resources, and lets the user toggle captions, share the current photo or set it as wallpaper.
 * The pager adapter builds one viewer fragment per position from the parallel file, title and
 * caption arrays, and keeps weak references to live fragments so a caption toggle can reach pages
 * already built. Caption visibility is one activity-wide flag that is saved across recreation and
 * pushed to fragments on page selection and while scrolling. Wallpaper requests pass the storage
 * permission check first. They then either stream the asset straight to the wallpaper manager, or
 * export it to the public pictures folder and offer an attach-data chooser. A receiver registered
 * in onCreate and unregistered in onDestroy shows a success toast when a wallpaper change arrives
 * while a direct request is pending.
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
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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

public class Gallery95953_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Intent extra holding the page index to open. onCreate reads it with -1 as the default, and -1
   * leaves the pager on its first page.
   */
  public static final String EXTRA_POSITION = "index_position";

  /**
   * Bundle key for captionsShown. It is written in onSaveInstanceState and read in onCreate and
   * onRestoreInstanceState, and both reads fall back to true when the key is absent.
   */
  private static final String SAVED_STATE_CAPTION_STATE = "CaptionState";

  /**
   * Static, so it is shared by every instance of this activity; isParentReachable asks it about
   * the "material" parent.
   */
  private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();

  /**
   * Listens for the system wallpaper-changed broadcast while the activity is alive.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {

    /**
     * Toasts only when wallpaperPending is set, which only the direct setStream paths do. Clearing
     * the flag afterwards means later broadcasts stay silent until the next direct request.
     */
    public void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
        toast.show();
        wallpaperPending = false;
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page position to the last fragment built for it. Entries are never removed, only cleared in
     * destroyItem, so get() on a present entry can still return null. The caption toggle in
     * onOptionsItemSelected walks this map.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Stays null, and the pager gets no fragment, when resources are unavailable.
      Fragment fragment = null;
      Resources res = getResources();
      if (res != null) {
        String[] photoFiles = res.getStringArray(R.array.Gallery95953_photo_files);
        String[] photoTitles = res.getStringArray(R.array.Gallery95953_photo_titles);
        String[] photoCaptions = res.getStringArray(R.array.Gallery95953_photo_captions);
        if (photoFiles != null && photoTitles != null && photoCaptions != null) {
          // One position indexes all three arrays, so the titles and captions arrays must be at
          // least as long as photoFiles, whose length alone sets getCount. The current caption
          // flag and the shared image cache are handed to the fragment when it is created.
          String photoFile = "Gallery95953/gallery_638084_542273_95953/" + photoFiles[position];
          String title = photoTitles[position];
          String caption = photoCaptions[position];
          fragment = PhotoViewerFragment.newInstance(photoFile, title, caption, captionsShown, imageCache);
        }
      }

      return fragment;
    }

    @Override
    public int getCount() {
      // The page count follows only the file-name array.
      return getResources().getStringArray(R.array.Gallery95953_photo_files).length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // The entry is cleared rather than removed, so the map keeps its key for this position.
      WeakReference<Fragment> ref = fragmentRefs.get(position);
      if (ref != null) {
        ref.clear();
      }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the existing fragment when one is already attached, or calls
      // getItem otherwise. The cast assumes every page is a PhotoViewerFragment.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment viewer = (PhotoViewerFragment)obj;
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        if (ref != null) {
          ref.clear();
        }
        // Replaces any older reference so the map always points at the fragment the pager
        // currently uses for this position.
        fragmentRefs.put(position, new WeakReference<Fragment>(viewer));
      }

      return obj;
    }
  }

  PhotoPagerAdapter pagerAdapter;

  int lastSelectedPosition = -1;

  /**
   * Custom pager; onPageSelected resets its pendingPage field.
   */
  PhotoViewPager pager;

  /**
   * When true, onCreate jumps to the page named by EXTRA_POSITION.
   */
  private boolean restorePosition;
  /**
   * Decided once, in the constructor, from the device check. It gates the menu item, the context
   * menu entry and setAsWallpaper.
   */
  private boolean wallpaperEnabled;
  private boolean shareEnabled;
  /**
   * Set to 2 in ensureStoragePermission and used by the rationale dialog's request;
   * onRequestPermissionsResult acts only on code 2.
   */
  private int permissionRequestCode;
  /**
   * Serves both as the starting caption state and as the switch that keeps the captions menu item.
   */
  private boolean captionsEnabledByDefault;

  private final BroadcastReceiver wallpaperChangeReceiver;

  private AdLoader adController;

  /**
   * True only between starting a direct setStream and either its failure or the wallpaper-changed
   * broadcast.
   */
  private boolean wallpaperPending;

  /**
   * Shared by all pages. Fragments created later by getItem receive its value at creation time.
   */
  private boolean captionsShown;

  /**
   * Null until onCreate fills it. That happens before the adapter exists, so getItem always passes
   * a real cache.
   */
  private ImageCache imageCache;

  public Gallery95953_Content() {
    super();
    restorePosition = true;
    if (DeviceCapabilities.isWallpaperRestricted()) {
      wallpaperEnabled = false;
    } else {
      wallpaperEnabled = true;
    }
    shareEnabled = true;
    captionsEnabledByDefault = true;
    wallpaperChangeReceiver = new WallpaperChangeReceiver();
    adController = null;
    wallpaperPending = false;
    // Only a starting value; onCreate overwrites it from saved state or the default.
    captionsShown = captionsEnabledByDefault;
    imageCache = null;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      // Items come from the menu resource and are then removed by id, so the resource must define
      // both ids.
      if (!captionsEnabledByDefault) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      // Share is added in code rather than in the resource, and is always shown as a toolbar
      // action with its own icon.
      MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }

    return super.onCreateOptionsMenu(menu);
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
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared resolver with the fixed key "material".
    return parentResolver.isReachable(this, "material");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;

    switch (item.getItemId()) {
    case R.id.captions:
      // The flag is flipped before touching fragments, so pages built afterwards by getItem
      // already get the new state.
      captionsShown = !captionsShown;
      {
        // The visible page changes with animation, and the other live pages below change
        // instantly.
        int currentPage = pager.getCurrentItem();
        applyCaptionState(currentPage, captionsShown, true);
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
          WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
          Fragment frag = fragRef != null? fragRef.get(): null;
          PhotoViewerFragment viewer = (PhotoViewerFragment)frag;
          // The current page was already updated above with animation; the others get none.
          // Null entries are pages whose fragment was destroyed or collected, and they are
          // skipped.
          if (i == currentPage || viewer == null) {
            continue;
          }
          viewer.setCaptionVisible(captionsShown, false);
        }
      }
      break;

    case R.id.set_as_wallpaper:
      // Goes through the permission check, which calls setAsWallpaper right away if access is
      // granted, or later from onRequestPermissionsResult.
      ensureStoragePermission();
      break;

    case R.id.share: {
        // createShareIntent returns null when sharing is off or the position has no file, and then
        // nothing starts.
        Intent shareIntent = createShareIntent(pager.getCurrentItem());
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      break;

    default:
      // Item ids not handled here, such as home or up, go to the base activity.
      result = super.onOptionsItemSelected(item);
      break;
    }

    return result;
  }

  /**
   * Returns an empty string for an out-of-range position or a blank file entry, and callers test
   * for that. Example: with files {"a.jpg","b.jpg","c.jpg"}, position 2 yields
   * "Gallery95953/gallery_638084_542273_95953/c.jpg", the same asset path that getItem builds.
   */
  private String getPhotoPath(int position) {
    String result = "";

    String[] photoFiles = getResources().getStringArray(R.array.Gallery95953_photo_files);
    if (position >=0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
      result = "Gallery95953" + "/" + "gallery_638084_542273_95953" + "/" + photoFiles[position];
    }

    return result;
  }

  /**
   * Sets the photo at the given position as wallpaper, either directly from the asset stream or by
   * exporting it and handing it to another app through a chooser.
   */
  private void setAsWallpaper(int photoPosition) {

    if (wallpaperEnabled) {
      // Older devices without the chooser: set the wallpaper directly from the asset.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isAttachDataSupported()) {
        String photoPath = getPhotoPath(photoPosition);
        if (photoPath != "") {
          try {
            // Set before streaming so that the broadcast caused by this change produces the
            // success toast. The catch below resets it when opening or setting fails.
            wallpaperPending = true;
            InputStream imageStream = getResources().getAssets().open(photoPath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery95953_Content.this);
            try {
              wallpaperManager.setStream(imageStream);
            } finally {
              // The asset stream is closed even when setStream throws.
              imageStream.close();
            }
          } catch (IOException e) {
            wallpaperPending = false;
            Toast toast = Toast.makeText(Gallery95953_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
            toast.show();
          }
        }
      } else {

        if (wallpaperEnabled) {
          String photoPath = getPhotoPath(photoPosition);
          if (photoPath != "") {
            // Copies the asset to public storage; a null result means the copy failed and the user
            // is told.
            Uri imageUri = exportImage(photoPosition, wallpaperEnabled);
            if (imageUri == null) {
              Toast.makeText(Gallery95953_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }
            File imageFile = new File(imageUri.getPath());

            // Look up the media store entry for the exported file, adding one if it is missing.
            String fullPath = imageFile.getAbsolutePath();
            // Finds the media store row whose DATA column equals the exported file's absolute
            // path.
            Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] {Media._ID}, Media.DATA + "=? ", new String[] {fullPath}, null);
            if (cursor!= null && cursor.moveToFirst()) {
              // Converts the row id into a content URI so the receiving app gets a media store URI
              // rather than a raw file path.
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              imageUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
              ContentValues values = new ContentValues();
              values.put(Media.DATA, fullPath);
              imageUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
            } else {
              imageUri = null;
            }
            if (cursor != null) {
              cursor.close();
            }
            if (imageUri != null) {
              // ATTACH_DATA with an image type lists apps that can use the picture, for example as
              // wallpaper. The "mimeType" extra repeats the type for receivers that read it from
              // there.
              Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(imageUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
              chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              try {
                startActivity(chooser);
              } catch (ActivityNotFoundException ex) {
                if (WallpaperCompat.isChooserAvailable()) {
                  WallpaperCompat.showChooser(Gallery95953_Content.this);
                } else {
                  try {
                    if (photoPath != "") {
                      try {
                        wallpaperPending = true;
                        InputStream imageStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery95953_Content.this);
                        try {
                          wallpaperManager.setStream(imageStream);
                        } finally {
                          imageStream.close();
                        }
                      } catch (IOException e) {
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(Gallery95953_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                      }
                    }
                  } catch (NullPointerException npe) {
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
   * Builds a chooser around ACTION_SEND whose stream is a content URI made of a fixed provider
   * authority plus the asset path, so the receiving app reads the asset through that provider.
   * Returns null when sharing is off or the position has no file. The type is always image/jpeg,
   * whatever the extension.
   */
  private Intent createShareIntent(int position) {
    Intent result = null;

    if (shareEnabled) {
      Intent sendIntent = null;

      if (shareEnabled) {
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");

        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
          sendIntent.putExtra(Intent.EXTRA_STREAM,
              Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider" + "/" + photoPath));
        } else {
          sendIntent = null;
        }
      }

      if (sendIntent != null) {
        result = Intent.createChooser(sendIntent, getString(R.string.share_using));
      }
    }

    return result;
  }

  private static String buildUniqueFileUri(String directory, String base, String ext) {
    int index = 0;
    String file = base + ext;
    File f = new File(directory, file);
    while (f.exists()) {
      index++;
      file = base + index + ext;
      f = new File(directory, file);
    }

    return "file://" + directory + File.separator + file;
  }

  /**
   * Copies the asset's bytes into the file through an 8 KB buffer. It logs any IOException and
   * rethrows it, so exportImage sees the failure.
   */
  private static void copyStream(AssetFileDescriptor assetf, File file) throws IOException {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;

    try {
      byte[] data = new byte[8192];
      in = new BufferedInputStream(assetf.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(file));

      int count;
      // read returns -1 at end of stream, and each pass writes only the count actually read.
      while ((count = in.read(data)) != -1) {
        out.write(data, 0, count);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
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

  private Uri exportImage(int photoPosition, boolean wallpaper) {
    Uri imageUri = null;

    String photoPath = getPhotoPath(photoPosition);
    if (photoPath != "") {
      Uri photoUri = Uri.parse(photoPath);
      if (photoUri != null) {
        String photoFile = photoUri.getLastPathSegment();
        // Uses the extension from the last dot, or ".jpg" when there is none. Example: "b.png"
        // gives ".png" and "photo" gives ".jpg".
        String extension = photoFile.lastIndexOf(".") < 0 ? ".jpg" : photoFile.substring(photoFile.lastIndexOf("."));
        String base = null;
        // Wallpaper exports are always named from the base "wallpaper". Other exports use the
        // whole last segment as the base.
        if (wallpaper) {
          if (photoFile == null || "".equals(photoFile)) {
            base = "wallpaper";
            extension = ".jpg";
          } else {
            extension = photoFile.lastIndexOf(".") < 0 ? ".jpg" : photoFile.substring(photoFile.lastIndexOf("."));
            base = "wallpaper";
          }
        } else {
          if (photoFile == null || "".equals(photoFile)) {
            base = "image";
            extension = ".jpg";
          } else {
            base = photoFile;
          }
        }

        File dir;
        // getExternalStoragePublicDirectory exists only from FROYO on, so older builds join the
        // Pictures path by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
          dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cross Tattoos");
        } else {
          dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cross Tattoos");
        }
        if (!dir.exists()) {
          dir.mkdirs();
        }
        String path = dir.getAbsolutePath();

        if (path != null) {
          path = buildUniqueFileUri(path, base, extension);
        }

        if (path != null)  {
          imageUri = Uri.parse(path);

          File photoFileObj = null;
          if (imageUri != null) {
            photoFileObj = new File(imageUri.getPath());
          }

          if (photoFileObj != null) {
            try {
              // openFd throws IOException for assets stored compressed, and that makes this method
              // return null.
              AssetFileDescriptor descriptor = getResources().getAssets().openFd(photoPath);
              copyStream(descriptor, photoFileObj);

              // Lets gallery apps and the media store pick up the new file.
              Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
              sendBroadcast(scanIntent);
            } catch (IOException e) {
              e.printStackTrace();
              return null;
            }
          }

        }
      }
    }

    return imageUri;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery95953_activity_title);

    if (savedInstanceState != null) {
      // Caption state survives recreation, and falls back to true if the key is absent.
      captionsShown = savedInstanceState.getBoolean(SAVED_STATE_CAPTION_STATE, true);
    } else {
      captionsShown = captionsEnabledByDefault;
    }
    imageCache = ImageCache.getInstance(this);

    // Start listening for wallpaper changes.
    IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy; without that call the receiver would leak with
    // the activity.
    registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

    pager = (PhotoViewPager)findViewById(R.id.pager);
    // Converts 20 dp to pixels for the gap between pages; at a density of 2.0 that is 40 px.
    int marginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());        
    pager.setPageMargin(marginWidth);
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    if (restorePosition) {
      Bundle extras = getIntent().getExtras();
      int index = -1;
      if (extras != null) {
        index = extras.getInt(EXTRA_POSITION, -1);
      }
      if (index != -1) {
        // Jumps straight to the page without a smooth scroll.
        pager.setCurrentItem(index, false);
      }
    }

    LinearLayout adParent = (LinearLayout) Gallery95953_Content.this.findViewById(R.id.contentAdLayout);
    // Loads the content-placement ad into the layout's ad container.
    AdLoader.loadAd(this, adParent, AdConfig.Placement.CONTENT);
  }

  /**
   * Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed with
   * no action, and anything else goes to the base class.
   */
  @Override    
  public boolean onContextItemSelected(MenuItem item) {
    boolean contextMenuHandled = false;

    int currentPage = pager.getCurrentItem();
    if (currentPage != -1) {
      switch (item.getGroupId()) {
      case 1:
        contextMenuHandled = true;
        if (wallpaperEnabled) {
          ensureStoragePermission();
        }
        break;

      case 2:
        contextMenuHandled = true;
        break;

      case 3:
        contextMenuHandled = true;
        if (shareEnabled) {
          Intent shareIntent = createShareIntent(currentPage);
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;

      default:
        break;
      }
    }

    if (!contextMenuHandled) {
      contextMenuHandled = super.onContextItemSelected(item);
    }

    return contextMenuHandled;
  }

  /**
   * If storage access is already granted, the wallpaper is set at once. Otherwise a rationale
   * dialog is shown or the permission is requested directly. Either way, the answer arrives in
   * onRequestPermissionsResult with code 2.
   */
  private void ensureStoragePermission() {
    permissionRequestCode = 2;
    // See if we have access to external storage needed to save the image
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // We don't have permission so prompt the user
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        String prompt = getString(R.string.file_save_permission_request);
        // Both dialog buttons share this listener, and only the positive button goes on to request
        // the permission.
        DialogInterface.OnClickListener okAction = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(Gallery95953_Content.this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  permissionRequestCode);
              break;
            default:
              break;
            }
          }
        };
        android.support.v7.app.AlertDialog.Builder dlgBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        dlgBuilder.setMessage(prompt).setPositiveButton(android.R.string.ok, okAction).setNegativeButton(android.R.string.cancel, okAction);
        dlgBuilder.create().show();
      } else {
        // Request permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      // Permission was granted so proceed with saving the image.
      setAsWallpaper(pager.getCurrentItem());
    }



  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Code 2 comes from ensureStoragePermission. A denial or an empty result does nothing further.
    switch (requestCode) {
    case 2:
      // Check if the permission was granted
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // Permission was granted so proceed with saving the image.
        setAsWallpaper(pager.getCurrentItem());
      }
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Reads the same key and default as onCreate, so the flag matches the saved state however
      // the activity was recreated.
      captionsShown = savedInstanceState.getBoolean(SAVED_STATE_CAPTION_STATE, true);
    }

    super.onRestoreInstanceState(savedInstanceState);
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
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    // Entries are added with group ids 1 and 3, which onContextItemSelected switches on.
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (outState != null) {
      // Stored after the base class saves its own state, under the key that onCreate and
      // onRestoreInstanceState read.
      outState.putBoolean(SAVED_STATE_CAPTION_STATE, captionsShown);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperChangeReceiver);
  }

  /**
   * Positions outside 0..count-1 are ignored, for example position + 1 while scrolling on the last
   * page. instantiateItem returns the attached fragment for the position, or builds one through
   * getItem, and also refreshes fragmentRefs.
   */
  private void applyCaptionState(int position, boolean visible, boolean animate) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
      if (frag != null) {
        frag.setCaptionVisible(visible, animate);
      }
    }
  }

  @Override
  public void onPageSelected(int position) {
    // Clears the pager's pending page once a selection has completed.
    pager.pendingPage = null;

    applyCaptionState(position, captionsShown, false);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // During a swipe both the page leaving and the page entering are visible, so both get the
    // current caption state without animation.
    applyCaptionState(position, captionsShown, false);
    applyCaptionState(position + 1, captionsShown, false);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}

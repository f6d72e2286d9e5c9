/*
 * Shows the photos listed in the Gallery95955 resource arrays as swipeable pages, each page a
 * viewer fragment built from an asset path, a title and a caption. The pager adapter keeps weak
 * references to live fragments by position, so the caption toggle and the page-change callbacks
 * can push the one shared captionsVisible flag into them. The options and context menus offer
 * caption toggling, sharing through a content provider URI, and setting the wallpaper. The
 * wallpaper path asks for storage permission, copies the asset into the public Pictures folder,
 * registers it with MediaStore and opens a "set as" chooser, and falls back to WallpaperManager. A
 * receiver registered in onCreate and unregistered in onDestroy shows a toast when the wallpaper
 * changes while a direct set is pending.
 */
package com.mivorio.dev542273.app638084;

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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Gallery95955_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    PhotoViewPager viewPager ;
    PhotoPagerAdapter pagerAdapter ;
    int selectedIndex = -1 ;

    @Override
    protected boolean isDetailActivity() {
        return true ;
    }

    @Override
    protected void setContentView() {
	    setContentView(R.layout.photo_main) ;
	}

	private boolean scrollToIndex = true ;
    /**
     * Computed once when the activity is constructed; it decides whether the wallpaper menu items
     * are shown and whether setAsWallpaper and setAsWallpaperThroughChooser do anything.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted() ;
    private boolean shareEnabled = true ;
    private boolean captionsAllowed = true ;

    /**
     * Static, so every instance of this activity shares one resolver.
     */
    private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver() ;

    @Override
    protected boolean isParentReachable() {
        return parentResolver.isReachable(this, "material") ;
    }

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo" ;
	}

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes) ;
    }

    @SuppressWarnings("unused")
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to the fragment last instantiated there. destroyItem clears the
         * reference but leaves the key in place, so a lookup can return a reference whose get() is
         * null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>() ;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm) ;
        }

        @Override
        public final int getCount() {
            // The count is read from resources on every call. The titles and captions arrays must
            // be at least this long, because getItem indexes all three arrays by the same
            // position.
            String[] photos = getResources().getStringArray(R.array.Gallery95955_photo_files);
            return photos.length ;
        }

        @Override
        public final Fragment getItem(int position) {
            // Stays null when resources or any of the three arrays are unavailable.
            PhotoViewerFragment fragment = null ;
            Resources r = getResources() ;
            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery95955_photo_files);
                String[] photoTitles = r.getStringArray(R.array.Gallery95955_photo_titles);
                String[] photoCaptions = r.getStringArray(R.array.Gallery95955_photo_captions);
                if (photoFiles != null &&
                    photoTitles != null &&
                    photoCaptions != null) {
                    // The fragment gets the caption flag as it stands when the page is built.
                    // Later toggles reach it only through setFragmentCaptions or fragmentRefs.
                    fragment = PhotoViewerFragment.newInstance(
                        "Gallery95955/gallery_638084_542273_95955/" + photoFiles[position], 
                        photoTitles[position], photoCaptions[position], captionsVisible, imageCache) ;
                }
            } 
            return fragment;
        }

            /* Keeps a weak reference to each fragment so its captions can be
             * updated later. */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns the fragment it already holds for this position if
            // there is one; otherwise it builds a new one through getItem. That is why
            // setFragmentCaptions can use this call as a lookup.
            Object ret = super.instantiateItem(container, position);
            if (ret != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)ret ;
                // Any older reference for the same position is cleared before it is replaced, so
                // the map never holds two fragments for one page.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position) ;
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment)) ;
            }
            return ret ;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the referent is dropped. The caption loop in onOptionsItemSelected therefore
            // has to null-check get().
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

    }

    /**
     * This is only an initial value. onCreate overwrites it from the saved state or from
     * captionsAllowed before the adapter builds any page.
     */
    private boolean captionsVisible = captionsAllowed ;
    private ImageCache imageCache = null ;

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Called repeatedly during a drag. While a swipe is in progress, position is the left page and
     * position + 1 is the page coming in.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            /* Since we're moving from one photo to the next, let's turn captions
             * on/off in *both* fragments. */
        setFragmentCaptions(position, captionsVisible, false);
        // position + 1 can be past the last page; setFragmentCaptions ignores out-of-range indexes.
        setFragmentCaptions(position + 1, captionsVisible, false);

    }
    
    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's pendingPage once a page has been selected.
        viewPager.pendingPage = null;

        setFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * Indexes outside 0..count-1 are ignored. For a valid index, instantiateItem may create the
     * fragment if none exists yet. userAction is true only when the menu toggle calls this for the
     * current page.
     */
    private void setFragmentCaptions(int index, boolean newCaptionsVisible, boolean userAction) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(newCaptionsVisible, userAction) ;
            }
        }
    }

/**
 * Reacts to ACTION_WALLPAPER_CHANGED. It shows a toast only while wallpaperPending is set by a
 * direct WallpaperManager call, then resets the flag so a later change made elsewhere shows no
 * toast.
 */
private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (wallpaperPending) {
            Toast toast = Toast
                    .makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
            toast.show() ;
            wallpaperPending = false ;
        }
    }
}

    @Override
	protected boolean getHandleCustomWindowColor() {
		return false ;
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true ;
    }

private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

private static final String CAPTIONS_STATE = "CaptionState" ;

/**
 * saveImageWithPermission sets this to 2, and onRequestPermissionsResult matches on the literal 2.
 */
private int permissionRequestCode ;


    private PendingTask pendingTask = null ;
/**
 * Set just before WallpaperManager.setStream and reset on failure or by the receiver.
 */
private boolean wallpaperPending = false ;

private Uri copyImageToStorage(int position, boolean isWallpaper) {
    String filename = getPhotoPath(position);
    if (filename != "") {
        Uri uri = Uri.parse(filename);
        if (uri != null) {
            String wallpaperImageName = uri.getLastPathSegment();
            // The extension is taken from the last dot, including the dot, so "a.b.png" gives
            // ".png". A name with no dot gives ".jpg".
            String extension = wallpaperImageName.lastIndexOf(".") < 0 ? ".jpg" : wallpaperImageName.substring(wallpaperImageName.lastIndexOf("."));
            if (isWallpaper) {
                if (wallpaperImageName == null || "".equals(wallpaperImageName)) {
                    wallpaperImageName = "wallpaper";
                    extension = ".jpg";
                } else {
                    extension = wallpaperImageName.lastIndexOf(".") < 0 ? ".jpg" : wallpaperImageName.substring(wallpaperImageName.lastIndexOf("."));
                    wallpaperImageName = "wallpaper";
                }
            } else {
                if (wallpaperImageName == null || "".equals(wallpaperImageName)) {
                    wallpaperImageName = "image";
                    extension = ".jpg";
                } else {
                    String photoFilePath = uri.getLastPathSegment();
                    extension = photoFilePath.lastIndexOf(".") < 0 ? ".jpg" : photoFilePath.substring(photoFilePath.lastIndexOf("."));
                    wallpaperImageName = photoFilePath;
                }
            }

                /* getExternalStoragePublicDirectory() is missing before Android 2.2,
                 * so the Pictures path is built by hand there. */
            File downloadDir ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                downloadDir = new File(android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_PICTURES),
                        File.separator + "Cross Tattoos");
            } else {
                downloadDir = new File(
                        android.os.Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Cross Tattoos");
            }
            // The folder is created on demand under the Pictures directory.
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            String downloadPath = downloadDir.getAbsolutePath();
            if (downloadPath != null) {
                downloadPath = uniqueFilePath(downloadPath, wallpaperImageName, extension);
            }
            Uri downloadUri = null;
            File downloadFile = null;
            if (downloadPath != null) {
                downloadUri = Uri.parse(downloadPath);
                if (downloadUri != null) {
                    downloadFile = new File(downloadUri.getPath());
                }
            }

                if (downloadFile != null) {
                    try {
                        // AssetManager.openFd throws for assets stored compressed in the APK. That
                        // exception is an IOException, so it ends in the catch and the method
                        // returns null.
                        AssetFileDescriptor assetFileDescriptor
                                = getResources().getAssets().openFd(filename);
                        copyAssetToFile(assetFileDescriptor, downloadFile);
                        // The scan runs asynchronously, so setAsWallpaperThroughChooser may still
                        // find no MediaStore row and inserts one itself.
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, downloadUri);
                        sendBroadcast(mediaScanIntent);
                        return downloadUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return downloadUri ;
            }
        }
        return null;
    }

private static String uniqueFilePath(String downloadPath, String wallpaperImageName, String extension) {
    String imagePathString = wallpaperImageName + extension ;
    int index = 0;
    File downloadFile = new File(downloadPath, imagePathString) ;
    while (downloadFile.exists()) {
        index ++;
        imagePathString = wallpaperImageName + index + extension;
        downloadFile = new File(downloadPath, imagePathString);
    }
    return "file://" + downloadPath + File.separator + imagePathString ;
}


@SuppressWarnings({"ConstantConditions", "StatementWithEmptyBody"})
@Override
public void onCreate(Bundle savedInstanceState) {
    // The order matters here. captionsVisible must be settled before the adapter exists, because
    // getItem reads it when the first pages are built.
    super.onCreate(savedInstanceState);

	setToolbarTitle(R.string.Gallery95955_activity_title);

    // Saved state wins, with true as the default if the key is missing. A fresh start uses
    // captionsAllowed.
    captionsVisible = savedInstanceState != null
        ? savedInstanceState.getBoolean(CAPTIONS_STATE, true)
        : captionsAllowed;

    imageCache = ImageCache.getInstance(this) ;

    IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED) ;
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(wallpaperReceiver, wallpaperChangedFilter) ;

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager()) ;
    viewPager = (PhotoViewPager)findViewById(R.id.pager) ;
    // The 20dp page margin is converted to pixels for this screen's density.
    viewPager.setPageMargin((int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));

    viewPager.setAdapter(pagerAdapter) ;
    viewPager.setOnPageChangeListener(this);
    // The starting page comes from the "index_position" extra, where -1 means none was given. It
    // jumps without animation, and only after setAdapter, since the pager needs a count to accept
    // the index.
    if (scrollToIndex) {
        int index = -1;
        Bundle extras = getIntent().getExtras() ;
        if (extras != null) {
            index = extras.getInt("index_position", -1) ;
        }
        if (index != -1) {
            viewPager.setCurrentItem(index, false) ;
        }
    }

    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Caption and wallpaper items come from the XML menu and are removed by flag. The share item
    // is added in code and is always shown as an action.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
        if (!captionsAllowed) {
            menu.removeItem(R.id.captions);
        }
        if (!wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
        }
    }

    if (shareEnabled) {
        MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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

@SuppressWarnings({"ConstantConditions", "StatementWithEmptyBody"})
@Override
public boolean onOptionsItemSelected(MenuItem menuItem) {
    Intent share ;
    boolean ret = true;
    // Flips the shared flag. The current page is updated with userAction true, and every other
    // fragment still alive in fragmentRefs gets the flag with userAction false. Pages not yet
    // built pick the flag up from getItem.
    switch (menuItem.getItemId()) {
        case R.id.captions:
            captionsVisible = !captionsVisible;
            int position = viewPager.getCurrentItem();
            setFragmentCaptions(position, captionsVisible, true);

                /* Update the other pages whose fragments are still alive. */
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                PhotoViewerFragment frag = null;

                WeakReference<Fragment> fragmentWeakReference = pagerAdapter.fragmentRefs.get(i);
                if (fragmentWeakReference != null) {
                    frag = ((PhotoViewerFragment)fragmentWeakReference.get());
                }
                if (i != position && frag != null) {
                    frag.setCaptionVisible(captionsVisible, false);
                }
            }
            break;

        case R.id.set_as_wallpaper:
            // Permission is checked first. The wallpaper is set either right away or after the
            // permission result arrives.
            saveImageWithPermission() ;
            break;

        case R.id.share:
            // createShareIntent returns null when sharing is off or the page has no photo, so
            // nothing is started in those cases.
            share = createShareIntent(viewPager.getCurrentItem());
            if (share != null) {
                startActivity(share) ;
            }
            break;

        default:
            ret = super.onOptionsItemSelected(menuItem);
            break;
    }
    return ret;
}

/**
 * With the write permission already granted, this goes straight to setAsWallpaper for the current
 * page. Otherwise it requests the permission, first showing a rationale dialog if the system asks
 * for one. The flow resumes in onRequestPermissionsResult, and cancelling the dialog ends it.
 */
private void saveImageWithPermission() {
    permissionRequestCode = 2 ;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery95955_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                .create().show() ;

        } else {
            // The literal 2 must match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
        }
    } else {
        int position = viewPager.getCurrentItem() ;
        setAsWallpaper(position);
    }
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
{
    // The page used is the one current when the result arrives, which can differ from the page
    // current when the request was made.
    switch(requestCode) {
        case 2:
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted. Continue the action or workflow in your
                // app.
                int position = viewPager.getCurrentItem() ;
                setAsWallpaper(position);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/**
 * Streams the asset through an 8 KB buffer into the file. IOExceptions are printed and rethrown,
 * so copyImageToStorage sees the failure. Both streams are closed in finally.
 */
private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
        byte[] buffer = new byte[8192];
        int read;
        in = new BufferedInputStream(assetFileDescriptor.createInputStream());
        out = new BufferedOutputStream(new FileOutputStream(file));
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    } catch (IOException e) {
        e.printStackTrace();
        throw e ;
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
            throw e ;
        }
    }

}


/**
 * Builds an ACTION_SEND for the photo at this position. The photo's asset path is appended to the
 * app's FileAssetProvider authority, so the receiving app reads it through that provider. The
 * result is wrapped in a chooser, or is null when sharing is off or the position has no photo. The
 * MIME type is always image/jpeg.
 */
private Intent createShareIntent(int position) {
    Intent share = null;
    if (shareEnabled) {
        if (shareEnabled) {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            String filename = getPhotoPath(position) ;
            if (filename != "") {
                Uri imageUri = Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + filename) ;
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                share = null ;
            }
        }
        if (share != null) {
            share = Intent.createChooser(share, getString(R.string.share_using));
        }
    }
    return share;
}

/**
 * Returns the full asset path, or "" when the position is out of range or the array entry is
 * empty. Every caller tests for "" before using the result.
 */
private String getPhotoPath(int position) {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery95955_photo_files) ;
    String filename = "" ;
    if (position >= 0 && position < photoFiles.length) {
        if (!"".equals(photoFiles[position])) {
            filename = "Gallery95955/gallery_638084_542273_95955/" + photoFiles[position] ;
        }
    }
    return filename ;
}

/**
 * From Gingerbread on, or when WallpaperCompat supports attach data, the image goes to a "set as"
 * chooser. Otherwise the asset is written straight to WallpaperManager.
 */
private void setAsWallpaper(int position) {
    if (wallpaperEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
            WallpaperCompat.isAttachDataSupported()) {
            setAsWallpaperThroughChooser(position);
        } else {
            String filename = getPhotoPath(position);
            if (filename != "") {
                try {
                    // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that follows
                    // triggers the success toast. It is reset in the catch so no toast appears for
                    // a failed attempt.
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(filename);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try {
                        manager.setStream(is);
                    } finally {
                        is.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast toast = Toast
                        .makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }
}

/**
 * Copies the photo to shared storage, then finds its MediaStore row by the DATA path. If no row
 * exists yet, because the media scan started by the copy may not have finished, and the file
 * exists, it inserts a row. It then offers the resulting content URI to an ACTION_ATTACH_DATA
 * chooser.
 */
private void setAsWallpaperThroughChooser(int position) {
    if (wallpaperEnabled) {
        String filename = getPhotoPath(position);
        if (filename != "") {
            Uri uri = copyImageToStorage(position, true);
            if (uri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            File file = new File(uri.getPath()) ;
            Uri intentURI = null;
            String imagePath = file.getAbsolutePath();
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { imagePath }, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                intentURI = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues value = new ContentValues();
                value.put(MediaStore.Images.Media.DATA, imagePath);
                intentURI = resolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
            }
            if (cursor != null) {
                cursor.close();
            }

            if (intentURI != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(intentURI, "image/*");
                intent.putExtra("mimeType", "image/*");
                Intent chooser = Intent.createChooser(intent,
                    getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperCompat.isChooserAvailable()) {
                        WallpaperCompat.showChooser(this) ;
                    } else {
                        // No chooser available, so set the wallpaper directly.
                        try {
                            if (filename != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(filename);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    try {
                                        manager.setStream(is);
                                    } finally {
                                        is.close();
                                    }
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast toast = Toast
                                        .makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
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

@Override
public boolean onContextItemSelected(MenuItem item) {
    // Group ids are the ones added in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
    // Group 2 is consumed without any action, and other groups go to the superclass.
    int position = viewPager.getCurrentItem();
    boolean ret;
    if (position != -1) {
        // Group ids are the ones added in onCreateContextMenu().
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    saveImageWithPermission();
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent share = createShareIntent(position);
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        ret = true;
    } else {
        ret = super.onContextItemSelected(item);
    }
    return ret;
}

@Override
public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    // Only groups 1 and 3 are added, each depending on its feature flag.
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
        menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
        menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    }
}

@Override
public void onBackPressed() {
    super.onBackPressed();
}

@Override
public void onDestroy() {
    super.onDestroy();
    // Balances the registerReceiver call made in onCreate.
    unregisterReceiver(wallpaperReceiver);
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
protected void onStart() {
    super.onStart();
}

@Override
protected void onStop() {
    super.onStop();
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
        // The flag is restored before super, so fragments restored by the superclass and later
        // updated see the saved value.
        captionsVisible = savedInstanceState.getBoolean(CAPTIONS_STATE, true);
    }
    super.onRestoreInstanceState(savedInstanceState);
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
        // Saved so that a recreated activity keeps the user's caption choice, which onCreate and
        // onRestoreInstanceState both read back.
        outState.putBoolean(CAPTIONS_STATE, captionsVisible);
    }
}

}

/*
 * Shows a gallery of photos stored as app assets in a swipeable pager, where the user can show or
 * hide captions, share the current photo, or set it as wallpaper. onCreate builds a
 * PhotoPagerAdapter that makes one fragment per page from three parallel string arrays (files,
 * titles, captions), and the page-change callbacks push the shared captionsVisible flag into the
 * fragments on screen. A wallpaper request goes through requestStoragePermission and then
 * setAsWallpaper, which saves a copy to public storage, finds its MediaStore URI and offers an
 * attach-data chooser, falling back to streaming the asset into WallpaperManager.
 * WallpaperReceiver is registered in onCreate and unregistered in onDestroy, and it reports
 * success only when that streaming fallback has set wallpaperPending. The caption state survives
 * recreation under the "CaptionState" bundle key.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery95954_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by every instance of this activity; only isParentReachable uses it.
     */
    private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 in requestStoragePermission and passed by the rationale dialog; the direct request
     * and onRequestPermissionsResult use the literal 2, so the values must stay equal.
     */
    private int permissionRequestCode;
    int initialIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean restorePosition = true;
    /**
     * Computed once when the activity object is constructed; it gates the wallpaper menu items,
     * the context-menu entry and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private PendingTask photoLoader = null;
    /**
     * Set just before an asset is streamed into WallpaperManager and cleared on IOException or by
     * WallpaperReceiver, so the success toast follows only wallpapers this activity set directly.
     */
    private boolean wallpaperPending = false;
    /**
     * The field initializer is overwritten in onCreate from saved state and flipped by the
     * captions menu item; getItem copies it into each new fragment.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Obtained in onCreate before the adapter is attached, because getItem hands it to every
     * fragment it creates.
     */
    private ImageCache imageCache = null;

    // Copies the photo asset into the public pictures folder and returns its file URI, or null
    // if the copy fails
    private Uri saveImageToGallery(int idx, boolean isWallpaper) {
        // getPhotoPath returns "" for an index out of range or an empty array entry; src then
        // stays null and the method returns null without touching storage.
        Uri src = null;
        String filePath = getPhotoPath(idx);
        if (filePath != "") {
            src = Uri.parse(filePath);
        }
        Uri dest = null;
        if (src != null) {
            // Derive the target name and extension from the asset path
            String filename = src.getLastPathSegment();
            // Takes the extension from the last dot of the asset's file name, for example
            // "rose.png" gives ".png"; a name with no dot gets ".jpg".
            String extension = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring(filename.lastIndexOf("."));
            // A wallpaper copy is renamed "wallpaper" but keeps the asset's extension, so repeated
            // saves become wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUrl.
            if (isWallpaper) {
                if (filename != null && !"".equals(filename)) {
                    extension = filename.lastIndexOf(".") < 0 ? ".jpg" : filename.substring(filename.lastIndexOf("."));
                } else {
                    extension = ".jpg";
                }
                filename = "wallpaper";
            } else if (filename == null || "".equals(filename)) {
                filename = "image";
                extension = ".jpg";
            }

            File exportDir;
            // API 8 and later ask the platform for the public Pictures directory; older versions
            // build the same Pictures folder under the external storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                exportDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Cross Tattoos");
            } else {
                exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cross Tattoos");
            }
            // The result of mkdirs is not checked; if the folder is missing, opening the output
            // file below throws an IOException and the method returns null.
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            String url = exportDir.getAbsolutePath();
            if (url != null) {
                url = uniqueFileUrl(url, filename, extension);
            }
            if (url != null) {
                dest = Uri.parse(url);
                if (dest != null) {
                    File exportFile = new File(dest.getPath());
                    try {
                        // openFd only works for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which lands in the catch and makes
                        // the method return null.
                        AssetFileDescriptor fs = getResources().getAssets().openFd(filePath);
                        copyAsset(fs, exportFile);
                        // Asks the media scanner to index the new file so that MediaStore and
                        // gallery apps can see it; the scan runs after this broadcast, not before
                        // it returns.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return dest;
    }

    private static String uniqueFileUrl(String directory, String baseFileName, String fileNameSuffix) {
        String uniqueFileName = baseFileName + fileNameSuffix;
        File f = new File(directory, uniqueFileName);
        int trial = 0;
        while (f.exists()) {
            trial++;
            uniqueFileName = baseFileName + trial + fileNameSuffix;
            f = new File(directory, uniqueFileName);
        }
        return "file://" + directory + File.separator + uniqueFileName;
    }

    /**
     * Entry point for wallpaper from both menus. If write permission is already granted it calls
     * setAsWallpaper for the current page right away; otherwise the answer arrives in
     * onRequestPermissionsResult, which calls setAsWallpaper only when the permission is granted.
     * When the system asks for a rationale, a dialog explains it first and only OK sends the
     * request.
     */
    private void requestStoragePermission() {
        // Photos are stored in assets; storage permission is only needed to save a copy for the wallpaper.
        permissionRequestCode = 2;
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                final String localRequestMsg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The Cancel button shares this listener but matches no case, so
                                // it closes the dialog without requesting anything.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery95954_Content.this, new String[]{ permission }, permissionRequestCode);
                                        break;
                                }
                            }
                        };
                (new AlertDialog.Builder(this))
                        .setMessage(localRequestMsg)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{ permission }, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for the index or creates one,
     * and records a weak reference to it. Indices outside 0..getCount()-1 are ignored, which
     * covers position + 1 on the last page in onPageScrolled.
     */
    private void updateFragment(int index, boolean visible, boolean animate) {
        if ((index >= 0) && (index < pagerAdapter.getCount())) {
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (f != null) {
                f.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both the page being left and the one coming in get the current caption state, without
        // animation.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    /**
     * Applies the current caption flag to the newly selected page without animation, so the page
     * matches even if the flag changed while the page was off screen.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.pendingPage = null;
        updateFragment(position, captionsVisible, false);
    }

    /**
     * Copies the descriptor's bytes into target in 8 KB chunks through buffered streams. Errors
     * are printed and rethrown, so the caller's catch decides the outcome. Closing the buffered
     * output flushes its last bytes, so a failure at that point also surfaces as an IOException.
     */
    private static void copyAsset(AssetFileDescriptor fs, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8 * 1024];

            in = new BufferedInputStream(fs.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            int bytesRead = 0;
            // read returns -1 only at end of stream, and writing just bytesRead bytes keeps stale
            // buffer contents out of the last, partial chunk.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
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

    /**
     * Wraps an ACTION_SEND image/jpeg intent in a chooser. Its stream is a content URI on the
     * app's asset provider authority with the asset path appended, so receiving apps read the
     * asset through that provider and no file is written here. Returns null when sharing is off or
     * the index has no photo, so callers must check for null before startActivity.
     */
    private Intent createShareIntent(int idx) {
        Intent shareIntent = null;

        if (shareEnabled) {
            Intent intent = null;

            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String filePath = getPhotoPath(idx);
                if (filePath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + filePath));
                } else {
                    intent = null;
                }
            }

            if (intent != null) {
                shareIntent = Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Turns a page index into an asset path by putting the gallery folder in front of the
     * photo_files entry, for example entry "a.jpg" becomes
     * "Gallery95954/gallery_638084_542273_95954/a.jpg". getItem builds the same prefix on its own,
     * so the two must change together.
     */
    private String getPhotoPath(int idx) {
        String filePath = "";
        Resources res = getResources();
        final String[] photoFiles = res.getStringArray(R.array.Gallery95954_photo_files);
        if (idx >= 0 && idx < photoFiles.length && !"".equals(photoFiles[idx])) {
            filePath = "Gallery95954/gallery_638084_542273_95954/" + photoFiles[idx];
        }
        return filePath;
    }

    /**
     * Runs only when wallpaperEnabled is true. On the chooser route it saves a copy, finds or
     * creates its MediaStore row and starts an ACTION_ATTACH_DATA chooser; if no activity handles
     * that, it tries WallpaperCompat's chooser and then streams the asset directly.
     */
    private void setAsWallpaper(int idx) {
        if (wallpaperEnabled) {
            // The chooser path needs SDK 9 or WallpaperCompat.isAttachDataSupported(); otherwise the
            // asset is streamed straight to the wallpaper with no copy and no storage use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.isAttachDataSupported()) {
                if (wallpaperEnabled) {
                    String filePath = getPhotoPath(idx);
                    if (filePath != "") {
                        // wallpaperEnabled is true on this path, so the copy is saved under the
                        // name "wallpaper".
                        Uri imageUri = saveImageToGallery(idx, wallpaperEnabled);
                        if (imageUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File f = new File(imageUri.getPath());
                        Uri contentUri = null;
                        String absPath = f.getAbsolutePath();
                        // Find the associated ContentProvider URI from the image path
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absPath}, null);
                        // If the scanner has already indexed the copy, its row id is reused, for
                        // example _ID 42 gives EXTERNAL_CONTENT_URI/42. The scan requested in
                        // saveImageToGallery may not have finished yet, so otherwise a row is
                        // inserted with only the DATA path.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (f.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absPath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed after both branches, since the insert branch is reached with an
                        // open cursor that had no rows.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooseIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooseIntent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperCompat.isChooserAvailable()) {
                                    WallpaperCompat.showChooser(this);
                                } else {
                                    try {
                                        if (filePath != "") {
                                            // Set before setStream so that the
                                            // ACTION_WALLPAPER_CHANGED broadcast that follows
                                            // triggers the success toast in WallpaperReceiver.
                                            wallpaperPending = true;
                                            AssetManager mgr = this.getResources().getAssets();
                                            InputStream is = mgr.open(filePath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                // Closing in finally releases the asset stream
                                                // whether setStream succeeds or throws.
                                                is.close();
                                            }
                                        }
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e1) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                try {
                    String filePath = getPhotoPath(idx);
                    if (filePath != "") {
                        wallpaperPending = true;
                        AssetManager mgr = this.getResources().getAssets();
                        InputStream is = mgr.open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                    }
                } catch (IOException ex) {
                    // Clearing the flag on failure keeps a later wallpaper change made by another
                    // app from showing the success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Switches on the group ids that onCreateContextMenu assigned: 1 is wallpaper and 3 is share.
     * Group 2 is consumed with no action, and any other group goes to the superclass. Every added
     * item uses item id 0, so the group id is the only thing that tells them apart.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;

        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        requestStoragePermission();
                    }
                    result = true;
                    break;
                }
                case 2: {
                    result = true;
                    break;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                }
                default: {
                    result = super.onContextItemSelected(item);
                }
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Order matters: captionsVisible and imageCache are set before setAdapter, because the pager
     * may call getItem, which reads both, as soon as it has an adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery95954_activity_title);

        if (savedInstanceState != null) {
            // The default of true applies when the saved bundle has no "CaptionState" key.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAvailable;
        }

        imageCache = ImageCache.getInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver lives as long as this
        // activity.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 20 dp to pixels for the gap between pages, for example 40 px at density 2.0;
        // the cast drops any fraction.
        int pageMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restorePosition) {
            Bundle extras = this.getIntent().getExtras();
            int idx = -1;
            if (extras != null) {
                idx = extras.getInt("index_position", -1);
            }
            // A missing extra or -1 leaves the pager on its first page; any other value jumps
            // there without animation.
            if (idx != -1) {
                pager.setCurrentItem(idx, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * The inflated menu holds the captions and wallpaper items, which are removed when the feature
     * is off. The share item is added in code with id R.id.share, so onOptionsItemSelected handles
     * it like the inflated items, and it is always shown as an action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        MenuItem item = null;
        if (shareEnabled) {
            item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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

    /**
     * The group ids used here (1 for wallpaper, 3 for share) are the keys onContextItemSelected
     * switches on, so changing one means changing both.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; without it the system reports a leaked
        // receiver when the activity is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                // No wallpaperEnabled test is needed here, because onCreateOptionsMenu removes
                // this item when it is false and setAsWallpaper checks it again.
                requestStoragePermission();
                break;
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();
                // The page on screen is updated with animation. The others are reached through weak
                // references below, and fragments already collected are skipped. New fragments
                // read captionsVisible in getItem.
                updateFragment(currentPosition, captionsVisible, true);
                // fragmentRefs has entries only for pages that have been instantiated, and cleared
                // or collected references return null, so those pages are skipped.
                for (int idx = 0; idx < pagerAdapter.getCount(); idx++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(idx);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if (idx != currentPosition && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.share:
                // Unlike the context menu path, this one leaves the shareEnabled test to
                // createShareIntent, which returns null when sharing is off.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the storage request made by requestStoragePermission. A denial, or an empty result
     * when the request was interrupted, does nothing; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
            // Reads the same key onCreate read, before the superclass restores view state, so the
            // flag holds the saved value from here on.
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
            // "CaptionState" is the key that onCreate and onRestoreInstanceState read back.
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

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static resolver, passing this activity and the "material" key.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Being an inner class, it reads and clears the activity's wallpaperPending. It receives every
     * wallpaper change broadcast, whichever app made the change, but shows the toast only while
     * the flag is set and clears it, so one direct set gives at most one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys fragments that move out of the pager's window of pages
     * and saves their state. This adapter keeps weak references to the live fragments by position,
     * replacing them on instantiate and clearing them on destroy, so the captions toggle can reach
     * pages that are off screen.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are page positions. Entries are cleared but never removed, so the map grows to the
         * number of distinct pages ever shown.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // Reads the resource array on each call. Its length must match the titles and captions
            // arrays, because getItem indexes all three with the same idx.
            return getResources().getStringArray(R.array.Gallery95954_photo_files).length;
        }

        @Override
        public final Fragment getItem(int idx) {
            PhotoViewerFragment photoFragment = null;
            Resources res = getResources();
            if (res != null) {
                final String[] photoFiles = res.getStringArray(R.array.Gallery95954_photo_files);
                final String[] photoTitles = res.getStringArray(R.array.Gallery95954_photo_titles);
                final String[] photoCaptions = res.getStringArray(R.array.Gallery95954_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same folder prefix as getPhotoPath, so the fragment shows the asset
                    // that sharing and wallpaper act on for this index.
                    photoFragment = PhotoViewerFragment.newInstance("Gallery95954/gallery_638084_542273_95954/" + photoFiles[idx], photoTitles[idx], photoCaptions[idx], captionsVisible, imageCache);
                }
            }
            return photoFragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager still holds for this position or a new one
            // from getItem. Any older reference for the position is cleared before the new one is
            // stored.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }
}

/*
 * Shows the gallery's bundled asset images as a grid of square thumbnails, opens a detail screen
 * when one is tapped, and offers set-as-wallpaper and share on long press. The wallpaper path runs
 * from the context menu through a storage-permission check, either directly or via the permission
 * callback, into applyWallpaper. That method copies the asset into the public Pictures folder,
 * finds or creates its MediaStore row, and hands the content URI to an ATTACH_DATA chooser, with
 * WallpaperManager as the fallback. The wallpaperPending flag is shared with a receiver registered
 * in onCreate and unregistered in onDestroy, which shows a success toast once the wallpaper
 * changes.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

/**
 * Context-menu entries carry the adapter position as their item id and use group 1 for wallpaper
 * and group 3 for share; onContextItemSelected dispatches on those two values.
 */
public class Gallery95955 extends MivorioActivity {

    // Set a parent resolution strategy for the activity
    private static ParentResolver parentResolver = new ParentResolver();

    /**
     * -1 means no theme has been resolved yet; onCreate fills it in only while it still holds -1.
     */
    int themeResId = -1;

    /**
     * Holds 2, the same code used by the direct permission request and matched in
     * onRequestPermissionsResult, so a request made from the rationale dialog is routed to the
     * wallpaper branch too.
     */
    int requestCode;

    /**
     * Remembers which photo asked for wallpaper while the permission request is pending, because
     * onRequestPermissionsResult receives no position of its own.
     */
    private int selectedPosition;

    private int selectedIndex = -1;

    /**
     * Evaluated once per activity instance; when false, the wallpaper menu entry is never added
     * and applyWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;

    // Wallpaper vars
    private boolean wallpaperPending = false;

    // Receiver that notifies us when the wallpaper is successfully set
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    // Grid view thumbnail size vars
    private int thumbnailSize = 0;

    // Column count var
    private int columnCount = 0;

    // Grid view layout
    private int layoutType = 1;

    // Recycler View Adapter
    GalleryAdapter adapter;
    /**
     * Chosen in onCreate from layoutType, so a grid manager is built whenever layoutType is 1 and
     * a linear one otherwise.
     */
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;


    private Uri copyPhotoToPictures(int position, boolean forWallpaper) {
        // Get the photo path
        String photoPath = getPhotoAssetPath(position);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String newFileName;
                String newExtension;
                String fileName = assetUri.getLastPathSegment();
                int index = fileName.lastIndexOf(".");
                // Takes everything from the last dot onward as the extension, so "rose.png" gives
                // ".png"; a name without a dot falls back to ".jpg".
                newExtension = index < 0 ? ".jpg" : fileName.substring(index);
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        // Set a default file name if necessary
                        newFileName = "wallpaper";
                        newExtension = ".jpg";
                    } else {

                        index = fileName.lastIndexOf(".");
                        newFileName = "wallpaper";
                        newExtension = index < 0 ? ".jpg" : fileName.substring(index);
                    }

                } else {
                    if (fileName == null || "".equals(fileName)) {
                        // Set a default file name if necessary
                        newFileName = "image";
                        newExtension = ".jpg";
                    } else {
                        newFileName = fileName;
                    }

                }
                File newFile = null;
                File picDir;
                // From API level 8 the platform's public Pictures directory is used; older devices
                // build the same path by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cross Tattoos");
                } else {
                    picDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cross Tattoos");
                }

                // mkdirs also creates missing parent folders; without it the FileOutputStream in
                // copyStream would fail and the method would return null.
                if (!picDir.exists()) {
                    picDir.mkdirs();
                }
                String filePath = picDir.getAbsolutePath();
                String newFilePath = null;
                if (filePath != null) {
                    newFilePath = uniqueFilePath(filePath, newFileName, newExtension);
                }
                Uri newUri = null;
                if (newFilePath != null) {
                    newUri = Uri.parse(newFilePath);
                    if (newUri != null) {
                        newFile = new File(newUri.getPath());
                    }
                }

                if (newFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package. A
                        // compressed asset makes it throw an IOException, which is logged below
                        // and returns null.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
                        copyStream(afd, newFile);
                        // Notify the media scanner of the new file
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
                        // Asking the media scanner to index the new file lets it appear in gallery
                        // apps and gives applyWallpaper a chance to find its MediaStore row.
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return newUri;
            }
        }

        return null;
    }

    /**
     * Maps a list position to an asset path by prefixing the gallery folder to the matching entry
     * of the photo-files string array. An empty array entry yields an empty string, which callers
     * treat as "no photo"; a position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position) {
        String basePath = "Gallery95955/gallery_638084_542273_95955/";
        String resultPath = "";
        String[] resourceArray = getResources().getStringArray(R.array.Gallery95955_photo_files);
        String photoFile = resourceArray[position];
        if (!"".equals(photoFile))
            resultPath =  basePath + photoFile;
        return resultPath;
    }

    private static String uniqueFilePath(String path, String baseName, String ext) {
        int count = 0;
        String filePath = null;
        String name = baseName + ext;
        File newFile = new File(path, name);
        while (newFile.exists()) {
            name = baseName + (++count) + ext;
            newFile = new File(path, name);
        }
        if (newFile != null) {
            filePath = "file://" + path + File.separator + name;
        }
        return filePath;
    }

    /**
     * Streams the asset into the target file in 8 KB chunks; read returns -1 at end of data, which
     * ends the loop. Both streams are closed in the finally block even when the copy fails, and
     * any IOException is logged and rethrown so the caller can report failure.
     */
    private static void copyStream(AssetFileDescriptor afd, File outputFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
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

    /**
     * Sets the photo at the given position as wallpaper. When the API level or WallpaperCompat
     * allows ATTACH_DATA, the asset is copied to storage and offered to other apps through a
     * chooser; otherwise the asset stream goes straight to WallpaperManager. Needs storage write
     * permission for the copy path, which onContextItemSelected checks before calling.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.isAttachDataSupported()) {

                if (wallpaperEnabled) {
                    String photoPath = getPhotoAssetPath(position);
                    if (photoPath != "") {
                        // Passes wallpaperEnabled, which is true inside this branch, so the copy
                        // is always named after "wallpaper" rather than after the asset file.
                        Uri tempWallpaper = copyPhotoToPictures(position, wallpaperEnabled);
                        if (tempWallpaper == null) {
                            Toast.makeText(Gallery95955.this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        File tempFile = new File(tempWallpaper.getPath());
                        final String photoFilePath = tempFile.getAbsolutePath();
                        Uri contentUri = null;
                        // Looks for an existing MediaStore row whose DATA column equals the copied
                        // file's absolute path and builds a content URI from its _ID, e.g. id 57
                        // gives ".../images/media/57".
                        Cursor wallpaperCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                                new String[] { photoFilePath }, null);
                        if (wallpaperCursor != null && wallpaperCursor.moveToFirst()) {
                            int id = wallpaperCursor.getInt(wallpaperCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (tempFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, photoFilePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (wallpaperCursor != null) {
                            wallpaperCursor.close();
                        }
                        if (contentUri != null) {
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(contentUri, "image/*");
                            // The type is given both through setDataAndType and as a "mimeType"
                            // extra, so a receiving app can read it from either place.
                            wallpaperIntent.putExtra("mimeType", "image/*");


                            Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK makes the chosen app start in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException noActivity) {
                                // Fall back when no chooser is available
                                if (WallpaperCompat.isChooserAvailable()) {
                                    WallpaperCompat.showChooser(Gallery95955.this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before setStream so the WallpaperReceiver,
                                                // which fires on ACTION_WALLPAPER_CHANGED, knows
                                                // this app caused the change and shows the success
                                                // toast.
                                                wallpaperPending = true;
                                                try (InputStream stream = getResources().getAssets().open(photoPath)) {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                }
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery95955.this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException nullPointer) { }
                                }
                            }
                        }
                    }
                }
            } else {
                // Devices without ATTACH_DATA support write the asset straight to WallpaperManager
                // without copying it to storage, so no permission or MediaStore row is involved
                // here.
                String photoPath = getPhotoAssetPath(position);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream stream = getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                    } catch (IOException e) {
                        // Resetting the flag on failure keeps a later wallpaper change from
                        // another app from showing a false success toast.
                        wallpaperPending = false;
                        Toast.makeText(Gallery95955.this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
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
        // Reachability of the parent screen is decided by the static ParentResolver with the
        // "material" key.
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the adapter position stored by onCreateContextMenu; -1 is RecyclerView's
        // NO_POSITION, which hands the item to the superclass.
        int position = item.getItemId();
        boolean handled = true;
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Records the request code and position before any permission round trip,
                        // so onRequestPermissionsResult can resume the right photo.
                        requestCode = 2;
                        selectedPosition = position;
                        // The copy into public Pictures needs write access to external storage.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(Gallery95955.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Without a rationale to show (first request, or "don't ask again"
                            // chosen), the system dialog is requested directly; the wallpaper is
                            // then applied from onRequestPermissionsResult, not here.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(Gallery95955.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ActivityCompat.requestPermissions(Gallery95955.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return true;
                            }

                            String explanation = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        default:
                                            return;
                                        // Any other button leaves the permission ungranted and the
                                        // wallpaper is not applied.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery95955.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                    }
                                }
                            };
                            // OK and Cancel share one listener; only OK leads to a permission
                            // request.
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(explanation).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            return true;
                        } else {
                            applyWallpaper(position);
                            break;
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photoPath = getPhotoAssetPath(position);
                            if (photoPath != "") {
                                // The image is shared through the app's own content provider by
                                // appending the asset path to its authority, so nothing is copied
                                // to storage and no permission is needed.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + photoPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                        break;
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Registers the wallpaper receiver first, sets the toolbar title, then sizes the thumbnails
     * from the display and attaches the layout manager, adapter and spacing decoration to the
     * RecyclerView, and finally loads the content ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Register receiver to be notified when wallpaper changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeResId == -1) {
            themeResId = StartupConfig.resolveTheme(this);
        }

        // Layout pre-initialization tasks
		setToolbarTitle(R.string.Gallery95955_activity_title);


        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // A third of the shorter screen side is the starting size. On a 1080x1920 screen that
            // is min(360, 640) = 360, giving 1080/360 = 3 columns of 360 px.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width does not divide evenly. On a 1920x1080
            // screen 1920/360 = 5.33, so 5 becomes 6 and the width is then shared as 1920/6 = 320
            // px per thumbnail.
            if (columnCount < ((double)display.getWidth() / thumbnailSize)) {
                columnCount += 1;
            }
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            // Pick the layout manager for the configured layout type
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new GalleryAdapter(this);
            // The spacing decoration is only added for the grid layout.
            if (layoutType == 1)
			    recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

    }

    // Initialize the content view
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must be unregistered before the
        // activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 2:

                // An empty result array means the request was cancelled, so in that case, as after
                // a denial, nothing is applied.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Uses the position saved by onContextItemSelected, since the callback itself
                    // carries none.
                    applyWallpaper(selectedPosition);
                }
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

    /**
     * Listens for ACTION_WALLPAPER_CHANGED and reads and clears the outer activity's
     * wallpaperPending flag, so a success toast is shown at most once per setStream call made by
     * this activity.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A change made by any other app leaves the flag false and shows nothing.
            if (wallpaperPending == true) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }



    /**
     * Binds one square thumbnail per entry of the photo-index array; positions here are the same
     * indexes passed on to the context menu and the detail screen.
     */
    public final class GalleryAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private Context context;

        private ImageCache imageLoader = null;

        int photoArrayId = R.array.Gallery95955_photo_index_files;

        Resources resources = getResources();
        /**
         * Read once when the adapter is built, so the item count stays fixed for this adapter's
         * lifetime.
         */
        String[] photoFiles = resources.getStringArray(photoArrayId);

        /**
         * Fixes each thumbnail to the square size worked out in onCreate and attaches the
         * long-press menu only when wallpaper or share is enabled.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {

                // The detail screen receives this position as "index_position"; if no position is
                // available, RecyclerView's NO_POSITION (-1) is sent.
                int position = getAdapterPosition();

                // Create an intent object to launch the details screen
                Intent detailIntent;
                try {
                    // The detail activity is looked up by class name at run time; if it cannot be
                    // found the tap is silently ignored.
                    detailIntent = new Intent(Gallery95955.this, Class.forName("com.mivorio.dev542273.app638084.Gallery95955_Content"));

                    // CLEAR_TOP makes an existing instance of the detail screen and everything
                    // above it in the task give way, rather than stacking another copy.
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    detailIntent.putExtra("index_position", position);
                    IntentLauncher.launch(Gallery95955.this, detailIntent);
                } catch (ClassNotFoundException ex) { }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                int position = getAdapterPosition();

                // Set the context menu title and add menu entries
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 and group 3 match the cases in onContextItemSelected, and the item
                    // id carries the thumbnail position.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public GalleryAdapter(Context context)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Thumbnails are loaded through the shared ImageCache instance for this context.
            this.imageLoader = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder)viewHolder;

            if (holder != null) {
                if (holder.thumbnail != null) {
                    // Builds the asset path from the photo-index array, not the photo-files array
                    // used by getPhotoAssetPath, though both are indexed by the same position.
                    String assetPath = "Gallery95955/gallery_638084_542273_95955/" + photoFiles[position];
                    ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, assetPath);
                    // The tag holds the asset path while the bitmap is loaded through the
                    // callback; when loadBitmap returns a drawable at once, it is set directly and
                    // the tag is cleared.
                    holder.thumbnail.setTag(assetPath);
                    BitmapDrawable d = imageLoader.loadBitmap(assetPath, callback);
                    if (d != null) {
                        holder.thumbnail.setImageDrawable(d);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each grid entry is inflated from index_grid_entry without attaching it; the
            // RecyclerView adds it itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v);
        }
    }

}

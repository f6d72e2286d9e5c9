/*
 * Shows bundled photo assets as a grid (or list) of square thumbnails whose size and column count
 * come from the display size, and offers a long-press menu to set a photo as wallpaper or share
 * it. A tap starts the content activity, passing the adapter position. For a wallpaper, the item
 * id is kept in pendingItemId across the storage-permission request; setAsWallpaper then copies
 * the asset into the public Pictures folder, finds or adds its MediaStore row, and opens an
 * ATTACH_DATA chooser, with WallpaperManager.setStream as a fallback. wallpaperPending is raised
 * before setStream, and the receiver registered in onCreate clears it and shows a toast.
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

public class Gallery95952 extends MivorioActivity {
    /**
     * One resolver shared by every instance; isParentReachable asks it whether the parent screen
     * can be reached.
     */
    private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * Request code that the rationale dialog's OK button passes to requestPermissions; set to 2
     * before the dialog is built, matching the case that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * -1 means the theme is not resolved yet; onCreate then reads it from StartupConfig.
     */
    int themeResId = -1;
    private int lastSelectedIndex = -1;
    /**
     * Adapter position of the photo chosen for a wallpaper, kept so that the permission callback
     * can act on it after the request returns.
     */
    private int pendingItemId;
    /**
     * When false, no wallpaper menu entry is added and setAsWallpaper returns at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    private boolean shareEnabled = true;
    /**
     * Raised just before a direct setStream call and lowered on its failure, so that only a change
     * started here shows the success toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();
    /**
     * Both are 0 until onCreate computes them from the display; the view holders read
     * thumbnailSize, so the adapter is created only after that computation.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutMode = 1; // 0 = vertically scrolling list, 1 = grid

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes from other apps still arrive here, but with the flag down they
            // stay silent.
            if (Gallery95952.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery95952.this.wallpaperPending = false;
            }
        }
    }

    private Uri copyImageToGallery(int position, boolean asWallpaper) {
        File file = null;
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String name = assetUri.getLastPathSegment();
                // The extension keeps the dot: "rose.png" gives ".png", and a name without a dot
                // falls back to ".jpg".
                String extension = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));
                if (asWallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf("."));
                        // For a wallpaper only the base name changes, so "rose.png" is saved as
                        // "wallpaper.png" or a numbered variant of it.
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    extension = ".jpg";
                }
                File directory;
                // From Froyo on, the platform's public Pictures directory is used; older releases
                // build the same path under the root of external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cross Tattoos");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cross Tattoos");
                }
                // mkdirs creates any missing parent folders too; its result is not checked, so a
                // failure shows up later as an IOException in the copy.
                if (!directory.exists()) directory.mkdirs();
                String targetPath = directory.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = uniqueFileUri(targetPath, name, extension);
                }
                Uri targetUri;
                if (targetPath != null) {
                    targetUri = Uri.parse(targetPath);
                    if (targetUri != null) file = new File(targetUri.getPath());
                } else {
                    targetUri = null;
                }
                if (file != null) {
                    try {
                        copyAssetToFile(this.getResources().getAssets().openFd(assetPath), file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                        return targetUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // A failed copy returns null above, which setAsWallpaper reports as a failure.
                return targetUri;
            }
        }
        return null;
    }

    /**
     * Maps an adapter position to an asset path under the gallery folder, or "" when that entry of
     * the photo_files array is empty. A position past the end of the array throws instead of
     * returning "".
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery95952_photo_files);
        if (!"".equals(photoFiles[position]))
            return "Gallery95952/" + "gallery_638084_542273_" + "95952" + "/" + photoFiles[position];
        return "";
    }

    // Returns a file:// URI for a name in the directory that does not exist yet, numbering it if needed
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        File candidate = null;
        int counter = 0;
        String fileName = baseName + extension;
        candidate = new File(directory, fileName);
        while (candidate.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            candidate = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset's bytes into the file in 8192-byte chunks until read returns -1, the end
     * of stream. Both streams are closed in finally, and an IOException is printed and rethrown so
     * the caller can give up and return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[8192];
            while (true)
            {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                // Each stream is closed only if it was opened; if the output file could not be
                // created, only the input is closed.
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Sets the photo at a position as wallpaper. The copy, the MediaStore lookup and the chooser
     * all depend on write access to external storage, which the context menu and permission
     * callback obtain before calling here.
     */
    private void setAsWallpaper(int position) {
        Uri contentUri = null;
        if (!this.wallpaperEnabled) {
            return;
        }
        // On releases before Gingerbread without attach-data support, the asset stream goes
        // straight to WallpaperManager with no copy and no chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isAttachDataSupported()) {
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                try {
                    // The flag goes up before setStream because the wallpaper-changed broadcast
                    // that setStream triggers must find it set.
                    this.wallpaperPending = true;
                    InputStream in = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
        String assetPath = getPhotoAssetPath(position);
        if (assetPath == "") return;
        // wallpaperEnabled is always true at this point, since the method returned earlier
        // otherwise, so the copy is always named "wallpaper".
        Uri fileUri = copyImageToGallery(position, this.wallpaperEnabled);
        if (fileUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
        File imageFile = new File(fileUri.getPath());
        String imagePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);
        if ((cursor != null) && (cursor.moveToFirst())) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imagePath);
            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed whether or not a row was found; contentUri stays null if the file
        // is missing as well, and no chooser opens.
        if (cursor != null) cursor.close();
        if (contentUri != null) {
            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.setDataAndType(contentUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
            // NEW_TASK lets the chooser and the picked wallpaper app run in their own task.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
                // When nothing handles ATTACH_DATA, the helper's own chooser is tried first; the
                // direct setStream below is the last resort.
                if (WallpaperCompat.isChooserAvailable()) {
                    WallpaperCompat.showChooser(this);
                    return;
                }
                try {
                    if (assetPath != "") {
                        try {
                            this.wallpaperPending = true;
                            InputStream in = getResources().getAssets().open(assetPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(in);
                            } finally {
                                in.close();
                            }
                        } catch (IOException e1) {
                            this.wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (NullPointerException e1) {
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
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The group id says which action was picked and the item id holds the adapter position,
        // both set in onCreateContextMenu. The position is applied to the photo_files array, so
        // its entries must line up with the thumbnail array's.
        boolean handled = true;
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            switch (menuItem.getGroupId()) {
                case 1:         // Set As Wallpaper
                    if (this.wallpaperEnabled) {
                        this.permissionRequestCode = 2;
                        this.pendingItemId = itemId;
                        // With permission already granted, the wallpaper is set at once; otherwise
                        // the request code 2 brings control back through
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // If the user has denied the request before, a dialog explains why;
                            // the permission is requested only when they press OK, and Cancel
                            // drops the action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int choice) {
                                        switch (choice) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery95952.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery95952.this.permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                String message = getString(R.string.file_save_permission_request);
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create().show();
                            }
                            else {
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                        else
                            setAsWallpaper(this.pendingItemId);
                    }
                    break;
                case 2:
                    break;
                case 3:         // Share
                    if (this.shareEnabled) {
                        Intent shareIntent = null;
                        if (this.shareEnabled) {
                            // The stream points at the app's asset provider with the asset path
                            // appended, so no copy to storage and no permission is needed for
                            // sharing; the type is image/jpeg whatever the file's extension.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            String assetPath = getPhotoAssetPath(itemId);
                            if (assetPath != "") {
                                Uri shareUri = Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + assetPath);
                                sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Display display;
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so that the receiver lives as long as the
        // activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        // A theme already resolved is kept; the startup value is read only while the field is still
        // -1.
        if (this.themeResId == -1)
            this.themeResId = StartupConfig.resolveTheme(this);

        setToolbarTitle(R.string.Gallery95952_activity_title);
        this.recyclerView = ((RecyclerView) findViewById(R.id.recycler));
        // Without a recycler view in the layout, the grid setup is skipped and only the ad is
        // loaded.
        if (this.recyclerView != null) {
            //Determine device width and height
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();

            // Example, 1080x1920 portrait: min(360, 640) gives 360, 1080/360 gives 3 columns, and
            // the size stays 1080/3 = 360.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            this.columnCount = (display.getWidth() / this.thumbnailSize);

            // Example, 1920x1080 landscape: min(640, 360) gives 360, 1920/360 truncates to 5, but
            // 5 < 5.33 so a sixth column is added, then the size shrinks to 1920/6 = 320 to fill
            // the width.
            if (this.columnCount < (double) display.getWidth() / this.thumbnailSize)
                this.columnCount += 1;

            this.thumbnailSize = (display.getWidth() / this.columnCount);

            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            this.recyclerView.setLayoutManager(layoutManager);
            this.adapter = new PhotoAdapter(this);
            // Only the grid gets spacing between cells; the list layout shows items edge to edge.
            if (this.layoutMode == 1) {
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Handle wallpaper
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(this.pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
     * Binds one thumbnail per entry of the photo_index_files array, loading each through the
     * shared image cache.
     */
    public final class PhotoAdapter
            extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        int photoFilesArrayId = R.array.Gallery95952_photo_index_files;
        Resources resources = Gallery95952.this.getResources();
        /**
         * Read once when the adapter is built; getItemCount and onBindViewHolder both index into
         * this array.
         */
        String[] photoFiles = resources.getStringArray(photoFilesArrayId);

        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
            PhotoViewHolder holder = (PhotoViewHolder) viewholder;
            if ((holder != null) && (holder.thumbnail != null)) {
                // This prefix must match the one built in getPhotoAssetPath so that the thumbnail
                // and the full photo come from the same folder.
                String assetPath = "Gallery95952/gallery_638084_542273_95952/" + photoFiles[i];
                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, assetPath);
                // The view is tagged with its asset path before the cache lookup. When the cache
                // has the drawable at once, it is shown and the tag is cleared; otherwise the tag
                // keeps the path on the view along with the callback created for it.
                holder.thumbnail.setTag(assetPath);
                BitmapDrawable bitmap = this.imageCache.loadBitmap(assetPath, callback);
                if (bitmap != null) {
                    holder.thumbnail.setImageDrawable(bitmap);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v);
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);

                // The long-press menu is attached only if at least one of its two actions is
                // enabled, so an empty menu never opens.
                if (Gallery95952.this.wallpaperEnabled || Gallery95952.this.shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = ((ImageView) v.findViewById(R.id.thumbnail));
                if (this.thumbnail != null) {
                    // Each thumbnail becomes a square of thumbnailSize, so the columns together
                    // fill the display width computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery95952.this.thumbnailSize, Gallery95952.this.thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                int i = getAdapterPosition();
                Intent intent;
                try {
                    // The content activity is looked up by name at run time; if the class is
                    // absent, the exception is swallowed and the tap does nothing.
                    Class contentClass = Class.forName("com.mivorio.dev542273.app638084.Gallery95952_Content");
                    intent = new Intent(Gallery95952.this, contentClass);
                    // CLEAR_TOP reuses a content activity already in the back stack instead of
                    // stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", i);
                    IntentLauncher.launch(Gallery95952.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int i = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery95952.this.wallpaperEnabled) {
                    // Group ids 1 and 3 are the ones onContextItemSelected switches on; the
                    // position is passed as the item id.
                    menu.add(1, i, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery95952.this.shareEnabled) {
                    menu.add(3, i, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }

}

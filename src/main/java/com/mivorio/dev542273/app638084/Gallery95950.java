/*
 * Shows a grid of bundled photo thumbnails and lets the user open one, share it or set it as
 * wallpaper. onCreate sizes square thumbnails from the display and fills a RecyclerView through
 * PhotoAdapter. It also registers a wallpaper-changed receiver, which onDestroy unregisters. A
 * long press builds a context menu whose item id is the adapter position and whose group id
 * selects the action. onContextItemSelected then starts a share chooser backed by
 * FileAssetProvider, or the wallpaper flow once storage permission is held. That flow copies the
 * asset to public pictures storage, gets a MediaStore URI and offers a "set as" chooser.
 * WallpaperManager is the fallback, and wallpaperPending ties that fallback to the receiver's
 * success toast.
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

public class Gallery95950 extends MivorioActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy; it only reacts while wallpaperPending
     * is true.
     */
    private final BroadcastReceiver changeReceiver = new WallpaperChangeReceiver();
    /**
     * Grid column count, computed in onCreate from the display width and the first thumbnail size
     * estimate.
     */
    private int columnCount;
    protected RecyclerView.LayoutManager layoutManager;
    private int layoutMode;
    /**
     * Request code reused by the rationale dialog's OK button; set to 2 so the result is handled
     * by the case 2 branch of onRequestPermissionsResult.
     */
    int pendingRequestCode;
    private boolean shareEnabled;
    protected RecyclerView recyclerView;
    private int selectedIndex;
    /**
     * Position saved before asking for permission, so onRequestPermissionsResult can set the
     * wallpaper for the same photo.
     */
    private int selectedPosition;
    /**
     * Fixed at construction from DeviceCapabilities; when false the wallpaper menu entry is never
     * added and setPhotoAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled;
    /**
     * True from just before WallpaperManager.setStream until the wallpaper-changed broadcast
     * arrives or setting fails; it makes the receiver show its success toast once.
     */
    private boolean wallpaperPending;
    private static ParentResolver parentResolver = new ParentResolver();

    /**
     * Edge length in pixels of each square thumbnail; 0 until onCreate, then read by
     * PhotoViewHolder for its layout params.
     */
    private int thumbnailSize;
    /**
     * -1 means the theme is not resolved yet; onCreate resolves it only in that case.
     */
    int themeResId;
    PhotoAdapter adapter;

    /**
     * layoutMode 1 selects the grid layout and spacing decoration in onCreate; wallpaper support
     * depends on the device check, while sharing always starts enabled.
     */
    public Gallery95950() {
        this.themeResId = -1;
        this.selectedIndex = -1;
        if (DeviceCapabilities.isWallpaperRestricted()) {
            this.wallpaperEnabled = false;
        } else {
            this.wallpaperEnabled = true;
        }
        this.shareEnabled = true;
        this.wallpaperPending = false;
        this.thumbnailSize = 0;
        this.columnCount = 0;
        this.layoutMode = 1;
    }

    private Uri copyPhotoToStorage(final int position, final boolean attachToGallery) {
        File targetFile = null;
        String photoAssetPath = this.getPhotoAssetPath(position);
        Uri dstUri;
        File dstFile;
        String extension;
        String baseName;
        File photoStorageDir;
        String path;
        if (photoAssetPath != "") {
            // The relative asset path is parsed as a URI only to take its last segment, e.g.
            // ".../p1.png" gives "p1.png" and extension ".png"; a name with no dot gets ".jpg".
            dstUri = Uri.parse(photoAssetPath);
            if (dstUri != null) {
                final String lastPathSegment = dstUri.getLastPathSegment();
                final int lastIndex = lastPathSegment.lastIndexOf(".");
                extension = lastIndex < 0 ? ".jpg" : lastPathSegment.substring(lastIndex);
                if (attachToGallery) {
                    baseName = "wallpaper";
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        final int extensionIndex = lastPathSegment.lastIndexOf(".");
                        extension = extensionIndex < 0 ? ".jpg" : lastPathSegment.substring(extensionIndex);
                    } else {
                        extension = ".jpg";
                    }
                } else {
                    baseName = lastPathSegment;
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        baseName = "image";
                        extension = ".jpg";
                    }
                }
                // From FROYO on, the public Pictures directory comes from the platform; older
                // versions build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cross Tattoos");
                } else {
                    photoStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cross Tattoos");
                }
                // Creates the folder on first use so the copy below has somewhere to go.
                if (!photoStorageDir.exists()) {
                    photoStorageDir.mkdirs();
                }
                path = photoStorageDir.getAbsolutePath();
                String fileUri = null;
                if (path != null) {
                    fileUri = buildUniqueFileUri(path, baseName, extension);
                }
                if (fileUri != null) {
                    dstUri = Uri.parse(fileUri);
                } else {
                    dstUri = null;
                }
                if (dstUri != null) {
                    targetFile = new File(dstUri.getPath());
                }
                dstFile = targetFile;
                if (dstFile != null) {
                    try {
                        // The copy is read through openFd, and after it the media scanner
                        // broadcast lets the new file show up in gallery apps and get the
                        // MediaStore row that setPhotoAsWallpaper looks up.
                        copyDescriptorToFile(this.getResources().getAssets().openFd(photoAssetPath), dstFile);
                        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
                        this.sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy returns null, which setPhotoAsWallpaper turns into the
                        // "failed to set wallpaper" toast.
                        return null;
                    }
                }
                return dstUri;
            }
        }
        return null;
    }

    /**
     * Maps a list position to an asset path by indexing a string array resource and prefixing the
     * gallery's asset folder; an empty entry yields "". The position must be within the array. The
     * adapter lists names from a different array, so positions assume the two arrays line up entry
     * for entry.
     */
    private String getPhotoAssetPath(final int position) {
        final Resources resources = this.getResources();
        final String[] array = resources.getStringArray(R.array.Gallery95950_photo_files);
        String assetPath;
        if ("".equals(array[position])) {
            assetPath = "";
        } else {
            assetPath = "Gallery95950/gallery_638084_542273_95950/" + array[position];
        }
        return assetPath;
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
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
     * The item id carries the adapter position and the group id the action: 3 shares, 1 sets
     * wallpaper, 2 does nothing. Id -1 and any other group go to the superclass. Every branch of
     * groups 1 to 3 reports the item as handled, even when it did nothing.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled;
        if (itemId == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            dispatch:
            {
                switch (item.getGroupId()) {
                    case 3: {
                        if (!this.shareEnabled) {
                            handled = true;
                            break dispatch;
                        }
                        Intent chooser = null;
                        if (this.shareEnabled) {
                            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            final String photoAssetPath = this.getPhotoAssetPath(itemId);
                            if (photoAssetPath != "") {
                                // The URI path is the asset path itself, so FileAssetProvider's
                                // "strip the leading slash" step maps it straight back to the
                                // asset.
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/" + photoAssetPath));
                                chooser = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
                            }
                        }
                        if (chooser != null) {
                            this.startActivity(chooser);
                            handled = true;
                            break dispatch;
                        }
                        handled = true;
                        break dispatch;
                    }
                    case 1: {
                        if (!this.wallpaperEnabled) {
                            handled = true;
                            break dispatch;
                        }
                        // Both values are stored before any permission check so the dialog and
                        // onRequestPermissionsResult can finish the same request later.
                        this.pendingRequestCode = 2;
                        this.selectedPosition = itemId;
                        // Permission already granted: set the wallpaper now without asking.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            this.setPhotoAsWallpaper(this.selectedPosition);
                            handled = true;
                            break dispatch;
                        }
                        // Shows an explanation first when the system suggests it. Only the
                        // positive button requests permission; cancel shares the listener but
                        // matches no case, so nothing follows.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final String message = this.getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialogInterface, final int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(Gallery95950.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery95950.this.pendingRequestCode);
                                            break;
                                        }
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                            handled = true;
                            break dispatch;
                        }
                        // First-time request without explanation; the answer arrives in
                        // onRequestPermissionsResult with code 2.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        handled = true;
                        break dispatch;
                    }
                    case 2: {
                        handled = true;
                        break dispatch;
                    }
                    default: {
                        handled = super.onContextItemSelected(item);
                        break dispatch;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.changeReceiver, filter);
        // Resolved only while still -1, so a theme set before onCreate is kept.
        if (this.themeResId == -1) {
            this.themeResId = StartupConfig.resolveTheme(this);
        }
        this.setToolbarTitle(R.string.Gallery95950_activity_title);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            // Starting thumbnail size is a third of the shorter display side. Example: 1080x1920
            // portrait gives min(360, 640) = 360 and 1080 / 360 = 3 columns.
            final Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
            final double exactColumns = defaultDisplay.getWidth() / (double) this.thumbnailSize;
            // Rounds the column count up, then shrinks thumbnails so the columns fill the width
            // exactly. Example: 1920x1080 landscape gives 360, then 1920 / 360 = 5.33, so 6
            // columns and thumbnails of 1920 / 6 = 320.
            if (this.columnCount < exactColumns) {
                ++this.columnCount;
            }
            this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            // The constructor sets layoutMode to 1, so the grid manager with columnCount columns
            // is used; other values fall back to a vertical list.
            switch (this.layoutMode) {
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoAdapter(this);
            // The spacing decoration applies only to the grid layout.
            if (this.layoutMode == 1) {
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // The ad is loaded into its own layout whether or not the recycler view was found.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; skipping it would leave the receiver registered
        // after the activity is gone.
        this.unregisterReceiver(this.changeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here. If the first result is a grant, the wallpaper is set
     * for the position saved in selectedPosition; a denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setPhotoAsWallpaper(this.selectedPosition);
                }
                break;
            }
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
        this.setContentView(R.layout.photo_index_main);
    }

    private static String buildUniqueFileUri(final String dir, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File file = new File(dir, fileName);
        for (int i = 0; file.exists(); file = new File(dir, fileName)) {
            ++i;
            fileName = baseName + i + extension;
        }
        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Streams the asset in 8 KB chunks into the file, replacing any existing contents. Read or
     * write errors are logged and rethrown to the caller. The finally block closes the input
     * before the output.
     */
    private static void copyDescriptorToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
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
     * Does nothing unless wallpaperEnabled. From GINGERBREAD on, or when WallpaperCompat reports
     * attach-data support, it copies the asset to storage and finds or creates a MediaStore URI.
     * It then launches a "set as" chooser, with fallbacks if no activity can take it. On other
     * devices it writes the asset straight to WallpaperManager.
     */
    private void setPhotoAsWallpaper(final int position) {
        String photoAssetPath = null;
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.isAttachDataSupported()) {
                if (this.wallpaperEnabled) {
                    photoAssetPath = this.getPhotoAssetPath(position);
                    if (photoAssetPath != "") {
                        // wallpaperEnabled is true at this point, so the copy is always named
                        // "wallpaper" plus a number if needed.
                        final Uri savedUri = this.copyPhotoToStorage(position, this.wallpaperEnabled);
                        if (savedUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        final File file = new File(savedUri.getPath());
                        final String absolutePath = file.getAbsolutePath();
                        // Looks up an existing MediaStore row whose DATA column equals the copied
                        // file's absolute path, e.g. one added by the media scanner.
                        final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                        Uri imageUri;
                        if (cursor != null && cursor.moveToFirst()) {
                            // Builds the content URI from the row id, e.g. id 42 gives
                            // ".../images/media/42".
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))));
                        } else {
                            imageUri = null;
                            if (file.exists()) {
                                final ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                                // No row found: inserts one holding just the path, and only if the
                                // file really exists; a null result skips the chooser.
                                imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (imageUri != null) {
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start its target in a separate task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                this.startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // No activity handles the chooser: use WallpaperCompat's own
                                // chooser if available, otherwise set the wallpaper directly from
                                // the asset.
                                if (WallpaperCompat.isChooserAvailable()) {
                                    WallpaperCompat.showChooser(this);
                                    return;
                                }
                                try {
                                    if (photoAssetPath != "") {
                                        try {
                                            // The flag is raised before setStream so the
                                            // wallpaper-changed broadcast triggers the success
                                            // toast. It is cleared on failure so a later,
                                            // unrelated change is not reported as success.
                                            this.wallpaperPending = true;
                                            final InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            return;
                                        } catch (IOException e2) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    return;
                                } catch (NullPointerException e3) {
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Path for devices below GINGERBREAD without attach-data support: write the asset
            // stream directly as the wallpaper.
            photoAssetPath = this.getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                try {
                    this.wallpaperPending = true;
                    final InputStream stream = this.getResources().getAssets().open(photoAssetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Supplies one square thumbnail per name in the index string array, loading each from the
     * shared ImageCache. Each view holder also handles taps and context menus on its entry.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private Context context;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        String photoNames[];
        Resources resources;
        int photoArrayRes = R.array.Gallery95950_photo_index_files;

        public PhotoAdapter(final Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.resources = getResources();
            this.photoNames = resources.getStringArray(this.photoArrayRes);
            this.imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return this.photoNames.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // The view is tagged with the asset path before the load. A cache hit sets the
                // image right away and clears the tag; otherwise the tag and ImageLoadCallback
                // remain for the pending load.
                final String assetPath = "Gallery95950/gallery_638084_542273_95950/" + this.photoNames[position];
                final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(photoViewHolder.thumbnail, assetPath);
                photoViewHolder.thumbnail.setTag(assetPath);
                final BitmapDrawable drawable = this.imageCache.loadBitmap(assetPath, imageLoadCallback);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            // Inflated against the parent with attachToRoot false, since the RecyclerView attaches
            // the view itself.
            return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false));
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(final View view) {
                super(view);
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one of wallpaper or
                // share is available.
                if (Gallery95950.this.wallpaperEnabled || Gallery95950.this.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces each thumbnail to a thumbnailSize square so rows match the column
                    // width computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery95950.this.thumbnailSize, Gallery95950.this.thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                final int adapterPosition = this.getAdapterPosition();
                try {
                    // Opens the detail activity by class name, passing the tapped position as
                    // "index_position". CLEAR_TOP clears activities above an existing instance in
                    // the task, and if the class cannot be found the tap does nothing.
                    IntentLauncher.launch(Gallery95950.this, new Intent(Gallery95950.this, Class.forName("com.mivorio.dev542273.app638084.Gallery95950_Content")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("index_position", adapterPosition));
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                // Each entry uses the adapter position as item id and the group id as the action
                // key (1 wallpaper, 3 share); onContextItemSelected reads both back.
                final int adapterPosition = this.getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery95950.this.wallpaperEnabled) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery95950.this.shareEnabled) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Any wallpaper-changed broadcast while wallpaperPending is true shows the success toast once
     * and clears the flag; broadcasts at other times are ignored.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Gallery95950.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery95950.this.wallpaperPending = false;
            }
        }
    }
}

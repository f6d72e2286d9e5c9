/*
 * Shows bundled asset images as square thumbnails in a RecyclerView grid, or a list. Tapping a
 * thumbnail opens a content screen, and a long press opens a context menu for setting the image as
 * wallpaper or sharing it. onCreate sizes the thumbnails from the display and attaches
 * PhotoAdapter, whose PhotoViewHolder builds the context menu; the menu's group id picks the
 * action in onContextItemSelected. Setting a wallpaper first checks the external-storage write
 * permission, and stores the position in pendingPosition so the permission callback or the
 * rationale dialog can resume it. setAsWallpaper either streams the asset into WallpaperManager or
 * copies it to public storage and hands a MediaStore URI to an ATTACH_DATA chooser.
 * wallpaperPending links the direct stream route to the broadcast receiver that shows the success
 * toast.
 */
package com.mivorio.dev542273.app638084;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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

public class Gallery95953 extends MivorioActivity {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * -1 means the theme is not resolved yet, so onCreate reads it from StartupConfig.
     */
    int themeResId = -1;
    private int unusedIndex = -1;
    /**
     * Starts off when DeviceCapabilities reports wallpaper as restricted; it gates the
     * context-menu entry, the menu handler and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
    /**
     * Never reassigned in this class; it still gates the share menu entry and whether the
     * context-menu listener is registered.
     */
    private boolean shareEnabled = true;
    private static MivorioActivity.ParentResolver parentResolver = new MivorioActivity.ParentResolver();
    /**
     * Registered in onCreate and unregistered in onDestroy; it reacts to ACTION_WALLPAPER_CHANGED
     * by consulting wallpaperPending.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperResultReceiver();
    /**
     * Set to 2 before a wallpaper permission request; PermissionRationaleListener reads it so its
     * request also lands in case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position that waits for the wallpaper action while the permission is being
     * requested; it is read again after the grant.
     */
    private int pendingPosition;

    /**
     * Raised when a direct WallpaperManager.setStream starts, and cleared by a failure or by the
     * next wallpaper-changed broadcast, so the receiver confirms only changes this screen started.
     */
    private boolean wallpaperPending = false;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        int itemId = item.getItemId();
        // The menu item id is the adapter position set in onCreateContextMenu; -1, which is
        // RecyclerView's "no position", is passed to the superclass instead.
        if (itemId != -1) {
            // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share; group 2 is
            // accepted but does nothing.
            switch (item.getGroupId()) {
                case 1:
                    // wallpaper
                    if (wallpaperEnabled) {
                        // Stored before the permission check so the direct request, the rationale
                        // dialog and the permission callback all resume with the same code and
                        // position.
                        permissionRequestCode = 2;
                        pendingPosition = itemId;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // If the user has denied the permission before, a dialog explains why
                            // first; PermissionRationaleListener requests the permission only when
                            // OK is pressed.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String description = getString(R.string.file_save_permission_request);
                                PermissionRationaleListener listener = new PermissionRationaleListener(this);

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(description)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();

                            } else {
                                // No explanation needed; request the permission
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set straight
                            // away.
                            setAsWallpaper(pendingPosition);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // share
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            Uri uri = null;
                            int position = item.getItemId();
                            String assetPath = getAssetPath(position);
                            // An empty array entry yields an empty path, so shareIntent becomes
                            // null and nothing is started.
                            if (assetPath != "") {
                                // use the "content://" scheme to access assets
                                // (requires FileAssetProvider added to the app)
                                uri = Uri.parse("content://com.mivorio.dev542273.app638084.provider.FileAssetProvider/"
                                        + assetPath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // Wrapping the send intent in a chooser lets the user pick the
                                // target app each time.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    ret = super.onContextItemSelected(item);
            }
        } else {
            ret = super.onContextItemSelected(item);
        }
        return ret;
    }

    // save the asset to a file and store the file uri
    private Uri exportImage(int position, boolean isWallpaper) {
        Uri ret = null;
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            // Parsing the relative asset path as a URI serves only to take its last segment, the
            // file name.
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot: "rose.png" gives ".png", and a name without a dot
                // falls back to ".jpg".
                String extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                String baseFileName = "";
                // Wallpaper exports all use the base name "wallpaper", so repeated exports become
                // wallpaper.png, wallpaper1.png and so on.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        baseFileName = "wallpaper";
                        extension = fileName.lastIndexOf(".") < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        baseFileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        baseFileName = fileName;
                    } else {
                        baseFileName = "image";
                        extension = ".jpg";
                    }
                }

                File exportDir = null;
                // FROYO and later use the platform's public Pictures directory; older versions
                // build the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Cross Tattoos");
                } else {
                    exportDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator
                            + "Cross Tattoos");
                }
                // The mkdirs result is not checked; if the folder still cannot be created, the
                // copy later throws and the method returns null.
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
                String exportPath = exportDir.getAbsolutePath();
                if (exportPath != null) {
                    // obtain an unused filename
                    exportPath = buildUniqueFileUri(exportPath, baseFileName, extension);

                    if (exportPath != null) {
                        ret = Uri.parse(exportPath);
                        if (ret != null) {
                            File destFile = new File(ret.getPath());
                            if (destFile != null) {
                                try {

                                    AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                                    // The scan broadcast below is only reached when the copy
                                    // succeeds. A failed copy is logged, skips the scan and
                                    // returns null.
                                    copyStream(fd, destFile);

                                    // notify media scanner about the image
                                    sendBroadcast(new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            ret));

                                } catch (IOException e) {
                                    // The failure reaches the caller only as the null return;
                                    // setAsWallpaper turns it into a failure toast.
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        }
                    }
                }

            }
        }

        return ret;
    }

    // return the file path/name of the asset image for this position
    private String getAssetPath(int position) {
        int arrayId = R.array.Gallery95953_photo_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(arrayId);
        String result = "";

        if (!"".equals(fileNames[position])) {
            result = "Gallery95953/gallery_638084_542273_95953/" + fileNames[position];
        }

        return result;
    }

    // check if filenames exist and return a unique file uri
    private static String buildUniqueFileUri(String exportPath,
                                             String baseFileName, String extension) {
        int count = 0;
        String fileName = baseFileName + extension;
        File exportFile = new File(exportPath, fileName);
        while (exportFile.exists()) {
            ++count;
            fileName = baseFileName + count + extension;
            exportFile = new File(exportPath, fileName);
        }
        return "file://" + exportPath + File.separator + fileName;
    }

    /**
     * Copies the asset descriptor's bytes into destFile through buffered streams in 8 KB chunks.
     * Both streams are closed in the finally block, and any IOException is printed and rethrown so
     * exportImage sees the failure.
     */
    private static void copyStream(AssetFileDescriptor afd, File destFile)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] data = new byte[8192];
            int count;

            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));

            // read returns -1 at end of stream, and each write uses only the count actually read,
            // so the last partial buffer adds no stale bytes.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // This direct route has no chooser, so wallpaperPending is raised to let the
            // wallpaper-changed receiver confirm success.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isAttachDataSupported()) {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    InputStream is;
                    try {
                        // Raised before the asset is opened, so it is already set when setStream
                        // causes the wallpaper-changed broadcast.
                        wallpaperPending = true;
                        is = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                    } catch (IOException e) {
                        // Reset on failure so that a later, unrelated wallpaper change does not
                        // show the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String assetPath = getAssetPath(position);
                    if (assetPath != "") {
                        // wallpaperEnabled is true in this branch, so the export uses the
                        // "wallpaper" base name.
                        Uri exportUri = exportImage(position, wallpaperEnabled);
                        if (exportUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File exportFile = new File(exportUri.getPath());
                        Uri wallpaperUri = null;
                        String filePath = exportFile.getAbsolutePath();

                        ContentResolver cr = getContentResolver();
                        // Finds an existing MediaStore row whose DATA column equals the exported
                        // file path; the scan broadcast sent by exportImage may not have indexed
                        // the file yet.
                        Cursor cursor = cr.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (exportFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, filePath);
                            wallpaperUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // If neither the lookup nor the insert produced a URI, no chooser is
                        // started and no message is shown.
                        if (wallpaperUri != null) {
                            Intent intent = new Intent(
                                    Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            // The same MIME type is also passed as a "mimeType" extra for
                            // receivers that read it from there.
                            intent.putExtra("mimeType", "image/*");
                            Intent chooser = Intent.createChooser(
                                    intent,
                                    getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooser);
                            } catch (android.content.ActivityNotFoundException e) {
                                // With no handler installed, this either calls
                                // WallpaperCompat.showChooser or streams the asset straight
                                // into WallpaperManager.
                                if (WallpaperCompat.isChooserAvailable() == true) {
                                    WallpaperCompat.showChooser(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            InputStream is;
                                            try {
                                                // This is the same direct-stream route as the
                                                // pre-GINGERBREAD branch, with the same pending flag
                                                // and failure toast.
                                                wallpaperPending = true;
                                                is = getResources().getAssets().open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(is);
                                                } finally {
                                                    is.close();
                                                }
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                        // unknown null pointer condition
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isParentReachable() {
        return parentResolver.isReachable(this, "material");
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
    protected void onPause() {
        super.onPause();
    }

    /**
     * Side length in pixels of each square thumbnail, computed in onCreate from the display size.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any wallpaper action can run, so the success toast can fire; onDestroy
        // unregisters it.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        if (themeResId == -1) {
            themeResId = StartupConfig.resolveTheme(this);
        }

        setToolbarTitle(R.string.Gallery95953_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            // determine thumbnail size
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnails start at a third of the shorter display side, and the column count is
            // then rounded up so a row fills the width. Example: a 1000x2000 display gives 333;
            // 1000/333 is 3, which is below 3.003, so there are 4 columns and the final size is
            // 250. A 1080x1920 display gives 360 and exactly 3 columns of 360.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // determine column count
            columnCount = display.getWidth() / thumbSize;
            if (columnCount < (double) display.getWidth() / (double) thumbSize) ++columnCount;
            // Recomputed so that columnCount thumbnails span the full width; integer division may
            // leave a few pixels over.
            thumbSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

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
            // Created after thumbSize is set, because each holder the adapter creates sizes its
            // thumbnail from it.
            adapter = new PhotoAdapter(Gallery95953.this);

            if (layoutType == 1) {
                // Spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);

        }

        // load the ad(s)
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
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
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Adapter over the photo_index_files array, with one grid entry per name, each showing its
     * asset thumbnail through ImageCache. The positions it reports are reused by getAssetPath to
     * find the full images.
     */
    public final class PhotoAdapter extends
            RecyclerView.Adapter {
        private Context c;

        private final LayoutInflater inflater;

        private ImageCache imageCache = null;

        int arrayId = R.array.Gallery95953_photo_index_files;
        Resources resources = getResources();
        /**
         * Read once when the adapter is constructed, using the enclosing activity's resources.
         */
        String[] fileNames = resources.getStringArray(arrayId);

        public PhotoAdapter(Context context) {
            c = context;
            inflater = LayoutInflater.from(c);

            imageCache = ImageCache.getInstance(c);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                           int i) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null) {
                if (holder.thumbnail != null) {
                    // Builds the same asset folder prefix as getAssetPath, but from the thumbnail
                    // array and without the empty-entry check.
                    String assetPath = "Gallery95953/gallery_638084_542273_95953/" + fileNames[i];

                    ImageLoadCallback loadCallback = new ImageLoadCallback(holder.thumbnail, assetPath);
                    // The tag marks the thumbnail as waiting for assetPath. A cache hit fills it at
                    // once and clears the tag.
                    holder.thumbnail.setTag(assetPath);
                    // On a cache hit the drawable is set here; on null nothing is drawn yet, and
                    // the image is left to loadCallback.
                    BitmapDrawable cachedBitmapDrawable = imageCache.loadBitmap(assetPath, loadCallback);
                    if (cachedBitmapDrawable != null) {
                        holder.thumbnail.setImageDrawable(cachedBitmapDrawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }


        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {

                super(itemView);

                itemView.setOnClickListener(this);
                // The context menu is attached only when it would have at least one entry.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The square thumbnail of thumbSize lets columnCount of them fill a grid row.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }

            }

            @Override
            public final void onClick(View view) {
                int position = getAdapterPosition();

                try {
                    // The content activity is loaded by class name; if the class cannot be found,
                    // the tap does nothing.
                    Class<?> newClass = Class
                            .forName("com.mivorio.dev542273.app638084.Gallery95953_Content");
                    Intent intent = new Intent(c, newClass);
                    // CLEAR_TOP removes activities above an existing instance of the content
                    // screen in the back stack instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    IntentLauncher.launch(Gallery95953.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group ids 1 and 3 select the branch in onContextItemSelected, and the item
                    // id carries the position so the handler knows which photo was chosen.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Shows the success toast only when wallpaperPending was raised by a direct stream set, then
     * clears the flag so later wallpaper changes stay silent.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the wallpaper request made from onContextItemSelected or
            // PermissionRationaleListener. On a grant it resumes with the stored position; on a
            // denial nothing happens.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

}

/*
 * Shared helpers for the gallery tests. newProcess clears the ImageCache, Glide and
 * RequestManagerRetriever state by reflection, so each test starts without the last test's
 * application. Resource helpers build names from a gallery id, such as Gallery95950_photo_files.
 * Other helpers drive the main looper, the long-press dialog and permission results, and check
 * share and wallpaper choosers, the permission flow and the direct wallpaper path.
 * MediaStoreStandIn keeps its rows in a static list that installMediaStore clears and the
 * wallpaper checks read to find a copy's row id.
 */
package com.mivorio.dev542273.app638084;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the gallery tests share: the gallery ids, their arrays, waiting for Glide, the long-press
 * menu, the checks of a share or wallpaper chooser, and a MediaStore stand-in.
 */
final class TestSupport {

    /**
     * Serves as the application id and the Java package at once; resource lookups, the share
     * authority and Class.forName all build on it.
     */
    static final String PACKAGE = "com.mivorio.dev542273.app638084";

    private TestSupport() {
    }

    /**
     * One Object[] per gallery id, 95950 to 95955 inclusive, six in all, in the shape a
     * parameterized runner takes.
     */
    static List<Object[]> galleries() {
        List<Object[]> galleries = new ArrayList<>();
        for (int gallery = 95950; gallery <= 95955; gallery++) {
            galleries.add(new Object[]{gallery});
        }
        return galleries;
    }

    /**
     * Each test starts the app as a new process would: the image cache and Glide, singletons that
     * hold the last test's application and loads that its end cut off, are forgotten.
     */
    static void newProcess() throws ReflectiveOperationException {
        forget(ImageCache.class, null, "instance");
        forget(Glide.class, null, "glide");
        // The retriever is reached through its static get(), so this clears a field on that
        // instance rather than a static field.
        forget(RequestManagerRetriever.class, RequestManagerRetriever.get(), "applicationManager");
    }

    /**
     * With a null owner the field must be static; a wrong name throws NoSuchFieldException, which
     * the callers pass on.
     */
    private static void forget(Class<?> type, Object owner, String field) throws ReflectiveOperationException {
        Field singleton = type.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(owner, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Resolves Gallery<id>_<name> by name, so 95953 and photo_files give Gallery95953_photo_files;
     * an unknown name yields id 0 and getStringArray throws.
     */
    static String[] array(int gallery, String name) {
        return app().getResources().getStringArray(
                app().getResources().getIdentifier("Gallery" + gallery + "_" + name, "array", PACKAGE));
    }

    static String photoPath(int gallery, int position) {
        // Gallery 95954 at position 0 gives Gallery95954/gallery_638084_542273_95954/ followed by
        // the first photo_files entry.
        return "Gallery" + gallery + "/gallery_638084_542273_" + gallery + "/" + array(gallery, "photo_files")[position];
    }

    static Class<? extends MivorioActivity> screen(int gallery, String suffix) throws ClassNotFoundException {
        // A missing class throws ClassNotFoundException; a class that is not a MivorioActivity
        // makes asSubclass throw ClassCastException.
        return Class.forName(PACKAGE + ".Gallery" + gallery + suffix).asSubclass(MivorioActivity.class);
    }

    /**
     * Glide delivers from a background thread: idles the main looper until done, a bounded time.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, idling the main looper after each sleep
        // so that posted results reach the views.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs what is queued on the main looper: broadcasts, dialog buttons.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Long-presses the view and returns the titles of the context menu that opens.
     */
    static List<String> longPress(View view) {
        assertTrue(view.performLongClick());
        // Reads the newest AlertDialog, so the long-press must have opened one; with none this is
        // null and the call throws.
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItem(i).toString());
        }
        return titles;
    }

    static void longPressAndPick(View view, int titleId) {
        // Matches the item by its shown title; indexOf gives -1 when the title is absent, which
        // the next assertion catches.
        int index = longPress(view).indexOf(app().getString(titleId));
        assertTrue(index >= 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks by position in the dialog's list, the same index found among the titles.
        shadowOf(menu).clickOnItem(index);
    }

    static void assertShareChooser(Intent chooser, String assetPath) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent travels in EXTRA_INTENT; if it is missing this gives null and the
        // next line throws.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream must be a content URI of the app's FileAssetProvider with the asset path
        // appended as its path.
        assertEquals(Uri.parse("content://" + PACKAGE + ".provider.FileAssetProvider/" + assetPath),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The chooser wraps ACTION_ATTACH_DATA on the MediaStore row of a copy, named copyName in
     * Pictures/Cross Tattoos, that holds the photo's bytes.
     */
    static void assertWallpaperChooser(Intent chooser, String copyName, String assetPath) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Cross Tattoos/" + copyName);
        // Row ids are list positions plus one, so the first recorded path gets id 1; a path never
        // inserted gives indexOf -1 and id 0, which fails.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStoreStandIn.paths.indexOf(copy.getAbsolutePath()) + 1), attach.getData());
        // The copy must hold the asset's bytes in full, not just exist.
        assertArrayEquals(assetBytes(assetPath), Files.readAllBytes(copy.toPath()));
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE the wallpaper action asks for it with code 2; a denial does
     * nothing, a grant finishes the action for the same photo.
     */
    static void assertWallpaperAsksForPermission(Activity activity, Runnable setAsWallpaper, String assetPath) throws IOException {
        installMediaStore();
        // The permission is not granted yet, so the action must request it rather than start a
        // chooser.
        setAsWallpaper.run();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the request as a started ACTION_REQUEST_PERMISSIONS intent; taking
        // it here leaves the null check below about the denial alone.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // Reports a denial for request code 2, after which nothing may start.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The shadow is granted first, then the result is delivered, so both the permission state
        // and the result say granted.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertWallpaperChooser(shadowOf(activity).getNextStartedActivity(), "wallpaper.jpg", assetPath);
    }

    /**
     * When a rationale is due, the dialog comes first and only its positive button asks.
     */
    static void assertRationaleAsksOnPositiveButton(Activity activity, Runnable setAsWallpaper) {
        // Makes a rationale due for the storage permission, so the action shows its dialog before
        // asking.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        setAsWallpaper.run();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued button handling before checking that no request was made.
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The rationale is still due, so the second run shows a fresh dialog.
        setAsWallpaper.run();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /**
     * When no activity takes the chooser, the photo goes straight to WallpaperManager, and only the
     * WALLPAPER_CHANGED that follows a change started here shows the success toast, once.
     */
    static void assertDirectWallpaperWithoutChooserTaker(Activity activity, Runnable setAsWallpaper) {
        installMediaStore();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, as on a device where nothing takes the chooser.
        shadowOf(app()).checkActivities(true);
        // A WALLPAPER_CHANGED sent before any change started here must show no toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        setAsWallpaper.run();
        // The system wallpaper bitmap must already be set by the action, before any broadcast
        // arrives.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // A second broadcast for the same change checks that the toast shows once, not once per
        // broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    static byte[] assetBytes(String assetPath) throws IOException {
        try (InputStream in = app().getAssets().open(assetPath)) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1; closing the stream is left to the caller.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static void installMediaStore() {
        // Clears the static rows first, since the list outlives each test and ids are positions in
        // it.
        MediaStoreStandIn.paths.clear();
        // Registers the provider under the authority media, the one MediaStore URIs use, so the
        // app's resolver calls reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /**
     * Stands in for the device's MediaStore, which takes rows that name their file (_data):
     * a row is a file path, found by "_data=?" and numbered from 1.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Shared by every instance and by the assertions; insertion order fixes each row's id.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            // Only args[0] is read; selection and projection are ignored, and null args throws.
            if (paths.contains(args[0])) {
                // A match yields one row holding the 1-based id, so the second inserted path gives
                // 2.
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A path already present is added again with a new id, while query keeps returning the
            // first one.
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report 0 rows, so rows only grow until
            // installMediaStore clears them.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

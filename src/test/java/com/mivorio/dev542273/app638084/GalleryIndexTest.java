package com.mivorio.dev542273.app638084;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A gallery's index screen (GalleryNNNNN), for each of the six galleries: browse, open, up, and
 * the long-press menu's share and wallpaper actions.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryIndexTest {

    @Parameters(name = "Gallery{0,number,#}")
    public static List<Object[]> galleries() {
        return TestSupport.galleries();
    }

    private final int gallery;

    public GalleryIndexTest(int gallery) {
        this.gallery = gallery;
    }

    @Before
    public void newProcess() throws ReflectiveOperationException {
        TestSupport.newProcess();
    }

    private MivorioActivity open() throws ClassNotFoundException {
        return Robolectric.buildActivity(TestSupport.screen(gallery, "")).setup().get();
    }

    private static View cell(Activity index, int position) {
        return ((RecyclerView) index.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsOneCellPerPhotoAndItsThumbnailArrives() throws Exception {
        Activity index = open();
        String[] thumbnails = TestSupport.array(gallery, "photo_index_files");
        assertEquals(thumbnails.length, ((RecyclerView) index.findViewById(R.id.recycler)).getAdapter().getItemCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = (ImageView) cell(index, i).findViewById(R.id.thumbnail);
            TestSupport.await(() -> thumbnail.getDrawable() != null);
            assertNull(thumbnail.getTag());
            String path = "Gallery" + gallery + "/gallery_638084_542273_" + gallery + "/" + thumbnails[i];
            assertSame(ImageCache.getInstance(index).loadBitmap(path, null), thumbnail.getDrawable());
        }
    }

    @Test
    public void tapOpensTheDetailScreenAtThatPhoto() throws Exception {
        Activity index = open();
        cell(index, 2).performClick();
        Intent detail = shadowOf(index).getNextStartedActivity();
        assertEquals(TestSupport.screen(gallery, "_Content").getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("index_position", -1));
    }

    @Test
    public void upArrowShowsAndLeadsHome() throws Exception {
        MivorioActivity index = open();
        ActionBar actionBar = index.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(HomeActivity.class.getName(), index.getSupportParentActivityIntent().getComponent().getClassName());
        assertTrue(shadowOf(index).clickMenuItem(android.R.id.home));
    }

    @Test
    public void longPressShareOffersThePhotoThroughTheProvider() throws Exception {
        Activity index = open();
        TestSupport.longPressAndPick(cell(index, 1), R.string.photo_context_menu_share);
        TestSupport.assertShareChooser(shadowOf(index).getNextStartedActivity(), TestSupport.photoPath(gallery, 1));
    }

    @Test
    public void longPressWallpaperWithPermissionOffersNumberedCopies() throws Exception {
        TestSupport.installMediaStore();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity index = open();
        TestSupport.longPressAndPick(cell(index, 0), R.string.photo_context_menu_wallpaper);
        TestSupport.assertWallpaperChooser(shadowOf(index).getNextStartedActivity(), "wallpaper.jpg", TestSupport.photoPath(gallery, 0));
        TestSupport.longPressAndPick(cell(index, 1), R.string.photo_context_menu_wallpaper);
        TestSupport.assertWallpaperChooser(shadowOf(index).getNextStartedActivity(), "wallpaper1.jpg", TestSupport.photoPath(gallery, 1));
    }

    @Test
    public void longPressWallpaperWithoutPermissionAsksAndOnlyAGrantFinishes() throws Exception {
        TestSupport.installMediaStore();
        Activity index = open();
        TestSupport.longPressAndPick(cell(index, 2), R.string.photo_context_menu_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(index).getNextStartedActivity().getAction());

        index.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(index).getNextStartedActivity());

        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        index.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.assertWallpaperChooser(shadowOf(index).getNextStartedActivity(), "wallpaper.jpg", TestSupport.photoPath(gallery, 2));
    }

    @Test
    public void rationaleDialogAsksOnlyOnItsPositiveButton() throws Exception {
        shadowOf(TestSupport.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Activity index = open();
        TestSupport.longPressAndPick(cell(index, 0), R.string.photo_context_menu_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertNull(shadowOf(index).getLastRequestedPermission());

        TestSupport.longPressAndPick(cell(index, 0), R.string.photo_context_menu_wallpaper);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoChooserTakerSetsWallpaperDirectlyAndToastsItsChangeOnce() throws Exception {
        TestSupport.installMediaStore();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(TestSupport.app()).checkActivities(true);
        Activity index = open();
        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        TestSupport.idle();
        assertEquals(0, ShadowToast.shownToastCount());

        TestSupport.longPressAndPick(cell(index, 1), R.string.photo_context_menu_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(index)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        TestSupport.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(index.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperItemIsLeftOutWhenWallpaperIsRestricted() throws Exception {
        shadowOf(WallpaperManager.getInstance(TestSupport.app())).setIsSetWallpaperAllowed(false);
        assertTrue(DeviceCapabilities.isWallpaperRestricted());
        Activity index = open();
        assertEquals(Collections.singletonList(index.getString(R.string.photo_context_menu_share)), TestSupport.longPress(cell(index, 0)));
    }
}

/*
 * Runs once per gallery against that gallery's index screen, a RecyclerView grid of thumbnails.
 * The tests check that every thumbnail file gets a cell and that its image arrives through
 * ImageCache. They check that a tap starts the detail screen with the tapped position, and that
 * the up arrow shows and leads to HomeActivity. The long-press menu must offer share and, unless
 * wallpaper is restricted, wallpaper, with the same permission and chooser flows as the detail
 * screen.
 */
package com.mivorio.dev542273.app638084;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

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
        // No intent is given, so the screen opens with Robolectric's default launch intent.
        return Robolectric.buildActivity(TestSupport.screen(gallery, "")).setup().get();
    }

    private static View cell(MivorioActivity index, int position) {
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so the
        // positions used here must be on screen after setup.
        return ((RecyclerView) index.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsOneCellPerPhotoAndItsThumbnailArrives() throws Exception {
        MivorioActivity index = open();
        String[] thumbnails = TestSupport.array(gallery, "photo_index_files");
        // The adapter count must equal the number of thumbnail file names.
        assertEquals(thumbnails.length, ((RecyclerView) index.findViewById(R.id.recycler)).getAdapter().getItemCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = (ImageView) cell(index, i).findViewById(R.id.thumbnail);
            TestSupport.await(() -> thumbnail.getDrawable() != null);
            // A null tag shows the load callback matched this view and marked it filled.
            assertNull(thumbnail.getTag());
            // Built from the gallery number, the folder prefix and the file name, relative to the
            // assets folder, the same way the screen names it.
            String path = "Gallery" + gallery + "/gallery_638084_542273_" + gallery + "/" + thumbnails[i];
            assertSame(ImageCache.getInstance(index).loadBitmap(path, null), thumbnail.getDrawable());
        }
    }

    @Test
    public void tapOpensTheDetailScreenAtThatPhoto() throws Exception {
        MivorioActivity index = open();
        cell(index, 2).performClick();
        Intent detail = shadowOf(index).getNextStartedActivity();
        assertEquals(TestSupport.screen(gallery, "_Content").getName(), detail.getComponent().getClassName());
        // The default -1 would mean the extra is missing; the tapped cell's position 2 must be
        // passed on.
        assertEquals(2, detail.getIntExtra("index_position", -1));
    }

    @Test
    public void upArrowShowsAndLeadsHome() throws Exception {
        MivorioActivity index = open();
        ActionBar actionBar = index.getSupportActionBar();
        // The index screen is among those that home lists, so its up arrow must be on.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The parent intent comes from the manifest's parent declaration and must name
        // HomeActivity.
        assertEquals(HomeActivity.class.getName(), index.getSupportParentActivityIntent().getComponent().getClassName());
        // clickMenuItem returns true only when the home item is handled.
        assertTrue(shadowOf(index).clickMenuItem(android.R.id.home));
    }

    @Test
    public void longPressShareOffersThePhotoThroughTheProvider() throws Exception {
        MivorioActivity index = open();
        TestSupport.longPressAndPick(cell(index, 1), R.string.photo_context_menu_share);
        TestSupport.assertShareChooser(shadowOf(index).getNextStartedActivity(), TestSupport.photoPath(gallery, 1));
    }

    @Test
    public void longPressWallpaperWithPermissionOffersNumberedCopies() throws Exception {
        TestSupport.installMediaStore();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MivorioActivity index = open();
        TestSupport.longPressAndPick(cell(index, 0), R.string.photo_context_menu_wallpaper);
        // The first long-press wallpaper gets the plain name; the second request, on another cell,
        // gets the numbered one.
        TestSupport.assertWallpaperChooser(shadowOf(index).getNextStartedActivity(), "wallpaper.jpg", TestSupport.photoPath(gallery, 0));
        TestSupport.longPressAndPick(cell(index, 1), R.string.photo_context_menu_wallpaper);
        TestSupport.assertWallpaperChooser(shadowOf(index).getNextStartedActivity(), "wallpaper1.jpg", TestSupport.photoPath(gallery, 1));
    }

    @Test
    public void longPressWallpaperWithoutPermissionAsksAndOnlyAGrantFinishes() throws Exception {
        MivorioActivity index = open();
        TestSupport.assertWallpaperAsksForPermission(index,
                () -> TestSupport.longPressAndPick(cell(index, 2), R.string.photo_context_menu_wallpaper), TestSupport.photoPath(gallery, 2));
    }

    @Test
    public void rationaleDialogAsksOnlyOnItsPositiveButton() throws Exception {
        MivorioActivity index = open();
        TestSupport.assertRationaleAsksOnPositiveButton(index,
                () -> TestSupport.longPressAndPick(cell(index, 0), R.string.photo_context_menu_wallpaper));
    }

    @Test
    public void withNoChooserTakerSetsWallpaperDirectlyAndToastsItsChangeOnce() throws Exception {
        MivorioActivity index = open();
        TestSupport.assertDirectWallpaperWithoutChooserTaker(index,
                () -> TestSupport.longPressAndPick(cell(index, 1), R.string.photo_context_menu_wallpaper));
    }

    @Test
    public void wallpaperItemIsLeftOutWhenWallpaperIsRestricted() throws Exception {
        shadowOf(WallpaperManager.getInstance(TestSupport.app())).setIsSetWallpaperAllowed(false);
        // Confirms the shadow setting reaches the app's own check before the screen builds its
        // menus.
        assertTrue(DeviceCapabilities.isWallpaperRestricted());
        MivorioActivity index = open();
        // Under the restriction, the long-press menu shrinks to the share item alone.
        assertEquals(Collections.singletonList(index.getString(R.string.photo_context_menu_share)), TestSupport.longPress(cell(index, 0)));
    }
}

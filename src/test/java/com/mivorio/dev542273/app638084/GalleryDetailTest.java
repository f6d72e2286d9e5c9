/*
 * Runs once per gallery id from TestSupport.galleries against that gallery's detail screen, whose
 * class is found by name with the _Content suffix. Each test starts from a fresh process state and
 * opens the screen through Robolectric's full lifecycle. Pages are inspected by asking the pager's
 * adapter for the fragment at a given position. The tests cover the start position, paging with
 * captions off, captions surviving recreation, and share and wallpaper from both menus. They also
 * cover the permission and rationale flows, the direct fallback when no chooser answers, and the
 * menus when wallpaper is restricted.
 */
package com.mivorio.dev542273.app638084;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * A gallery's detail screen (GalleryNNNNN_Content), for each of the six galleries: open, page,
 * captions, and share and wallpaper from the options and long-press menus.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryDetailTest {

    /**
     * The # pattern prints the gallery number without grouping, so gallery 12345 is reported as
     * Gallery12345_Content.
     */
    @Parameters(name = "Gallery{0,number,#}_Content")
    public static List<Object[]> galleries() {
        return TestSupport.galleries();
    }

    private final int gallery;

    public GalleryDetailTest(int gallery) {
        this.gallery = gallery;
    }

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // Runs before every test, so each test starts as if in a new process.
        TestSupport.newProcess();
    }

    private ActivityController<? extends MivorioActivity> open(Integer position) throws ClassNotFoundException {
        Intent intent = new Intent(TestSupport.app(), TestSupport.screen(gallery, "_Content"));
        // A null position leaves the extra out entirely, which tests the default start page.
        if (position != null) {
            intent.putExtra("index_position", position);
        }
        // setup() drives create, start, postCreate, resume and visible, so the pager and the menus
        // are ready when the controller returns.
        return Robolectric.buildActivity(TestSupport.screen(gallery, "_Content"), intent).setup();
    }

    private static PhotoViewPager pager(MivorioActivity detail) {
        return (PhotoViewPager) detail.findViewById(R.id.pager);
    }

    /**
     * The view of a page that the pager holds.
     */
    private static View page(MivorioActivity detail, int position) {
        PhotoViewPager pager = pager(detail);
        // Casts the adapter's item to a Fragment and returns its view, so the page must already be
        // built for the result to be non-null.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static View shownPage(MivorioActivity detail) {
        return page(detail, pager(detail).getCurrentItem());
    }

    private static int captionVisibility(View page) {
        return page.findViewById(R.id.caption).getVisibility();
    }

    private void assertShows(View page, int position) {
        // Title and caption are compared as plain strings against the gallery's resource arrays at
        // the same index.
        assertEquals(TestSupport.array(gallery, "photo_titles")[position], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(TestSupport.array(gallery, "photo_captions")[position], ((TextView) page.findViewById(R.id.caption)).getText().toString());
    }

    private static RoboMenu optionsMenu(MivorioActivity detail) {
        RoboMenu menu = new RoboMenu(detail);
        // The menu is built on a fresh RoboMenu, so any item that onCreateOptionsMenu leaves out
        // is simply absent.
        detail.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void opensAtTheGivenPhotoWithItsTitleAndCaption() throws Exception {
        MivorioActivity detail = open(1).get();
        assertEquals(1, pager(detail).getCurrentItem());
        View page = shownPage(detail);
        assertShows(page, 1);
        assertEquals(View.VISIBLE, captionVisibility(page));
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Waits until the asynchronous load reaches the ImageView before comparing.
        TestSupport.await(() -> photo.getDrawable() != null);
        // A null callback is fine here because the photo is already cached; assertSame proves the
        // view shows the cached instance itself.
        assertSame(ImageCache.getInstance(detail).loadBitmap(TestSupport.photoPath(gallery, 1), null), photo.getDrawable());
        // A detail screen is not among the screens home lists: no up arrow.
        assertEquals(0, detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Without a position, or with the grid's "no position" (-1), it opens at the first photo.
        assertEquals(0, pager(open(null).get()).getCurrentItem());
        assertEquals(0, pager(open(-1).get()).getCurrentItem());
    }

    @Test
    public void pagingShowsTheNextPhotoInTheCurrentCaptionState() throws Exception {
        MivorioActivity detail = open(0).get();
        // Turns captions off while page 0 is shown, before paging away.
        shadowOf(detail).clickMenuItem(R.id.captions);
        pager(detail).setCurrentItem(1);
        // Lets queued main-thread work run, so the new page is built and shown.
        TestSupport.idle();
        assertShows(shownPage(detail), 1);
        // Pages built after the toggle must also come up hidden, which shows the state is passed
        // on to new pages.
        assertEquals(View.GONE, captionVisibility(shownPage(detail)));
        pager(detail).setCurrentItem(2);
        TestSupport.idle();
        assertShows(shownPage(detail), 2);
        assertEquals(View.GONE, captionVisibility(shownPage(detail)));
    }

    @Test
    public void captionsItemHidesAndShowsCaptionsAndTheStateSurvivesRecreation() throws Exception {
        ActivityController<? extends MivorioActivity> controller = open(1);
        assertNotNull(optionsMenu(controller.get()).findItem(R.id.captions));
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, captionVisibility(shownPage(controller.get())));
        // Page 0 neighbours page 1 and is already built, so the toggle must reach pages that
        // already exist, not only the shown one.
        assertEquals(View.GONE, captionVisibility(page(controller.get(), 0)));

        // recreate destroys the activity and rebuilds it from saved state; captions must still be
        // hidden afterwards.
        controller.recreate();
        MivorioActivity recreated = controller.get();
        assertEquals(View.GONE, captionVisibility(shownPage(recreated)));
        shadowOf(recreated).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(shownPage(recreated)));
        // Page 2 neighbours the start page 1 and must follow the restored state once it has been
        // toggled back.
        assertEquals(View.VISIBLE, captionVisibility(page(recreated, 2)));
    }

    @Test
    public void shareFromOptionsAndLongPressMenusOffersTheShownPhoto() throws Exception {
        MivorioActivity detail = open(2).get();
        assertNotNull(optionsMenu(detail).findItem(R.id.share));
        shadowOf(detail).clickMenuItem(R.id.share);
        // Share from the options menu must produce a chooser for the photo at the shown position.
        TestSupport.assertShareChooser(shadowOf(detail).getNextStartedActivity(), TestSupport.photoPath(gallery, 2));
        // The long-press menu on the same photo must produce the same chooser.
        TestSupport.longPressAndPick(shownPage(detail).findViewById(R.id.photo), R.string.photo_context_menu_share);
        TestSupport.assertShareChooser(shadowOf(detail).getNextStartedActivity(), TestSupport.photoPath(gallery, 2));
    }

    @Test
    public void wallpaperFromOptionsAndLongPressMenusWithPermissionOffersNumberedCopies() throws Exception {
        TestSupport.installMediaStore();
        // MediaStore and the storage permission are both prepared, so the wallpaper path can write
        // its copy.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MivorioActivity detail = open(1).get();
        assertNotNull(optionsMenu(detail).findItem(R.id.set_as_wallpaper));
        shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
        // The first copy is named wallpaper.jpg and the next wallpaper1.jpg, so a second request
        // does not reuse the first name.
        TestSupport.assertWallpaperChooser(shadowOf(detail).getNextStartedActivity(), "wallpaper.jpg", TestSupport.photoPath(gallery, 1));
        TestSupport.longPressAndPick(shownPage(detail).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
        TestSupport.assertWallpaperChooser(shadowOf(detail).getNextStartedActivity(), "wallpaper1.jpg", TestSupport.photoPath(gallery, 1));
    }

    @Test
    public void wallpaperWithoutPermissionAsksAndOnlyAGrantFinishes() throws Exception {
        MivorioActivity detail = open(2).get();
        // The helper checks the whole flow; the lambda is the user action that starts it.
        TestSupport.assertWallpaperAsksForPermission(detail,
                () -> shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper), TestSupport.photoPath(gallery, 2));
    }

    @Test
    public void rationaleDialogAsksOnlyOnItsPositiveButton() throws Exception {
        MivorioActivity detail = open(0).get();
        // Same action as the wallpaper item above, here used to reach the rationale dialog.
        TestSupport.assertRationaleAsksOnPositiveButton(detail, () -> shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper));
    }

    @Test
    public void withNoChooserTakerSetsWallpaperDirectlyAndToastsItsChangeOnce() throws Exception {
        MivorioActivity detail = open(0).get();
        TestSupport.assertDirectWallpaperWithoutChooserTaker(detail, () -> shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper));
    }

    @Test
    public void wallpaperItemsAreLeftOutWhenWallpaperIsRestricted() throws Exception {
        // Marks the user as not allowed to set a wallpaper before the screen opens, so the menus
        // are built under the restriction.
        shadowOf(WallpaperManager.getInstance(TestSupport.app())).setIsSetWallpaperAllowed(false);
        MivorioActivity detail = open(0).get();
        RoboMenu menu = optionsMenu(detail);
        // Only the wallpaper item is dropped: captions stays, and the long-press menu keeps just
        // its share entry.
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
        assertEquals(Collections.singletonList(detail.getString(R.string.photo_context_menu_share)),
                TestSupport.longPress(shownPage(detail).findViewById(R.id.photo)));
    }
}

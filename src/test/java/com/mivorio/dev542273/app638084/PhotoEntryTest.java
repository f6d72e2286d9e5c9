/*
 * Feeds two gallery screens a photo_files array whose first entry is empty and whose second has no
 * extension, by subclassing Gallery95951 and Gallery95954_Content so that they return wrapping
 * Resources. The tests pick share and wallpaper from the index's long-press menu and share from
 * the detail screen's options menu, and expect no activity to start. Each test resets the app's
 * singletons first.
 */
package com.mivorio.dev542273.app638084;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A photo_files entry that is empty (no photo) or has no extension, read from resources as the
 * screens read them: the share and wallpaper actions hand on no folder and do not crash.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEntryTest {

    /**
     * The app's resources, with photo_files entry 0 empty and entry 1 without an extension.
     */
    private static Resources withOddEntries(Resources base, int photoFiles) {
        // A fresh Resources over the same assets, metrics and configuration, so only
        // getStringArray differs and every other lookup behaves as in the base.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] array = super.getStringArray(id);
                // Only the photo_files array of the gallery under test is changed; all other
                // arrays pass through untouched.
                if (id == photoFiles) {
                    array[0] = new String("");
                    array[1] = "cross_1";
                }
                return array;
            }
        };
    }

    public static class OddEntriesIndex extends Gallery95951 {
        /**
         * Built on the first call and reused, so every caller in this activity sees the same
         * altered arrays.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                resources = withOddEntries(super.getResources(), R.array.Gallery95951_photo_files);
            }
            return resources;
        }
    }

    public static class OddEntriesDetail extends Gallery95954_Content {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                resources = withOddEntries(super.getResources(), R.array.Gallery95954_photo_files);
            }
            return resources;
        }
    }

    @Before
    public void newProcess() throws ReflectiveOperationException {
        TestSupport.newProcess();
    }

    @Test
    public void indexLongPressMenuHandsOnNothingForAnEmptyOrExtensionlessEntry() {
        // Installs MediaStoreStandIn and grants the storage permission so the wallpaper action
        // gets past its permission request; any start would then have to come from the action
        // itself.
        TestSupport.installMediaStore();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OddEntriesIndex index = Robolectric.buildActivity(OddEntriesIndex.class).setup().get();
        RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
        // Each pick opens a fresh menu from a long-press; position 0 is tried with both actions,
        // position 1 only with wallpaper.
        TestSupport.longPressAndPick(recycler.findViewHolderForAdapterPosition(0).itemView, R.string.photo_context_menu_share);
        TestSupport.longPressAndPick(recycler.findViewHolderForAdapterPosition(0).itemView, R.string.photo_context_menu_wallpaper);
        TestSupport.longPressAndPick(recycler.findViewHolderForAdapterPosition(1).itemView, R.string.photo_context_menu_wallpaper);
        // getNextStartedActivity returns the first queued start, so null means none of the three
        // picks started anything.
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void detailShareOnAnEmptyEntryHandsOnNothing() {
        OddEntriesDetail detail = Robolectric.buildActivity(OddEntriesDetail.class).setup().get();
        // The activity is built without extras; picking share from its options menu must start
        // nothing.
        shadowOf(detail).clickMenuItem(R.id.share);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}

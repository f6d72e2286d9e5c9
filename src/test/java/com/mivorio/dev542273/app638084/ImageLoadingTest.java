/*
 * Exercises photo loading. ImageCache returns null on a miss and delivers the decoded drawable
 * through ImageLoadCallback, then returns the same drawable from memory on the next request. The
 * callback sets the drawable only while the view's tag still equals its path, and clears the tag
 * when it does. A PhotoViewerFragment keeps caption state set before its view exists, applying it
 * later and animating later changes. Each test first clears the ImageCache and Glide singletons.
 */
package com.mivorio.dev542273.app638084;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that loading and showing a photo rest on: the Glide configuration, the cache, the
 * callback's tag check, and a page's caption state.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    @Before
    public void newProcess() throws ReflectiveOperationException {
        TestSupport.newProcess();
    }

    @Test
    public void photoLoadsThroughGlideAsArgb8888AndThenComesFromTheCache() throws Exception {
        String path = TestSupport.photoPath(95954, 0);
        ImageCache cache = ImageCache.getInstance(TestSupport.app());
        ImageView view = new ImageView(TestSupport.app());
        // A view whose tag differs from the path is skipped by the callback, as the next test
        // shows, so without this tag await would time out.
        view.setTag(path);
        assertNull(cache.loadBitmap(path, new ImageLoadCallback(view, path)));
        TestSupport.await(() -> view.getDrawable() != null);
        // A JPEG without alpha would decode as RGB_565 without GlideConfiguration.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) view.getDrawable()).getBitmap().getConfig());
        // A hit is returned directly, so no callback is needed; assertSame requires the very
        // drawable object the view already holds.
        assertSame(view.getDrawable(), cache.loadBitmap(path, null));
    }

    @Test
    public void loadedPhotoIsShownOnlyWhileTheViewStillWaitsForItsPath() {
        BitmapDrawable drawable = new BitmapDrawable(TestSupport.app().getResources(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ImageView recycled = new ImageView(TestSupport.app());
        recycled.setTag("b.jpg");
        // A recycled view: the load for a.jpg arrives after the view was given b.jpg, so the
        // result is dropped and the newer tag kept.
        new ImageLoadCallback(recycled, "a.jpg").onImageLoaded(drawable);
        assertNull(recycled.getDrawable());
        assertEquals("b.jpg", recycled.getTag());

        ImageView waiting = new ImageView(TestSupport.app());
        waiting.setTag("a.jpg");
        new ImageLoadCallback(waiting, "a.jpg").onImageLoaded(drawable);
        assertSame(drawable, waiting.getDrawable());
        assertNull(waiting.getTag());
    }

    @Test
    public void captionStateSetBeforeThePageViewExistsIsAppliedAndLaterChangesFade() {
        PhotoViewerFragment page = PhotoViewerFragment.newInstance(TestSupport.photoPath(95950, 0), "Title", "Caption",
                true, ImageCache.getInstance(TestSupport.app()));
        // Called before the fragment is added, while it has no view yet; the stored state must
        // take effect once the view is created.
        page.setCaptionVisible(false, false);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View caption = page.getView().findViewById(R.id.caption);
        assertEquals(View.GONE, caption.getVisibility());

        page.setCaptionVisible(true, true);
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertNotNull(caption.getAnimation());
    }
}

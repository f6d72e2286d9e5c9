/*
 * Glide target for one cache miss. When the bitmap is ready, it wraps it in a BitmapDrawable using
 * the app's resources, stores it in the cache and then notifies the callback. A caller that asks
 * again later therefore gets this same drawable instance.
 */
package com.mivorio.dev542273.app638084;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * One pending load of ImageCache: the Glide target that caches the decoded photo and hands it
 * to the waiting callback.
 */
public class PendingTask extends SimpleTarget<Bitmap> {

    private final ImageCache imageCache;
    private final String assetPath;
    private final ImageLoadCallback callback;

    PendingTask(ImageCache imageCache, String assetPath, ImageLoadCallback callback) {
        this.imageCache = imageCache;
        this.assetPath = assetPath;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        BitmapDrawable drawable = new BitmapDrawable(imageCache.getContext().getResources(), bitmap);
        // Caching before the callback means that any code reacting to the callback already finds
        // the entry in the cache.
        imageCache.put(assetPath, drawable);
        callback.onImageLoaded(drawable);
    }
}

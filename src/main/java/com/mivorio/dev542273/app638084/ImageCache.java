/*
 * Keeps one app-wide LruCache of decoded asset photos, keyed by asset path. loadBitmap answers a
 * hit at once. On a miss it asks Glide to decode the file from the app's assets into a
 * PendingTask, which later calls put and then the caller's ImageLoadCallback.
 */
package com.mivorio.dev542273.app638084;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;

/**
 * Loads the gallery's asset photos through Glide and keeps the decoded drawables in memory,
 * one cache for the whole app.
 */
public class ImageCache {

    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static ImageCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(Context context) {
        this.context = context;
        // An eighth of the heap, counted in kilobytes.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                // Sizes are in kilobytes to match the limit: a 512x512 ARGB_8888 bitmap is
                // 1,048,576 bytes and counts as 1024.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so the cache never holds on to an activity; the
            // context passed on later calls is ignored.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the asset at once. Otherwise returns null and starts the
     * load; the callback receives the drawable when it arrives.
     */
    public BitmapDrawable loadBitmap(String assetPath, ImageLoadCallback callback) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null) {
            Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                    .into(new PendingTask(this, assetPath, callback));
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }

    Context getContext() {
        return context;
    }
}

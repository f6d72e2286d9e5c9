/*
 * Hands a late drawable to an ImageView only while the view's tag still equals the awaited path,
 * then clears the tag to mark the view as filled.
 */
package com.mivorio.dev542273.app638084;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a photo that arrives later in the view that asked for it. The view's tag holds the asset
 * path it waits for; a recycled view tagged with another path keeps its own image.
 */
public class ImageLoadCallback {

    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // The null tag stops any later callback for this path from replacing the image, and
            // the index tests check it to confirm that a thumbnail arrived.
            imageView.setTag(null);
        }
    }
}

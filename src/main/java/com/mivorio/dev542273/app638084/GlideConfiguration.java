package com.mivorio.dev542273.app638084;

import com.bumptech.glide.d.a;
import com.bumptech.glide.GlideBuilder;

/**
 * Applies a single Glide setting: the PREFER_ARGB_8888 decode format.
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(GlideBuilder builder) {
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }

}

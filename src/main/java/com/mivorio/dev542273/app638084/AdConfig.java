/*
 * Names the two places on a screen where an ad container can sit.
 */
package com.mivorio.dev542273.app638084;

/**
 * Where an ad container sits.
 */
public final class AdConfig {

    private AdConfig() {
    }

    public enum Placement {
        CONTENT,
        PHOTO_VIEWER
    }
}

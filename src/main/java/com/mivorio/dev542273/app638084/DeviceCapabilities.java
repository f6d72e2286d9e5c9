/*
 * Reports whether the current user is barred from setting the wallpaper, using the system
 * WallpaperManager obtained through the stored application context.
 */
package com.mivorio.dev542273.app638084;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device and user allow the app to do.
 */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /**
     * True when this user may not set the wallpaper (API 24 and later report it).
     */
    public static boolean isWallpaperRestricted() {
        // Below API 24 there is no such check, so the result is always false there; on newer
        // releases it relies on the application context having been stored.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !WallpaperManager.getInstance(MivorioApplication.getAppContext()).isSetWallpaperAllowed();
    }
}

/*
 * Returns the theme resource id that the manifest gives the application element, read from
 * ApplicationInfo; 0 means no theme was set.
 */
package com.mivorio.dev542273.app638084;

import android.content.Context;

/**
 * Settings the app starts with.
 */
public final class StartupConfig {

    private StartupConfig() {
    }

    /**
     * The theme resource of the application, as the manifest names it.
     */
    public static int resolveTheme(Context context) {
        return context.getApplicationInfo().theme;
    }
}

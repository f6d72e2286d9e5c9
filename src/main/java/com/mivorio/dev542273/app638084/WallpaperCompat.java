/*
 * Asks PackageManager whether any activity resolves the image attach-data ("set as") intent or the
 * set-wallpaper intent. It can also open the system wallpaper picker through a titled chooser.
 * Both checks use the stored application context, so they need no activity.
 */
package com.mivorio.dev542273.app638084;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Which wallpaper routes the system offers, and the system wallpaper picker.
 */
public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    /**
     * True when an activity takes ACTION_ATTACH_DATA for images ("set as").
     */
    public static boolean isAttachDataSupported() {
        return isAnswered(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when an activity answers ACTION_SET_WALLPAPER, the system wallpaper picker.
     */
    public static boolean isChooserAvailable() {
        return isAnswered(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showChooser(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }

    private static boolean isAnswered(Intent intent) {
        PackageManager packageManager = MivorioApplication.getAppContext().getPackageManager();
        // Flag 0 applies no extra match filtering, and a single resolving activity is enough to
        // return true.
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }
}

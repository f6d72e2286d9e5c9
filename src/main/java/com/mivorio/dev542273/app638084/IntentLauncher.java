/*
 * Routes every screen launch through one static call that passes the intent to the given
 * activity's startActivity.
 */
package com.mivorio.dev542273.app638084;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that the gallery screens open.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

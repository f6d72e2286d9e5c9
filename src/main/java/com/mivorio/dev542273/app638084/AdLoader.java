/*
 * Collapses an ad container rather than filling it: loadAd sets a non-null container to GONE so
 * that the content next to it takes the freed room.
 */
package com.mivorio.dev542273.app638084;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this app: no ad network is reached, and the
 * ad container is collapsed so the screen's content takes its room.
 */
public class AdLoader {

    public static void loadAd(Activity activity, LinearLayout container, AdConfig.Placement placement) {
        // A null container is allowed and is simply skipped.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}

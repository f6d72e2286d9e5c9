/*
 * Base for every screen: each subclass supplies its layout and flags. onCreate calls
 * setContentView() first, so getSupportActionBar reflects the inflated layout and theme. It then
 * shows or hides the action bar and turns on the up arrow when isParentReachable is true.
 * ParentResolver decides reachability by looking for the screen's own class name in its parent's
 * class-name array.
 */
package com.mivorio.dev542273.app638084;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.util.Arrays;

/**
 * Base of every screen: sets the screen's layout and its action bar, which shows the up arrow
 * when the screen is one of those its parent lists.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Class names of the screens that the parent screen lists.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    /**
     * Whether the screen shows the action bar; screens that say nothing show it.
     */
    protected boolean isToolbarEnabled() {
        return true;
    }

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getSupportActionBar; subclasses call super.onCreate first so the layout
        // exists before they look up views.
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme provides none, and then none of the toolbar flags
        // apply.
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Tells whether the parent screen lists an activity, so that the up arrow leads back to it.
     */
    public static class ParentResolver {
        public boolean isReachable(MivorioActivity activity, String style) {
            // Compares fully qualified class names exactly; a name absent from the array gives
            // false.
            return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }
}

/*
 * Checks that the package's launch intent resolves to HomeActivity, and that its list shows six
 * galleries, 95950 to 95955, each titled from a string resource and opening its own Gallery
 * activity when tapped.
 */
package com.mivorio.dev542273.app638084;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher opens the home screen, which lists the six galleries and opens the one
 * tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherOpensHomeScreenThatListsAndOpensTheGalleries() {
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.PACKAGE);
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        ListView list = (ListView) home.findViewById(R.id.list);
        assertEquals(6, list.getCount());
        for (int i = 0; i < 6; i++) {
            int gallery = 95950 + i;
            // Looks the title up by name, so gallery 95952 reads Gallery95952_activity_title; an
            // unknown name yields id 0 and getString then throws.
            int titleId = home.getResources().getIdentifier("Gallery" + gallery + "_activity_title", "string", TestSupport.PACKAGE);
            assertEquals(home.getString(titleId), list.getItemAtPosition(i).toString());
            list.performItemClick(null, i, i);
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // start caused by its own click.
            assertEquals(TestSupport.PACKAGE + ".Gallery" + gallery,
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

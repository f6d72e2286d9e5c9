/*
 * ViewPager subclass for the detail screens that adds one public field, pendingPage, which other
 * code sets and clears; the two constructors cover creation in code and inflation from XML.
 */
package com.mivorio.dev542273.app638084;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The detail screens' pager (R.id.pager in photo_main).
 */
public class PhotoViewPager extends ViewPager {

    /**
     * A page still waiting to be shown; the screens clear it once a page is selected.
     */
    public Object pendingPage;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

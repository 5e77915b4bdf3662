package com.dorvivel.Modern.Tv.Stand;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gallery screens' pager, inflated from photo_main.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * Page view state that the screens clear whenever a page is selected.
     */
    View currentView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Behaves exactly like ViewPager and only offers the constructor used when inflating from a layout
 * file.
 */
package com.brinedor.locker.wallpaper.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the wallpaper viewer (id image_pager in details_imageshow).
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

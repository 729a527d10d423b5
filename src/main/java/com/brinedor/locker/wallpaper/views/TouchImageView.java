/*
 * Adds nothing to ImageView. Its two constructors cover creation in code, as UrlPagerAdapter does,
 * and XML inflation.
 */
package com.brinedor.locker.wallpaper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of one wallpaper viewer page.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

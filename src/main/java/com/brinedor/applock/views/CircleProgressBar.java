/*
 * Round indeterminate spinner whose animation drawable can be tinted with one colour resource.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate round spinner, tinted with the first colour given.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setColorSchemeResources(int... colorResIds) {
        // A null or empty argument leaves the tint unchanged; colours after the first are ignored.
        if (colorResIds == null || colorResIds.length == 0) {
            return;
        }
        int color = getResources().getColor(colorResIds[0]);
        Drawable drawable = getIndeterminateDrawable();
        if (drawable != null) {
            // mutate gives this view its own drawable state, so the filter does not change other
            // spinners that share the same drawable. SRC_IN keeps the shape and replaces its
            // colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}

/*
 * A RelativeLayout that switches its background between enabledColor and a fixed grey whenever its
 * enabled state is set, and keeps asking to be redrawn while a view animation is running.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 自定义view
 */
public class CustomView extends RelativeLayout {

    int enabledColor;
    final int disabledColor = Color.parseColor("#E2E2E2");

    public boolean highlighted = false;
    boolean animating = false;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The color is chosen again on every call, so setting the same state twice repaints the
        // same color.
        if (enabled) {
            setBackgroundColor(enabledColor);
        } else {
            setBackgroundColor(disabledColor);
        }
        invalidate();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        // animating is true between the start and end callbacks of an animation, and onDraw reads
        // it.
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // keep redrawing while an animation runs
        if (animating) {
            // Each draw schedules the next one until onAnimationEnd clears the flag.
            invalidate();
        }
    }

}

/*
 * While animating, each onDraw moves a gradient shader along the text and schedules the next frame
 * 30 ms later, so drawing drives the loop. setAnimating(false) removes the shader, and the loop
 * stops at the next draw.
 */
package com.brinedor.locker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "slide up to unlock" hint; while animating a light band sweeps across the text.
 */
public class TSlideTextView extends TextView {

    private static final int FRAME_MS = 30;

    private boolean animating = false;
    private LinearGradient shimmer;
    private int shimmerWidth;
    private float offset;
    private final Matrix shimmerMatrix = new Matrix();

    public TSlideTextView(Context context) {
        super(context);
    }

    public TSlideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        if (!animating) {
            getPaint().setShader(null);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        if (animating && width > 0) {
            if (shimmer == null || shimmerWidth != width) {
                int color = getCurrentTextColor();
                // The same colour at about half alpha. The band fades from this to full colour and
                // back, and CLAMP keeps text outside the band dim.
                int dim = (color & 0x00FFFFFF) | 0x80000000;
                shimmer = new LinearGradient(-width, 0, 0, 0, new int[]{dim, color, dim},
                        new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
                shimmerWidth = width;
            }
            // Moves a fortieth of the width per frame and wraps at twice the width. At width 400
            // the band goes from off the left edge at 0 to off the right at 800 in 80 frames,
            // about 2.4 s.
            offset = (offset + width / 40f) % (2 * width);
            shimmerMatrix.setTranslate(offset, 0);
            shimmer.setLocalMatrix(shimmerMatrix);
            getPaint().setShader(shimmer);
            postInvalidateDelayed(FRAME_MS);
        }
        super.onDraw(canvas);
    }
}

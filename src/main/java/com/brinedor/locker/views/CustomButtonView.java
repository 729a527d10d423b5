/*
 * Text label for a menu tile that can play a brief shrink-and-return press effect on request.
 */
package com.brinedor.locker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * Menu tile label (text, optionally with a compound drawable) that can play a short press
 * animation.
 */
public class CustomButtonView extends TextView {

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales to 0.9 and back, 100 ms each way, around the centre.
     */
    public void playClickAnimation() {
        ScaleAnimation scale = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(100);
        // One reversed repeat plays the shrink back out, so the effect lasts 200 ms in all. As a
        // view animation it changes only the drawing, not the layout or the touch area.
        scale.setRepeatCount(1);
        scale.setRepeatMode(Animation.REVERSE);
        startAnimation(scale);
    }
}

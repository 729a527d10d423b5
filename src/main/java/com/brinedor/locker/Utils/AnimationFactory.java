/*
 * Builds ready-configured view animations. One factory method returns a rotation about a pivot
 * given relative to the view's own size; the other returns a pixel-offset translation. Neither
 * animation is started here.
 */
package com.brinedor.locker.Utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

    /**
     * Pivots are fractions of the view's own size.
     */
    public static RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees,
                                                        float pivotX, float pivotY, long durationMs,
                                                        boolean linear, int repeatCount) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        animation.setDuration(durationMs);
        // The repeat count is the number of extra runs after the first, so 0 plays once and
        // Animation.INFINITE loops.
        animation.setRepeatCount(repeatCount);
        // Without this, the platform's default accelerate-decelerate interpolator applies, so a
        // repeating spin would visibly slow down and speed up at every turn.
        if (linear) {
            animation.setInterpolator(new LinearInterpolator());
        }
        return animation;
    }

    /**
     * Offsets are absolute pixels.
     */
    public static TranslateAnimation createTranslateAnimation(float fromX, float toX, float fromY,
                                                              float toY, long durationMs,
                                                              boolean fillAfter) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(durationMs);
        // With fillAfter the view stays drawn at the end offset after the animation finishes; with
        // false it jumps back to its layout position.
        animation.setFillAfter(fillAfter);
        return animation;
    }
}

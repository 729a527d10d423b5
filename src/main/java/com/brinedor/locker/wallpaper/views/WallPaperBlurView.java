/*
 * applyBlur delegates to the parent's loadCustomWallpaper. The mask overrides track whether the
 * parent's mask view exists, so setForeMaskColor can be called first.
 */
package com.brinedor.locker.wallpaper.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.brinedor.applock.views.AppLockCommWallpaperView;

/**
 * Blurred wallpaper background of the locker screens: the app's blurred custom wallpaper with an
 * optional colour mask.
 */
public class WallPaperBlurView extends AppLockCommWallpaperView {

    /**
     * Becomes true only after a non-transparent addForeMaskView. A transparent first colour leaves
     * it false, so the next setForeMaskColor adds the mask again.
     */
    private boolean maskAdded = false;

    public WallPaperBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyBlur() {
        loadCustomWallpaper();
    }

    @Override
    public void addForeMaskView(int maskColor) {
        super.addForeMaskView(maskColor);
        if (maskColor != Color.TRANSPARENT) {
            maskAdded = true;
        }
    }

    /**
     * The parent needs addForeMaskView first; here the first call adds the mask.
     */
    @Override
    public void setForeMaskColor(int maskColor) {
        if (maskAdded) {
            super.setForeMaskColor(maskColor);
        } else {
            addForeMaskView(maskColor);
        }
    }
}

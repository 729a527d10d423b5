/*
 * Draws a lock-screen wallpaper as a centre-cropped image that fills this frame, optionally under
 * a single-colour mask. Each load method fetches a bitmap from its own source and records it in
 * wallpaperMode: 0 for loadDefaultWallpaper, 1 for loadCustomWallpaper and 2 for either theme
 * loader. A broadcast receiver registered at construction reloads the wallpaper only when the
 * announced one matches the current mode. It is unregistered on detach.
 */
package com.brinedor.applock.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.locker.config.AppConstants;

public class AppLockCommWallpaperView extends FrameLayout {

    private ImageView wallpaperView;
    private View foreMaskView;

    /**
     * Records which loader ran last. The receiver uses it to ignore wallpapers this view is not
     * showing.
     */
    private int wallpaperMode = 0;

    public AppLockCommWallpaperView(Context context) {
        super(context);
        init();
    }

    public AppLockCommWallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockCommWallpaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        wallpaperView = new ImageView(getContext());
        wallpaperView.setBackgroundColor(Color.TRANSPARENT);
        wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // gravity is set after setLayoutParams, but on the same params object, so it still
        // applies.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wallpaperView.setLayoutParams(params);
        params.gravity = Gravity.CENTER;

        // Index 0 keeps the wallpaper under the mask that addForeMaskView inserts at index 1.
        addView(wallpaperView, 0);

        registerWallpaperReceiver();
    }

    public ImageView getBgImageView() {
        return wallpaperView;
    }

    public void registerWallpaperReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.appLockWallpaperSuccess);
        filter.addAction(AppConstants.appLockBlurWallpaperSuccess);

        getContext().registerReceiver(wallpaperReceiver, filter);
    }

    private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {

        // For example, in mode 1 an appLockWallpaperSuccess broadcast is ignored and
        // appLockBlurWallpaperSuccess reloads the custom bitmap. In mode 2 both are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(AppConstants.appLockWallpaperSuccess)) {

                if (wallpaperMode == 0) {
                    loadDefaultWallpaper();
                }

            } else if (action.equals(AppConstants.appLockBlurWallpaperSuccess)) {

                if (wallpaperMode == 1) {
                    loadCustomWallpaper();
                }

            }
        }
    };

    /**
     * A null bitmap or an exception keeps the image already shown, though the mode still changes
     * to 0.
     */
    public void loadDefaultWallpaper() {

        wallpaperMode = 0;

        Bitmap wallpaperBitmap = null;

        try {

            String wallpaperPath = ThemeManager.getInstance().getCustomWallpaperPath();

            wallpaperBitmap = ThemeFileUtils.loadBitmap(getContext(), "", wallpaperPath);

            if (wallpaperBitmap != null) {
                wallpaperView.setImageBitmap(wallpaperBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A transparent colour adds no mask and leaves foreMaskView as it was. setForeMaskColor and
     * setBlurAlpha need a mask to exist.
     */
    public void addForeMaskView(int maskColor) {
        if (maskColor != Color.TRANSPARENT) {
            foreMaskView = new View(getContext());
            foreMaskView.setBackgroundColor(maskColor);

            LayoutParams params =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            foreMaskView.setLayoutParams(params);
            params.gravity = Gravity.CENTER;

            addView(foreMaskView, 1);
        }
    }

    /**
     * Transparent is ignored, so the current background stays.
     */
    public void setWallpaperBackground(int bgColor) {
        if (bgColor != Color.TRANSPARENT) {
            try {
                wallpaperView.setBackgroundColor(bgColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadCustomWallpaper() {

        wallpaperMode = 1;

        Bitmap wallpaper = null;

        try {
            wallpaper = ThemeManager.getCustomWallpaperBitmap();
            if (wallpaper != null) {
                wallpaperView.setImageBitmap(wallpaper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadNumThemeWallpaper(int themeId, int themeSource) {

        wallpaperMode = 2;

        String bgImagePath = "";

        // 1: bundled in assets, 0: stored on the SD card
        if (themeSource == 1) {
            bgImagePath =
                    "assets://" + AppLockNumThemeInfo.getFolderName(themeId) + "/wallpaper.jpg";
        } else if (themeSource == 0) {
            bgImagePath =
                    ThemeFileUtils.getThemeStore().getThemeRootPath() + "/"
                            + AppLockNumThemeInfo.getFolderName(themeId) + "/wallpaper.jpg";
        }

        if (TextUtils.isEmpty(bgImagePath)) {
            bgImagePath = "assets://theme_0/wallpaper.jpg";
        }

        Bitmap wallpaper = null;

        try {

            wallpaper = ThemeFileUtils.loadBitmap(getContext(), "", bgImagePath);

            if (wallpaper != null) {
                wallpaperView.setImageBitmap(wallpaper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadPatternThemeWallpaper(int themeId, int themeSource) {

        wallpaperMode = 2;

        String bgImagePath = "";

        // 1: bundled in assets, 0: stored on the SD card
        if (themeSource == 1) {
            bgImagePath =
                    "assets://" + AppLockPatternThemeInfo.getFolderName(themeId)
                            + "/wallpaper.jpg";
        } else if (themeSource == 0) {

            // Here the file name comes from the theme info. If the theme is unknown the path stays
            // empty and the theme_3 asset is used.
            AppLockPatternThemeInfo patternThemeInfo =
                    ThemeManager.getInstance().getPatternThemeInfo(themeId);

            if (patternThemeInfo != null) {
                bgImagePath =
                        ThemeFileUtils.getThemeStore().getThemeRootPath()
                                + "/"
                                + AppLockPatternThemeInfo.getFolderName(themeId)
                                + "/"
                                + patternThemeInfo.bgImagePath;
            }
        }

        if (TextUtils.isEmpty(bgImagePath)) {
            bgImagePath = "assets://theme_3/wallpaper.jpg";
        }

        Bitmap wallpaper = null;

        try {
            wallpaper = ThemeFileUtils.loadBitmap(getContext(), "", bgImagePath);

            if (wallpaper != null) {
                wallpaperView.setImageBitmap(wallpaper);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setForeMaskColor(int maskColor) {
        foreMaskView.setBackgroundColor(maskColor);
    }

    /**
     * Fades the wallpaper and the mask together, and needs addForeMaskView to have added a mask
     * first.
     */
    public void setBlurAlpha(float alpha) {

        wallpaperView.setAlpha(alpha);
        foreMaskView.setAlpha(alpha);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // Any failure, such as the receiver not being registered, is ignored.
            getContext().unregisterReceiver(wallpaperReceiver);
        } catch (Exception e) {
        }
    }

}

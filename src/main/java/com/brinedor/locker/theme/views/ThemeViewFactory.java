/*
 * Makes the lock-screen face and fills in its wallpaper. createThemeView gives a ThemeBaseView
 * with an empty wallpaper layer. loadWallpaper then picks a wallpaper file, from the theme's
 * folder or from the user's picked one for the current theme. It falls back to the theme icon
 * through ImageLoader when there is no file or it cannot be decoded.
 */
package com.brinedor.locker.theme.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.FileUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.theme.ThemePathManager;
import com.brinedor.locker.theme.views.model.ThemeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Builds the lock-screen face of a theme.
 */
public class ThemeViewFactory {

    /**
     * The face (clock, hint, action icons) on a transparent ground; hosts that show it alone
     * add the wallpaper with loadWallpaper. Null for a null theme.
     */
    public static ThemeBaseView createThemeView(Context context, ThemeInfo info, int widthPx) {
        if (info == null) {
            return null;
        }
        // Every theme gets the same face for now. Only the null check depends on info.
        return new ThemeBaseView(context);
    }

    /**
     * Puts the theme's wallpaper under the face: the theme's own <root>/theme_<id>/wallpaper.jpg;
     * for the current theme the picked local wallpaper <root>/wallpaper.jpg
     * (LocalWallpaperSelectorActivity) when it is newer; else the theme icon.
     */
    public static void loadWallpaper(ThemeBaseView view, ThemeInfo info, int widthPx) {
        // The black background shows while the icon is still loading, or when neither a file nor
        // an icon exists.
        view.setBackgroundColor(Color.BLACK);
        File wallpaper = findWallpaper(info.themeId);
        // widthPx is passed to FileUtils.loadBitmap. A null bitmap leads to the icon fallback, as
        // does a missing file.
        Bitmap bitmap = wallpaper == null ? null : FileUtils.loadBitmap(wallpaper.getAbsolutePath(), widthPx);
        if (bitmap != null) {
            view.getWallpaperView().setImageBitmap(bitmap);
        } else if (!TextUtils.isEmpty(info.iconUrl)) {
            ImageLoader.getInstance().displayImage(info.iconUrl, view.getWallpaperView(),
                    DisplayOptions.getDefaultOptions());
        }
    }

    private static File findWallpaper(int themeId) {
        String root = ThemePathManager.getInstance().getRootPath();
        File chosen = new File(root + "/theme_" + themeId + "/wallpaper.jpg");
        if (!chosen.exists()) {
            chosen = null;
        }
        // Only the current theme looks at the shared picked file, so previews of other themes keep
        // their own wallpaper.
        if (themeId == PrefsHelper.getInt(AppConstants.currentThemeId, 0)) {
            File picked = new File(root + "/wallpaper.jpg");
            // For current theme 3 with both files present, the picked one is used if it was
            // modified later than theme_3/wallpaper.jpg. A picked file alone is always used.
            if (picked.exists() && (chosen == null || picked.lastModified() > chosen.lastModified())) {
                chosen = picked;
            }
        }
        return chosen;
    }
}

package com.brinedor.applock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.DrawableUtils;
import com.brinedor.locker.Utils.FileUtils;
import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.Utils.cache.ThemeDiskCache;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThemeFileUtils {
    private static ThemeDiskCache themeStore = null;

    public static String getThemeRootPath() {
        return getThemeStore().getThemeRootPath();
    }

    /**
     * Returns null for a null or empty folder name; otherwise, for "a", the result is the theme
     * root followed by "/a".
     */
    public static String getThemePath(String folderName) {
        String result = null;
        if (!TextUtils.isEmpty(folderName)) {
            result = getThemeRootPath() + "/" + folderName;
        }
        return result;
    }

    /**
     * Built on first call from the application context and then reused, so callers never pass a
     * context for paths.
     */
    public static ThemeDiskCache getThemeStore() {
        if (themeStore == null) {
            themeStore = new ThemeDiskCache(LockerApplication.getAppContext(), "applocktheme");
        }

        return themeStore;
    }

    /**
     * Returns null when the file is absent or cannot be decoded; any exception is printed, and the
     * stream is closed in finally whether or not decoding worked.
     */
    public static Bitmap loadBitmapFile(String filePath) {
        Bitmap result = null;
        File file = new File(filePath);
        BufferedInputStream bufferedInputStream = null;
        try {
            if (file.exists()) {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                result = BitmapFactory.decodeStream(bufferedInputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    public static Drawable loadDrawable(Context context, String folderName, String fileName) {
        Drawable result = null;
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.startsWith("assets://")) {
                result = DrawableUtils.loadAssetDrawable(context, fileName.replace("assets://", ""));
            } else if (!TextUtils.isEmpty(folderName)) {
                result = DrawableUtils.loadDrawable(getThemePath(folderName + "/" + fileName));
            } else {
                result = DrawableUtils.loadDrawable(fileName);
            }
        }

        return result;
    }

    public static Bitmap loadBitmap(Context context, String folderName, String fileName) {
        Bitmap result = null;
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.startsWith("assets://")) {
                result = FileUtils.loadAssetBitmap(context, fileName.replace("assets://", ""));
            } else if (!TextUtils.isEmpty(folderName)) {
                result = ThemeFileUtils.loadBitmapFile(getThemePath(folderName + "/" + fileName));
            } else {
                result = FileUtils.loadBitmap(fileName);
            }
        }

        return result;
    }

    public static void copyThemeWallpaper() {
        boolean success = true;
        // Source kind: 1 reads the wallpaper from assets, 0 reads it from the theme folder on
        // disk, anything else fails. It stays 0 when the current theme cannot be found.
        int type = 0;

        boolean blurBackground = PrefsHelper.getBoolean(AppConstants.blurBackground, false);
        int id = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);
        int currentPasswordType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1);
        // Password type 2 always uses assets; types 0 and 1 take fromType from getNumTheme or
        // getPatternThemeInfo for this id.
        if (currentPasswordType == 2) {
            type = 1;
        } else if (currentPasswordType == 0) {
            AppLockNumThemeInfo item = ThemeManager.getInstance().getNumTheme(id);
            if (item != null) {
                type = item.fromType;
            }
        } else if (currentPasswordType == 1) {
            AppLockPatternThemeInfo item = ThemeManager.getInstance().getPatternThemeInfo(id);
            if (item != null) {
                type = item.fromType;
            }
        }
        String wallpaperPath = getThemeStore().getThemeRootPath();
        // The destination is fixed, so each call replaces the single current wallpaper file.
        String currentWallpaperPath = wallpaperPath + "/wallpaper.jpg";
        String configFolderName = null;


        if (type == 1) {
            configFolderName = AppLockNumThemeInfo.getFolderName(id);
            String srcPath = configFolderName + "/wallpaper.jpg";
            File wallpaperPathFile = new File(wallpaperPath);
            if (!wallpaperPathFile.exists()) {
                wallpaperPathFile.mkdir();
            }

            File currentWallpaperFile = new File(currentWallpaperPath);
            if (currentWallpaperFile.exists()) {
                // The old wallpaper is deleted before copying, so a failed copy leaves no
                // wallpaper file rather than the previous one.
                currentWallpaperFile.delete();
            }
            if (blurBackground) {
                ThemeManager.blurWallpaper("assets://" + AppLockNumThemeInfo.getFolderName(id) + "/wallpaper.jpg", 28);

            } else {
                success = FileUtils.copyAsset(LockerApplication.getAppContext(), srcPath, currentWallpaperPath);
            }

        } else if (type == 0) {
            configFolderName = AppLockNumThemeInfo.getFolderName(id);
            String srcPath = getThemeStore().getThemeRootPath() + "/" + configFolderName + "/wallpaper.jpg";
            File srcWallpaperFile = new File(srcPath);
            // If the theme folder has no wallpaper, nothing is deleted and no broadcast is sent.
            if (srcWallpaperFile.exists()) {
                File wallpaperPathFile = new File(wallpaperPath);
                if (!wallpaperPathFile.exists()) {
                    wallpaperPathFile.mkdir();
                }

                File currentWallpaperFile = new File(currentWallpaperPath);
                if (currentWallpaperFile.exists()) {
                    currentWallpaperFile.delete();
                }

                if (blurBackground) {
                    ThemeManager.blurWallpaper(srcPath, 28);

                } else {
                    success = FileUtils.copyFile(srcWallpaperFile, currentWallpaperPath);
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        // Listeners learn of a new wallpaper only through this broadcast; failures are just logged
        // below.
        if (success) {
            Intent intent = new Intent();
            intent.setAction(AppConstants.appLockWallpaperSuccess);
            LockerApplication.getAppContext().sendBroadcast(intent);
        }
        Logger.log("ThemeFileUtils", "ThemeFileUtils" + "拷贝文件：" + success);
    }
}

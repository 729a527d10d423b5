/*
 * onWallpaperSaved runs its steps in order: check the file, decode it shrunk, blur, recycle the
 * source, save, recycle the blurred copy, broadcast. Any failed step returns quietly. clean() only
 * forwards to LockerApplication.recycleBitmap.
 */
package com.brinedor.locker.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.BlurUtil;
import com.brinedor.locker.Utils.FileUtils;
import com.brinedor.locker.config.AppConstants;

import java.io.File;

/**
 * Makes the blurred copy of a newly applied wallpaper and frees wallpaper bitmaps on exit.
 */
public class WallpaperCleaner {

    /** A blurred picture needs no detail: the source is decoded at most this wide. */
    private static final int BLUR_SOURCE_WIDTH = 480;

    /**
     * Blurs the wallpaper file into wallpaper_blur.jpg next to it, then broadcasts
     * AppConstants.wallpaperBlurSuccessAction. Nothing is sent when the file cannot be read or
     * written.
     */
    public static void onWallpaperSaved(String wallpaperPath, int radius) {
        Context context = LockerApplication.getAppContext();
        File source = new File(wallpaperPath);
        if (!source.exists()) {
            return;
        }

        Bitmap bitmap = FileUtils.loadBitmap(wallpaperPath, BLUR_SOURCE_WIDTH);
        if (bitmap == null) {
            return;
        }

        Bitmap blurred = BlurUtil.blur(context, bitmap, radius);
        // The source is recycled right after blurring and must not be used afterwards; nothing
        // below touches it.
        bitmap.recycle();
        if (blurred == null) {
            return;
        }

        // The blurred file goes into the same folder as the wallpaper under the fixed name
        // wallpaper_blur.jpg.
        boolean saved = FileUtils.saveBitmap(blurred, new File(source.getParentFile(), "wallpaper_blur.jpg"), 90);
        blurred.recycle();
        if (saved) {
            context.sendBroadcast(new Intent(AppConstants.wallpaperBlurSuccessAction));
        }
    }

    /**
     * Frees the cropped wallpaper bitmap the application may still hold.
     */
    public static void clean() {
        Context context = LockerApplication.getAppContext();
        // The instanceof check means nothing is freed when getAppContext returns null or some
        // other Context.
        if (context instanceof LockerApplication) {
            ((LockerApplication) context).recycleBitmap();
        }
    }
}

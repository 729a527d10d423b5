/*
 * Turns images into Drawables. Asset images are decoded by FileUtils.loadAssetBitmap and wrapped
 * in a BitmapDrawable that uses the app's resources. File paths are checked for existence and then
 * decoded by Drawable.createFromPath.
 */
package com.brinedor.locker.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Drawables from assets or files; null when missing.
 */
public class DrawableUtils {

    public static Drawable loadAssetDrawable(Context context, String assetPath) {
        Bitmap bitmap = FileUtils.loadAssetBitmap(context, assetPath);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable loadDrawable(String filePath) {
        if (filePath == null || !new File(filePath).exists()) {
            return null;
        }
        // createFromPath also yields null when the file exists but cannot be decoded as an image.
        return Drawable.createFromPath(filePath);
    }
}

/*
 * Resolves the theme folder afresh on every call, so the returned path follows whether external
 * storage is available at that moment.
 */
package com.brinedor.locker.Utils.cache;

import android.content.Context;

import java.io.File;

/**
 * Folder where downloaded themes and the current wallpaper are kept: dirName under the app's
 * external files dir, or under the internal files dir when external storage is unavailable.
 */
public class ThemeDiskCache {

    private final Context context;
    private final String dirName;

    public ThemeDiskCache(Context context, String dirName) {
        this.context = context;
        this.dirName = dirName;
    }

    /**
     * Absolute path of the folder, created when missing.
     */
    public String getThemeRootPath() {
        // getExternalFilesDir returns null when shared storage is unavailable, which is why the
        // internal files dir is the fallback.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

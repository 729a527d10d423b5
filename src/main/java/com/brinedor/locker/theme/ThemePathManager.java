/*
 * Gives the folders under which theme files are kept, below the root of a "lockertheme"
 * ThemeDiskCache made lazily. Paths take the form root/theme_<id>. The public getThemePath uses
 * the current theme from prefs and makes sure its folder exists. The package-level overload only
 * builds the string.
 */
package com.brinedor.locker.theme;

import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.cache.ThemeDiskCache;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import java.io.File;

/**
 * Folders of the lock-screen themes: <root>/theme_<id>, root being the "lockertheme" store.
 */
public class ThemePathManager {

    private static ThemePathManager instance;

    private ThemeDiskCache themeStore;

    public static synchronized ThemePathManager getInstance() {
        if (instance == null) {
            instance = new ThemePathManager();
        }
        return instance;
    }

    public String getRootPath() {
        // Made on first use and reused. Nothing here synchronizes this lazy set.
        if (themeStore == null) {
            themeStore = new ThemeDiskCache(LockerApplication.getAppContext(), "lockertheme");
        }
        return themeStore.getThemeRootPath();
    }

    /**
     * Folder of the current theme (pref CurrentThemeID), created when missing.
     */
    public String getThemePath() {
        // With no theme chosen the pref gives 0, so the folder is theme_0.
        String path = getThemePath(PrefsHelper.getInt(AppConstants.currentThemeId, 0));
        File folder = new File(path);
        if (!folder.exists()) {
            // The result of mkdirs is not checked, so the path comes back even when the folder
            // could not be made.
            folder.mkdirs();
        }
        return path;
    }

    String getThemePath(int themeId) {
        return getRootPath() + "/theme_" + themeId;
    }
}

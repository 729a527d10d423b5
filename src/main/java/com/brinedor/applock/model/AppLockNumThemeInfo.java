/*
 * Plain mutable holder for one number-lock theme. ThemeArchiveUtils overwrites its colours,
 * numberInfo and iconUrl in place after unpacking.
 */
package com.brinedor.applock.model;

/**
 * A number-lock theme. fromType 1 = bundled in assets, 0 = downloaded into the theme store.
 * iconUrl is an "assets://" URI for bundled themes, a file name inside the theme folder for
 * downloaded ones and the remote URL for themes not yet downloaded.
 */
public class AppLockNumThemeInfo {
    public int themeId;
    public int fromType;
    public int cateId;
    public int colorbg;
    public int foreMaskColor;
    public String iconUrl;
    public String zipUrl;
    public String version;
    /**
     * May be null; ThemeArchiveUtils.readNumberInfo then creates one.
     */
    public AppLockNumberViewInfo numberInfo;

    /**
     * Folder of a theme, in assets or in the theme store; the same for every theme kind.
     */
    public static String getFolderName(int themeId) {
        // For example, themeId 12 gives "theme_12". The id is not checked, so -3 gives "theme_-3".
        return "theme_" + themeId;
    }
}

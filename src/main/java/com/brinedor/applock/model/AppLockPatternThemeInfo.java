/*
 * Plain mutable holder for a pattern theme, filled in place by ThemeArchiveUtils after unpacking.
 */
package com.brinedor.applock.model;

/**
 * A pattern-lock theme. Same conventions as {@link AppLockNumThemeInfo}; bgImagePath is the
 * wallpaper's file name inside the theme folder.
 */
public class AppLockPatternThemeInfo {
    public int themeId;
    public int fromType;
    public int colorbg;
    public int foreMaskColor;
    public String iconUrl;
    public String zipUrl;
    public String version;
    /**
     * Set to the wallpaper name when the config gives none, without checking that the file exists.
     */
    public String bgImagePath;
    public AppLockNumberViewInfo numberInfo;

    public static String getFolderName(int themeId) {
        return AppLockNumThemeInfo.getFolderName(themeId);
    }
}

/*
 * Plain holder for a DIY theme. Its folder name comes from AppLockNumThemeInfo, so all theme kinds
 * share one naming scheme.
 */
package com.brinedor.applock.model;

/**
 * A DIY (photo keys) theme. All are bundled (fromType 1).
 */
public class AppLockCustomThemeInfo {
    public int themeId;
    public int fromType;
    public int colorbg;
    public int foreMaskColor;
    public String iconUrl;

    public static String getFolderName(int themeId) {
        return AppLockNumThemeInfo.getFolderName(themeId);
    }
}

/*
 * Holds one theme's fields, read from the bundled assets or the server list, and is Serializable
 * so it can travel as an Intent extra.
 */
package com.brinedor.locker.theme.views.model;

import com.instamag.model.TPhotoComposeInfo;

import java.io.Serializable;

/**
 * A lock-screen theme: bundled (assets/locker_themes.json) or listed by the theme server.
 */
public class ThemeInfo implements Serializable {

    /**
     * Fixed so that serialized copies, such as the one in ThemeDetailsActivity's extra, stay
     * readable while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public int themeId;
    /** 0 = photo theme (one wallpaper photo). */
    public int themeType;
    public String iconUrl;
    public String appStoreUrl;

    /**
     * The photo template of the theme: a photo theme takes one picture. Null for other types.
     */
    public TPhotoComposeInfo getComposeInfo() {
        // Only type 0 has a template. Every other value, including types from the server not known
        // here, gets null.
        if (themeType != 0) {
            return null;
        }
        TPhotoComposeInfo info = new TPhotoComposeInfo();
        info.imageCount = 1;
        return info;
    }
}

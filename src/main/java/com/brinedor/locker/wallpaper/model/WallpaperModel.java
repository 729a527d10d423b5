/*
 * Serializable, so WallpaperActivity can put single models and whole lists into Intent extras.
 */
package com.brinedor.locker.wallpaper.model;

import java.io.Serializable;

/**
 * One wallpaper of the wallpaper grid: thumbnail and full picture URLs (UIL URIs).
 */
public class WallpaperModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String thumb_url;
    public String pic_url;
}

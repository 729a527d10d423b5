/*
 * Plain holder of two URLs, filled through setters. UrlPagerAdapter loads each page from
 * getImageUrl.
 */
package com.brinedor.locker.wallpaper.model;

/**
 * One page of the wallpaper viewer.
 */
public class GRPhotoInfo {

    private String thumbUrl;
    private String imageUrl;

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

package com.instamag.model;

/**
 * Stand-in for the maker's photo-compose template model (not served by any registry): the app
 * reads only how many photos a template takes.
 */
public class TPhotoComposeInfo {
    public int imageCount;
}

package com.instamag.geocoder;

/**
 * Stand-in for the maker's geocoder library (not served by any registry). The app only creates
 * one and calls nothing on it.
 */
public class GeoCoder {
}

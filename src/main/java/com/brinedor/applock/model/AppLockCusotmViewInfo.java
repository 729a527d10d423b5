/*
 * Plain holder tying a DIY theme id to its key images. The list starts empty, never null, so an
 * untouched instance means plain digit keys.
 */
package com.brinedor.applock.model;

import java.util.ArrayList;

/**
 * Key faces of a DIY theme: either empty (plain digit keys) or ten images, index = digit. Each
 * entry is an absolute file path or an "assets://" URI.
 */
public class AppLockCusotmViewInfo {
    public int themeId;
    public ArrayList<String> keyImages = new ArrayList<String>();
}

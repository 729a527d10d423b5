/*
 * Holds one DisplayImageOptions instance for Universal Image Loader. It is built once when the
 * class loads, and every call returns that same instance.
 */
package com.brinedor.locker.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image loader options shared by every screen.
 */
public class DisplayOptions {

    /**
     * Disk cache only. No memory cache: the theme details screens recycle their preview bitmap when
     * detached, and a memory-cached copy would later be handed out recycled.
     */
    private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    public static DisplayImageOptions getDefaultOptions() {
        return DEFAULT_OPTIONS;
    }
}

/*
 * Gathers what a DIY photo-key theme needs, computed on each call rather than cached.
 * getCustomViewInfo probes every digit key's image first in the theme store on disk and then in
 * the assets. getComposeInfo hands out a template only for ids that ThemeManager lists as custom
 * themes. The singleton keeps no state of its own.
 */
package com.brinedor.applock;

import android.content.Context;

import com.brinedor.applock.model.AppLockCusotmViewInfo;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.locker.LockerApplication;
import com.instamag.model.TPhotoComposeInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * What the DIY (photo keys) themes are made of: their key images and the photo template the
 * user fills to make them.
 */
public class AppLockThemeManager {
    /** One photo per digit key. */
    private static final int KEY_COUNT = 10;

    private static AppLockThemeManager instance;

    public static synchronized AppLockThemeManager getInstance() {
        if (instance == null) {
            instance = new AppLockThemeManager();
        }
        return instance;
    }

    private AppLockThemeManager() {
    }

    /**
     * Key n's image is &lt;theme store&gt;/theme_&lt;id&gt;/key_n.jpg (made by the photo picker), else
     * assets://theme_&lt;id&gt;/key_n.jpg. Unless all ten keys have one, keyImages is empty and the
     * keys show plain digits.
     */
    public AppLockCusotmViewInfo getCustomViewInfo(int themeId) {
        AppLockCusotmViewInfo info = new AppLockCusotmViewInfo();
        info.themeId = themeId;

        Context context = LockerApplication.getAppContext();
        String folderName = AppLockCustomThemeInfo.getFolderName(themeId);
        String localFolder = ThemeFileUtils.getThemePath(folderName);
        ArrayList<String> images = new ArrayList<String>(KEY_COUNT);
        // Keys are probed 0 to 9 in order, and the first key with no image anywhere ends the loop
        // and empties the list; a theme missing only key_3 therefore yields zero images, not
        // three.
        for (int n = 0; n < KEY_COUNT; n++) {
            String name = "key_" + n + ".jpg";
            File file = new File(localFolder, name);
            // A file in the store wins over a bundled asset of the same name, so a photo the user
            // picked overrides the default key image.
            if (file.exists()) {
                images.add(file.getAbsolutePath());
            } else if (assetExists(context, folderName + "/" + name)) {
                images.add("assets://" + folderName + "/" + name);
            } else {
                images.clear();
                break;
            }
        }
        info.keyImages = images;
        return info;
    }

    /**
     * The template of a known custom theme: one photo per key; null for an unknown theme.
     */
    public TPhotoComposeInfo getComposeInfo(int themeId) {
        // An id not found in ThemeManager's custom list, such as a number or pattern theme id,
        // gives null.
        if (ThemeManager.getInstance().getCustomThemeInfo(themeId) == null) {
            return null;
        }
        TPhotoComposeInfo composeInfo = new TPhotoComposeInfo();
        composeInfo.imageCount = KEY_COUNT;
        return composeInfo;
    }

    /**
     * Opening the asset is the existence test: the stream is closed unread, and any IOException, a
     * missing asset included, counts as absent.
     */
    private static boolean assetExists(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

/*
 * Installs a downloaded number or pattern theme. unpackTheme finds the theme's store folder from
 * its id, then unzip flattens the archive into that folder and returns the parsed config. The
 * colour, key-text and icon fields of the info are then overwritten from that config, and any key
 * the config lacks keeps its old value. The info passed in is changed in place and also returned,
 * so callers holding a reference see the new values. Nothing is rolled back on failure: files
 * written before an error stay in the folder.
 */
package com.brinedor.applock.a;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockNumberViewInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.locker.Utils.FileUtils;

import cn.trinea.android.common.util.JSONUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unpacks a downloaded theme archive into its folder in the theme store
 * (&lt;root&gt;/theme_&lt;id&gt;/) and takes the theme's settings from its config.json.
 */
public class ThemeArchiveUtils {
    private static final String TAG = "ThemeArchiveUtils";
    /**
     * Only a file with exactly this bare name, after any archive directory is stripped, is read as
     * the theme's settings.
     */
    private static final String CONFIG_NAME = "config.json";
    /**
     * Last fallback for the icon and the pattern background; no check is made that the archive
     * holds it.
     */
    private static final String WALLPAPER_NAME = "wallpaper.jpg";

    /**
     * Returns info updated from the archive (colours, local icon name), or null on any failure.
     */
    public static AppLockNumThemeInfo unpackTheme(byte[] zipBytes, AppLockNumThemeInfo info) {
        // A null info yields null before anything is written to disk.
        if (info == null) {
            return null;
        }
        String folder = ThemeFileUtils.getThemePath(AppLockNumThemeInfo.getFolderName(info.themeId));
        // Null here covers bad input, a read error or an unreadable config. An archive without
        // config.json still passes with an empty object, which leaves every colour field as it
        // was.
        JSONObject config = unzip(zipBytes, folder);
        if (config == null) {
            return null;
        }
        info.colorbg = readColor(config, "colorbg", info.colorbg);
        info.foreMaskColor = readColor(config, "foreMaskColor", info.foreMaskColor);
        info.numberInfo = readNumberInfo(config, info.numberInfo);
        // Must run after unzip, since the icon choice tests which files now exist in the folder.
        info.iconUrl = localIconName(folder, config, info.iconUrl);
        return info;
    }

    /**
     * The pattern twin of {@link #unpackTheme(byte[], AppLockNumThemeInfo)}; same folder rule.
     */
    public static AppLockPatternThemeInfo unpackTheme(byte[] zipBytes, AppLockPatternThemeInfo info) {
        if (info == null) {
            return null;
        }
        String folder = ThemeFileUtils.getThemePath(AppLockPatternThemeInfo.getFolderName(info.themeId));
        JSONObject config = unzip(zipBytes, folder);
        if (config == null) {
            return null;
        }
        info.colorbg = readColor(config, "colorbg", info.colorbg);
        info.foreMaskColor = readColor(config, "foreMaskColor", info.foreMaskColor);
        info.numberInfo = readNumberInfo(config, info.numberInfo);
        info.iconUrl = localIconName(folder, config, info.iconUrl);
        // A value such as "img/bg.png?v=2" is cut to "bg.png". A missing or empty key falls back
        // to the wallpaper name without checking that the file exists.
        String bgImage = baseName(JSONUtils.getString(config, "bgImagePath", ""));
        info.bgImagePath = TextUtils.isEmpty(bgImage) ? WALLPAPER_NAME : bgImage;
        return info;
    }

    /**
     * A colour given as a number or as "#RRGGBB" / "#AARRGGBB"; def when absent or unreadable.
     */
    public static int readColor(JSONObject json, String key, int def) {
        // A null config behaves like a missing key. Numbers go through intValue, so an ARGB value
        // stored as the long 4294967295 wraps to the int -1, which is 0xFFFFFFFF.
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.length() > 0) {
                try {
                    // Color.parseColor throws IllegalArgumentException for text it cannot read,
                    // such as "#12345", and that maps to def. It also accepts the colour names
                    // Android knows, such as "red".
                    return Color.parseColor(text);
                } catch (IllegalArgumentException e) {
                    return def;
                }
            }
        }
        return def;
    }

    /**
     * The key and tip text colours from config over numberInfo's (a new one when null).
     */
    public static AppLockNumberViewInfo readNumberInfo(JSONObject config, AppLockNumberViewInfo numberInfo) {
        // A numberInfo passed in is changed in place, so every holder of that instance sees the
        // new colours.
        if (numberInfo == null) {
            numberInfo = new AppLockNumberViewInfo();
        }
        numberInfo.tipTextColor = readColor(config, "tipTextColor", numberInfo.tipTextColor);
        numberInfo.keyTextColor = readColor(config, "keyTextColor", numberInfo.keyTextColor);
        return numberInfo;
    }

    /**
     * Downloaded themes name their icon by a file in their folder: config's iconUrl, else the
     * file the remote icon URL names, else the wallpaper.
     */
    private static String localIconName(String folder, JSONObject config, String remoteIconUrl) {
        // Each candidate is used only if the file exists in the folder. A remote URL such as
        // ".../icons/a.png?x=1" yields "a.png", which is used only when unpacking wrote that file.
        String name = baseName(JSONUtils.getString(config, "iconUrl", ""));
        if (TextUtils.isEmpty(name) || !new File(folder, name).exists()) {
            name = baseName(remoteIconUrl);
        }
        if (TextUtils.isEmpty(name) || !new File(folder, name).exists()) {
            // Chosen even when the archive has no wallpaper file.
            name = WALLPAPER_NAME;
        }
        return name;
    }

    /**
     * Drops any query and every directory part. Null gives an empty string, and so does a path
     * ending in '/'.
     */
    private static String baseName(String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes every file of the archive into folderPath by its bare name (archives may hold the
     * files under a directory). Returns config.json's content, an empty object when there is
     * none, or null when nothing could be unpacked.
     */
    private static JSONObject unzip(byte[] zipBytes, String folderPath) {
        // Checked before the folder is created, so bad input leaves the disk untouched.
        if (zipBytes == null || zipBytes.length == 0 || TextUtils.isEmpty(folderPath)) {
            return null;
        }
        File folder = new File(folderPath);
        // The result of mkdirs is not checked; a folder that could not be made shows up as an
        // IOException from the first FileOutputStream.
        folder.mkdirs();
        int files = 0;
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new ByteArrayInputStream(zipBytes));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                // Because names are flattened, two entries with the same bare name in different
                // directories overwrite each other, and the later one wins.
                String name = baseName(entry.getName());
                if (entry.isDirectory() || name.length() == 0) {
                    continue;
                }
                OutputStream out = new FileOutputStream(new File(folder, name));
                try {
                    int n;
                    // zip.read returns -1 at the end of the current entry, so this loop copies one
                    // entry only, and getNextEntry then moves on.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                // Counts written files, so an archive holding only directories is rejected below.
                files++;
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot unpack into " + folderPath, e);
            // Partly written files stay in the folder.
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (files == 0) {
            return null;
        }

        File configFile = new File(folder, CONFIG_NAME);
        if (!configFile.exists()) {
            // An empty object makes every reader fall back to the values already in the info.
            return new JSONObject();
        }
        try {
            // A config that is not a JSON object, such as an array, raises JSONException and
            // returns null. That fails the whole unpack even though the files are already written.
            return new JSONObject(FileUtils.readText(new FileInputStream(configFile)));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "bad " + configFile, e);
            return null;
        }
    }
}

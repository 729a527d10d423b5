/*
 * Holds the app-lock themes in memory and loads them lazily. loadThemes fills the installed lists
 * from the bundled asset and then from the downloaded JSON in prefs. Every public accessor first
 * calls ensureLoaded under the instance lock. Downloads enter through addNumTheme and
 * addPatternTheme, which update both the installed list and the merged list and rewrite only the
 * fromType 0 entries to prefs. Lookups try the installed list before the merged one. The wallpaper
 * methods are static and use the class lock instead, caching one decoded bitmap keyed by the
 * file's time and size.
 */
package com.brinedor.applock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.brinedor.applock.a.ThemeArchiveUtils;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockNumberViewInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.json.JsonUtils;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.BlurUtil;
import com.brinedor.locker.Utils.FileUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import cn.trinea.android.common.util.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registry of the app-lock password themes: the bundled ones listed in
 * assets/applock_themes.json (fromType 1) and the downloaded ones (fromType 0), which are kept in
 * the sysconfig prefs so they survive a restart. It also keeps the merged local + online lists
 * that the theme lists mirror, and the current lock wallpaper.
 */
public class ThemeManager {
    private static final String TAG = "ThemeManager";
    private static final String THEMES_ASSET = "applock_themes.json";
    /**
     * Pref keys holding JSON arrays of downloaded themes in the form written by numThemeToJson and
     * patternThemeToJson; readPrefArray parses them back.
     */
    private static final String PREF_DOWNLOADED_NUM = "DownloadedNumThemes";
    private static final String PREF_DOWNLOADED_PATTERN = "DownloadedPatternThemes";
    /**
     * Name of the lock wallpaper file under the theme root; it is also the default bgImagePath of
     * pattern themes.
     */
    private static final String WALLPAPER_NAME = "wallpaper.jpg";

    private static ThemeManager instance;

    // Last decoded lock wallpaper, reused while the file is unchanged.
    private static Bitmap wallpaperCache;
    /**
     * Holds "lastModified:length" of the file at the time wallpaperCache was decoded; any mismatch
     * forces a new decode.
     */
    private static String wallpaperCacheKey;

    /**
     * Set only at the end of loadThemes, so a load that throws partway is tried again on the next
     * access.
     */
    private boolean loaded = false;

    // Installed themes: bundled and downloaded.
    private final ArrayList<AppLockNumThemeInfo> numThemes = new ArrayList<AppLockNumThemeInfo>();
    private final ArrayList<AppLockPatternThemeInfo> patternThemes = new ArrayList<AppLockPatternThemeInfo>();
    /**
     * Custom themes come only from the bundled asset; nothing adds to this list after loading.
     */
    private final ArrayList<AppLockCustomThemeInfo> customThemes = new ArrayList<AppLockCustomThemeInfo>();

    // Merged local + online lists; the theme lists clear and refill them.
    private final ArrayList<AppLockNumThemeInfo> currentNumThemes = new ArrayList<AppLockNumThemeInfo>();
    /**
     * These two are handed out live rather than copied, so callers that clear and refill them
     * change what getNumTheme and getPatternThemeInfo fall back on.
     */
    private final ArrayList<AppLockPatternThemeInfo> patternThemeList = new ArrayList<AppLockPatternThemeInfo>();

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private ThemeManager() {
    }

    /**
     * (Re)reads the bundled and downloaded themes; the merged lists start again from them.
     */
    public synchronized void loadThemes() {
        // All three installed lists are cleared first, so a reload drops any theme no longer in
        // the asset or prefs.
        numThemes.clear();
        patternThemes.clear();
        customThemes.clear();

        // bundled is null when the asset cannot be read or parsed, and each loop below guards
        // against a null array.
        JSONObject bundled = readAssetJson(LockerApplication.getAppContext(), THEMES_ASSET);
        JSONArray array = JsonUtils.getJSONArray(bundled, "num");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = JsonUtils.getJSONObject(array, i);
            if (item != null) {
                AppLockNumThemeInfo info = numThemeFromJson(item);
                // Bundled entries are loaded before downloaded ones, so a downloaded theme with
                // the same themeId replaces the bundled entry in place and keeps its position.
                info.fromType = 1;
                putNumTheme(numThemes, info);
            }
        }
        array = JsonUtils.getJSONArray(bundled, "pattern");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = JsonUtils.getJSONObject(array, i);
            if (item != null) {
                AppLockPatternThemeInfo info = patternThemeFromJson(item);
                info.fromType = 1;
                putPatternTheme(patternThemes, info);
            }
        }
        array = JsonUtils.getJSONArray(bundled, "custom");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = JsonUtils.getJSONObject(array, i);
            if (item != null) {
                // Custom entries are appended without checking for duplicates, so
                // getCustomThemeInfo finds the first entry with a given themeId.
                AppLockCustomThemeInfo info = new AppLockCustomThemeInfo();
                info.themeId = JSONUtils.getInt(item, "themeId", 0);
                info.iconUrl = JSONUtils.getString(item, "iconUrl", "");
                info.colorbg = ThemeArchiveUtils.readColor(item, "colorbg", 0);
                info.foreMaskColor = ThemeArchiveUtils.readColor(item, "foreMaskColor", 0);
                info.fromType = 1;
                customThemes.add(info);
            }
        }

        // readPrefArray never returns null, so these loops need no null check.
        array = readPrefArray(PREF_DOWNLOADED_NUM);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                AppLockNumThemeInfo info = numThemeFromJson(item);
                info.fromType = 0;
                putNumTheme(numThemes, info);
            }
        }
        array = readPrefArray(PREF_DOWNLOADED_PATTERN);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                AppLockPatternThemeInfo info = patternThemeFromJson(item);
                info.fromType = 0;
                putPatternTheme(patternThemes, info);
            }
        }

        // The merged lists start again from the installed ones, which drops any online entries a
        // caller had placed there.
        currentNumThemes.clear();
        currentNumThemes.addAll(numThemes);
        patternThemeList.clear();
        patternThemeList.addAll(patternThemes);
        loaded = true;
    }

    /**
     * Called only from synchronized accessors, so the load runs on the first access, and again
     * only when loadThemes is called directly.
     */
    private void ensureLoaded() {
        if (!loaded) {
            loadThemes();
        }
    }

    // ---------------------------------------------------------------- number themes

    /**
     * An installed theme first, else one of the merged list; null when unknown.
     */
    public synchronized AppLockNumThemeInfo getNumTheme(int themeId) {
        ensureLoaded();
        // Installed themes win, so a merged-list entry is returned only for an id that is not
        // installed.
        for (AppLockNumThemeInfo info : numThemes) {
            if (info.themeId == themeId) {
                return info;
            }
        }
        for (AppLockNumThemeInfo info : currentNumThemes) {
            // The merged list may hold nulls, which are skipped here.
            if (info != null && info.themeId == themeId) {
                return info;
            }
        }
        return null;
    }

    /**
     * The installed number themes (a copy).
     */
    public synchronized ArrayList<AppLockNumThemeInfo> getNumThemes() {
        ensureLoaded();
        return new ArrayList<AppLockNumThemeInfo>(numThemes);
    }

    /**
     * Returns the live merged list, not a copy; the lock is held only while the list is handed
     * out, so callers then change it without this lock.
     */
    public synchronized ArrayList<AppLockNumThemeInfo> getCurrentNumThemes() {
        ensureLoaded();
        return currentNumThemes;
    }

    public synchronized boolean isNumThemeDownloaded(int themeId) {
        ensureLoaded();
        // Downloaded here means installed, and bundled themes also answer true because they sit in
        // numThemes too.
        for (AppLockNumThemeInfo info : numThemes) {
            if (info.themeId == themeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a downloaded theme and persists the downloaded list.
     */
    public synchronized void addNumTheme(AppLockNumThemeInfo info) {
        if (info == null) {
            return;
        }
        ensureLoaded();
        // In the installed list the theme replaces an entry with the same themeId or is appended.
        // In the merged list it only replaces an existing entry and is never appended.
        putNumTheme(numThemes, info);
        replaceNumTheme(currentNumThemes, info);

        // The whole downloaded set is rewritten each time, from fromType 0 entries only, so
        // bundled themes never reach prefs; with two bundled themes and one downloaded theme, the
        // pref holds a one-element array.
        JSONArray array = new JSONArray();
        for (AppLockNumThemeInfo item : numThemes) {
            if (item.fromType == 0) {
                array.put(numThemeToJson(item));
            }
        }
        PrefsHelper.putString(PREF_DOWNLOADED_NUM, array.toString());
    }

    // ---------------------------------------------------------------- pattern themes

    public synchronized AppLockPatternThemeInfo getPatternThemeInfo(int themeId) {
        ensureLoaded();
        for (AppLockPatternThemeInfo info : patternThemes) {
            if (info.themeId == themeId) {
                return info;
            }
        }
        for (AppLockPatternThemeInfo info : patternThemeList) {
            if (info != null && info.themeId == themeId) {
                return info;
            }
        }
        return null;
    }

    /**
     * Seeds the pattern list and holds the merged local + online list its callers write back.
     */
    public synchronized ArrayList<AppLockPatternThemeInfo> getPatternThemeList() {
        ensureLoaded();
        return patternThemeList;
    }

    public synchronized boolean isPatternThemeDownloaded(int themeId) {
        ensureLoaded();
        for (AppLockPatternThemeInfo info : patternThemes) {
            if (info.themeId == themeId) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addPatternTheme(AppLockPatternThemeInfo info) {
        if (info == null) {
            return;
        }
        ensureLoaded();
        // Same two-list update as addNumTheme: the theme replaces or is appended in the installed
        // list, and only replaces in the merged list.
        putPatternTheme(patternThemes, info);
        replacePatternTheme(patternThemeList, info);

        // As with number themes, only fromType 0 entries are written, and the full set is
        // rewritten each time.
        JSONArray array = new JSONArray();
        for (AppLockPatternThemeInfo item : patternThemes) {
            if (item.fromType == 0) {
                array.put(patternThemeToJson(item));
            }
        }
        PrefsHelper.putString(PREF_DOWNLOADED_PATTERN, array.toString());
    }

    // ---------------------------------------------------------------- custom themes

    public synchronized AppLockCustomThemeInfo getCustomThemeInfo(int themeId) {
        ensureLoaded();
        for (AppLockCustomThemeInfo info : customThemes) {
            if (info.themeId == themeId) {
                return info;
            }
        }
        return null;
    }

    /**
     * A copy, so callers cannot change the installed list.
     */
    public synchronized ArrayList<AppLockCustomThemeInfo> getCustomThemes() {
        ensureLoaded();
        return new ArrayList<AppLockCustomThemeInfo>(customThemes);
    }

    /**
     * Custom themes are all bundled, so a known one is on the device.
     */
    public synchronized boolean isCustomThemeDownloaded(int themeId) {
        // Goes through the lookup, which also triggers loading on first use.
        return getCustomThemeInfo(themeId) != null;
    }

    // ---------------------------------------------------------------- wallpaper

    /**
     * The lock wallpaper in use, written by ThemeFileUtils.copyThemeWallpaper and blurWallpaper.
     */
    public String getCustomWallpaperPath() {
        // Built from the theme root on each call; the file may not exist yet.
        return ThemeFileUtils.getThemeRootPath() + "/" + WALLPAPER_NAME;
    }

    /**
     * While the file is unchanged, every caller gets the same cached Bitmap object.
     */
    public static Bitmap getCustomWallpaperBitmap() {
        File file = new File(getInstance().getCustomWallpaperPath());
        synchronized (ThemeManager.class) {
            // A missing file also clears the cache, so a deleted wallpaper is not shown from
            // memory.
            if (!file.exists()) {
                wallpaperCache = null;
                wallpaperCacheKey = null;
                return null;
            }
            // For example, a file last modified at 1000 with 204800 bytes gives the key
            // "1000:204800"; a rewrite changes the time or the size and so changes the key.
            String key = file.lastModified() + ":" + file.length();
            // A bitmap recycled elsewhere is also decoded again. If decodeFile returns null, that
            // null is cached with the key, and the next call decodes again because wallpaperCache
            // is null.
            if (wallpaperCache == null || wallpaperCache.isRecycled() || !key.equals(wallpaperCacheKey)) {
                wallpaperCache = BitmapFactory.decodeFile(file.getAbsolutePath());
                wallpaperCacheKey = key;
            }
            return wallpaperCache;
        }
    }

    /**
     * Blurs a wallpaper (file path or "assets://" URI) into the lock wallpaper file, then
     * announces it. Runs on the calling thread; nothing is written when the source cannot be read.
     */
    public static void blurWallpaper(String srcPath, int radius) {
        // Decoding, blurring and writing all run before any lock is taken; only releaseResources
        // at the end takes the class lock.
        Context context = LockerApplication.getAppContext();
        Bitmap source = ThemeFileUtils.loadBitmap(context, "", srcPath);
        if (source == null) {
            Log.w(TAG, "blurWallpaper: cannot read " + srcPath);
            return;
        }
        Bitmap blurred = BlurUtil.blur(context, source, radius);
        // The blur may hand back the source itself, so the source is recycled only when a separate
        // bitmap came back and the bitmap to be saved stays usable.
        if (blurred != source) {
            source.recycle();
        }
        if (blurred == null) {
            return;
        }
        File out = new File(getInstance().getCustomWallpaperPath());
        // On a failed write the cache is kept and no broadcast is sent, so receivers only hear of
        // a wallpaper that is on disk.
        if (!FileUtils.saveBitmap(blurred, out, 90)) {
            Log.w(TAG, "blurWallpaper: cannot write " + out);
            return;
        }
        // The cache is cleared before the broadcast, so the next getCustomWallpaperBitmap decodes
        // the new file even if its time-and-size key happened to match the old one.
        releaseResources();
        context.sendBroadcast(new Intent(AppConstants.appLockBlurWallpaperSuccess));
    }

    /**
     * Drops the cached wallpaper bitmap (not recycled: a view may still show it).
     */
    public static void releaseResources() {
        synchronized (ThemeManager.class) {
            wallpaperCache = null;
            wallpaperCacheKey = null;
        }
    }

    // ---------------------------------------------------------------- list entries and JSON

    private static void putNumTheme(ArrayList<AppLockNumThemeInfo> list, AppLockNumThemeInfo info) {
        // themeId is the identity: a second theme with the same id replaces the first in place and
        // keeps the list order.
        if (!replaceNumTheme(list, info)) {
            list.add(info);
        }
    }

    /**
     * Returns whether a slot was replaced. putNumTheme uses the result to decide whether to
     * append, and addNumTheme calls this alone so the merged list never grows.
     */
    private static boolean replaceNumTheme(ArrayList<AppLockNumThemeInfo> list, AppLockNumThemeInfo info) {
        for (int i = 0; i < list.size(); i++) {
            // Null slots are skipped, but info itself must not be null.
            if (list.get(i) != null && list.get(i).themeId == info.themeId) {
                list.set(i, info);
                return true;
            }
        }
        return false;
    }

    private static void putPatternTheme(ArrayList<AppLockPatternThemeInfo> list, AppLockPatternThemeInfo info) {
        if (!replacePatternTheme(list, info)) {
            list.add(info);
        }
    }

    private static boolean replacePatternTheme(ArrayList<AppLockPatternThemeInfo> list, AppLockPatternThemeInfo info) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).themeId == info.themeId) {
                list.set(i, info);
                return true;
            }
        }
        return false;
    }

    private static AppLockNumThemeInfo numThemeFromJson(JSONObject json) {
        AppLockNumThemeInfo info = new AppLockNumThemeInfo();
        // Missing keys fall back to the given defaults, so an entry without a themeId reads as 0.
        info.themeId = JSONUtils.getInt(json, "themeId", 0);
        info.cateId = JSONUtils.getInt(json, "cateId", 0);
        info.iconUrl = JSONUtils.getString(json, "iconUrl", "");
        info.zipUrl = JSONUtils.getString(json, "zipUrl", "");
        info.version = JSONUtils.getString(json, "version", "");
        info.colorbg = ThemeArchiveUtils.readColor(json, "colorbg", 0);
        info.foreMaskColor = ThemeArchiveUtils.readColor(json, "foreMaskColor", 0);
        info.numberInfo = ThemeArchiveUtils.readNumberInfo(json, null);
        return info;
    }

    private static AppLockPatternThemeInfo patternThemeFromJson(JSONObject json) {
        AppLockPatternThemeInfo info = new AppLockPatternThemeInfo();
        info.themeId = JSONUtils.getInt(json, "themeId", 0);
        info.iconUrl = JSONUtils.getString(json, "iconUrl", "");
        info.zipUrl = JSONUtils.getString(json, "zipUrl", "");
        info.version = JSONUtils.getString(json, "version", "");
        // A missing bgImagePath falls back to the shared wallpaper name, and patternThemeToJson
        // applies the same fallback when writing, so the value survives a round trip through
        // prefs.
        info.bgImagePath = JSONUtils.getString(json, "bgImagePath", WALLPAPER_NAME);
        info.colorbg = ThemeArchiveUtils.readColor(json, "colorbg", 0);
        info.foreMaskColor = ThemeArchiveUtils.readColor(json, "foreMaskColor", 0);
        info.numberInfo = ThemeArchiveUtils.readNumberInfo(json, null);
        return info;
    }

    private static JSONObject numThemeToJson(AppLockNumThemeInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("themeId", info.themeId);
            json.put("cateId", info.cateId);
            // Null strings are stored as empty, which matches the "" defaults used when they are
            // read back.
            json.put("iconUrl", info.iconUrl == null ? "" : info.iconUrl);
            json.put("zipUrl", info.zipUrl == null ? "" : info.zipUrl);
            json.put("version", info.version == null ? "" : info.version);
            json.put("colorbg", info.colorbg);
            json.put("foreMaskColor", info.foreMaskColor);
            putNumberInfo(json, info.numberInfo);
        } catch (JSONException ignored) {
        }
        return json;
    }

    private static JSONObject patternThemeToJson(AppLockPatternThemeInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("themeId", info.themeId);
            json.put("iconUrl", info.iconUrl == null ? "" : info.iconUrl);
            json.put("zipUrl", info.zipUrl == null ? "" : info.zipUrl);
            json.put("version", info.version == null ? "" : info.version);
            json.put("bgImagePath", TextUtils.isEmpty(info.bgImagePath) ? WALLPAPER_NAME : info.bgImagePath);
            json.put("colorbg", info.colorbg);
            json.put("foreMaskColor", info.foreMaskColor);
            putNumberInfo(json, info.numberInfo);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Only the two text colours are written, at the top level of the theme object; a null
     * numberInfo writes neither key.
     */
    private static void putNumberInfo(JSONObject json, AppLockNumberViewInfo numberInfo) throws JSONException {
        if (numberInfo != null) {
            json.put("tipTextColor", numberInfo.tipTextColor);
            json.put("keyTextColor", numberInfo.keyTextColor);
        }
    }

    private static JSONArray readPrefArray(String key) {
        // A missing pref reads as "" and gives an empty array. Corrupt JSON is logged and also
        // gives an empty array, and the next add call then rewrites the pref from what is in
        // memory.
        String text = PrefsHelper.getString(key, "");
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONArray(text);
            } catch (JSONException e) {
                Log.w(TAG, "bad " + key + " pref", e);
            }
        }
        return new JSONArray();
    }

    private static JSONObject readAssetJson(Context context, String assetName) {
        try {
            // Any IO or parse error yields null, which loadThemes treats as having no bundled
            // themes.
            return new JSONObject(FileUtils.readText(context.getAssets().open(assetName)));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "cannot read " + assetName, e);
            return null;
        }
    }
}

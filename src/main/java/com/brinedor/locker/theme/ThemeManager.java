/*
 * Keeps the list of known themes. The bundled ones are read once from assets and cached. Online
 * themes the user has applied are stored as a JSON array in a pref and read again on every call.
 * getThemes joins the two, bundled first, and the lookups by ID and current theme search that
 * joined list. addTheme writes to the pref through ThemeJsonParser.toJson, and readThemes reads it
 * back with parseTheme.
 */
package com.brinedor.locker.theme;

import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.FileUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.theme.views.model.ThemeInfo;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Registry of lock-screen themes: the bundled ones (assets/locker_themes.json) plus online ones
 * the user has put to use (kept in pref "LockerUsedThemes" so the current theme stays known).
 */
public class ThemeManager {

    private static final String USED_THEMES_KEY = "LockerUsedThemes";

    private static ThemeManager instance;

    private ArrayList<ThemeInfo> bundledThemes;

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * Bundled themes, then used online ones. A new list on every call.
     */
    public ArrayList<ThemeInfo> getThemes() {
        // Copied so callers can change the returned list without touching the cached bundled list.
        ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>(getBundledThemes());
        themes.addAll(readThemes(PrefsHelper.getString(USED_THEMES_KEY, "[]")));
        return themes;
    }

    public ThemeInfo getThemeById(int themeId) {
        for (ThemeInfo info : getThemes()) {
            // The first match wins, so a bundled theme hides a saved online one with the same ID.
            if (info.themeId == themeId) {
                return info;
            }
        }
        return null;
    }

    /**
     * The theme in pref CurrentThemeID; null when none is chosen (0) or it is unknown.
     */
    public ThemeInfo getCurrentThemeInfo() {
        int themeId = PrefsHelper.getInt(AppConstants.currentThemeId, 0);
        if (themeId == 0) {
            return null;
        }
        return getThemeById(themeId);
    }

    /**
     * Remembers a theme from the online list when it is put to use.
     */
    public void addTheme(ThemeInfo info) {
        // Themes already known, bundled or saved, are not added again, so the pref holds each ID
        // once.
        if (info == null || getThemeById(info.themeId) != null) {
            return;
        }
        JSONArray used;
        try {
            used = new JSONArray(PrefsHelper.getString(USED_THEMES_KEY, "[]"));
        } catch (Exception e) {
            // A pref that cannot be parsed is replaced by an array holding only this theme.
            used = new JSONArray();
        }
        used.put(ThemeJsonParser.toJson(info));
        PrefsHelper.putString(USED_THEMES_KEY, used.toString());
    }

    /**
     * Synchronized so concurrent first callers read the asset only once. A failed read caches an
     * empty list and is not retried.
     */
    private synchronized ArrayList<ThemeInfo> getBundledThemes() {
        if (bundledThemes == null) {
            String json = "[]";
            try {
                json = FileUtils.readText(LockerApplication.getAppContext().getAssets().open("locker_themes.json"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundledThemes = readThemes(json);
        }
        return bundledThemes;
    }

    private static ArrayList<ThemeInfo> readThemes(String json) {
        ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped. Text that is not an array at all ends
                // in the catch with an empty list.
                if (array.optJSONObject(i) != null) {
                    themes.add(ThemeJsonParser.parseTheme(array.optJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return themes;
    }
}

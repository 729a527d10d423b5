/*
 * Turns the server's pattern theme list into the list the pattern screen shows. It keeps the
 * server's order and reuses the existing objects for themes that are already known. Known themes
 * are resolved through ThemeManager, which prefers the installed entry, so a downloaded theme
 * shows as installed. Only the URL path is defined here; ThemeListParser supplies the rest.
 */
package com.brinedor.applock.a;

import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockNumberViewInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.json.JsonUtils;

import cn.trinea.android.common.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online pattern theme list; the pattern twin of ThemeListParser.
 */
public class GiftThemeApi {

    public static String getUrl() {
        return ThemeListParser.getServerUrl("/applocker/theme/theme_pattern_list_out.json");
    }

    /**
     * The server's list ({"status":1,"data":[…]}) in its order: a theme already in local is given
     * as the installed entry (else the local one), any other as a new entry with fromType 0.
     * Null when the answer holds no themes.
     */
    public static ArrayList<AppLockPatternThemeInfo> mergePatternThemes(ArrayList<AppLockPatternThemeInfo> local, JSONObject json) {
        // Any status other than 1 rejects the whole answer.
        if (JsonUtils.getInt(json, "status") != 1) {
            return null;
        }
        JSONArray data = JsonUtils.getJSONArray(json, "data");
        if (data == null || data.length() == 0) {
            return null;
        }
        ArrayList<AppLockPatternThemeInfo> list = new ArrayList<AppLockPatternThemeInfo>();
        // Null items are skipped, so the result can be shorter than data, and if every item is
        // skipped the result is null rather than an empty list.
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = JsonUtils.getJSONObject(data, i);
            if (item == null) {
                continue;
            }
            int themeId = JsonUtils.getInt(item, "themeId");
            // local only decides whether the id is known; the object added is ThemeManager's entry
            // when it has one.
            AppLockPatternThemeInfo known = findTheme(local, themeId);
            if (known != null) {
                // For example, local holds theme 5 and the server lists 5 and 8: 5 comes back as
                // ThemeManager's entry for 5, and 8 as a new entry built from the JSON.
                AppLockPatternThemeInfo installed = ThemeManager.getInstance().getPatternThemeInfo(themeId);
                list.add(installed != null ? installed : known);
            } else {
                AppLockPatternThemeInfo info = new AppLockPatternThemeInfo();
                // New entries take only the id, URLs and version from the server. The colours keep
                // their defaults, bgImagePath is the shared wallpaper name, and numberInfo is a
                // blank object, so later code never meets a null numberInfo.
                info.themeId = themeId;
                info.fromType = 0;
                info.iconUrl = JSONUtils.getString(item, "iconUrl", "");
                info.zipUrl = JSONUtils.getString(item, "zipUrl", "");
                info.version = JSONUtils.getString(item, "version", "");
                info.bgImagePath = "wallpaper.jpg";
                info.numberInfo = new AppLockNumberViewInfo();
                list.add(info);
            }
        }
        return list.size() > 0 ? list : null;
    }

    /**
     * Linear scan by themeId; a null list or null entries simply find nothing.
     */
    private static AppLockPatternThemeInfo findTheme(ArrayList<AppLockPatternThemeInfo> list, int themeId) {
        if (list != null) {
            for (AppLockPatternThemeInfo info : list) {
                if (info != null && info.themeId == themeId) {
                    return info;
                }
            }
        }
        return null;
    }
}

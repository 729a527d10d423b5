/*
 * Turns the theme server's answer into ThemeInfo objects and back again. parseTheme and toJson use
 * the same four keys, so ThemeManager can save a theme with toJson and read it back with
 * parseTheme. parseThemes drops any themeId already known, and repeats within the answer, so
 * callers can append the result to their list.
 */
package com.brinedor.locker.theme;

import com.brinedor.applock.a.ThemeListParser;
import com.brinedor.locker.theme.views.model.ThemeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online lock-screen theme list: {"status":1,"data":[{themeId, themeType, iconUrl,
 * appStoreUrl}, …]}.
 */
public class ThemeJsonParser {

    public static String getRequestUrl() {
        // The server part comes from ThemeListParser.getServerUrl; only the path is fixed here.
        return ThemeListParser.getServerUrl("/applocker/theme/theme_locker_list.json");
    }

    /**
     * The themes of the list whose themeId is not in current yet, in list order. Null when the
     * answer is not a status-1 list.
     */
    public static ArrayList<ThemeInfo> parseThemes(ArrayList<ThemeInfo> current, JSONObject json) {
        // optInt yields 0 for a missing or non-numeric status, so such answers count as failures
        // too.
        if (json == null || json.optInt("status") != 1) {
            return null;
        }
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            return null;
        }
        ArrayList<ThemeInfo> result = new ArrayList<ThemeInfo>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            // Entries that are not JSON objects are skipped, not treated as errors.
            if (item == null) {
                continue;
            }
            ThemeInfo info = parseTheme(item);
            // Checking result as well drops repeats inside one answer. With current holding 7 and
            // data IDs 5, 7, 5, the result is just 5.
            if (!containsTheme(current, info.themeId) && !containsTheme(result, info.themeId)) {
                result.add(info);
            }
        }
        return result;
    }

    static ThemeInfo parseTheme(JSONObject item) {
        ThemeInfo info = new ThemeInfo();
        // Missing numbers become 0 and missing strings become "", so a parsed theme never has a
        // null URL.
        info.themeId = item.optInt("themeId");
        info.themeType = item.optInt("themeType");
        info.iconUrl = item.optString("iconUrl", "");
        info.appStoreUrl = item.optString("appStoreUrl", "");
        return info;
    }

    static JSONObject toJson(ThemeInfo info) {
        JSONObject item = new JSONObject();
        try {
            item.put("themeId", info.themeId);
            item.put("themeType", info.themeType);
            // Null URLs are written as "" so that parseTheme reads them back the same way.
            item.put("iconUrl", info.iconUrl == null ? "" : info.iconUrl);
            item.put("appStoreUrl", info.appStoreUrl == null ? "" : info.appStoreUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    private static boolean containsTheme(ArrayList<ThemeInfo> list, int themeId) {
        if (list != null) {
            for (ThemeInfo info : list) {
                if (info != null && info.themeId == themeId) {
                    return true;
                }
            }
        }
        return false;
    }
}

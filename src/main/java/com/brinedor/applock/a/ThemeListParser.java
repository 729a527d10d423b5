/*
 * Builds theme server addresses and turns the server's theme list JSON into AppLockNumThemeInfo
 * entries. parseThemeList walks the data array. For each themeId already in tempList, it takes the
 * model from ThemeManager and removes that id from tempList. Other ids get a new model filled from
 * the item. Afterwards tempList, changed in place, holds only the local themes the server did not
 * list.
 */
package com.brinedor.applock.a;

import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.json.JsonUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import cn.trinea.android.common.util.JSONUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeListParser {
    public static String getThemeListUrl() {
        return getServerUrl("/applocker/theme/theme_num_list_out.json");
    }

    /**
     * The path on the theme server: the placeholder host by country, or the ServerHost setting.
     */
    public static String getServerUrl(String path) {
        String _host = "cdn.";
        String _hostEnd = "dl.applock.example";
        String domain = TCommUtil.getCountryCode().equalsIgnoreCase("CN") ? "dl.applock-cn.example" : _hostEnd;
        // path is appended straight after the host, so it must begin with a slash.
        return "http://" + PrefsHelper.getString(AppConstants.serverHost, _host + domain) + path;
    }

    /**
     * Removes only the first entry with a matching themeId; a null list or no match leaves the
     * list unchanged.
     */
    public static void removeTheme(ArrayList<AppLockNumThemeInfo> list, int themeId) {
        if(list != null) {
            Iterator<AppLockNumThemeInfo> iterator = list.iterator();
            AppLockNumThemeInfo theme;
            do {
                if(!iterator.hasNext()) {
                    return;
                }
                theme = iterator.next();
            } while(theme.themeId != themeId);
            list.remove(theme);
        }
    }

    /**
     * Stops at the first match; a null or empty list gives false.
     */
    public static boolean containsTheme(ArrayList<AppLockNumThemeInfo> list, int themeId) {
        boolean result = false;
        if(list != null) {
            Iterator<AppLockNumThemeInfo> iterator = list.iterator();
            do {
                if(!iterator.hasNext()) {
                    return result;
                }
            } while(iterator.next().themeId != themeId);
            result = true;
        }
        return result;
    }

    public static ArrayList<AppLockNumThemeInfo> parseThemeList(ArrayList<AppLockNumThemeInfo> tempList, JSONObject jsonObject) {
        // Stays null when status isn't 1, data is missing or empty, or every item is null, so
        // callers get null rather than an empty list. An exception part way through returns the
        // entries parsed so far.
        ArrayList<AppLockNumThemeInfo> list = null;
        try {
            if(JsonUtils.getInt(jsonObject, "status") == 1) {
                JSONArray data = JsonUtils.getJSONArray(jsonObject, "data");
                if(data != null) {
                    if(data.length() > 0) {
                        int i = 0;
                        while(i < data.length()) {
                            JSONObject item = JsonUtils.getJSONObject(data, i);
                            if(item != null) {
                                if(list == null) {
                                    list = new ArrayList<AppLockNumThemeInfo>();
                                }
                                int themeId = JsonUtils.getInt(item, "themeId");
                                // Themes already known locally are reused instead of the server entry
                                if(containsTheme(tempList, themeId)) {
                                    // The model comes from ThemeManager rather than tempList, and
                                    // this item's server fields are not read.
                                    AppLockNumThemeInfo localTheme = ThemeManager.getInstance().getNumTheme(themeId);
                                    removeTheme(tempList, themeId);
                                    list.add(localTheme);
                                }
                                else {
                                    AppLockNumThemeInfo info = new AppLockNumThemeInfo();
                                    info.themeId = themeId;
                                    // Missing keys fall back to 0 for numbers and to an empty
                                    // string for URLs and version.
                                    info.fromType = 0;
                                    info.cateId = JSONUtils.getInt(item, "cateId", 0);
                                    info.themeId = JSONUtils.getInt(item, "themeId", 0);
                                    info.iconUrl = JSONUtils.getString(item, "iconUrl", "");
                                    info.zipUrl = JSONUtils.getString(item, "zipUrl", "");
                                    info.version = JSONUtils.getString(item, "version", "");
                                    list.add(info);
                                }
                            }
                            ++i;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }
        return list;
    }

}

/*
 * Locates and reads the online list of recommended locker themes: getUrl builds its address, and
 * mergeRecommThemes hands a fetched answer to ThemeJsonParser.
 */
package com.brinedor.applock.a;

import com.brinedor.locker.theme.ThemeJsonParser;
import com.brinedor.locker.theme.views.model.ThemeInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The online list of recommended (locker) themes.
 */
public class RecommThemeApi {

    public static String getUrl() {
        // The path is appended to the server base that ThemeListParser supplies, so this list and
        // the theme list share one host.
        return ThemeListParser.getServerUrl("/applocker/theme/theme_locker_list_out.json");
    }

    /**
     * Only the themes of the answer ({"status":1,"data":[…]}) whose themeId is not yet in current
     * (callers append them), read as the locker's theme list is.
     */
    public static ArrayList<ThemeInfo> mergeRecommThemes(ArrayList<ThemeInfo> current, JSONObject json) {
        return ThemeJsonParser.parseThemes(current, json);
    }
}

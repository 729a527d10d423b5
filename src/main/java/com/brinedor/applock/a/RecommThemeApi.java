package com.brinedor.applock.a;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.json.JsonUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.theme.views.model.ThemeInfo;

import cn.trinea.android.common.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online list of recommended (locker) themes.
 */
public class RecommThemeApi {

    public static String getUrl() {
        String _host = "cdn.";
        String _hostEnd = "dl.applock.example";
        String domain = TCommUtil.getCountryCode().equalsIgnoreCase("CN") ? "dl.applock-cn.example" : _hostEnd;
        String host = PrefsHelper.getString2(AppConstants.serverHost, _host + domain);
        return String.format("http://%s/applocker/theme/theme_locker_list_out.json", host);
    }

    /**
     * Only the themes of the answer ({"status":1,"data":[…]}) whose themeId is not yet in current
     * (callers append them). Null when the answer holds none.
     */
    public static ArrayList<ThemeInfo> mergeRecommThemes(ArrayList<ThemeInfo> current, JSONObject json) {
        if (JsonUtils.getInt(json, "status") != 1) {
            return null;
        }
        JSONArray data = JsonUtils.getJSONArray(json, "data");
        if (data == null || data.length() == 0) {
            return null;
        }
        ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = JsonUtils.getJSONObject(data, i);
            if (item == null) {
                continue;
            }
            int themeId = JsonUtils.getInt(item, "themeId");
            if (contains(current, themeId) || contains(list, themeId)) {
                continue;
            }
            ThemeInfo info = new ThemeInfo();
            info.themeId = themeId;
            info.themeType = JSONUtils.getInt(item, "themeType", 0);
            info.iconUrl = JSONUtils.getString(item, "iconUrl", "");
            info.appStoreUrl = JSONUtils.getString(item, "appStoreUrl", "");
            list.add(info);
        }
        return list.size() > 0 ? list : null;
    }

    private static boolean contains(ArrayList<ThemeInfo> list, int themeId) {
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

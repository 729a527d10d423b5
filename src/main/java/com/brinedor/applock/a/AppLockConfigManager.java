/*
 * Keeps a single AppLockConfigInfo built from a JSON config. getInstance creates the manager once,
 * and its constructor calls refresh. refresh first parses the copy saved in PrefsHelper, then asks
 * the server for a fresh copy. A successful response replaces configInfo and overwrites both the
 * saved JSON and the last-fetch timestamp, so a later refresh inside the cache window does
 * nothing. getConfigInfo returns whatever was last parsed, which stays null until one source
 * parses.
 */
package com.brinedor.applock.a;

import android.text.TextUtils;

import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.json.JsonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cn.trinea.android.common.util.JSONUtils;

import java.util.ArrayList;
import java.util.Calendar;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppLockConfigManager {
    private static AppLockConfigManager instance = null;
    /**
     * Replaced whole on every parse, so a downloaded body whose status isn't 1 sets it back to
     * null.
     */
    private AppLockConfigInfo configInfo;

    public static AppLockConfigManager getInstance() {
        if (AppLockConfigManager.instance == null) {
            synchronized (AppLockConfigManager.class) {
                if (AppLockConfigManager.instance == null) {
                    AppLockConfigManager.instance = new AppLockConfigManager();
                }
            }
        }
        return AppLockConfigManager.instance;
    }

    /**
     * refresh runs at once, so the saved config is available when the constructor returns; the
     * network copy arrives later, on the response callback.
     */
    public AppLockConfigManager() {
        this.refresh();
    }

    public AppLockConfigInfo getConfigInfo() {
        return this.configInfo;
    }

    public void refresh() {
        int hourInterval = 60;
        // The window is measured from the timestamp that onSuccess stores under
        // getLastTimeConfigJson; a manager that already has a config does nothing inside it.
        boolean withinCacheTime = DisplayUtils.isWithinCacheTime(AppConstants.getLastTimeConfigJson, hourInterval, null);
        // Load the cached config, then fetch a fresh copy from the server
        if (!withinCacheTime || this.configInfo == null) {
            // An empty string means nothing was ever saved. Malformed saved JSON is swallowed by
            // the catch, which leaves obj null.
            String json = PrefsHelper.getString(AppConstants.configJson, "");
            JSONObject obj = null;
            try {
                if (!TextUtils.isEmpty(json)) {
                    obj = new JSONObject(json);
                } else {
                    obj = null;
                }
            } catch (Throwable ignored) {
            }
            // Only a parsable saved copy replaces configInfo here; otherwise the previous value,
            // or null, stays until the request succeeds.
            if (obj != null) {
                this.configInfo = this.parseConfig(obj);
            }

            // The request is asynchronous with a 20000 ms connect timeout, so refresh returns
            // before the response and an immediate getConfigInfo still sees the saved copy.
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setConnectTimeout(20 * 1000);
            httpClient.get(this.getConfigUrl(), null, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    // Only an HTTP 200 with a JSON object body is used. onFailure is empty, so the
                    // saved copy and the old timestamp are kept and the next refresh tries again.
                    if (statusCode == HttpStatus.SC_OK && jsonObject != null) {
                        configInfo = parseConfig(jsonObject);
                        try {
                            // The raw body is saved rather than the model, so the next start
                            // re-parses it through parseConfig; the timestamp follows so the cache
                            // window starts from this download.
                            PrefsHelper.putString(AppConstants.configJson, jsonObject.toString());
                            PrefsHelper.putLong(AppConstants.getLastTimeConfigJson, Calendar.getInstance().getTimeInMillis());
                        } catch (Throwable ignored) {
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {}
            });
        }
    }

    public String getConfigUrl() {
        String _host = "cdn.";
        String _hostEnd = "dl.applock.example";
        String domain = TCommUtil.getCountryCode().equalsIgnoreCase("CN") ? "dl.applock-cn.example" : _hostEnd;
        return String.format("http://%s/applocker/config_small_applock.json", PrefsHelper.getString(AppConstants.serverHost, _host + domain));
    }

    /**
     * Returns null unless status is 1 and data is an object. Any exception while reading also
     * yields null rather than a partial model, for example a countrys entry that is not an object.
     */
    public AppLockConfigInfo parseConfig(JSONObject jsonObject) {
        AppLockConfigInfo info = null;
        try {
            if (JsonUtils.getInt(jsonObject, "status") == 1) {
                JSONObject data = JsonUtils.getJSONObject(jsonObject, "data");
                if (data != null) {
                    info = new AppLockConfigInfo();
                    ArrayList<String> country = new ArrayList<String>();
                    int a_wall_cache_time = JsonUtils.getInt(data, "a_wall_cache_time");
                    String _latest_version = JSONUtils.getString(data, "latest_version", "");
                    // A missing countrys array gives an empty country list, and an entry without a
                    // country key adds an empty string.
                    JSONArray _countrys = JSONUtils.getJSONArray(data, "countrys", new JSONArray());
                    for (int i = 0; i < _countrys.length(); ++i) {
                        JSONObject ob = (JSONObject) _countrys.get(i);
                        String _countryTemp = JSONUtils.getString(ob, "country", "");
                        country.add(_countryTemp);
                    }
                    // Missing keys take the defaults shown. For example, an absent show_fb_num
                    // gives 5, and an absent a_clean_memory_tip_time gives 60 * 24 = 1440.
                    int _show_fb_num = JSONUtils.getInt(data, "show_fb_num", 5);
                    int a_home_cache_time = JSONUtils.getInt(data, "a_home_cache_time", 30);
                    int a_theme_list_cache_time = JSONUtils.getInt(data, "a_theme_list_cache_time", 30);
                    int a_baidu_cache_time = JSONUtils.getInt(data, "a_baidu_cache_time", 30);
                    int gift_number = JSONUtils.getInt(data, "gift_number", -1);
                    int theme_number = JSONUtils.getInt(data, "theme_number", -1);
                    int a_fbcg_cacge_time = JSONUtils.getInt(data, "a_fbcg_cacge_time", 3);
                    int a_bdcg_cacge_time = JSONUtils.getInt(data, "a_bdcg_cacge_time", 3);
                    int a_fbsp_cache_time = JSONUtils.getInt(data, "a_fbsp_cache_time", 30);
                    int a_bdsp_cache_time = JSONUtils.getInt(data, "a_bdsp_cache_time", 30);
                    int a_admob_wall_cache_time = JSONUtils.getInt(data, "a_admob_wall_cache_time", 60);
                    int a_clean_memory_tip_time = JSONUtils.getInt(data, "a_clean_memory_tip_time", 60 * 24);
                    String applock_wall_ad_id = JSONUtils.getString(data, "applock_wall_ad_id", "YOUR_APPLOCK_WALL_PLACEMENT_ID");
                    String main_wall_ad_id = JSONUtils.getString(data, "main_wall_ad_id", "YOUR_MAIN_WALL_PLACEMENT_ID");
                    String theme_list_ad_id = JSONUtils.getString(data, "theme_list_ad_id", "YOUR_THEME_LIST_PLACEMENT_ID");
                    String theme_details_ad_id = JSONUtils.getString(data, "theme_details_ad_id", "YOUR_THEME_DETAILS_PLACEMENT_ID");
                    String charging_view_ad_id = JSONUtils.getString(data, "charging_view_ad_id", "YOUR_CHARGING_VIEW_PLACEMENT_ID");

                    // Key names and setter names differ, e.g. a_baidu_cache_time goes to
                    // setaDuCacheTime and countrys to set3GAdCountry, so follow the local variable
                    // when adding a field.
                    info.setChargingAdID(charging_view_ad_id);
                    info.setAppLockViewAdID(applock_wall_ad_id);
                    info.setMainWallAdID(main_wall_ad_id);
                    info.setThemeListAdID(theme_list_ad_id);
                    info.setThemeDetailAdID(theme_details_ad_id);

                    info.setaCleanMemoryTip(a_clean_memory_tip_time);
                    info.setAdmobWallCacheTime(a_admob_wall_cache_time);
                    info.setaFBCgCacheTime(a_fbcg_cacge_time);
                    info.setaBDCgCacheTime(a_bdcg_cacge_time);
                    info.setaGiftNumber(gift_number);
                    info.setaThemeNumber(theme_number);
                    info.setaDuCacheTime(a_baidu_cache_time);
                    info.setaThemeCacheTime(a_theme_list_cache_time);
                    info.setaHomeCacheTime(a_home_cache_time);
                    info.setShowFBNum(_show_fb_num);
                    info.set3GAdCountry(country);
                    info.setaWallCacheTime(a_wall_cache_time);
                    info.setLatestVersion(_latest_version);
                    info.setaFBSavePowerCacheTime(a_fbsp_cache_time);
                    info.setaBDSavePowerCacheTime(a_bdsp_cache_time);
                }
            }
        } catch (Exception e) {
        }
        return info;
    }


}

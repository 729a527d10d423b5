/*
 * getInt and getDouble also accept numeric text after trimming it, and getInt truncates a
 * fractional number, so 2.9 gives 2; a null key gives the default as well.
 */
package cn.trinea.android.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for trinea's JSON utilities (not served by any registry): each read gives the default
 * when the object is null or the key is absent or of another type.
 */
public class JSONUtils {

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        Object value = json.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static Double getDouble(JSONObject json, String key, Double defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        JSONArray value = json.optJSONArray(key);
        return value == null ? defaultValue : value;
    }
}

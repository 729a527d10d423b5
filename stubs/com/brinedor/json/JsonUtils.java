package com.brinedor.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the maker's JSON utilities (no registry serves them): null-safe reads that give 0
 * or null when the object is null or the key or index is absent.
 */
public class JsonUtils {

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }
}

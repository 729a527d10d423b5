/*
 * Expiry is checked lazily: getJson compares the stored deadline with the clock and deletes an
 * entry only when a read finds it stale. One process-wide instance wraps the preferences file.
 */
package com.brinedor.locker.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small JSON cache with expiry, kept in the private preferences file "app_cache". Each entry holds
 * the JSON text under its key and the expiry time (millis) under key + EXPIRY_SUFFIX.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "app_cache";
    private static final String EXPIRY_SUFFIX = "#expires";

    private static AppPreferences instance;

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            // Keeps the application context so the singleton does not hold on to an Activity.
            instance = new AppPreferences(app != null ? app : context);
        }
        return instance;
    }

    /**
     * Null when nothing is stored, the entry has expired (it is then removed) or it cannot be parsed.
     */
    public JSONObject getJson(String key) {
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        // A missing deadline reads as 0, which is always in the past, so such text counts as
        // expired.
        long expires = prefs.getLong(key + EXPIRY_SUFFIX, 0);
        if (System.currentTimeMillis() >= expires) {
            remove(key);
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public void remove(String key) {
        // commit writes both removals synchronously before returning.
        prefs.edit().remove(key).remove(key + EXPIRY_SUFFIX).commit();
    }

    /**
     * Stores the JSON for the given number of seconds.
     */
    public void putJson(String key, JSONObject json, int seconds) {
        // The multiply is done in long: 86400 seconds adds 86,400,000 ms to now. Zero or negative
        // seconds give an entry that is already expired on the next read.
        prefs.edit()
                .putString(key, json.toString())
                .putLong(key + EXPIRY_SUFFIX, System.currentTimeMillis() + seconds * 1000L)
                .commit();
    }
}

/*
 * Creates and keeps named per-install secrets. On the first request for a name, getKey generates
 * 32 SecureRandom bytes and stores their Base64 form in a private preference file, so every later
 * call returns that same string.
 */
package com.brinedor.locker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Per-install secret keys. A key is made once (32 random bytes, Base64), kept in private
 * preferences under its name and returned unchanged afterwards.
 */
public class LockerKeyStore {

    private static final String PREFS_NAME = "locker_keystore";

    public static synchronized String getKey(String name) {
        SharedPreferences prefs = LockerApplication.getAppContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = prefs.getString(name, null);
        if (key == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            // NO_WRAP keeps the 32 bytes as one 44-character string with no line break, so the
            // stored value and the returned value are identical.
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes before returning, and the whole method is synchronized on the class,
            // so two threads asking for a new name cannot each generate and store a different key.
            prefs.edit().putString(name, key).commit();
        }
        return key;
    }
}

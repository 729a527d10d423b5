package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start-up call (not served by any registry): it only records that
 * it ran.
 */
public class FacebookSdk {

    public static boolean initialized = false;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}

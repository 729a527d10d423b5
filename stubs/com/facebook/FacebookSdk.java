package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start-up call (the registry serves
 * com.facebook.android:facebook-android-sdk, not yet tried in its place): it starts nothing.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}

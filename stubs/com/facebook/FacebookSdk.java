package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start-up call (part of Facebook's ad and sign-in services, so a
 * plain stand-in, though the registry serves com.facebook.android:facebook-android-sdk): it starts
 * nothing.
 */
public class FacebookSdk {

    /**
     * Does nothing here, where the real call sets up the SDK for this context.
     */
    public static void sdkInitialize(Context context) {
    }
}

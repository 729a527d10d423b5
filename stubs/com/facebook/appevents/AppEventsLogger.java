package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook app-events logger (part of Facebook's ad and sign-in services, so a
 * plain stand-in, though the registry serves com.facebook.android:facebook-android-sdk). It sends
 * and keeps nothing.
 */
public class AppEventsLogger {

    /**
     * Does nothing, where the real call logs an app activation event.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}

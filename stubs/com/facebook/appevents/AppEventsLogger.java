package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook app-events logger (the registry serves
 * com.facebook.android:facebook-android-sdk, not yet tried in its place). It sends and keeps
 * nothing.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}

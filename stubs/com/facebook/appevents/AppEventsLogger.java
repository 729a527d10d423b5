package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook app-events logger (not served by any registry). It sends nothing: it
 * only counts activations and deactivations.
 */
public class AppEventsLogger {

    public static int activations = 0;

    public static void activateApp(Context context) {
        activations++;
    }

    public static void deactivateApp(Context context) {
        activations--;
    }
}

package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK. The registry serves com.flurry.android:analytics 12.x and
 * 13.x, but none of them has onStartSession(Context, String), which the app's screens and
 * services call. It sends and keeps nothing.
 */
public class FlurryAgent {

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    /**
     * Ignores the key and starts no session, unlike the real agent.
     */
    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}

package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (not served by any registry). It sends nothing: it only
 * keeps the events it is given, in order, and whether a session is open.
 */
public class FlurryAgent {

    public static final List<String> loggedEvents = new ArrayList<String>();
    public static final List<Map<String, String>> loggedParams = new ArrayList<Map<String, String>>();
    public static boolean sessionOpen = false;

    public static synchronized void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        loggedEvents.add(eventId);
        loggedParams.add(parameters == null ? null : new HashMap<String, String>(parameters));
    }

    public static void onStartSession(Context context, String apiKey) {
        sessionOpen = true;
    }

    public static void onEndSession(Context context) {
        sessionOpen = false;
    }
}

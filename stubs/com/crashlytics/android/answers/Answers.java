package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Answers analytics kit (not served by any registry). It sends nothing: it only
 * keeps the names of the events it is given, and their attributes.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public final List<String> loggedEvents = new ArrayList<String>();
    public final List<EventAttributes> loggedAttributes = new ArrayList<EventAttributes>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public synchronized void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public synchronized void logEvent(String eventName, EventAttributes attributes) {
        loggedEvents.add(eventName);
        loggedAttributes.add(attributes);
    }
}

package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Crashlytics crash-reporting kit (not served by any registry). It reports
 * nothing: it only keeps the exceptions it is given.
 */
public class Crashlytics {

    public static final List<Throwable> loggedExceptions = new ArrayList<Throwable>();

    public Crashlytics() {
    }

    public static synchronized void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }
}

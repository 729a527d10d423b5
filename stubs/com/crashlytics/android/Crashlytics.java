package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit (not served by any registry). It reports and
 * keeps nothing.
 */
public class Crashlytics {

    public Crashlytics() {
    }

    /**
     * Drops the throwable, where the real kit records it as a non-fatal crash report.
     */
    public static void logException(Throwable throwable) {
    }
}

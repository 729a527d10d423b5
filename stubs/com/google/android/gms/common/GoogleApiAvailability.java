package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (the registry serves
 * com.google.android.gms:play-services-base, but its check accepts only a Play services package
 * signed by Google, which this host cannot have). This host has no Play services, so it answers a
 * code other than SUCCESS (-1), unless a test sets {@link #testAvailable}.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /** For tests only: whether later checks find Play services. */
    public static boolean testAvailable = false;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Answers -1 when absent, where the real check gives a defined code such as
        // SERVICE_MISSING.
        return testAvailable ? ConnectionResult.SUCCESS : -1;
    }
}

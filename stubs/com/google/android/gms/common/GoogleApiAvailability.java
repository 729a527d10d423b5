package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (not served by any registry). This host
 * has no Play services, so it answers SERVICE_MISSING, unless a test sets {@link #testResult}.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /** For tests only: the answer of later checks. */
    public static int testResult = ConnectionResult.SERVICE_MISSING;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return testResult;
    }
}

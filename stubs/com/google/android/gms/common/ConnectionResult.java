package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' result codes (the registry serves
 * com.google.android.gms:play-services-base, but its check accepts only a Play services package
 * signed by Google, which this host cannot have): only the one the app names.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}

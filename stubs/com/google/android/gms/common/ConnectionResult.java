package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' result codes (the registry serves
 * com.google.android.gms:play-services-base, not yet tried in its place): only the one the app
 * names.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}

package com.google.android.gms.gcm;

/**
 * Stand-in for GCM's constants (a push service, not served by any registry).
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

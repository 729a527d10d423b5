package com.google.android.gms.gcm;

/**
 * Stand-in for GCM's constants (a push service, not served by any registry): the scope the app
 * asks instance-ID tokens for, with a value of this stand-in's own.
 */
public class GoogleCloudMessaging {
    /**
     * The real constant is "GCM".
     */
    public static final String INSTANCE_ID_SCOPE = "push";
}

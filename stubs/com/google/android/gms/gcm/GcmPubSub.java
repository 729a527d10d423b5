package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for GCM topic subscriptions (a push service, not served by any registry). It subscribes
 * to nothing; it refuses an empty token as the service would.
 */
public class GcmPubSub {

    private static GcmPubSub instance;

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /**
     * The topic is not checked, unlike the real call, which rejects one not in /topics/ form.
     */
    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        if (token == null || token.length() == 0) {
            throw new IOException("no token");
        }
    }
}

package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google's advertising-id client (an ad service, so a plain stand-in, though the
 * registry serves com.google.android.gms:play-services-ads-identifier). This host has no Play
 * services, so it throws, as the client does on such a device, and no Info is ever made.
 */
public class AdvertisingIdClient {

    /**
     * Always throws IOException, where the real client throws
     * GooglePlayServicesNotAvailableException when Play services are missing.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    public static class Info {
        public String getId() {
            return null;
        }
    }
}

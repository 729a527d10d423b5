package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob request (an ad service, so a plain stand-in, though the registry serves
 * com.google.android.gms:play-services-ads).
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

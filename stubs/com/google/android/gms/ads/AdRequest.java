package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob request (an ad service; the registry serves
 * com.google.android.gms:play-services-ads, not yet tried in its place).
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

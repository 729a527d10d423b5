package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob request (an ad service, not served by any registry).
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

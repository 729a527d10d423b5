package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener (an ad service, not served by any registry).
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}

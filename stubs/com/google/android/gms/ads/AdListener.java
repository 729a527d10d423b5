package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener (an ad service; the registry serves
 * com.google.android.gms:play-services-ads, not yet tried in its place).
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener (an ad service, so a plain stand-in, though the registry serves
 * com.google.android.gms:play-services-ads).
 */
public abstract class AdListener {

    /**
     * The real listener also has onAdClosed and onAdLeftApplication.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}

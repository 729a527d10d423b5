package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's interstitial listener (an ad service, so a plain stand-
 * in, though the registry serves com.facebook.android:audience-network-sdk).
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

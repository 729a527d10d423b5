package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's interstitial listener (the registry serves
 * com.facebook.android:audience-network-sdk, not yet tried in its place).
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad listener (the registry serves
 * com.facebook.android:audience-network-sdk, not yet tried in its place).
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}

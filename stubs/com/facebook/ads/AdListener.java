package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad listener (an ad service, so a plain stand-in, though
 * the registry serves com.facebook.android:audience-network-sdk).
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}

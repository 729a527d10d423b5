package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad listener (not served by any registry).
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}

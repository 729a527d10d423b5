package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's interstitial listener (not served by any registry).
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}

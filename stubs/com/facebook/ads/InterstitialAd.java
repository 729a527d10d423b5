package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network's interstitial (an ad service, so a plain stand-in, though
 * the registry serves com.facebook.android:audience-network-sdk). A load is answered on the main
 * thread with an error (no fill), unless a test has called {@link #setTestFill}; showing a loaded
 * one reports it displayed.
 */
public class InterstitialAd implements Ad {

    private static boolean testFill = false;

    private InterstitialAdListener listener;
    private boolean loaded = false;

    /**
     * The context and placement id are ignored, where the real interstitial uses them to fetch its
     * ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * For tests only: whether later loads deliver an ad.
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, new AdError());
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Reports the ad displayed at once and never calls onInterstitialDismissed, unlike the real
     * interstitial, which opens a full-screen activity and reports its dismissal when closed.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
        }
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}

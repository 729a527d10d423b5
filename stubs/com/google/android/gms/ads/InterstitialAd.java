package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an AdMob interstitial (an ad service, so a plain stand-in, though the registry
 * serves com.google.android.gms:play-services-ads). A load is answered on the main thread with a
 * failure (code -1: no fill), unless a test has called {@link #setTestFill}.
 */
public class InterstitialAd {

    private static boolean testFill = false;

    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    /** For tests only: whether later loads deliver an ad. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /**
     * Ignores the id, where the real interstitial keeps it and refuses a load without one.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(-1);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reports the ad opened at once and never closes it, where the real one shows a full-screen ad
     * and later calls onAdClosed.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            if (listener != null) {
                listener.onAdOpened();
            }
        }
    }
}

package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an AdMob interstitial (an ad service, not served by any registry). A load is
 * answered on the main thread with "no fill", unless a test has called {@link #setTestFill}.
 */
public class InterstitialAd {

    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean testFill = false;

    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    /** For tests only: whether later loads deliver an ad. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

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
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            if (listener != null) {
                listener.onAdOpened();
            }
        }
    }
}

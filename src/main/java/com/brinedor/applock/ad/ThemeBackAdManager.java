/*
 * Loads a full-screen interstitial from two ad networks at once, Facebook and AdMob, so that a
 * caller can show whichever one has finished loading. init sets up Crashlytics through Fabric, and
 * only when the network is reachable does it mark LockerApplication.themeBackAdPending and start
 * both loads. Each listener only logs its stage through EventLogger, under a per-network event
 * name. The shared instance keeps both ad objects between calls until releaseAdMob or
 * destroyFacebook clears them, and each show method returns whether it actually showed an ad.
 */
package com.brinedor.applock.ad;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.LockerApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 针对弹出全屏广告
 */

public class ThemeBackAdManager {
    /**
     * Created on the first getInstance call; later calls return this same object, so the ad fields
     * are shared app-wide.
     */
    private static ThemeBackAdManager instance = null;
    /**
     * Every Facebook log goes under this name, with the stage (Request, onAdLoaded, onError and so
     * on) in the "value" attribute.
     */
    private final String fbEventName = "ThemebackAd_FB";
    private final String adMobEventName = "ThemebackAd_Admob";

    private InterstitialAd fbInterstitial;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private AdRequest adMobRequest;

    /**
     * The null check is repeated inside the lock so that two threads that both saw null still
     * build only one manager.
     */
    public static ThemeBackAdManager getInstance() {
        if (instance == null) {
            synchronized (ThemeBackAdManager.class) {
                if (instance == null) {
                    instance = new ThemeBackAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化弹出广告
     * @param context 上下文
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }

        // Later steps call get() again each time rather than holding a strong local copy.
        WeakReference<Context> weakRef = new WeakReference<Context>(context);

        if (weakRef == null || weakRef.get() == null) {
            return;
        }

        try {
            // A Fabric setup failure is logged and then ignored, so the ad loads below still run.
            Fabric.with(weakRef.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        //检查网络
        if (TCommUtil.checkNetWorkConnection(weakRef.get())) {
            try {
                // The flag is set before either load starts, and a failure here is swallowed so
                // that both requests are still made.
                LockerApplication.themeBackAdPending = true;
            } catch (Throwable e) {
            }

            // Both networks are requested back to back and load independently; neither waits for
            // the other, and both may end up loaded.
            loadFacebook(weakRef.get());
            loadAdMob(weakRef.get());
        }
    }

    private void loadAdMob(Context context) {
        if (context == null) {
            return;
        }

        // Any previous AdMob object is dropped, so calling init again discards an ad that is
        // loaded or still loading and starts over.
        if (adMobInterstitial != null) {
            adMobInterstitial = null;
        }
        if (adMobRequest != null) {
            adMobRequest = null;
        }

        try {
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            adMobInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adMobRequest = new AdRequest.Builder().build();

            // Set an AdListener on the InterstitialAd.
            adMobInterstitial.setAdListener(new AdListener() {
                // These callbacks only log; nothing here shows the ad, so a caller has to call
                // showAdMob once isLoaded turns true.
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        HashMap<String, String> logs = new HashMap<>();
                        logs.put("value", "onAdLoaded");
                        EventLogger.logEventWithAttributes(adMobEventName, logs);
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        HashMap<String, String> logs = new HashMap<>();
                        logs.put("value", "onAdFailedToLoad");
                        EventLogger.logEventWithAttributes(adMobEventName, logs);
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    try {
                        HashMap<String, String> logs = new HashMap<>();
                        logs.put("value", "onAdOpened");
                        EventLogger.logEventWithAttributes(adMobEventName, logs);
                    } catch (Throwable e) {
                    }
                }
            });

            //AdMob加载广告
            adMobInterstitial.loadAd(adMobRequest);
            // The Request event is logged only after loadAd returns; if construction or loadAd
            // throws, the outer catch swallows it and no Request event is recorded.
            HashMap<String, String> logs = new HashMap<>();
            logs.put("value", "Request");
            EventLogger.logEventWithAttributes(adMobEventName, logs);
        } catch (Throwable e) {
        }
    }

    private void loadFacebook(Context context) {
        if (context == null) {
            return;
        }

        if (fbInterstitial != null) {
            fbInterstitial = null;
        }

        // Built outside the try, so an exception from this constructor is not swallowed here and
        // reaches the caller of init.
        fbInterstitial = new InterstitialAd(context, "YOUR_THEME_BACK_PLACEMENT_ID");

        try {
            //Facebook广告事件回调监听
            fbInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    try {
                        HashMap<String, String> logs = new HashMap<>();
                        logs.put("value", "onError");
                        EventLogger.logEventWithAttributes(fbEventName, logs);
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        HashMap<String, String> logs = new HashMap<>();
                        logs.put("value", "onAdLoaded");
                        EventLogger.logEventWithAttributes(fbEventName, logs);
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        HashMap<String, String> logs = new HashMap<>();
                        logs.put("value", "onAdClicked");
                        EventLogger.logEventWithAttributes(fbEventName, logs);
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    try {
                        HashMap<String, String> logs = new HashMap<>();
                        logs.put("value", "Displayed");
                        EventLogger.logEventWithAttributes(fbEventName, logs);
                    } catch (Throwable e) {
                    }
                }

                // Dismissal is neither logged nor followed by a reload; getting another ad takes a
                // new init call.
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    //关闭广告
                }
            });

            //Facebook加载广告
            fbInterstitial.loadAd();
            HashMap<String, String> logs = new HashMap<>();
            logs.put("value", "Request");
            EventLogger.logEventWithAttributes(fbEventName, logs);
        } catch (Throwable e) {
        }
    }

    /**
     * 调用AdMob展示广告接口
     */
    public boolean showAdMob() {
        // Returns false when nothing was requested, the ad was released, or it is still loading;
        // true means show() was called.
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
            return true;
        }
        return false;
    }

    /**
     * 调用Facebook展示广告接口
     */
    public boolean showFacebook() {
        // Same contract as showAdMob, checked through the Facebook isAdLoaded flag.
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();
            return true;
        }
        return false;
    }

    /**
     * 释放AdMob资源
     */
    public void releaseAdMob() {
        // Only the references are cleared, with no destroy call; showAdMob then returns false
        // until init loads again.
        if (adMobInterstitial != null) {
            adMobInterstitial = null;
        }

        if (adMobRequest != null) {
            adMobRequest = null;
        }
    }

    /**
     * 销毁Facebook
     */
    public void destroyFacebook() {
        // destroy() runs before the field is nulled so the Facebook SDK can free the ad; after
        // this, showFacebook returns false until the next init.
        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }
    }
}

/*
 * Prepares content for the main wall and announces each piece to EventBus subscribers by receive
 * name: the ad held in baiduAd, a Facebook native ad, and a stored wall strategy. loadAll is the
 * entry point and runs all three only when the network is connected. An ad is reused instead of
 * requested again while its last load time, stored through PrefsHelper, is within the cache window
 * and it has not been clicked. The loaded callbacks record that time and clear the clicked flag,
 * and the click callbacks set it. Subscribers fetch the ads through getFacebookAd and getBaiduAd
 * after an eventOK event.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.duapps.ad.c_2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.brinedor.adbuttonlib.model.FotoAdStrategy;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.a.AppLockConfigManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Singleton that holds the current wall ads and their clicked flags between loadAll calls.
 */
public class MainWallAdManager {

    private static MainWallAdManager instance = null;
    /**
     * fbTag names bus events and fbEventTag names log events; both hold the same string.
     */
    private final String fbTag = "MainWallAd_FB";
    private final String bdTag = "MainWallAd_BD";
    /**
     * Receive name for bus events about baiduAd, while bdTag is used only as the log event name.
     */
    private final String bdUnifiedTag = "MainWallAd_BDU";
    private final String fbEventTag = "MainWallAd_FB";
    private final String mainWallTag = "MainWallAd";

    private final String mainWallFbTag = "MainWallFBAD";
    /**
     * Set by a click callback so a clicked Facebook ad is not reused from cache; cleared when a
     * new ad loads.
     */
    private boolean fbClicked = false;
    /**
     * Set in the override b, cleared in the one-argument a override, and checked before baiduAd is
     * reused.
     */
    private boolean bdClicked = false;

    private NativeAd mainWallAd;
    private com.duapps.ad.e baiduAd;

    public MainWallAdManager() {
        super();
    }

    public static MainWallAdManager getInstance() {
        if (instance == null) {
            synchronized (MainWallAdManager.class) {
                if (instance == null) {
                    instance = new MainWallAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Offline, this method does nothing and posts no events at all. A load that reuses a cached ad
     * posts its eventOK before this method returns.
     */
    public void loadAll(final Context context) {

        if (context == null) {
            return;
        }
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }

        try {
            Fabric.with(contextWeakReference.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        if (TCommUtil.checkNetWorkConnection(contextWeakReference.get())) {
            loadBaiduAd(contextWeakReference.get());
            loadFacebookAd(contextWeakReference.get());
            loadHomeWallStrategy(contextWeakReference.get());
        }
    }

    private void loadBaiduAd(Context context) {
        // When this global switch is off, no event about baiduAd is posted.
        if (!LockerApplication.adsEnabled) {
            return;
        }

        // The cache window is fixed at 30 here and is not read from the config.
        if (DisplayUtils.isWithinCacheTime(AppConstants.getMainWallBaiDuAdForLastTime, 30, context) && baiduAd != null && baiduAd.a() && !bdClicked) {

            // Reuse posts the same eventOK as a fresh load but does not update the stored load
            // time, so the window still counts from the last real load.
            MessageEventBus event = new MessageEventBus();
            event.receiveName = bdUnifiedTag;
            // loaded
            event.type = MessageEventBus.eventOK;
            EventBus.getDefault().post(event);

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Value", "Event_Cache");
                EventLogger.logEventWithAttributes(bdTag, params);
            } catch (Exception e) {
            }

        } else {

            // Replaces the held object before the request starts, so getBaiduAd returns the new
            // object from here on.
            baiduAd = new com.duapps.ad.e(context, Integer.valueOf("0").intValue());
            try {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Value", "Event_Request");
                    EventLogger.logEventWithAttributes(bdTag, params);
                } catch (Throwable e) {
                }

                baiduAd.a(new c_2() {

                    @Override
                    public void a(com.duapps.ad.e ad, com.duapps.ad.a_2 error) {
                        // This callback only logs. It posts no event and leaves bdClicked as it
                        // was.
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("Value", "Event_Failed");
                            EventLogger.logEventWithAttributes(bdTag, params);
                        } catch (Throwable e) {
                        }

                    }

                    @Override
                    public void a(com.duapps.ad.e ad) {
                        try {
                            MessageEventBus event = new MessageEventBus();
                            event.receiveName = bdUnifiedTag;
                            // loaded
                            event.type = MessageEventBus.eventOK;
                            EventBus.getDefault().post(event);

                            // Clears the click flag and stores the load time that the cache check
                            // in this method compares against.
                            bdClicked = false;
                            PrefsHelper.putLong(AppConstants.getMainWallBaiDuAdForLastTime, Calendar.getInstance().getTimeInMillis());
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("Value", "Event_Loaded");
                            EventLogger.logEventWithAttributes(bdTag, params);

                        } catch (Throwable e) {
                        }

                    }

                    @Override
                    public void b(com.duapps.ad.e ad) {
                        // Makes the next loadAll request a new ad instead of reusing this one.
                        bdClicked = true;
                    }
                });
                baiduAd.c();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Public and callable on its own. It posts type 5 when stored wall info exists and was fetched
     * within the cache window; otherwise it attempts a refresh and posts type 4.
     */
    public void loadHomeWallStrategy(Context context) {

        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        int cacheTime;
        if (configInfo == null) {
            cacheTime = 30;
        } else {
            cacheTime = configInfo.getaHomeCacheTime();
        }

        // Example: with no config the window is 30, so stored info fetched within that window
        // posts type 5 and returns without a refresh.
        if (!TextUtils.isEmpty(FotoAdStrategy.getMadWallInfo()) && DisplayUtils.isWithinCacheTime(AppConstants.homeServerCache, cacheTime, null)) {
            MessageEventBus event = new MessageEventBus();
            // stored wall strategy is still usable
            event.type = 5;
            event.receiveName = mainWallTag;
            EventBus.getDefault().post(event);
            return;
        }

        // Offline, the strategy is not refreshed and no timestamp is stored, but type 4 is still
        // posted below.
        if (DisplayUtils.isNetworkAvailable(context)) {
            // Passes AppLockService.instance rather than the context argument.
            FotoAdStrategy.loadStrategyOnceOnStartRemoved(AppLockService.instance);
            PrefsHelper.putLong(AppConstants.homeServerCache, Calendar.getInstance().getTimeInMillis());
        }

        MessageEventBus event = new MessageEventBus();
        event.type = 4;
        event.receiveName = mainWallTag;
        EventBus.getDefault().post(event);

    }

    private void loadFacebookAd(final Context context) {
        if (context == null) {
            return;
        }

        // Reuse needs all four conditions: a recent timestamp, an ad object, isAdLoaded true, and
        // no click since that ad loaded.
        if (DisplayUtils.isWithinCacheTime(AppConstants.getMainWallAdForLastTime, 30, context) && mainWallAd != null && mainWallAd.isAdLoaded() && fbClicked == false) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("value", "Event_Cache");
                EventLogger.logEventWithAttributes(fbTag, params);
            } catch (Exception e) {
            }

            showCachedFacebookAd(context);
        } else {
            requestFacebookAd(context);
        }

    }

    /**
     * Uses the config placement id; a null config and an empty id both fall back to the built-in
     * id.
     */
    private void requestFacebookAd(final Context context) {
        AppLockConfigInfo appLockConfigInfo = AppLockConfigManager.getInstance().getConfigInfo();
        String facebookAdId;
        if (appLockConfigInfo == null) {
            facebookAdId = "YOUR_MAIN_WALL_PLACEMENT_ID";
        } else {
            facebookAdId = appLockConfigInfo.getMainWallAdID();
        }

        if (TextUtils.isEmpty(facebookAdId)) {
            facebookAdId = "YOUR_MAIN_WALL_PLACEMENT_ID";
        }

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Value", facebookAdId);
            EventLogger.logEventWithAttributes(mainWallFbTag, params);
        } catch (Throwable e) {
        }

        // A late load from the replaced object is ignored by the identity check in onAdLoaded.
        mainWallAd = new NativeAd(context, facebookAdId);
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("value", "Event_Request");
            EventLogger.logEventWithAttributes(fbEventTag, params);

            mainWallAd.setAdListener(new AdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    fbClicked = true;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only the current ad stores the load time and posts eventOK; a stale one
                    // returns without logging.
                    if (ad != mainWallAd) {
                        return;
                    }
                    try {
                        fbClicked = false;
                        PrefsHelper.putLong(AppConstants.getMainWallAdForLastTime, Calendar.getInstance().getTimeInMillis());
                        MessageEventBus event = new MessageEventBus();
                        event.receiveName = fbTag;
                        // loaded
                        event.type = MessageEventBus.eventOK;
                        EventBus.getDefault().post(event);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", "Event_Loaded");
                        EventLogger.logEventWithAttributes(fbEventTag, params);

                    } catch (Exception e) {
                    }
                }

                // A failure is only logged and no event is posted, so subscribers waiting on fbTag
                // receive nothing.
                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", "Event_Failed");
                        EventLogger.logEventWithAttributes(fbEventTag, params);
                    } catch (Exception e) {
                    }
                }

            });

            mainWallAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps in a listener that only tracks clicks, so any later load or error on the cached ad is
     * ignored, then posts eventOK at once.
     */
    private void showCachedFacebookAd(Context context) {
        mainWallAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                fbClicked = true;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }
        });

        MessageEventBus event = new MessageEventBus();
        event.receiveName = fbTag;
        // loaded
        event.type = MessageEventBus.eventOK;
        EventBus.getDefault().post(event);
    }

    /**
     * May be null or not yet loaded; use it after eventOK arrives on fbTag.
     */
    public NativeAd getFacebookAd() {
        return mainWallAd;
    }

    public com.duapps.ad.e getBaiduAd() {
        return baiduAd;
    }
}

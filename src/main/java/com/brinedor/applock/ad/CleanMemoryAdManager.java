/*
 * Loads ads for the memory-cleaning screen and announces each over EventBus: a Facebook native ad,
 * a BD ad when ads are enabled, and a home ad that is either server-provided or local. initAds is
 * the entry point: it needs a network connection, initialises Crashlytics through Fabric, then
 * starts the three in that order. Unlike the charge manager, the Facebook and BD ads are never
 * reused from cache; each call creates new ones. Only the home-ad choice uses a time window,
 * stamped under AppConstants.homeServerCache.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.model.FotoAdStrategy;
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

public class CleanMemoryAdManager {

    /**
     * Lazily created by getInstance; the constructor is also public.
     */
    private static CleanMemoryAdManager instance = null;
    private final String fbEventName = "CleanMemoryWallAd_FB";
    private final String bdEventName = "CleanMemoryWallAd_BD";
    private final String typeEventName = "CleanMemoyAd_TYPE";


    private NativeAd cleanFbAd;
    private com.duapps.ad.e cleanBdAd;

    /**
     * Home-ad window used when no config is available.
     */
    private final int defaultCacheTime = 30;

    /**
     * Double-checked creation so concurrent first calls build a single instance.
     */
    public static CleanMemoryAdManager getInstance() {
        if (instance == null) {
            synchronized (CleanMemoryAdManager.class) {
                if (instance == null) {
                    instance = new CleanMemoryAdManager();
                }
            }
        }
        return instance;
    }

    public CleanMemoryAdManager() {
        super();
    }


    //各广告SDK初始化
    public void initAds(Context context) {
        // Returns silently on a null context, a cleared reference or no network. A Fabric setup
        // failure is reported to Crashlytics and loading still goes on.
        if (context == null) return;
        WeakReference<Context> weakRef = new WeakReference<Context>(context);
        if (weakRef == null || weakRef.get() == null) return;
        if (!TCommUtil.checkNetWorkConnection(weakRef.get())) return;

        try {
            Fabric.with(weakRef.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // All three run on each call and none waits for another's result.
        loadCleanWallAd(weakRef.get());
        loadBdWallIfEnabled(weakRef.get());
        showHomeAd(weakRef.get());
    }


    /**
     * 清理内存墙广告试图-facebook广告
     */
    public void loadCleanWallAd(Context context) {
        // Public entry that refreshes only the Facebook ad, without the network check initAds
        // makes.
        requestFbWallAd(context);
    }

    /**
     * Replaces cleanFbAd on each call with a fixed placement ID; setup exceptions are printed and
     * swallowed.
     */
    private void requestFbWallAd(Context context) {
        cleanFbAd = new NativeAd(context, "YOUR_FB_CLEAN_MEMORY_PLACEMENT_ID");
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", "Event_Request");
            FlurryAgent.logEvent(fbEventName, map);
            EventLogger.logEventWithAttributes(fbEventName, map);
            cleanFbAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "Event_Error");
                    FlurryAgent.logEvent(fbEventName, map);
                    EventLogger.logEventWithAttributes(fbEventName, map);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Drops loads from ads a later call has replaced, so only the current
                    // cleanFbAd is announced.
                    if (ad != cleanFbAd) return;
                    //通知显示广告出来
                    MessageEventBus eventBus = new MessageEventBus();
                    eventBus.receiveName = "CleanMemoryView_FB";
                    eventBus.type = MessageEventBus.eventOK;
                    EventBus.getDefault().post(eventBus);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("value", "Event_Loaded");
                    FlurryAgent.logEvent(fbEventName, map);
                    EventLogger.logEventWithAttributes(fbEventName, map);
                }

                // Clicks are not recorded, since this ad is never reused.
                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            cleanFbAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 清理内存启动的广告-本地广告||home页服务器广告
     */
    public void showHomeAd(Context context) {
        AppLockConfigInfo info = AppLockConfigManager.getInstance().getConfigInfo();
        int hometime = info == null ? defaultCacheTime : info.getaHomeCacheTime();
        String madWallInfo = FotoAdStrategy.getMadWallInfo();
        if ((!TextUtils.isEmpty(madWallInfo))
                && DisplayUtils.isWithinCacheTime(AppConstants.homeServerCache, hometime, null)) {
            MessageEventBus eventBus = new MessageEventBus();
            // The two branches differ only in this type value and the logged Value.
            eventBus.type = 5;
            eventBus.receiveName = "CleanMemoryViewAd_Home";
            EventBus.getDefault().post(eventBus);
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Value", "HomeServer");
                FlurryAgent.logEvent(typeEventName, map);
                EventLogger.logEventWithAttributes(typeEventName, map);
            } catch (Throwable throwable) {

            }

        } else {
            // On Wi-Fi the strategy is reloaded and the stamp rewritten, so a later call within
            // the window can take the server branch; on other connections the stamp is left as it
            // was.
            if (DisplayUtils.isWifiConnected(context)) {
                FotoAdStrategy.loadStrategyOnceOnStartRemoved(context);
                // The stamp is written as soon as the reload is started, so the window counts from
                // this request.
                PrefsHelper.putLong(AppConstants.homeServerCache, Calendar.getInstance().getTimeInMillis());
            }
            MessageEventBus eventBus = new MessageEventBus();
            eventBus.type = 4;
            eventBus.receiveName = "CleanMemoryViewAd_Home";
            EventBus.getDefault().post(eventBus);
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Value", "Local");
                FlurryAgent.logEvent(typeEventName, map);
                EventLogger.logEventWithAttributes(typeEventName, map);
            } catch (Throwable throwable) {

            }
        }
    }


    /**
     * 清理内存墙广告试图-百度广告
     */
    private void loadBdWallIfEnabled(Context context) {
        if (LockerApplication.adsEnabled) {
            requestBdWallAd(context);
        }
    }

    /**
     * Replaces cleanBdAd on each call. The one-argument a announces it as "CleanMemoryViewAd_BD",
     * the two-argument a logs Event_Failed, and b does nothing; exceptions are printed and
     * swallowed.
     */
    private void requestBdWallAd(Context context) {
        cleanBdAd = new com.duapps.ad.e(context, Integer.valueOf("0"));
        try {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Value", "Event_Request");
                FlurryAgent.logEvent(bdEventName, map);
                EventLogger.logEventWithAttributes(bdEventName, map);
            } catch (Throwable throwable) {

            }

            cleanBdAd.a(new c_2() {
                @Override
                public void a(com.duapps.ad.e ad, a_2 error) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Value", "Event_Failed");
                        FlurryAgent.logEvent(bdEventName, map);
                        EventLogger.logEventWithAttributes(bdEventName, map);
                    } catch (Throwable throwable) {

                    }
                }

                @Override
                public void a(com.duapps.ad.e ad) {
                    //通知显示广告出来
                    try {
                        MessageEventBus eventBus = new MessageEventBus();
                        eventBus.receiveName = "CleanMemoryViewAd_BD";
                        eventBus.type = MessageEventBus.eventOK;
                        EventBus.getDefault().post(eventBus);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Value", "Event_Loaded");
                        FlurryAgent.logEvent(bdEventName, map);
                        EventLogger.logEventWithAttributes(bdEventName, map);
                    } catch (Throwable throwable) {

                    }
                }

                @Override
                public void b(com.duapps.ad.e ad) {

                }
            });
            cleanBdAd.c();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * May return null before the first request, or an ad still loading right after one.
     */
    public NativeAd getFbAd() {
        return cleanFbAd;
    }


    /**
     * Null until requestBdWallAd has run, which needs ads enabled.
     */
    public com.duapps.ad.e getBdAd() {
        return cleanBdAd;
    }


}

/*
 * Decides whether to reuse already loaded ads or request new ones for the receivers of
 * BatteryViewAd_FB, BatteryViewAd_BD and BatteryViewAd_Home EventBus messages, then posts the
 * matching message. start checks the network and calls the Facebook, duapps and home loaders in
 * turn. Each loader reads a cache time from AppLockConfigManager's config, falls back to a default
 * when that config is null, and compares it with a timestamp kept in PrefsHelper. The nativeAd and
 * baiduAd fields, the click flags and the stored timestamps are shared state: load callbacks stamp
 * the time and clear the click flag, and click callbacks set it so the next load requests again.
 * The two getters hand the current ad objects to whoever received the message.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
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

import org.greenrobot.eventbus.EventBus;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 广告管理
 */
public class BatteryAdManager {

    /**
     * Holds the latest Facebook NativeAd. Each requestFbAd call replaces it, and showCachedFbAd
     * reuses it only when loadFbAd finds it loaded, unclicked and inside its cache window.
     */
    private NativeAd nativeAd;
    /**
     * Latest duapps ad object. Each requestBaiduAd call replaces it, and loadBaiduAd reuses it
     * under the same kind of checks as nativeAd.
     */
    private com.duapps.ad.e baiduAd;
    private final String fbEventName = "BatteryAd_FB";
    private final String baiduEventName = "BatteryAd_BD";
    private final String typeEventName = "BatteryAd_TYPE";
    /**
     * Fallback cache times used only when the config manager returns no config. Each is passed to
     * DisplayUtils.isWithinCacheTime together with the PrefsHelper key of its source.
     */
    private final int fbDefaultCacheTime = 10;
    private final int baiduDefaultCacheTime = 10;
    private final int homeDefaultCacheTime = 30;


    /**
     * Created lazily by getInstance, which checks for null again inside the class lock so a thread
     * that waited on the lock does not build a second object.
     */
    private static BatteryAdManager instance = null;
    /**
     * Set by every Facebook click callback, cached or fresh. While true, loadFbAd requests a new
     * ad even inside the cache window. Only onAdLoaded for the current nativeAd clears it.
     */
    private boolean fbClicked = false;
    private boolean baiduClicked = false;

    //日志：是否从缓存加载
    private boolean fbFromCache = false;
    private boolean baiduFromCache = false;

    public static BatteryAdManager getInstance() {
        if (instance == null) {
            synchronized (BatteryAdManager.class) {
                if (instance == null) {
                    instance = new BatteryAdManager();
                }
            }
        }
        return instance;
    }


    public BatteryAdManager() {

    }


    /**
     * 加载广告
     */
    public void start(final Context context) {
        // A null context, or no network connection just below, ends the call before any loader
        // runs or any message is posted.
        if (context == null) {
            return;
        }
        WeakReference<Context> weakRef = new WeakReference<>(context);
        if (weakRef == null || weakRef.get() == null || !TCommUtil.checkNetWorkConnection(weakRef.get())) {
            return;
        }
        try {
            // Crashlytics is set up before the loaders run. A failure here is reported through
            // Crashlytics.logException and loading still continues.
            Fabric.with(weakRef.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // The three loaders run in this order and do not depend on one another. Only loadBaiduAd
        // also checks LockerApplication.adsEnabled.
        loadFbAd(weakRef.get());
        loadBaiduAd(weakRef.get());
        loadHomeAd(weakRef.get());

    }

    public void loadFbAd(Context context) {
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        int cacheTime = (configInfo == null ? fbDefaultCacheTime : configInfo.getaFBSavePowerCacheTime());
        // A new request is made when any one of these holds: the stored load time is outside
        // cacheTime, no ad exists yet, the ad is not loaded, or it was clicked. For example, with
        // no config the window is 10, and a loaded, unclicked ad inside it is reused and logged as
        // Event_Cache.
        if (!DisplayUtils.isWithinCacheTime(AppConstants.getSavePowerFbAdLastTime, cacheTime,context)
                || nativeAd == null || !nativeAd.isAdLoaded() || fbClicked) {
            fbFromCache = false;
            requestFbAd(context);
        } else {
            fbFromCache = true;
            try {
                // Analytics failures are swallowed so they cannot stop the cached ad from being
                // shown.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("value", "Event_Cache");
                FlurryAgent.logEvent(fbEventName, map);
                EventLogger.logEventWithAttributes(fbEventName, map);
            } catch (Exception e) {
            }
            showCachedFbAd(context);
        }
    }

    private void requestFbAd(Context context) {
        // The new NativeAd replaces the old one before its listener is set, so onAdLoaded can
        // compare the callback's ad with this field to ignore ads that have since been replaced.
        nativeAd = new NativeAd(context, "YOUR_FB_PLACEMENT_ID");
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", "Event_Request");
            FlurryAgent.logEvent(fbEventName, map);
            EventLogger.logEventWithAttributes(fbEventName, map);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        fbClicked = true;
                        FlurryAgent.logEvent("SavePowerAdViewClick_一键省电界面点击广告");
                        EventLogger.logEvent("SavePowerAdViewClick_一键省电界面点击广告");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.i("aaa", "fb AD load");
                    // Only the ad still held in nativeAd may post the OK message and stamp the
                    // time. A late callback from a replaced ad is only logged.
                    if (ad == nativeAd) {
                        MessageEventBus eventBus = new MessageEventBus();
                        eventBus.receiveName = "BatteryViewAd_FB";
                        eventBus.type = MessageEventBus.eventOK;
                        EventBus.getDefault().post(eventBus);
                        fbClicked = false;
                        // This timestamp starts the cache window that the next loadFbAd call
                        // measures against.
                        PrefsHelper.putLong(AppConstants.getSavePowerFbAdLastTime, Calendar.getInstance().getTimeInMillis());
                    } else {
                        FlurryAgent.logEvent("SavePowerAdViewNativeAdDif_广告对象不一致");
                        EventLogger.logEvent("SavePowerAdViewNativeAdDif_广告对象不一致");
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }
            });

            // Any exception from setup or loadAd is printed and swallowed. nativeAd then holds an
            // unloaded ad, and the isAdLoaded check in loadFbAd turns that into a new request next
            // time.
            nativeAd.loadAd();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void showCachedFbAd(Context context) {

        // The reused ad gets a fresh listener so clicks are still tracked. The OK message is
        // posted at once, because loadFbAd calls this only when isAdLoaded is already true.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                fbClicked = true;
                try {
                    FlurryAgent.logEvent("SavePowerAdViewClick_一键省电界面点击广告");
                    EventLogger.logEvent("SavePowerAdViewClick_一键省电界面点击广告");
                } catch (Exception e) {
                }
            }
        });
        MessageEventBus eventBus = new MessageEventBus();
        eventBus.receiveName = "BatteryViewAd_FB";
        eventBus.type = MessageEventBus.eventOK;
        EventBus.getDefault().post(eventBus);

    }


    private void showCachedBaiduAd(Context context) {
        // Only the b callback does anything here. It sets baiduClicked so the next load requests a
        // new ad.
        baiduAd.a(new c_2() {
            @Override
            public void a(com.duapps.ad.e ad, com.duapps.ad.a_2 adError) {

            }

            @Override
            public void a(com.duapps.ad.e ad) {

            }

            @Override
            public void b(com.duapps.ad.e ad) {
                baiduClicked = true;
            }
        });
        // Carries the same receiveName and type as the message posted after a fresh load.
        MessageEventBus eventBus = new MessageEventBus();
        eventBus.receiveName = "BatteryViewAd_BD";
        eventBus.type = MessageEventBus.eventOK;
        EventBus.getDefault().post(eventBus);
    }

    /**
     * Returns null before the first request. After a failed request it returns an ad that is not
     * loaded.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public com.duapps.ad.e getBaiduAd() {
        return baiduAd;
    }


    /**
     * 加载首页广告
     *
     * @param context
     */
    public void loadHomeAd(Context context) {
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        int cacheTime = (configInfo == null ? homeDefaultCacheTime : configInfo.getaHomeCacheTime());
        // Cached means FotoAdStrategy holds non-empty wall info and the homeServerCache time is
        // inside the window. This loader passes a null context to isWithinCacheTime, unlike the
        // other two.
        boolean cached = !TextUtils.isEmpty(FotoAdStrategy.getMadWallInfo()) && DisplayUtils.isWithinCacheTime(AppConstants.homeServerCache, cacheTime, null);
        if (cached) {
            MessageEventBus eventBus = new MessageEventBus();
            eventBus.type = 5;
            eventBus.receiveName = "BatteryViewAd_Home";
            EventBus.getDefault().post(eventBus);
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Value", "HomeServer");
                FlurryAgent.logEvent(typeEventName, map);
                EventLogger.logEventWithAttributes(typeEventName, map);
            } catch (Throwable e) {
            }
        } else {
            // The strategy reloads and the timestamp updates only on Wi-Fi. Otherwise the type 4
            // message still goes out and the old timestamp stays, so a later call inside the
            // window (default 30) is treated as cached if wall info exists.
            if (DisplayUtils.isWifiConnected(context)) {
                FotoAdStrategy.loadStrategyOnceOnStartRemoved(context);
                PrefsHelper.putLong(AppConstants.homeServerCache, Calendar.getInstance().getTimeInMillis());
            }
            MessageEventBus eventBus = new MessageEventBus();
            eventBus.type = 4;
            eventBus.receiveName = "BatteryViewAd_Home";
            EventBus.getDefault().post(eventBus);
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Value", "Local");
                FlurryAgent.logEvent(typeEventName, map);
                EventLogger.logEventWithAttributes(typeEventName, map);
            } catch (Throwable e) {
            }
        }

        // The cache time in use is logged on every call, whichever branch ran.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Value", String.valueOf(cacheTime));
            FlurryAgent.logEvent("HomeCahceTime", map);
            EventLogger.logEventWithAttributes("HomeCahceTime", map);
        } catch (Throwable e) {
        }
    }


    private void loadBaiduAd(Context context) {
        // When ads are disabled app-wide, nothing is requested or posted for this source, and the
        // click flag and timestamp stay as they were.
        if (!LockerApplication.adsEnabled) {
            return;
        }
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        int cacheTime = (configInfo == null ? baiduDefaultCacheTime : configInfo.getaBDSavePowerCacheTime());
        // Same rule as loadFbAd: a missing ad, a false a() result, a click, or a stale BD
        // timestamp forces a new request. With no config the window is 10.
        if (!DisplayUtils.isWithinCacheTime(AppConstants.getSavePowerBdAdLastTime, cacheTime,context)
                || baiduAd == null || !baiduAd.a() || baiduClicked) {
            baiduFromCache = false;

            requestBaiduAd(context);
        } else {
            baiduFromCache = true;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("value", "Event_Cache");
                FlurryAgent.logEvent(baiduEventName, map);
                EventLogger.logEventWithAttributes(baiduEventName, map);
            } catch (Exception e) {
            }
            showCachedBaiduAd(context);
        }
    }

    /**
     * 百度广告
     */
    private void requestBaiduAd(Context context) {
        // baiduAd is replaced before any callback can arrive. Unlike the Facebook path, the
        // callbacks here do not compare their ad with this field.
        baiduAd = new com.duapps.ad.e(context, Integer.valueOf("0"));
        try {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Value", "Event_Request");
                FlurryAgent.logEvent(baiduEventName, map);
                EventLogger.logEventWithAttributes(baiduEventName, map);
            } catch (Throwable e) {
            }
            baiduAd.a(new c_2() {
                @Override
                public void a(com.duapps.ad.e ad, com.duapps.ad.a_2 adError) {
                    // The two-argument a callback only logs. It leaves baiduClicked and the load
                    // time unchanged.
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Value", "Event_Failed");
                        FlurryAgent.logEvent(baiduEventName, map);
                        EventLogger.logEventWithAttributes(baiduEventName, map);
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void a(com.duapps.ad.e ad) {
                    try {
                        Log.i("aaa", "baidu AD load");

                        MessageEventBus eventBus = new MessageEventBus();
                        eventBus.receiveName = "BatteryViewAd_BD";
                        eventBus.type = MessageEventBus.eventOK;
                        EventBus.getDefault().post(eventBus);
                        // Only this callback clears baiduClicked and stamps the load time, so the
                        // cache window is measured from here.
                        baiduClicked = false;
                        PrefsHelper.putLong(AppConstants.getSavePowerBdAdLastTime, Calendar.getInstance().getTimeInMillis());
                    } catch (Throwable e) {
                    }
                }

                @Override
                public void b(com.duapps.ad.e ad) {
                    baiduClicked = true;
                }
            });

            // Exceptions from the calls on baiduAd are printed and swallowed. The analytics block
            // above has its own catch, so its failure cannot skip them.
            baiduAd.c();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }


}

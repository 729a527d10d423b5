/*
 * Prepares ads for the app-lock view and tells the view about them through EventBus messages keyed
 * by receiveName and type. loadAds first checks screen height and whether the device is on Wi-Fi
 * or in a configured country. It then runs the Baidu-tagged loader and the lock-view native-ad
 * loader, and loads the home wall only when none of the from-cache flags is set. State on the
 * singleton carries across calls: the loaded ad objects, click flags that block reuse of a clicked
 * ad, from-cache flags, and an assist ad that a later call promotes into the lock-view slot. Load
 * times go into PrefsHelper and are compared with configured cache windows, which default to 30
 * when no config is present.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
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

import org.greenrobot.eventbus.EventBus;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LockAdManager {

    /**
     * Event names under which request, cache, load and failure outcomes are logged; the lock-view
     * and assist ads use separate tags so their counts stay apart.
     */
    private final String lockAdFbTag = "LockAd_FB";
    private final String assistAdFbTag = "AssistNewAD_Fb";
    private final String lockViewBaiduTag = "LockViewAd_BD";
    private final String lockViewAdmobTag = "LockViewAd_Admob";
    private final String wallAdTypeKey = "Wall_Ad_TYPE";
    private final String appLockViewFbAdTag = "AppLockViewFBAd";  // fb广告请求
    /**
     * 广告点击状态
     **/
    private boolean adClicked = false;
    /**
     * 百度广告点击状态
     **/
    private boolean baiduAdClicked = false;
    private boolean unusedFlagM = false;
    /**
     * Lazily created in getInstance; all the ad state below lives on this one shared object.
     */
    private static LockAdManager instance = null;
    /**
     * FB广告加载是否从缓存
     **/
    private boolean fbLoadedFromCache = false;

    /**
     * 百度广告加载是否从缓存
     **/
    private boolean baiduLoadedFromCache = false;
    private boolean unusedFlagP = false;
    /**
     * Set only by a successful assist-ad load; the next loadLockViewAd consumes it by moving
     * assistNativeAd into lockViewNativeAd.
     */
    private boolean assistAdReady = false;
    private boolean unusedFlagR = false;
    /**
     * The ad the lock view shows; it is replaced by a fresh request or by a promoted assist ad, so
     * listeners compare against it to ignore callbacks from a replaced object.
     */
    private NativeAd lockViewNativeAd;
    /**
     * 补充缓存广告
     **/
    private NativeAd assistNativeAd;
    /**
     * Created anew in loadBaiduAd whenever the cache check fails, and kept between calls so a
     * later call can reuse it.
     */
    private e baiduAd;

    /**
     * Double-checked creation under the class lock, so concurrent first calls end up sharing one
     * object.
     */
    public static LockAdManager getInstance() {
        if (instance == null) {
            synchronized (LockAdManager.class) {
                if (instance == null) {
                    instance = new LockAdManager();
                }
            }
        }
        return instance;
    }

    public LockAdManager() {

    }

    /**
     * Does nothing for a null context; every later step reads the context through the weak
     * reference created here.
     */
    public void loadAds(Context context) {
        if (context == null) {
            return;
        }
        WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }


        try {
            // Crashlytics is set up before any ad work; an exception here is reported and loading
            // continues.
            Fabric.with(contextWeakReference.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        boolean isWifi = DisplayUtils.isWifiConnected(contextWeakReference.get());
        //判断是否安装Facebook
        boolean isInstallFacebook = DisplayUtils.isAppInstalled(contextWeakReference.get(), "com.facebook.katana");

        int appHeight = DisplayUtils.getScreenHeight(contextWeakReference.get());
        int appWidth = DisplayUtils.getScreenWidth(contextWeakReference.get());

        // Flurry 用户网络及系统信息
        try {
            Map<String, String> values = new HashMap<>();
            values.put("isWIFI", isWifi ? "true" : "false");
            values.put("isInstallFacebook", isInstallFacebook ? "true" : "false");
            values.put("screenHeight", String.valueOf(appHeight));
            values.put("screenWidth", String.valueOf(appWidth));
            // The user's network and screen details are logged before the size check, so
            // small-screen devices are recorded even though they get no ads.
            FlurryAgent.logEvent("AppLockViewUser_AD_RequestInfo_广告请求用户状态", values);
            EventLogger.logEventWithAttributes("AppLockViewUser_AD_RequestInfo_广告请求用户状态", values);
        } catch (Exception e) {
        }

        //小于 WVGA（800*480）不显示广告
        if (appHeight < 800) {
            // Screens shorter than 800 stop here with nothing loaded: a height of 720 returns,
            // while 1280 goes on to the network checks.
            return;
        }

        // 查看是否符合 3G加载广告条件(屏幕大小，是否wifi,国家)
        if (!isWifi && TCommUtil.checkNetWorkConnection(contextWeakReference.get())) {
            // Only a device that is connected but not on Wi-Fi reaches this point. A
            // case-insensitive match of the default locale's country against the configured list
            // counts as Wi-Fi, so a country "IN" matches a list entry "in" and ads load over
            // mobile data.
            AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
            if (configInfo != null && configInfo.get3GAdCountry() != null && configInfo.get3GAdCountry().size() > 0) {
                String curzone = Locale.getDefault().getCountry();
                int size = configInfo.get3GAdCountry().size();
                for (int i = 0; i < size; i++) {
                    if (curzone.equalsIgnoreCase(configInfo.get3GAdCountry().get(i))) {
                        isWifi = true;
                        try {
                            Map<String, String> values = new HashMap<>();
                            values.put("country", curzone);
                            FlurryAgent.logEvent("3GRequestAd_3G请求广告", values);
                            EventLogger.logEventWithAttributes("3GRequestAd_3G请求广告", values);
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }
        }
        // The two loaders must run before the flags are read, because they set fbLoadedFromCache
        // and baiduLoadedFromCache for this call; reading first would use the previous call's
        // values.
        if (isWifi) {
            // 加载百度广告
            loadBaiduAd(contextWeakReference.get());

            // 加载FB_缓存广告
            loadLockViewAd(contextWeakReference.get());

            // 已有缓存广告时不再加载壁纸
            if (fbLoadedFromCache || baiduLoadedFromCache || unusedFlagP) {
                // 记录FB从缓存来取Wall
                try {
                    Map<String, String> values = new HashMap<>();
                    values.put("Value", "FaceBook");
                    EventLogger.logEventWithAttributes(wallAdTypeKey, values);
                } catch (Throwable e) {
                }
            } else {
                // 没有FB数据加壁纸
                loadHomeWall(contextWeakReference.get());
            }
        }
    }

    // 加载百度原生广告
    private void loadBaiduAd(Context context) {
        // Skipped entirely when ads are turned off, leaving baiduAd and baiduLoadedFromCache as
        // they were.
        if (!LockerApplication.adsEnabled) {
            return;
        }
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        // Cache window read from config, or 30 when there is no config; the same value is then
        // logged.
        int DuAdCacheTime = configInfo == null ? 30 : configInfo.getaDuCacheTime();
        try {
            Map<String, String> values = new HashMap<>();
            values.put("value", String.valueOf(DuAdCacheTime));
            EventLogger.logEventWithAttributes("baiDuCacheTime", values);
        } catch (Exception e) {
        }
        // The cached object is reused only inside the cache window, counted from the last
        // successful load, and only while no click has been recorded since that load.
        if (DisplayUtils.isWithinCacheTime(AppConstants.getBaiDuAdForLastTime, DuAdCacheTime, context) && baiduAd != null && baiduAd.a() && !baiduAdClicked) {
            // On the cache path the success message is posted at once, with no new request, so the
            // view can use the existing baiduAd.
            MessageEventBus messageEventBus = new MessageEventBus();
            messageEventBus.receiveName = "LockViewAd_BDU";
            messageEventBus.type = MessageEventBus.eventOK;
            EventBus.getDefault().post(messageEventBus);
            baiduLoadedFromCache = true;
            try {
                Map<String, String> values = new HashMap<>();
                values.put("Value", "Event_Cache");
                EventLogger.logEventWithAttributes(lockViewBaiduTag, values);
            } catch (Exception e) {
            }
        } else {
            // Cleared before a new object is built, so loadAds treats this call as not served from
            // cache whatever the new request later does.
            baiduLoadedFromCache = false;
            // The new object replaces the old one right away, so getBaiduAd returns it even before
            // the success callback runs.
            baiduAd = new e(context, Integer.valueOf("0"));
            try {
                try {
                    Map<String, String> values = new HashMap<>();
                    values.put("Value", "Event_Request");
                    EventLogger.logEventWithAttributes(lockViewBaiduTag, values);
                } catch (Throwable e) {
                }
                // The one-argument a override posts the same success message as the cache path and
                // records the time; the two-argument a override only logs a failure; b marks a
                // click.
                baiduAd.a(new c_2() {
                    @Override
                    public void a(e ad, a_2 error) {
                        try {
                            Map<String, String> values = new HashMap<>();
                            values.put("Value", "Event_Failed");
                            EventLogger.logEventWithAttributes(lockViewBaiduTag, values);
                        } catch (Throwable e) {
                        }
                    }

                    @Override
                    public void a(e ad) {
                        try {
                            MessageEventBus messageEventBus = new MessageEventBus();
                            messageEventBus.receiveName = "LockViewAd_BDU";
                            messageEventBus.type = MessageEventBus.eventOK;
                            EventBus.getDefault().post(messageEventBus);
                            // Clearing here lets this object be reused from cache after an earlier
                            // click.
                            baiduAdClicked = false;
                            // This timestamp starts the window that the cache check above
                            // measures.
                            PrefsHelper.putLong(AppConstants.getBaiDuAdForLastTime, Calendar.getInstance().getTimeInMillis());
                            Map<String, String> values = new HashMap<>();
                            values.put("Value", "Event_Loaded");
                            EventLogger.logEventWithAttributes(lockViewBaiduTag, values);
                        } catch (Throwable e) {
                        }
                    }

                    @Override
                    public void b(e ad) {
                        // A recorded click stops the cache path from reusing this object until the
                        // one-argument a override clears the flag.
                        baiduAdClicked = true;
                    }
                });
                // Any exception while registering the listener or calling c is printed, and the
                // fresh object stays in baiduAd.
                baiduAd.c();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Public and not gated by adsEnabled; loadAds calls it only when no ad came from cache.
     */
    public void loadHomeWall(Context context) {
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        // The home-wall window comes from its own config field, defaulting to 30 when there is no
        // config.
        int homeCacheTime = configInfo == null ? 30 : configInfo.getaHomeCacheTime();

        // Server wall data counts as fresh only when it is non-empty and the homeServerCache time
        // falls inside the window; this check passes a null context.
        if (!TextUtils.isEmpty(FotoAdStrategy.getMadWallInfo()) && DisplayUtils.isWithinCacheTime(AppConstants.homeServerCache, homeCacheTime, null)) {
            MessageEventBus messageEventBus = new MessageEventBus();
            // Type 5 tells subscribers to show the server wall; the else branch posts type 4
            // instead, and both use receiveName "LockViewAd_FB".
            messageEventBus.type = 5;
            messageEventBus.receiveName = "LockViewAd_FB";
            EventBus.getDefault().post(messageEventBus);
            try {
                Map<String, String> values = new HashMap<>();
                values.put("Value", "HomeServer");
                EventLogger.logEventWithAttributes(wallAdTypeKey, values);
            } catch (Throwable e) {
            }
        } else {
            // The strategy is refreshed only on Wi-Fi. The time is stored when the request is
            // made, not on success, so for one window the next call will only use the server wall
            // if wall info is present.
            if (DisplayUtils.isWifiConnected(context)) {
                FotoAdStrategy.loadStrategyOnceOnStartRemoved(AppLockService.instance);
                PrefsHelper.putLong(AppConstants.homeServerCache, Calendar.getInstance().getTimeInMillis());
            }
            MessageEventBus messageEventBus = new MessageEventBus();
            // Type 4 is posted whether or not a refresh started, so the view always gets an answer
            // from this method.
            messageEventBus.type = 4;
            messageEventBus.receiveName = "LockViewAd_FB";
            EventBus.getDefault().post(messageEventBus);

            try {
                Map<String, String> values = new HashMap<>();
                values.put("Value", "Local");
                EventLogger.logEventWithAttributes(wallAdTypeKey, values);
            } catch (Throwable e) {

            }
        }

        // The window is logged on every call, whichever branch ran.
        try {
            Map<String, String> values = new HashMap<>();
            values.put("Value", String.valueOf(homeCacheTime));
            EventLogger.logEventWithAttributes("HomeCahceTime", values);
        } catch (Throwable e) {

        }
    }

    /**
     * 加载锁屏广告
     **/
    private void loadLockViewAd(Context context) {
        // Null contexts return before the assist-ad promotion, so a ready assist ad waits for a
        // later call.
        if (context == null) {
            return;
        }

        // Promotion happens before the cache checks so they test the assist ad. Its load has
        // already cleared adClicked and stamped getAdForLastTime, so it normally passes the first
        // check.
        if (assistAdReady) {
            lockViewNativeAd = assistNativeAd;
            assistAdReady = false;
        }
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        // The lock-view window comes from config, or 30 with no config.
        int adCacheTime = configInfo == null ? 30 : configInfo.getaWallCacheTime();
        // Reuse needs an ad that reports loaded, no click since the last load, and a stored time
        // inside the window. With no config the first test uses 30 and the next branch a fixed
        // 180, so an ad outside the first window but inside the second is still shown while a
        // replacement loads.
        if (DisplayUtils.isWithinCacheTime(AppConstants.getAdForLastTime, adCacheTime, context) && lockViewNativeAd != null && lockViewNativeAd.isAdLoaded() && !adClicked) {
            // 缓存时间内，直接使用缓存广告
            try {
                EventLogger.logEvent("AppLockViewADLoadFromCache_获取缓存广告");
                Map<String, String> values = new HashMap<>();
                values.put("value", "Event_Cache");

                FlurryAgent.logEvent(lockAdFbTag, values);
                EventLogger.logEventWithAttributes(lockAdFbTag, values);
            } catch (Exception e) {

            }
            // Swaps in a click-only listener and posts the success message, so subscribers show
            // the cached ad.
            bindLockViewClick(context);
            fbLoadedFromCache = true;
        } else if (DisplayUtils.isWithinCacheTime(AppConstants.getAdForLastTime, 180, context) && lockViewNativeAd != null && lockViewNativeAd.isAdLoaded() && !adClicked) {
            // 180以内仍使用缓存广告，同时加载补充广告
            try {
                EventLogger.logEvent("AppLockViewADLoadFromCache_获取缓存广告");
                Map<String, String> values = new HashMap<>();
                values.put("value", "Event_Cache");

                FlurryAgent.logEvent(lockAdFbTag, values);
                EventLogger.logEventWithAttributes(lockAdFbTag, values);
            } catch (Exception e) {

            }
            bindLockViewClick(context);
            fbLoadedFromCache = true;
            // The cached ad stays on screen while a replacement loads into assistNativeAd, ready
            // for promotion on a later call.
            loadAssistAd(context, configInfo == null ? "YOUR_FB_PLACEMENT_ID" : configInfo.getAppLockViewAdID());

        } else {
            // No usable cached ad, so loadAds may fall back to the home wall while the fresh
            // request runs.
            fbLoadedFromCache = false;
            loadLockViewNativeAd(context, configInfo == null ? "YOUR_FB_PLACEMENT_ID" : configInfo.getAppLockViewAdID());
        }
        try {
            Map<String, String> values = new HashMap<>();
            values.put("time", String.valueOf(adCacheTime));
            FlurryAgent.logEvent("Config", values);
            EventLogger.logEventWithAttributes("Config", values);
        } catch (Exception exception) {

        }
    }


    /**
     * 加载补充广告
     */
    private void loadAssistAd(Context context, String fbPlaceId) {
        // A null or empty placement id is replaced by the fallback id string before the NativeAd
        // is built.
        if (TextUtils.isEmpty(fbPlaceId))
            fbPlaceId = "YOUR_FB_PLACEMENT_ID";
        try {
            Map<String, String> values = new HashMap<>();
            values.put("Value", fbPlaceId);
            EventLogger.logEventWithAttributes(appLockViewFbAdTag, values);
        } catch (Throwable e) {

        }
        // Replacing assistNativeAd makes any earlier assist request's callback fail the identity
        // check in onAdLoaded.
        assistNativeAd = new NativeAd(context, fbPlaceId);
        try {
            Map<String, String> values = new HashMap<>();
            values.put("value", "Event_Request");
            FlurryAgent.logEvent(assistAdFbTag, values);
            EventLogger.logEventWithAttributes(assistAdFbTag, values);

            assistNativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        Map<String, String> values = new HashMap<>();
                        values.put("value", "Event_Failed");
                        EventLogger.logEventWithAttributes(assistAdFbTag, values);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only the current assist object may mark itself ready; a callback from a
                    // replaced object is just logged.
                    if (ad != assistNativeAd) {
                        EventLogger.logEvent("AssistNativeAdDif_广告对象不一致");
                    } else {
                        try {
                            // Resetting the click flag and stamping getAdForLastTime here ties the
                            // shared cache window to the assist ad that loadLockViewAd will
                            // promote. The ad shown at that moment is unaffected because no
                            // message is posted.
                            adClicked = false;
                            assistAdReady = true;
                            PrefsHelper.putLong(AppConstants.getAdForLastTime, Calendar.getInstance().getTimeInMillis());
                            Map<String, String> values = new HashMap<>();
                            values.put("value", "Event_Loaded");
                            EventLogger.logEventWithAttributes(assistAdFbTag, values);
                        } catch (Exception e) {
                        }
                    }

                }

                // Clicks are not tracked on this listener; after promotion, bindLockViewClick
                // installs one that does.
                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            assistNativeAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Time the last lock-view request was sent, in milliseconds; used only to work out load
     * duration.
     */
    private long fbRequestTime = 0;

    private void loadLockViewNativeAd(Context context, String fbPlaceId) {
        if (TextUtils.isEmpty(fbPlaceId))
            fbPlaceId = "YOUR_FB_PLACEMENT_ID";
        try {
            Map<String, String> values = new HashMap<>();
            values.put("Value", fbPlaceId);
            EventLogger.logEventWithAttributes(appLockViewFbAdTag, values);
        } catch (Throwable e) {

        }

        // Assigning before loadAd lets the callback's identity check reject events from a replaced
        // object.
        lockViewNativeAd = new NativeAd(context, fbPlaceId);
        try {
            Map<String, String> values = new HashMap<>();
            values.put("value", "Event_Request");
            FlurryAgent.logEvent(lockAdFbTag, values);
            EventLogger.logEventWithAttributes(lockAdFbTag, values);

            lockViewNativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        Map<String, String> values = new HashMap<>();
                        values.put("value", "Event_Failed");
                        EventLogger.logEventWithAttributes(lockAdFbTag, values);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A callback from an older object, replaced by a newer request or a promoted
                    // assist ad, is only logged and changes nothing.
                    if (ad != lockViewNativeAd) {
                        EventLogger.logEvent("AppLockViewNativeAdDif_广告对象不一致");
                    } else {
                        try {
                            // The click flag is cleared and the time stored before the success
                            // message is posted, so a following loadAds call can reuse this ad.
                            adClicked = false;
                            PrefsHelper.putLong(AppConstants.getAdForLastTime, Calendar.getInstance().getTimeInMillis());
                            MessageEventBus messageEventBus = new MessageEventBus();
                            messageEventBus.receiveName = "LockViewAd_FB";
                            messageEventBus.type = MessageEventBus.eventOK;
                            EventBus.getDefault().post(messageEventBus);
                            Map<String, String> values = new HashMap<>();
                            values.put("value", "Event_Loaded");
                            EventLogger.logEventWithAttributes(lockAdFbTag, values);

                            // Millisecond difference divided by 1000 with integer division: a
                            // request at 10000 and a load at 12500 gives 2 seconds.
                            long loadDuration = (Calendar.getInstance().getTimeInMillis() - fbRequestTime) / 1000;

                            values = new HashMap<>();
                            values.put("value", String.valueOf(loadDuration));
                            FlurryAgent.logEvent("ResTimeForFB_请求FB时间", values);
                            EventLogger.logEventWithAttributes("ResTimeForFB_请求FB时间", values);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        // A click blocks every cache branch in loadLockViewAd, so the next call
                        // always requests a new ad.
                        adClicked = true;
                        FlurryAgent.logEvent("AppLockViewClick_悬浮窗点击广告");
                        EventLogger.logEvent("AppLockViewClick_悬浮窗点击广告");
                    } catch (Exception e) {
                    }
                }
            });
            lockViewNativeAd.loadAd();
            // The request time is stored after loadAd is called and is read later by onAdLoaded.
            fbRequestTime = Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers reach this only after checking that lockViewNativeAd is non-null and loaded.
     */
    private void bindLockViewClick(Context context) {
        // Replaces whatever listener the ad had. Load and error callbacks do nothing because the
        // ad is already loaded, and only clicks still update adClicked.
        lockViewNativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    adClicked = true;
                    EventLogger.logEvent("AppLockViewClick_悬浮窗点击广告");
                } catch (Exception e) {
                }
            }
        });
        // The same success message a fresh load posts, so subscribers cannot tell a cached ad from
        // a new one.
        MessageEventBus messageEventBus = new MessageEventBus();
        messageEventBus.receiveName = "LockViewAd_FB";
        messageEventBus.type = MessageEventBus.eventOK;
        EventBus.getDefault().post(messageEventBus);
    }

    /**
     * May be null before the first request, and may be a promoted assist ad rather than the one
     * last requested.
     */
    public NativeAd getLockViewNativeAd() {
        return lockViewNativeAd;
    }

    /**
     * Reflects clicks on whichever ad last loaded or was promoted, since both listeners share this
     * flag.
     */
    public boolean isAdClicked() {
        return adClicked;
    }

    /**
     * Null until loadBaiduAd has run with ads enabled and missed the cache branch at least once.
     */
    public e getBaiduAd() {
        return baiduAd;
    }
}

/*
 * Decides, each time it is asked, whether the charging screen gets a cached native ad or a newly
 * requested one for two ad sources, a Facebook NativeAd and a BD ad. Either way, readiness is
 * announced over EventBus with receive names "ChargeViewAd_FB" and "ChargeViewAd_BDU". loadAds
 * gates on Wi-Fi, or on a configured country list when on another connection, then runs loadBdAd
 * and refreshFbAd. Each source keeps its current ad, a clicked flag, and a last-load timestamp in
 * PrefsHelper; a cached ad is reused only while that stamp is within the cache time, the ad is
 * still loaded and it has not been clicked. The Facebook path can also load a second ad in the
 * background, which refreshFbAd swaps in on its next call.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.text.TextUtils;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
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

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ChargeAdManager {
    /**
     * Lazily created by getInstance; the constructor is public, so other instances with their own
     * ad state are possible.
     */
    private static ChargeAdManager instance = null;

    /**
     * Event keys for Flurry and EventLogger; the asset name tags background Facebook loads so they
     * are counted apart from foreground ones.
     */
    private final String fbEventName = "ChargeFB_AD";
    private final String fbAssetEventName = "ChargeAssetFB_AD";
    private final String bdEventName = "ChargeBD_AD";

    /**
     * The Facebook ad the screen shows, returned by getFbAd; replaced by requestFbAd or by the
     * swap from fbAssetAd.
     */
    private NativeAd fbAd;
    private e bdAd;

    /**
     * Set by an ad click and cleared only when a new ad loads or is swapped in, so a clicked ad is
     * never shown again from cache.
     */
    private boolean bdClicked = false;
    /**
     * Same rule as bdClicked, for fbAd; also set by the listener that showFbCached installs.
     */
    private boolean fbClicked = false;

    /**
     * Ad loaded in the background while a cached fbAd is still shown; it becomes fbAd only through
     * refreshFbAd.
     */
    private NativeAd fbAssetAd;
    /**
     * Set only by the background ad's onAdLoaded and cleared by the swap, so a failed background
     * load never replaces fbAd.
     */
    private boolean fbAssetLoaded = false;


    /**
     * Double-checked creation so concurrent first calls build a single instance.
     */
    public static ChargeAdManager getInstance() {
        if (instance == null) {
            synchronized (ChargeAdManager.class) {
                if (instance == null) {
                    instance = new ChargeAdManager();
                }
            }

        }
        return instance;
    }


    public ChargeAdManager() {
        super();
    }


    /**
     * Ads load on Wi-Fi; otherwise only if a connection exists and the locale country matches a
     * config entry, case-insensitively, e.g. locale "US" against entry "us". Any exception during
     * that check leaves loadAd false, so nothing loads.
     */
    public void loadAds(Context context) {
        if (context == null) return;
        WeakReference<Context> weakRef = new WeakReference<Context>(context);
        if (weakRef == null || weakRef.get() == null) return;
        boolean loadAd = DisplayUtils.isWifiConnected(weakRef.get());
        if (!loadAd) {
            try {
                if (TCommUtil.checkNetWorkConnection(weakRef.get())) {
                    //test是否是要求广告的国家
                    AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
                    if (configInfo != null && configInfo.get3GAdCountry() != null && configInfo.get3GAdCountry().size() > 0) {
                        String country = Locale.getDefault().getCountry();
                        for (int i = 0; i < configInfo.get3GAdCountry().size(); i++) {
                            String tmpCountry = configInfo.get3GAdCountry().get(i);
                            if (country.equalsIgnoreCase(tmpCountry)) {
                                loadAd = true;
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("country", country);
                                FlurryAgent.logEvent("3GRequestCharAd_3G请求广告", map);
                                EventLogger.logEventWithAttributes("3GRequestCharAd_3G请求广告", map);
                                // Stops at the first match so the 3G request event is logged once
                                // per call.
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // The two sources are handled independently; a BD failure does not stop the Facebook
        // refresh.
        if (loadAd) {
            loadBdAd(weakRef.get());
            refreshFbAd(weakRef.get());
        }
    }

    /**
     * Returns at once when ads are disabled app-wide. Without config the cache time is 3; the
     * cached ad is reused only if the stamp is within it, bdAd exists, its a() check passes and it
     * was not clicked, otherwise a new request replaces it.
     */
    private void loadBdAd(Context context) {
        if (!LockerApplication.adsEnabled) return;
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        int bdtime = configInfo == null ? 3 : configInfo.getaBDCgCacheTime();
        boolean withinCacheTime = DisplayUtils.isWithinCacheTime(AppConstants.getChargeBdAdLastTime, bdtime, context);
        if (withinCacheTime && bdAd != null && bdAd.a() && !bdClicked) {
            showBdCached();
        } else {
            requestBdAd(context);
        }
        // The cache time is logged on both paths, after the choice is made.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", String.valueOf(bdtime));
            FlurryAgent.logEvent("ChargeBDTime", map);
            EventLogger.logEventWithAttributes("ChargeBDTime", map);

        } catch (Throwable throwable) {

        }


    }

    /**
     * Replaces bdAd before the request starts, so getBdAd returns the new, not yet loaded object
     * at once; a thrown exception is printed and bdAd keeps the new object.
     */
    private void requestBdAd(Context context) {
        bdAd = new e(context, Integer.valueOf("0"));
        try {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Value", "Event_Request");
                FlurryAgent.logEvent(bdEventName, map);
                EventLogger.logEventWithAttributes(bdEventName, map);
            } catch (Throwable throwable) {

            }
            // The two-argument a logs Event_Failed; the one-argument a announces the ad and stamps
            // the time; b records a click.
            bdAd.a(new c_2() {
                @Override
                public void a(e ad, a_2 err) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Value", "Event_Failed");
                        FlurryAgent.logEvent(bdEventName, map);
                        EventLogger.logEventWithAttributes(bdEventName, map);
                    } catch (Throwable throwable) {

                    }
                }

                @Override
                public void a(e ad) {
                    //通知显示广告出来
                    try {
                        MessageEventBus eventBus = new MessageEventBus();
                        eventBus.receiveName = "ChargeViewAd_BDU";
                        eventBus.type = MessageEventBus.eventOK;
                        EventBus.getDefault().post(eventBus);
                        bdClicked = false;


                        // The stamp is written on load, not on display, so the cache window is
                        // measured from when the ad arrived.
                        PrefsHelper.putLong(AppConstants.getChargeBdAdLastTime, Calendar.getInstance().getTimeInMillis());

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Value", "Event_Loaded");
                        FlurryAgent.logEvent(bdEventName, map);
                        EventLogger.logEventWithAttributes(bdEventName, map);
                    } catch (Throwable throwable) {

                    }
                }

                @Override
                public void b(e ad) {
                    bdClicked = true;
                }
            });
            bdAd.c();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the same event as a fresh load, so the subscriber handles both alike; the stamp is not
     * rewritten, so the ad keeps ageing toward expiry.
     */
    private void showBdCached() {
        //通知显示广告出来
        MessageEventBus eventBus = new MessageEventBus();
        eventBus.receiveName = "ChargeViewAd_BDU";
        eventBus.type = MessageEventBus.eventOK;
        EventBus.getDefault().post(eventBus);


        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Value", "Event_Cache");
            FlurryAgent.logEvent(bdEventName, map);
            EventLogger.logEventWithAttributes(bdEventName, map);
        } catch (Exception e) {
        }
    }


    /**
     * Three tiers by age of the Facebook stamp. With fbtime 3, an age within 3 shows the cached
     * ad; an age within 180 still shows it and starts a background load; anything older, or a
     * null, unloaded or clicked ad, triggers a new request whose ad appears only after onAdLoaded
     * posts the event.
     */
    private void refreshFbAd(Context context) {
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        // With no config the default placement ID and a cache time of 3 are used; an empty
        // configured ID is replaced later by requestFbAd or loadFbAssetAd.
        String placeID = configInfo == null ? "YOUR_FB_CHARGE_PLACEMENT_ID" : configInfo.getChargingAdID();
        int fbtime = configInfo == null ? 3 : configInfo.getaFBCgCacheTime();

        // Swap in the background ad first so the checks below judge it, not the ad it replaces.
        // Its load already rewrote the stamp, so it counts as fresh, and it was never clicked.
        if (fbAssetLoaded) {
            fbAd = fbAssetAd;
            fbAssetLoaded = false;
            fbClicked = false;
        }

        boolean withinCacheTime = DisplayUtils.isWithinCacheTime(AppConstants.getChargeFbAdLastTime, fbtime, context);

        if (withinCacheTime && fbAd != null
                && fbAd.isAdLoaded()
                && !fbClicked) {

            showFbCached();

        } else if (DisplayUtils.isWithinCacheTime(AppConstants.getChargeFbAdLastTime, 180, context)
                && fbAd != null && fbAd.isAdLoaded() && !fbClicked) {
            showFbCached();
            // Each call in this tier replaces fbAssetAd, and the identity check in its onAdLoaded
            // drops late callbacks from earlier background ads.
            loadFbAssetAd(context, placeID);
        } else {
            requestFbAd(context, placeID);
        }

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", String.valueOf(fbtime));
            FlurryAgent.logEvent("ChargeFBTime", map);
            EventLogger.logEventWithAttributes("ChargeFBTime", map);
        } catch (Throwable throwable) {

        }
    }

    /**
     * Replaces fbAd immediately and logs the request before the listener is set; exceptions from
     * setup or loadAd are printed and swallowed.
     */
    private void requestFbAd(Context context, String placeID) {
        placeID = TextUtils.isEmpty(placeID) ? "YOUR_FB_CHARGE_PLACEMENT_ID" : placeID;
        fbAd = new NativeAd(context, placeID);
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", "Event_Request");
            EventLogger.logEventWithAttributes(fbEventName, map);

            fbAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    //广告加载失败时调用
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("value", "Event_Failed");
                        EventLogger.logEventWithAttributes(fbEventName, map);
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    //收到来自Facebook服务器的载荷时调用
                    if (ad != fbAd) return;
                    try {
                        fbClicked = false;

                        // This stamp is the one all three tiers of refreshFbAd measure against.
                        PrefsHelper.putLong(AppConstants.getChargeFbAdLastTime, Calendar.getInstance().getTimeInMillis());

                        MessageEventBus eventBus = new MessageEventBus();
                        eventBus.receiveName = "ChargeViewAd_FB";
                        eventBus.type = MessageEventBus.eventOK;
                        EventBus.getDefault().post(eventBus);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("value", "Event_Loaded");
                        EventLogger.logEventWithAttributes(fbEventName, map);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    //当用户点击广告时调用
                    try {
                        fbClicked = true;
                    } catch (Exception e) {
                    }
                }
            });
            fbAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a replacement without posting any display event. On success it rewrites the shared
     * Facebook stamp, so the swapped-in ad starts a fresh cache window; on failure fbAssetLoaded
     * stays as it was and fbAd keeps being shown while within the 180 window.
     */
    private void loadFbAssetAd(Context context, String placeID) {
        placeID = TextUtils.isEmpty(placeID) ? "YOUR_FB_CHARGE_PLACEMENT_ID" : placeID;
        fbAssetAd = new NativeAd(context, placeID);
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("value", "Event_Request");
            FlurryAgent.logEvent(fbAssetEventName, map);
            EventLogger.logEventWithAttributes(fbAssetEventName, map);

            fbAssetAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    //广告加载失败时调用
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("value", "Event_Failed");
                        EventLogger.logEventWithAttributes(fbAssetEventName, map);
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    //收到来自Facebook服务器的载荷时调用
                    if (ad != fbAssetAd) return;
                    try {
                        fbAssetLoaded = true;

                        PrefsHelper.putLong(AppConstants.getChargeFbAdLastTime, Calendar.getInstance().getTimeInMillis());

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("value", "Event_Loaded");
                        FlurryAgent.logEvent(fbAssetEventName, map);
                        EventLogger.logEventWithAttributes(fbAssetEventName, map);
                    } catch (Exception e) {
                    }
                }

                // Clicks are not tracked by this listener; showFbCached installs a tracking
                // listener once the ad is shown as fbAd.
                @Override
                public void onAdClicked(Ad ad) {

                }

            });
            fbAssetAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Requires fbAd to be non-null, which both callers check. Replacing the listener makes clicks
     * on a reused ad, including a swapped-in background ad, set fbClicked so it will not be reused
     * again.
     */
    private void showFbCached() {
        fbAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                //广告加载失败时调用
            }

            @Override
            public void onAdLoaded(Ad ad) {
                //收到来自Facebook服务器的载荷时调用
            }

            @Override
            public void onAdClicked(Ad ad) {
                //当用户点击广告时调用
                fbClicked = true;
            }
        });
        //通知显示广告出来
        MessageEventBus eventBus = new MessageEventBus();
        eventBus.receiveName = "ChargeViewAd_FB";
        eventBus.type = MessageEventBus.eventOK;
        EventBus.getDefault().post(eventBus);

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Value", "Event_Cache");

            FlurryAgent.logEvent(fbEventName, map);
            EventLogger.logEventWithAttributes(fbEventName, map);
        } catch (Exception e) {

        }
    }


    /**
     * May return null before the first request, or an ad still loading right after one.
     */
    public e getBdAd() {
        return bdAd;
    }


    public NativeAd getFbAd() {
        return fbAd;
    }

}

/*
 * Keeps one Facebook native ad for the theme list and requests a new one only when needed. refresh
 * checks the network and reads the cache window and placement ID from AppLockConfigManager, using
 * 30 and a default ID when there is no config. It skips the request only while the current ad is
 * loaded, within the cache window, and not flagged for reload. The listener shares that state: a
 * successful load stores its time through PrefsHelper and clears needsReload, while an error or a
 * click sets it, so the next refresh fetches again.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.a.AppLockConfigManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 主题列表Facebook广告
 */

public class ThemeListAdManager {
    private static ThemeListAdManager instance = null;

    private final String fbEventName = "ThemeListAd_FB";
    private final String fbLogKey = "ThemeListFBAD";

    private NativeAd nativeAd;
    /**
     * Set on error or click and cleared on a successful load of the current ad; refresh reads it
     * to force a new request.
     */
    private boolean needsReload = false;

    public static ThemeListAdManager getInstance() {
        if (instance == null) {
            synchronized (ThemeListAdManager.class) {
                if (instance == null) {
                    instance = new ThemeListAdManager();
                }
            }
        }

        return instance;
    }

    public void refresh(Context context) {
        if (context == null) {
            return;
        }

        WeakReference<Context> weakRef = new WeakReference<Context>(context);
        if (weakRef == null || weakRef.get() == null) {
            return;
        }

        /**
         * 配置Fabric
         */
        try {
            Fabric.with(weakRef.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        if (TCommUtil.checkNetWorkConnection(weakRef.get())) {
            //广告间隔时间
            AppLockConfigInfo adInfo = AppLockConfigManager.getInstance().getConfigInfo();
            // With no config the window defaults to 30, and the default placement ID is used
            // below.
            int cacheTime = adInfo == null ? 30 : adInfo.getaThemeCacheTime();
            //上次加载是否仍在缓存时间内
            boolean isCacheValid = DisplayUtils.isWithinCacheTime(AppConstants.getThemeAdForLastTime, cacheTime, weakRef.get());

            //缓存中没有、已过期、需要重新加载
            if ((isCacheValid && nativeAd != null && nativeAd.isAdLoaded()) && !needsReload) {
                // Reuse needs all of these at once: for example, a loaded ad still inside the
                // window but clicked has needsReload true, so a fresh request goes out.
                return;
            }

            requestAd(weakRef.get(), adInfo == null ? "YOUR_THEME_LIST_PLACEMENT_ID" : adInfo.getThemeListAdID());
        }
    }

    private void requestAd(Context context, String placementID) {
        // A null or empty ID from config falls back to the default placement.
        if (TextUtils.isEmpty(placementID)) {
            placementID = "YOUR_THEME_LIST_PLACEMENT_ID";
        }

        try {
            HashMap<String, String> logs = new HashMap<>();
            logs.put("Value", placementID);
            EventLogger.logEventWithAttributes(fbLogKey, logs);
        } catch (Throwable e) {
        }

        // The old ad is replaced without destroy, so its callbacks can still arrive; onAdLoaded
        // guards against that.
        nativeAd = new NativeAd(context, placementID);
        try {
            HashMap<String, String> logs = new HashMap<>();
            logs.put("value", "Event_Request");
            // The request is logged both to Flurry and through EventLogger.
            FlurryAgent.logEvent(fbEventName, logs);
            EventLogger.logEventWithAttributes(fbEventName, logs);

            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        needsReload = true;
                        HashMap<String, String> logs = new HashMap<>();
                        logs.put("value", "Event_Failed");
                        EventLogger.logEventWithAttributes(fbEventName, logs);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A late load from an older request is logged and ignored, so it neither
                    // refreshes the timestamp nor clears needsReload.
                    if (ad != nativeAd) {
                        EventLogger.logEvent("ThemeListNativeAdDif_广告对象不一致");
                        return;
                    }

                    try {
                        // The time is stored on load, not on request, so the cache window counts
                        // from when the ad became ready.
                        PrefsHelper.putLong(AppConstants.getThemeAdForLastTime, Calendar.getInstance().getTimeInMillis());
                        needsReload = false;
                        HashMap<String, String> logs = new HashMap<>();
                        logs.put("value", "Event_Loaded");
                        EventLogger.logEventWithAttributes(fbEventName, logs);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        // A clicked ad is treated as used up, so the next refresh requests a
                        // replacement.
                        needsReload = true;
                        EventLogger.logEvent("ThemeListAdClick_主题列表点击广告");
                    } catch (Exception e) {
                    }
                }
            });

            // The listener is attached before loading, so every callback for this request reaches
            // it.
            nativeAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * May be null before the first request, or still loading, so callers should check isAdLoaded.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean isNeedsReload() {
        return needsReload;
    }
}

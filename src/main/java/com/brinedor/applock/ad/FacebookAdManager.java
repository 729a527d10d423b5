/*
 * Loads three Facebook native ads (theme detail, clean memory and gift) and reports whether each
 * loads, is clicked or fails. The theme-detail ad reports only by posting MessageEventBus events
 * with its tag as receiveName. The clean-memory and gift ads instead call their registered
 * callback interface on the main looper. Each load method checks for a context and a network,
 * initializes Crashlytics, stores a new NativeAd in its field, attaches a listener and starts
 * loading, logging request, loaded and failed outcomes through EventLogger. The clean-memory path
 * may skip the request and hand back the lock screen ad from LockAdManager while that ad is still
 * within its cache window.
 */
package com.brinedor.applock.ad;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.brinedor.applock.a.AppLockConfigManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.config.AppConstants;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Shared through getInstance, but the constructor is public too, so a separately built instance
 * would have its own ad fields and listeners.
 */
public class FacebookAdManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FacebookAdManager instance = null;

    private final String giftTag = "GiftAd_FB";
    private final String cleanMemoryTag = "CleanMemoryAd_FB";

    /**
     * Used both as the EventLogger event name and as receiveName on posted bus events, so
     * subscribers must match this exact string to get theme-detail results.
     */
    private final String themeDetailTag = "ThemeDetails_FB";
    private final String mainActivityTag = "MainActicity_FB";
    /**
     * Separate log event that records which placement id was requested for the theme detail ad.
     */
    private final String themeDetailFbTag = "ThemeDetailFBAD";
    /**
     * Replaced on every loadThemeDetailAd call and exposed through getThemeDetailAd.
     */
    private NativeAd themeDetailAd;

    /**
     * loadGiftAd calls these methods on the main looper of the context it was given.
     */
    public interface GiftAdCallback {
        public void onLoaded(NativeAd nativeAd);

        public void onClicked();

        public void onError();
    }

    /**
     * isCache is true when the lock screen ad from LockAdManager is reused and false when a newly
     * requested clean memory ad has loaded.
     */
    public interface CleanMemoryAdCallback {
        public void onLoaded(NativeAd nativeAd, boolean isCache);

        public void onClicked();

        public void onError();

    }

    /**
     * Read when a result arrives, not when the load starts, so replacing or clearing it before
     * then changes who is notified.
     */
    private GiftAdCallback giftListener;

    private NativeAd cleanMemoryAd;
    private CleanMemoryAdCallback cleanMemoryListener;
    private NativeAd giftAd;


    /**
     * Null before the first load, and it may hold an ad that is still loading or has failed, so
     * wait for the eventOK event on themeDetailTag before using it.
     */
    public NativeAd getThemeDetailAd() {
        return themeDetailAd;
    }

    public void setCleanMemoryListener(CleanMemoryAdCallback cleanMemoryListener) {
        this.cleanMemoryListener = cleanMemoryListener;
    }

    public void setGiftListener(GiftAdCallback giftListener) {
        this.giftListener = giftListener;
    }

    /**
     * The second null check runs under the class lock, so only one instance is created through
     * this method even when several threads call it at once.
     */
    public static FacebookAdManager getInstance() {
        if (instance == null) {
            synchronized (FacebookAdManager.class) {
                if (instance == null) {
                    instance = new FacebookAdManager();
                }
            }
        }
        return instance;
    }

    public FacebookAdManager() {
    }


    /**
     * Reports only through EventBus, never through a callback interface. A null context or no
     * network returns silently and posts no event.
     */
    public void loadThemeDetailAd(final Context context) {
        if (context == null) {
            return;
        }

        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(contextWeakReference.get())) {
            return;
        }

        try {
            Fabric.with(contextWeakReference.get(), new Crashlytics());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // The placement id comes from the remote config. A missing config and an empty id both
        // fall back to the same built-in id.
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        String facebookId = null;
        if (configInfo == null) {
            facebookId = "YOUR_THEME_DETAIL_PLACEMENT_ID";
        } else {
            facebookId = configInfo.getThemeDetailAdID();
        }

        if (TextUtils.isEmpty(facebookId)) {
            facebookId = "YOUR_THEME_DETAIL_PLACEMENT_ID";
        }

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Value", facebookId);
            EventLogger.logEventWithAttributes(themeDetailFbTag, params);
        } catch (Throwable e) {
        }

        // Overwrites the previous ad, so a late load from the older object is rejected by the
        // identity check in onAdLoaded.
        themeDetailAd = new NativeAd(contextWeakReference.get(), facebookId);
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("value", "Event_Request");
            EventLogger.logEventWithAttributes(themeDetailTag, params);

            themeDetailAd.setAdListener(new AdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        MessageEventBus event = new MessageEventBus();
                        // Posts type 3 on click. This callback has no identity check, so a click
                        // on an older ad object is also reported.
                        event.receiveName = themeDetailTag;
                        // clicked
                        event.type = 3;
                        EventBus.getDefault().post(event);
                        EventLogger.logEvent("ThemeDetailAdClick_点击内存广告");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Only the most recent request may announce success. A stale ad from an
                    // earlier call is logged and dropped.
                    if (ad != themeDetailAd) {
                        EventLogger.logEvent("ThemeDetailAdDif_广告对象不一致");
                        return;
                    }

                    try {
                        MessageEventBus event = new MessageEventBus();
                        event.receiveName = themeDetailTag;
                        // loaded
                        event.type = MessageEventBus.eventOK;
                        EventBus.getDefault().post(event);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", "Event_Loaded");
                        EventLogger.logEventWithAttributes(themeDetailTag, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Posts type 2 so subscribers can stop waiting. These events are posted
                    // straight from the callback, with no switch to the main looper.
                    try {
                        MessageEventBus event = new MessageEventBus();
                        event.receiveName = themeDetailTag;
                        // failed
                        event.type = 2;
                        EventBus.getDefault().post(event);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("value", "Event_Failed");
                        EventLogger.logEventWithAttributes(themeDetailTag, params);
                    } catch (Exception e) {
                    }
                }

            });

            themeDetailAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives cleanMemoryListener either the reused lock screen ad or a newly requested one. A null
     * context or no network returns without calling the listener.
     */
    public void loadCleanMemoryAd(final Context context) {
        if (context == null) {
            return;
        }
        if (!TCommUtil.checkNetWorkConnection(context)) {
            return;
        }
        try {
            Fabric.with(context, new Crashlytics());
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }
        // Reuse candidate; it is only used if it is loaded, not clicked and within the cache
        // window checked below.
        NativeAd nativeAd = LockAdManager.getInstance().getLockViewNativeAd();

        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();

        // Cache window passed to isWithinCacheTime; it is 30 when no config has been loaded.
        int awallcache;
        if (configInfo == null) {
            awallcache = 30;
        } else {
            awallcache = configInfo.getaWallCacheTime();
        }

        // reuse the lock screen ad when it is still fresh and not clicked yet
        if (DisplayUtils.isWithinCacheTime(AppConstants.getAdForLastTime, awallcache, context) && nativeAd != null && nativeAd.isAdLoaded() && !LockAdManager.getInstance().isAdClicked()) {
            try {
                EventLogger.logEvent("CleanMemoryUseAppLockAD_内存广告引用AppLock");
            } catch (Throwable e) {
            }
            // Delivered at once on the calling thread with isCache true, and no request is made,
            // so cleanMemoryAd keeps its earlier value.
            if (cleanMemoryListener != null) {
                cleanMemoryListener.onLoaded(nativeAd, true);
            }
            return;
        }

        // Uses a fixed placement id; unlike the other two ads, this one does not read it from the
        // config.
        cleanMemoryAd = new NativeAd(context, "YOUR_CLEAN_MEMORY_PLACEMENT_ID");
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("value", "Event_Request");
            EventLogger.logEventWithAttributes(cleanMemoryTag, params);

            cleanMemoryAd.setAdListener(new AdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    // Each callback builds a Handler on the context's main looper and posts its
                    // work there, so listener methods run on the main thread whatever thread the
                    // SDK calls back on.
                    android.os.Handler handler = new android.os.Handler(context.getMainLooper());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (cleanMemoryListener != null) {
                                    cleanMemoryListener.onClicked();
                                }
                                EventLogger.logEvent("CleanMemoryAdClick_点击内存广告");
                            } catch (Exception e) {
                            }

                        }
                    });

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // A load from an ad that an earlier call created, after a later call replaced
                    // it, is logged and ignored.
                    if (ad != cleanMemoryAd) {
                        EventLogger.logEvent("CleanMemoryAdDif_广告对象不一致");
                        return;
                    }

                    android.os.Handler handler = new android.os.Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (cleanMemoryListener != null) {
                                    // The field is read when the runnable runs, and isCache false
                                    // marks this as a newly requested ad.
                                    cleanMemoryListener.onLoaded(cleanMemoryAd, false);
                                }
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("value", "Event_Loaded");
                                EventLogger.logEventWithAttributes(cleanMemoryTag, params);
                            } catch (Exception e) {
                            }

                        }
                    });
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    android.os.Handler handler = new android.os.Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (cleanMemoryListener != null) {
                                    cleanMemoryListener.onError();
                                }
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("value", "Event_Failed");
                                EventLogger.logEventWithAttributes(cleanMemoryTag, params);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
            cleanMemoryAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the gift ad with a fixed placement id and reports to giftListener on the main
     * looper.
     */
    public void loadGiftAd(final Context context) {
        if (context == null) {
            return;
        }

        // Offline returns without calling the listener, so callers get neither onLoaded nor
        // onError.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            return;
        }

        try {
            Fabric.with(context, new Crashlytics());
        } catch (Exception exception) {
            Crashlytics.logException(exception);
        }

        // Replacing giftAd makes any load still pending from an earlier call fail the identity
        // check in onAdLoaded.
        giftAd = new NativeAd(context, "YOUR_GIFT_PLACEMENT_ID");
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("value", "Event_Request");
            EventLogger.logEventWithAttributes(giftTag, params);

            giftAd.setAdListener(new AdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    android.os.Handler handler = new android.os.Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (giftListener != null) {
                                    giftListener.onClicked();
                                }
                                EventLogger.logEvent("GiftAdClick_点击礼物F广告");
                            } catch (Exception e) {
                            }

                        }
                    });
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (ad != giftAd) {
                        EventLogger.logEvent("GiftAdDif_广告对象不一致");
                        return;
                    }

                    android.os.Handler handler = new android.os.Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (giftListener != null) {
                                    giftListener.onLoaded(giftAd);
                                }
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("value", "Event_Loaded");
                                EventLogger.logEventWithAttributes(giftTag, params);
                            } catch (Exception e) {
                            }

                        }
                    });

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    android.os.Handler handler = new android.os.Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (giftListener != null) {
                                    giftListener.onError();
                                }
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("value", "Event_Failed");
                                EventLogger.logEventWithAttributes(giftTag, params);
                            } catch (Exception e) {
                            }
                        }
                    });

                }

            });

            // Results arrive later through the listener. If setup throws, the exception is printed
            // and no callback follows.
            giftAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

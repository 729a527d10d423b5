/*
 * Shows a cached native ad from the theme-list ad manager in a small row. initViews inflates the
 * layout and keeps its icon, title and call-to-action views. loadAd decides whether the cached ad
 * may be shown. bindAd fills the views and hands the content layout to the ad for interaction.
 * bindAd depends on initViews having run, which both constructors ensure. When the cached ad is
 * stale or missing, loadAd only asks the manager to refresh, and nothing in this class binds the
 * refreshed ad afterwards.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.facebook.ads.NativeAd;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.a.AppLockConfigManager;
import com.brinedor.applock.ad.ThemeListAdManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Simple View to render Facebook Audience Network native ads
 */
public class AppsAdView extends FrameLayout {
    RelativeLayout contentLayout;
    TextView ctaView;
    ImageView iconView;
    TextView titleView;

    public AppsAdView(Context context) {
        super(context);
        initViews();
    }

    public AppsAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the returned view this FrameLayout itself, so the
        // lookups below search its new children.
        View view = inflater.inflate(R.layout.appslocked_item_ad, this, true);
        contentLayout = (RelativeLayout)view.findViewById(R.id.lin_ad_content);
        ctaView = (TextView)view.findViewById(R.id.native_ad_call_to_action);
        iconView = (ImageView)view.findViewById(R.id.img_ad_icon);
        titleView = (TextView)view.findViewById(R.id.txt_ad_title);
    }
    public void loadAd() {
        // Defaults to 30 when no config is available; otherwise the configured theme-ad cache time
        // replaces it and is passed as is to the cache window check.
        int cache_time_theme_ad = 30;
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        if (configInfo != null) {
            cache_time_theme_ad = configInfo.getaThemeCacheTime();
        }

        // Reuses the ad only when all four checks hold: it is still within the cache window since
        // the stored last-fetch time, an ad object exists, it reports loaded, and the manager does
        // not flag a reload. Any failing check triggers a refresh with the service instance
        // instead.
        if (DisplayUtils.isWithinCacheTime(AppConstants.getThemeAdForLastTime, cache_time_theme_ad, getContext()) &&
                ThemeListAdManager.getInstance().getNativeAd() != null &&
                ThemeListAdManager.getInstance().getNativeAd().isAdLoaded() &&
                !ThemeListAdManager.getInstance().isNeedsReload()) {

            bindAd(ThemeListAdManager.getInstance().getNativeAd());
        } else {
            ThemeListAdManager.getInstance().refresh(AppLockService.instance);
        }
    }

    public void bindAd(final NativeAd nativeAd) {
        try {
            // Clears the previous icon first, so a missing or failing icon URL does not leave the
            // last ad's picture showing.
            iconView.setImageBitmap(null);

            ctaView.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());

            NativeAd.Image adIcon = nativeAd.getAdIcon();
            if (adIcon != null && !TextUtils.isEmpty(adIcon.getUrl())) {
                ImageLoader.getInstance().displayImage(adIcon.getUrl(), iconView, DisplayOptions.getDefaultOptions(), null, null);
            }

            // Registration comes last, so an exception while setting text or loading the icon
            // skips it; the exception is only printed.
            nativeAd.registerViewForInteraction(contentLayout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public ImageView getImgAdIcon() {
        return iconView;
    }
}

/*
 * Fills a theme-list ad slot with either a native ad or a local fallback image, and logs which one
 * was shown. `initViews` inflates the layout and caches both content groups. `refreshAd` shows the
 * native ad only if the timing check based on the configured cache time passes and the ad manager
 * holds a loaded ad that needs no reload. Otherwise it asks the manager to refresh, shows the
 * local image and links it to a fixed URL. Exactly one of the two content groups stays visible
 * after each call.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.facebook.ads.NativeAd;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.a.AppLockConfigManager;
import com.brinedor.applock.activity.TWebRedirectViewActivity;
import com.brinedor.applock.ad.ThemeListAdManager;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.config.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class ThemeAdView extends FrameLayout {

    /**
     * Container for the native ad, which is also the view registered for the ad's clicks.
     */
    RelativeLayout contentLayout;
    ImageView nativeAdImage;
    TextView titleView;
    TextView bodyView;
    Button callToActionButton;

    ImageView localAdImage;
    /**
     * Container for the fallback image, which is shown whenever the native ad is not used.
     */
    RelativeLayout localAdContent;

    String localAdUrl = "https://ad.apps.fm/avt5F_e5H2GyfyFBSCy0uq5px440Px0vtrw1ww5B54zY4NlYw3LGXK8XrIj9oRONUJNXYIbvf51DU42TuZVHMsiIWxccxGn1b229U0yoYelSKPXUDZiipAslzp1sf5aJ";


    public ThemeAdView(Context context) {
        super(context);
        initViews();
    }


    public ThemeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_theme_ad, this, true);
        contentLayout = (RelativeLayout)v.findViewById(R.id.lin_ad_content);
        titleView = (TextView) v.findViewById(R.id.native_ad_title);
        bodyView = (TextView) v.findViewById(R.id.native_ad_body);
        nativeAdImage = (ImageView) v.findViewById(R.id.native_ad_img);
        callToActionButton = (Button) v.findViewById(R.id.native_ad_call_to_action);

        localAdImage = (ImageView) v.findViewById(R.id.img_local);
        localAdContent = (RelativeLayout)v.findViewById(R.id.lin_adlcoal_content);
    }


    /**
     * Text and image come from `nativeAd`; any exception is only printed, so a failure can leave
     * the slot partly filled.
     */
    public void bindNativeAd(NativeAd nativeAd) {

        try {
            // Clearing the bitmap first stops an older cover image from showing while the new one
            // loads.
            nativeAdImage.setImageBitmap(null);
            callToActionButton.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());

            // Download and display the cover image.
            NativeAd.Image coverImage = nativeAd.getAdCoverImage();

            if (coverImage != null && !TextUtils.isEmpty(coverImage.getUrl())) {
                ImageLoader.getInstance().displayImage(coverImage.getUrl(), nativeAdImage,
                        DisplayOptions.getDefaultOptions(), null, null);
            }

            // This registers the whole content layout, so a tap anywhere in it counts as an ad
            // interaction.
            nativeAd.registerViewForInteraction(contentLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAd() {

        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();

        // A null config falls back to a cache time of 30; the unit is whatever `isWithinCacheTime`
        // expects.
        int cacheTime = configInfo==null?30:configInfo.getaThemeCacheTime();

        boolean canShowNative = DisplayUtils.isWithinCacheTime(AppConstants.getThemeAdForLastTime,cacheTime,getContext());
        // All four conditions must hold; for example, a loaded ad that is marked for reload still
        // leads to the fallback branch.
        if (canShowNative && ThemeListAdManager.getInstance().getNativeAd() != null
                && ThemeListAdManager.getInstance().getNativeAd().isAdLoaded() && !ThemeListAdManager.getInstance().isNeedsReload()) {

            bindNativeAd(ThemeListAdManager.getInstance().getNativeAd());
            contentLayout.setVisibility(View.VISIBLE);
            localAdContent.setVisibility(View.GONE);

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("value", "facebook");
                EventLogger.logEventWithAttributes("ThemeListAdShowType", params);
            } catch (Throwable e) {
            }


        } else {

            // The refresh is requested on every fallback, so a later call can find a loaded native
            // ad.
            ThemeListAdManager.getInstance().refresh(AppLockService.instance);

            contentLayout.setVisibility(View.GONE);
            localAdContent.setVisibility(View.VISIBLE);

            localAdImage.setImageResource(R.drawable.re_keyboard);
            // The click listener is replaced on each fallback call, so only one handler is ever
            // attached.
            localAdImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(localAdUrl)) {
                        Intent i = new Intent(getContext(), TWebRedirectViewActivity.class);
                        i.putExtra("webUriString", localAdUrl);
                        // `NEW_TASK` lets the redirect activity start even when this view's
                        // context is not an activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getContext().startActivity(i);
                        } catch (Throwable t) {
                        }
                    }
                }
            });

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("value", "local");
                EventLogger.logEventWithAttributes("ThemeListAdShowType", params);
            } catch (Throwable e) {
            }

        }
    }

    /**
     * These getters expose the image views so callers can change them directly.
     */
    public ImageView getNativeAdImg() {
        return nativeAdImage;
    }

    public ImageView getImgLocalAd(){
        return localAdImage;
    }


}

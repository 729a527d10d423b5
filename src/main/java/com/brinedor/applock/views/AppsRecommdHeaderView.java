/*
 * Shows a gift-style native ad with an icon, title, body, cover image and call-to-action button,
 * and reports its height to a listener. Construction inflates the layout, starts crash reporting,
 * registers a callback with the ad manager and asks it to load the gift ad. Inside this class, the
 * callback's onLoaded is the only path into bindAd. bindAd sizes the cover and container from the
 * screen width, fills the views and registers the container for interaction. It then notifies the
 * AdSizeListener, which must already be set or the size change is missed.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.ad.FacebookAdManager;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.fabric.sdk.android.Fabric;

/**
 * 礼物广告视图
 */
public class AppsRecommdHeaderView extends  FrameLayout{

    private TextView titleView;
    private ImageView iconView;
    private TextView bodyView;
    private ImageView coverView;
    private Button ctaButton;
    private LinearLayout adContainer;

    /**
     * Optional; when null, bindAd still binds the ad but reports no size.
     */
    private AdSizeListener listener;
    public interface AdSizeListener {
        /**
         * The one call in this class passes adShow true, and width carries the computed container
         * height in pixels.
         */
        void onSizeChanged(boolean adShow, int width);
    }

    public void setAppsRecommdHeaderViewListener(AdSizeListener adSizeListener) {
        listener = adSizeListener;
    }

    public AppsRecommdHeaderView(Context context) {
        super(context);
        initViews();
    }

    public AppsRecommdHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_recommd_header, this, true);

        // Crash reporting is started with this view's context on every construction.
        Fabric.with(getContext(), new Crashlytics());

        adContainer = (LinearLayout)findViewById(R.id.lin_gift_ad_content);
        iconView = (ImageView)findViewById(R.id.native_gift_ad_icon);
        titleView = (TextView)findViewById(R.id.native_gift_ad_title);
        bodyView = (TextView)findViewById(R.id.native_gift_ad_body);
        coverView = (ImageView)findViewById(R.id.native_gift_ad_img);
        ctaButton = (Button)findViewById(R.id.native_gift_ad_call_to_action);

        loadAds();
    }

    private void loadAds(){
        // The callback is set before the load request; only onLoaded acts, binding the delivered
        // ad into this view, while clicks and errors are ignored.
        FacebookAdManager.getInstance().setGiftListener(new FacebookAdManager.GiftAdCallback() {
            @Override
            public void onLoaded(NativeAd mNativeAd) {
                bindAd(mNativeAd);
            }

            @Override
            public void onClicked() {

            }

            @Override
            public void onError() {

            }
        });
        // The load uses the service's static instance as its context, not this view's context.
        FacebookAdManager.getInstance().loadGiftAd(AppLockService.instance);
    }

    public void bindAd(final NativeAd nativeAd) {
        try {
            // Both images are cleared first, so a new ad without an icon or cover URL leaves them
            // blank rather than showing the previous ad.
            iconView.setImageBitmap(null);
            coverView.setImageBitmap(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)coverView.getLayoutParams();
            int width = DisplayUtils.getScreenWidth(getContext());
            int coverHeight = DisplayUtils.dip2px(getContext(), 157.0F);
            // Keeps the cover at a 300:157 aspect ratio over the screen width minus 20dp. Example
            // at density 1 on a 720px screen: (720 - 20) * 157 / 300 = 366px with integer
            // division.
            coverHeight = (width - DisplayUtils.dip2px(getContext(), 20.0F)) * coverHeight/ DisplayUtils.dip2px(getContext(), 300.0F);
            params.height = coverHeight;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            coverView.setLayoutParams(params);

            RelativeLayout.LayoutParams adContainerparams = (RelativeLayout.LayoutParams)adContainer.getLayoutParams();
            // Container height is the cover plus a fixed 90dp; with the example above at density 1
            // that is 456px, the value later sent to the listener.
            int adContainerHeight = DisplayUtils.dip2px(getContext(), 90.0F) + coverHeight;
            adContainerparams.height = adContainerHeight;
            adContainer.setLayoutParams(adContainerparams);


            ctaButton.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());

            NativeAd.Image adIcon = nativeAd.getAdIcon();
            if (adIcon != null && !TextUtils.isEmpty(adIcon.getUrl())) {
                ImageLoader.getInstance().displayImage(adIcon.getUrl(), iconView, DisplayOptions.getDefaultOptions(), null, null);
            }

            NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
            if (adCoverImage != null && !TextUtils.isEmpty(adCoverImage.getUrl())) {
                ImageLoader.getInstance().displayImage(adCoverImage.getUrl(), coverView, DisplayOptions.getDefaultOptions(), null, null);
            }

            //记录点击注册广告事件;
            FlurryAgent.logEvent("AD_Gift_Register_\u6ce8\u518c\u5e7f\u544a\u70b9\u51fb\u4e8b\u4ef6");
            // Sends to the local event logger the same event name that the line above sends to
            // Flurry.
            EventLogger.logEvent("AD_Gift_Register_\u6ce8\u518c\u5e7f\u544a\u70b9\u51fb\u4e8b\u4ef6");

            // Register the view
            nativeAd.registerViewForInteraction(adContainer);

            // Reached only when every step above succeeded; any exception skips the size report.
            if (listener != null) listener.onSizeChanged(true, adContainerHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

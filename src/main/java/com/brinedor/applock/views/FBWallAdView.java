/*
 * Inflates an ad layout into this frame, keeps its title, body, icon, cover and button views,
 * fills them from a Facebook NativeAd, and hands the container to the ad for interaction tracking.
 * Both constructors inflate the layout first, so bindAd and registerAdView always work on a view
 * whose children are already looked up.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.facebook.ads.NativeAd;
import com.brinedor.locker.Utils.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 封装Facebook广告类型view
 *
 */
public class FBWallAdView extends FrameLayout {
    //ad结构
    RelativeLayout adContainer;

    //Facebook Ad View
    ImageView coverImageView;
    ImageView iconView;
    TextView titleView;
    Button ctaButton;
    TextView bodyView;


    // 判断adView类型标志
    private final String adTypeTag = "Wall_Ad_TYPE";

    public FBWallAdView(Context context) {
        super(context);
        initViews();
    }

    public FBWallAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this frame, so the
     * findViewById calls below find them; a missing id leaves that field null.
     */
    public void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_ad_after_clean, this, true);
        adContainer = (RelativeLayout) findViewById(R.id.lin_ad_content);

        titleView = (TextView) findViewById(R.id.native_ad_title);
        bodyView = (TextView) findViewById(R.id.native_ad_body);
        coverImageView = (ImageView) findViewById(R.id.native_ad_img);
        iconView = (ImageView) findViewById(R.id.native_ad_icon);
        ctaButton = (Button) findViewById(R.id.native_ad_call_to_action);
    }

    public void bindAd(NativeAd ad) {
        try {
            // Both images are cleared first so a reused view never keeps the previous ad's
            // pictures when the new ad has none, or while new ones load.
            coverImageView.setImageBitmap(null);
            iconView.setImageBitmap(null);

            ctaButton.setText(ad.getAdCallToAction());
            titleView.setText(ad.getAdTitle());
            bodyView.setText(ad.getAdBody());

            NativeAd.Image adCoverImage = ad.getAdCoverImage();
            if (adCoverImage != null && !TextUtils.isEmpty(adCoverImage.getUrl())) {
                ImageLoader.getInstance().displayImage(adCoverImage.getUrl(), coverImageView, DisplayOptions.getDefaultOptions(), null, null);
            }

            NativeAd.Image adIcon = ad.getAdIcon();
            if (adIcon != null && !TextUtils.isEmpty(adIcon.getUrl())) {
                ImageLoader.getInstance().displayImage(adIcon.getUrl(), iconView, DisplayOptions.getDefaultOptions(), null, null);
            }
        } catch (Exception e) {
            // Any failure, such as a null ad or a missing child view, is printed and dropped, and
            // the fields set before it stay as they are.
            e.printStackTrace();
        }
    }

    /**
     * 注册广告点击事件
     *
     * @param ad
     */
    public void registerAdView(NativeAd ad) {
        // When the layout had no lin_ad_content view, the ad is not registered with any view.
        if (adContainer != null) {
            ad.registerViewForInteraction(adContainer);
        }
    }
}

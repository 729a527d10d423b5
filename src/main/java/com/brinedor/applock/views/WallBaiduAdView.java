/*
 * Fills a wall-ad layout from an ad object of type `e`. `initViews` runs from both constructors
 * and caches the text, image and button views. `bindAd` copies three strings from the ad into the
 * button, title and body, and passes a fourth string to `ImageLoader` for the cover image. No
 * clicks are registered here.
 */
package com.brinedor.applock.views;

import android.content.Context;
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

import com.duapps.ad.e;
import com.brinedor.locker.Utils.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WallBaiduAdView extends FrameLayout {

    RelativeLayout contentLayout;
    ImageView imageView;
    TextView titleView;
    TextView bodyView;
    Button callToActionButton;

    public WallBaiduAdView(Context context) {
        super(context);
        initViews();
    }

    public WallBaiduAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * This must run before `bindAd`, since `bindAd` writes into the views cached here.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_baidu_wall_ad, this, true);
        contentLayout = (RelativeLayout) v.findViewById(R.id.lin_ad_content);
        titleView = (TextView) v.findViewById(R.id.native_ad_title);
        bodyView = (TextView) v.findViewById(R.id.native_ad_body);
        imageView = (ImageView) v.findViewById(R.id.native_ad_img);
        callToActionButton = (Button) v.findViewById(R.id.native_ad_call_to_action);
    }


    /**
     * Each text view is written only when its string is non-empty, so a view rebound with an empty
     * value keeps the text from the previous ad.
     */
    public void bindAd(e ad) {
        try {
            // Clearing the image first keeps an earlier ad's picture from showing while the new
            // one loads.
            imageView.setImageBitmap(null);
            if (!TextUtils.isEmpty(ad.h())) {
                this.callToActionButton.setText(ad.h());
            }
            if (!TextUtils.isEmpty(ad.d())) {
                titleView.setText(ad.d());
            }
            if (!TextUtils.isEmpty(ad.e())) {
                bodyView.setText(ad.e());
            }

            // Download and display the cover image.
            String coverImgUrl = ad.g();

            // Unlike the text fields, this URL is handed to `ImageLoader` without an emptiness
            // check.
            ImageLoader.getInstance().displayImage(coverImgUrl, imageView,
                    DisplayOptions.getDefaultOptions(), null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This exposes the cover image view so callers can change it after binding.
     */
    public ImageView getNativeAdImg() {
        return imageView;
    }

}

package com.brinedor.applock.battery.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.facebook.ads.NativeAd;
import com.brinedor.locker.Utils.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Facebook native ad page of the charging screen's ad pager (view_wall_ad).
 */
public class ChargeWallAdView extends FrameLayout {

    private ImageView imageView;
    private TextView titleView;
    private TextView bodyView;
    private Button callToActionButton;

    public ChargeWallAdView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_wall_ad, this, true);
        titleView = (TextView) findViewById(R.id.native_ad_title);
        bodyView = (TextView) findViewById(R.id.native_ad_body);
        imageView = (ImageView) findViewById(R.id.native_ad_img);
        callToActionButton = (Button) findViewById(R.id.native_ad_call_to_action);
    }

    public void setAd(NativeAd nativeAd) {
        imageView.setImageBitmap(null);
        callToActionButton.setText(nativeAd.getAdCallToAction());
        titleView.setText(nativeAd.getAdTitle());
        bodyView.setText(nativeAd.getAdBody());
        NativeAd.Image cover = nativeAd.getAdCoverImage();
        if (cover != null && !TextUtils.isEmpty(cover.getUrl())) {
            ImageLoader.getInstance().displayImage(cover.getUrl(), imageView,
                    DisplayOptions.getDefaultOptions(), null, null);
        }
    }
}

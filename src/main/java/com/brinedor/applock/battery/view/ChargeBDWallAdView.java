package com.brinedor.applock.battery.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.duapps.ad.e;
import com.brinedor.locker.Utils.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * DU native ad page of the charging screen's ad pager (view_baidu_wall_ad).
 */
public class ChargeBDWallAdView extends FrameLayout {

    private ImageView imageView;
    private TextView titleView;
    private TextView bodyView;
    private Button callToActionButton;

    public ChargeBDWallAdView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_baidu_wall_ad, this, true);
        titleView = (TextView) findViewById(R.id.native_ad_title);
        bodyView = (TextView) findViewById(R.id.native_ad_body);
        imageView = (ImageView) findViewById(R.id.native_ad_img);
        callToActionButton = (Button) findViewById(R.id.native_ad_call_to_action);
    }

    /**
     * Empty texts keep the layout's own text.
     */
    public void setAd(e ad) {
        imageView.setImageBitmap(null);
        if (!TextUtils.isEmpty(ad.h())) {
            callToActionButton.setText(ad.h());
        }
        if (!TextUtils.isEmpty(ad.d())) {
            titleView.setText(ad.d());
        }
        if (!TextUtils.isEmpty(ad.e())) {
            bodyView.setText(ad.e());
        }
        String coverUrl = ad.g();
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.getInstance().displayImage(coverUrl, imageView,
                    DisplayOptions.getDefaultOptions(), null, null);
        }
    }
}

/*
 * Thin subclass that lets the charging screen's pager hand an ad object to WallBaiduAdView's
 * bindAd.
 */
package com.brinedor.applock.battery.view;

import android.content.Context;

import com.brinedor.applock.views.WallBaiduAdView;
import com.duapps.ad.e;

/**
 * DU native ad page of the charging screen's ad pager: the DU wall ad card (view_baidu_wall_ad).
 */
public class ChargeBDWallAdView extends WallBaiduAdView {

    public ChargeBDWallAdView(Context context) {
        super(context);
    }

    /**
     * All binding is left to bindAd.
     */
    public void setAd(e ad) {
        bindAd(ad);
    }
}

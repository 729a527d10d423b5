/*
 * Thin subclass that lets the charging screen's pager hand a NativeAd to WallAdView's
 * bindNativeAd.
 */
package com.brinedor.applock.battery.view;

import android.content.Context;

import com.brinedor.applock.views.WallAdView;
import com.facebook.ads.NativeAd;

/**
 * Facebook native ad page of the charging screen's ad pager: the wall ad card (view_wall_ad).
 */
public class ChargeWallAdView extends WallAdView {

    public ChargeWallAdView(Context context) {
        super(context);
    }

    /**
     * All binding is left to bindNativeAd.
     */
    public void setAd(NativeAd nativeAd) {
        bindNativeAd(nativeAd);
    }
}

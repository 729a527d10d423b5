package com.brinedor.adbuttonlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's home-wall ad frame (an ad service that no registry serves). It holds
 * the ad views the app hands it; it has no house ads of its own, so showLocalAd adds nothing.
 */
public class THomewallView extends FrameLayout {

    private int adPosition;
    private boolean adReturned;
    private View adViewPager;

    public THomewallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdPosition(int position) {
        adPosition = position;
    }

    public void clearAdViews() {
        removeAllViews();
        adReturned = false;
    }

    public void addAdView(View view) {
        addView(view);
    }

    public void onAdInReterund(boolean returned) {
        adReturned = returned;
    }

    public void showLocalAd() {
    }

    public void setAdViewPager(View pager) {
        adViewPager = pager;
    }
}

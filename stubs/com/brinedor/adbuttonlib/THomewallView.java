package com.brinedor.adbuttonlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's home-wall ad frame (an ad service that no registry serves). It shows
 * the ad views and the ad pager the app hands it; it has no house ads of its own, so showLocalAd
 * adds nothing, and the ad position and "ad returned" notice change nothing.
 */
public class THomewallView extends FrameLayout {

    public THomewallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdPosition(int position) {
    }

    public void clearAdViews() {
        removeAllViews();
    }

    public void addAdView(View view) {
        addView(view);
    }

    public void onAdInReterund(boolean returned) {
    }

    public void showLocalAd() {
    }

    public void setAdViewPager(View pager) {
        addView(pager);
    }
}

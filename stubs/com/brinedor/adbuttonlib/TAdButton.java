package com.brinedor.adbuttonlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the maker's ad button (an ad service that no registry serves). It shows no icon;
 * its group hands the ad data to the listener for its slot, which happens only for an ad a test
 * has handed the group ({@link TAdButtonGroup#setTestAd}).
 */
public class TAdButton extends ImageView {

    private int slot = -1;
    private OnAdDataListener listener;

    public TAdButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAdDataListener(int slot, OnAdDataListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    void deliver(AdButtonInfo buttonData) {
        if (listener != null) {
            listener.onAdDataLoaded(slot, buttonData);
        }
    }

    public interface OnAdDataListener {
        void onAdDataLoaded(int adButtonType, AdButtonInfo buttonData);
    }
}

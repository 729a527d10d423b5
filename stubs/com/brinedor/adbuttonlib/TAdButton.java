package com.brinedor.adbuttonlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the maker's ad button (an ad service that no registry serves). It shows nothing
 * and never receives ad data; it only keeps the listener for its slot.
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

    public interface OnAdDataListener {
        void onAdDataLoaded(int adButtonType, AdButtonInfo buttonData);
    }
}

package com.brinedor.adbuttonlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's ad-button group (an ad service that no registry serves). It fetches no
 * ads: it keeps its buttons and click listener, and refreshes and animations do nothing.
 */
public class TAdButtonGroup {

    private static TAdButtonGroup instance;

    private final List<TAdButton> buttons = new ArrayList<TAdButton>();
    private OnAdClickListener clickListener;
    private boolean animating = false;

    public static synchronized TAdButtonGroup getInstance(Context context) {
        if (instance == null) {
            instance = new TAdButtonGroup();
        }
        return instance;
    }

    public void initialize(Context context) {
        buttons.clear();
    }

    public void addAdButton(TAdButton button, int slot) {
        buttons.add(button);
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        clickListener = listener;
    }

    public void refreshAdButtons() {
    }

    public void startAnimations() {
        animating = true;
    }

    public void stopAnimations() {
        animating = false;
    }

    public interface OnAdClickListener {
        void onAdClick(String url);
    }
}

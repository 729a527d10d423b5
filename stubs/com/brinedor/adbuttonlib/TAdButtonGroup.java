package com.brinedor.adbuttonlib;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's ad-button group (an ad service that no registry serves). It fetches no
 * ads, so a refresh delivers nothing, unless a test has handed it an ad with {@link #setTestAd}:
 * then a refresh hands that ad to every button, and a tap on a button reports the ad's URL to the
 * click listener. Animations do nothing.
 */
public class TAdButtonGroup {

    private static TAdButtonGroup instance;
    private static String[] testAd;

    private final List<TAdButton> buttons = new ArrayList<TAdButton>();
    private OnAdClickListener clickListener;

    public static synchronized TAdButtonGroup getInstance(Context context) {
        if (instance == null) {
            instance = new TAdButtonGroup();
        }
        return instance;
    }

    /**
     * For tests only: the ad every later refresh delivers (null: nothing again).
     */
    public static void setTestAd(String name, String url) {
        testAd = name == null ? null : new String[]{name, url};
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
        final String[] delivered = testAd;
        if (delivered == null) {
            return;
        }
        for (TAdButton button : buttons) {
            button.deliver(new AdButtonInfo(delivered[0]));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onAdClick(delivered[1]);
                    }
                }
            });
        }
    }

    public void startAnimations() {
    }

    public void stopAnimations() {
    }

    public interface OnAdClickListener {
        void onAdClick(String url);
    }
}

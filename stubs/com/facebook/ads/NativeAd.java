package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's native ad (an ad service, so a plain stand-in, though
 * the registry serves com.facebook.android:audience-network-sdk). It fetches nothing: a load is
 * answered on the main thread with an error, as on a device with no fill, unless a test has handed
 * it an ad with {@link #setTestAd}; then that ad is delivered.
 */
public class NativeAd implements Ad {

    private static String[] testAd;

    private AdListener listener;
    private String[] content;
    private View registeredView;

    /**
     * The context and placement id are ignored, where the real ad uses them to fetch its content.
     */
    public NativeAd(Context context, String placementId) {
    }

    /**
     * For tests only: the ad every later load delivers (null: no fill again).
     */
    public static void setTestAd(String title, String body, String callToAction, String iconUrl, String coverUrl) {
        testAd = title == null ? null : new String[]{title, body, callToAction, iconUrl, coverUrl};
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String[] delivered = testAd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                content = delivered;
                if (listener == null) {
                    return;
                }
                if (delivered != null) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AdError());
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return content != null;
    }

    /**
     * Sets a click listener on this one view only and logs no impression, where the real ad also
     * registers the view's children and tracks impressions.
     */
    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public String getAdTitle() {
        return content == null ? null : content[0];
    }

    public String getAdBody() {
        return content == null ? null : content[1];
    }

    public String getAdCallToAction() {
        return content == null ? null : content[2];
    }

    public Image getAdIcon() {
        return content == null ? null : new Image(content[3]);
    }

    public Image getAdCoverImage() {
        return content == null ? null : new Image(content[4]);
    }

    /**
     * Holds only a URL, where the real Image also carries a width and height.
     */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}

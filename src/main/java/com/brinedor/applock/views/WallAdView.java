/*
 * Displays the fields of a native ad in an inflated wall-ad layout. `initViews` runs from both
 * constructors and caches the title, body, image, button and container views. `bindNativeAd` then
 * copies the ad's call-to-action, title and body text into those views and loads the cover image
 * through `ImageLoader`. No clicks are registered here.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.facebook.ads.NativeAd;
import com.brinedor.locker.Utils.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WallAdView extends FrameLayout{

    RelativeLayout contentLayout;
    ImageView imageView;
    TextView titleView;
    TextView bodyView;
    Button callToActionButton;

    public WallAdView(Context context) {
        super(context);
        initViews();
    }

    public WallAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * This must run before `bindNativeAd`, which uses the cached views; both constructors call it
     * first.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_wall_ad, this, true);
        contentLayout = (RelativeLayout)v.findViewById(R.id.lin_ad_content);
        titleView = (TextView) v.findViewById(R.id.native_ad_title);
        bodyView = (TextView) v.findViewById(R.id.native_ad_body);
        imageView = (ImageView) v.findViewById(R.id.native_ad_img);
        callToActionButton = (Button) v.findViewById(R.id.native_ad_call_to_action);
    }


    /**
     * Any exception while binding is printed and dropped, so views filled before the failure keep
     * their new values.
     */
    public void bindNativeAd(NativeAd nativeAd) {

        try {
            // This clears the old bitmap so a reused view does not show an earlier cover while the
            // new one downloads.
            imageView.setImageBitmap(null);
            this.callToActionButton.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());

            // Download and display the cover image.
            NativeAd.Image coverImage = nativeAd.getAdCoverImage();

            // The image loads only when a cover with a non-empty URL exists; otherwise the image
            // stays cleared.
            if (coverImage != null && !TextUtils.isEmpty(coverImage.getUrl())) {
                ImageLoader.getInstance().displayImage(coverImage.getUrl(), imageView,
                        DisplayOptions.getDefaultOptions(), null, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This exposes the cover image view so callers can change it after binding.
     */
    public ImageView getNativeAdImg(){
        return imageView;
    }

}

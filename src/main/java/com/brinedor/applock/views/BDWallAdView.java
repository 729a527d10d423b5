/*
 * Renders a native ad object of type e into a card with a title, body, main image, icon and
 * call-to-action button. bindAd fills the views from the ad's accessor methods and starts loading
 * both images through the image loader. registerView is a separate call that passes the content
 * layout to the ad, so callers invoke it themselves after binding.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.duapps.ad.e;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BDWallAdView extends FrameLayout {

    final private String adTypeKey = "Wall_Ad_TYPE";
    RelativeLayout contentLayout;
    TextView titleView;
    TextView bodyView;
    ImageView imageView;
    ImageView iconView;
    Button ctaButton;

    public BDWallAdView(Context context) {
        super(context);
        initViews();
    }

    public BDWallAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_ad_after_clean, this, true);

        // Looked up on this view rather than on the inflated root; both are the same view because
        // the layout is attached to this one.
        contentLayout = (RelativeLayout)findViewById(R.id.lin_ad_content);
        titleView = (TextView)view.findViewById(R.id.native_ad_title);
        bodyView = (TextView)view.findViewById(R.id.native_ad_body);
        imageView = (ImageView)view.findViewById(R.id.native_ad_img);
        iconView = (ImageView)view.findViewById(R.id.native_ad_icon);
        ctaButton = (Button)view.findViewById(R.id.native_ad_call_to_action);

    }

    public void bindAd(final e nativeAd) {

        try {
            // Both images are cleared before the new loads start, so a failing URL leaves them
            // blank rather than showing the previous ad.
            imageView.setImageBitmap(null);
            iconView.setImageBitmap(null);

            // Button, title and body text come from h(), d() and e() in that order; any exception
            // stops the remaining steps and is only printed.
            ctaButton.setText(nativeAd.h());
            titleView.setText(nativeAd.d());
            bodyView.setText(nativeAd.e());

            ImageLoader.getInstance().displayImage(nativeAd.g(), imageView);
            ImageLoader.getInstance().displayImage(nativeAd.f(), iconView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void registerView(e nativeAd){
        // Does nothing when the content layout was not found; otherwise it hands that layout to
        // the ad through a().
        if (contentLayout != null) nativeAd.a(contentLayout);
    }

}

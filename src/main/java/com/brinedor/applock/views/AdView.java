/*
 * Shows one native ad in an inflated card and shakes the card when it is tapped. Each instance
 * finds its child views, registers on the EventBus and picks the next of four icons from a counter
 * kept in PrefsHelper. loadAd asks FacebookAdManager for the ad, and the "ThemeDetails_FB" event
 * then either binds it and shows the content area or hides that area. registerAdView must be
 * called separately to register the content area with the ad. Detaching clears the image and
 * leaves the bus.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.facebook.ads.NativeAd;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.ad.FacebookAdManager;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdView extends FrameLayout {

    private LinearLayout adContainer;

    private LinearLayout contentLayout;

    private ImageView iconView;
    private TextView titleView;
    private TextView bodyView;
    private ImageView imageView;
    private Button ctaButton;

    /**
     * True from the start of a shake until its closing rotation ends, which blocks overlapping
     * shakes.
     */
    private boolean animating = false;

    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor runs this, so each instance registers on the bus and advances the shared
     * icon counter once.
     */
    private void init() {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_ad, this, true);

        try {
            EventBus.getDefault().register(this);
        } catch (Throwable e) {
        }

        adContainer = (LinearLayout)findViewById(R.id.lin_ad);

        contentLayout = (LinearLayout)findViewById(R.id.lin_ad_content);

        iconView = (ImageView)findViewById(R.id.img_icon);

        titleView = (TextView)findViewById(R.id.native_ad_title);
        bodyView = (TextView)findViewById(R.id.native_ad_body);
        imageView = (ImageView)findViewById(R.id.native_ad_img_content);
        ctaButton = (Button)findViewById(R.id.native_ad_call_to_action);

        setupClickListeners();

        setIconByCounter();
    }

    /**
     * Rotates through four icons across instances: a stored 0 shows ad_icon1 and stores 1, and so
     * on, until 3 shows ad_icon4 and stores 0. Any other stored value sets no icon and is left
     * unchanged.
     */
    private void setIconByCounter() {
        int counter = PrefsHelper.getInt(AppConstants.themeDetailsAdRandom, 0);

        if (counter == 0) {
            iconView.setBackgroundResource(R.drawable.ad_icon1);
            PrefsHelper.putInt(AppConstants.themeDetailsAdRandom, 1);
        } else if (counter == 1) {
            iconView.setBackgroundResource(R.drawable.ad_icon2);
            PrefsHelper.putInt(AppConstants.themeDetailsAdRandom, 2);
        } else if (counter == 2) {
            iconView.setBackgroundResource(R.drawable.ad_icon3);
            PrefsHelper.putInt(AppConstants.themeDetailsAdRandom, 3);
        } else if (counter == 3) {
            iconView.setBackgroundResource(R.drawable.ad_icon4);
            PrefsHelper.putInt(AppConstants.themeDetailsAdRandom, 0);
        }
    }

    public void loadAd() {
        FacebookAdManager.getInstance().loadThemeDetailAd(AppLockService.instance);
    }

    /**
     * Both branches match the same name. An OK event binds the manager's current ad and shows the
     * content, type 2 hides it, and any other type changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus event) {
        if (!TextUtils.isEmpty(event.receiveName)
                && event.receiveName.equalsIgnoreCase("ThemeDetails_FB")) {

            if (event.type == MessageEventBus.eventOK) {
                bindNativeAd(FacebookAdManager.getInstance().getThemeDetailAd());
                contentLayout.setVisibility(View.VISIBLE);
            }
        }

        if (!TextUtils.isEmpty(event.receiveName)
                && event.receiveName.equalsIgnoreCase("ThemeDetails_FB")) {

            if (event.type == 2) {
                contentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the ad from the manager at call time, so it registers whatever ad the manager then
     * holds, which need not be the one last bound. It does nothing if there is no ad.
     */
    public void registerAdView() {

        try {

            if (FacebookAdManager.getInstance().getThemeDetailAd() != null
                    && contentLayout != null) {
                FacebookAdManager.getInstance().getThemeDetailAd()
                        .registerViewForInteraction(contentLayout);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sizes the cover image to the screen width minus 20dp at a 300:157 ratio, then sets the texts
     * and starts loading the cover.
     */
    public void bindNativeAd(NativeAd nativeAd) {
        try {

            // Cleared first so that the previous ad's picture is not shown while the new one
            // loads, or when the new ad has no cover.
            imageView.setImageBitmap(null);

            RelativeLayout.LayoutParams imageParams =
                    (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            int screenWidth = DisplayUtils.getScreenWidth(getContext());
            // Multiplying before dividing keeps integer precision. On a 1080px screen at density 3
            // this is 471 * (1080 - 60) / 900 = 533px, and the content area becomes 533 + 150 =
            // 683px.
            int imageHeight =
                    (DisplayUtils.dip2px(getContext(), 157) * (screenWidth - DisplayUtils.dip2px(
                            getContext(), 20))) / DisplayUtils.dip2px(getContext(), 300);
            imageParams.height = imageHeight;
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageView.setLayoutParams(imageParams);

            RelativeLayout.LayoutParams contentParams =
                    (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
            contentParams.height = imageHeight + DisplayUtils.dip2px(getContext(), 50);
            contentLayout.setLayoutParams(contentParams);

            ctaButton.setText(nativeAd.getAdCallToAction());
            titleView.setText(nativeAd.getAdTitle());
            bodyView.setText(nativeAd.getAdBody());

            NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

            // The cover loads asynchronously into imageView. A missing URL leaves the image empty.
            if (adCoverImage != null && !TextUtils.isEmpty(adCoverImage.getUrl())) {
                ImageLoader.getInstance().displayImage(adCoverImage.getUrl(), imageView,
                        DisplayOptions.getDefaultOptions(), null, null);
            }

        } catch (Exception e) {
            // A null nativeAd or non-RelativeLayout params end binding here and leave the views
            // partly updated.
            e.printStackTrace();
        }

    }

    private void setupClickListeners() {
        adContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the press is announced, as a DragAd event of type 6. Returning false lets
                // the touch go on, so the click listener still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MessageEventBus mEventBus = new MessageEventBus();
                    mEventBus.receiveName = "DragAd";
                    mEventBus.type = 6;
                    EventBus.getDefault().post(mEventBus);
                }

                return false;
            }
        });

        adContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startShakeAnimation(1000);
            }
        });
    }

    /**
     * Public entry point that swallows any exception thrown while starting the shake.
     */
    public void playShakeAnimation() {
        try {
            startShakeAnimation(1000);
        } catch (Exception e) {
        }
    }

    /**
     * Rocks between -10 and 10 degrees with REVERSE and a repeat count of 6. That is seven passes
     * of the given duration, seven seconds at 1000ms. The odd number of passes ends at 10 degrees,
     * where the closing animation starts and returns to 0.
     */
    private void startShakeAnimation(long duration) {

        if (!animating) {
            final RotateAnimation rotateAnimation =
                    new RotateAnimation(-10, 10, -1, 1f, -1, 1f);
            rotateAnimation.setDuration(duration);// 设置动画持续时间
            rotateAnimation.setRepeatMode(Animation.REVERSE);
            rotateAnimation.setFillAfter(true);

            rotateAnimation.setRepeatCount(6);

            final RotateAnimation reverseAnimation =
                    new RotateAnimation(10, 0, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f);
            reverseAnimation.setDuration(duration);

            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Chained on the end so the card settles back to 0 degrees after the shake.
                    adContainer.startAnimation(reverseAnimation);
                }
            });

            reverseAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only from this point can a new shake begin.
                    animating = false;
                }
            });

            adContainer.startAnimation(rotateAnimation);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // Releases the bitmap held by the image before the bus registration from init is
            // removed.
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }

            EventBus.getDefault().unregister(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

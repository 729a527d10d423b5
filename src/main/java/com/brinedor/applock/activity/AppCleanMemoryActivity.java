/*
 * Runs a memory-clean screen. On creation it requests a native ad, starts the clear widget, spins
 * a logo, loops five icons that move by fixed offsets while shrinking and fading, and arms a
 * 10-second timer that closes the screen. When the widget reports its finish, the cleared amount
 * is shown, the logo fades out and the looping animations are cancelled. A success tip then slides
 * in, with the ad card only if binding has already succeeded, and a second, 4-second timer is
 * armed. Whichever timer fires first finishes the activity, and onDestroy cancels both timers and
 * all animations.
 */
package com.brinedor.applock.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.ad.FacebookAdManager;
import com.brinedor.locker.Utils.AnimationFactory;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.views.MemoryClearWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AppCleanMemoryActivity extends Activity {

    private MemoryClearWidget memoryClearWidget;

    private RelativeLayout rootLayout;
    private RelativeLayout memoryLogoLayout;
    private RelativeLayout tipSuccessLayout;

    private ImageView cleanLogoImage;
    private ImageView cleanImage1;
    private ImageView cleanImage2;
    private ImageView cleanImage3;
    private ImageView cleanImage4;
    private ImageView cleanImage5;

    private TextView cleanNumText;

    private LinearLayout memoryAdContent;
    private ImageView adIconImage;
    private TextView adTitleText;
    private TextView adBodyText;
    private ImageView adCoverImage;
    private Button adCallToActionButton;

    /**
     * The short pair closes the screen 4 s after the clear finishes and the long pair 10 s after
     * creation. Each pair is replaced when it is rescheduled, and both pairs are cancelled in
     * onDestroy.
     */
    private TimerTask shortFinishTask;
    private TimerTask longFinishTask;
    private Timer shortFinishTimer;
    private Timer longFinishTimer;
    /**
     * Event name under which the ad's source is logged, with a "value" attribute.
     */
    private String memoryAdEventName = "MemoryAdType";
    /**
     * Set once the widget reports its finish; only the touch listener reads it.
     */
    private boolean clearFinished = false;
    /**
     * Becomes true only when bindAd runs through without an exception; showSuccessTip reads it
     * once to decide whether the ad card is shown.
     */
    private boolean adLoaded = false;
    // The looping icon sets, kept so that clearAnimations can cancel them.
    private ArrayList<Animator> iconAnimators = new ArrayList<Animator>();


    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this block runs first. Any
        // exception from analytics setup or the window calls is swallowed, and the layout is still
        // set.
        try {
            Fabric.with(this, new Crashlytics());
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            FlurryAgent.logEvent("OneKeyClean_点击一键清理");
            EventLogger.logEvent("OneKeyClean_点击一键清理");
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_clean_memory);

        this.memoryClearWidget = (MemoryClearWidget) findViewById(R.id.memory);
        this.rootLayout = (RelativeLayout) findViewById(R.id.fra_root);
        this.memoryLogoLayout = (RelativeLayout) findViewById(R.id.rel_memory_logo);
        this.tipSuccessLayout = (RelativeLayout) findViewById(R.id.rel_tip_success);

        this.cleanLogoImage = (ImageView) findViewById(R.id.img_clean_logo);
        this.cleanImage1 = (ImageView) findViewById(R.id.img_clean01);
        this.cleanImage2 = (ImageView) findViewById(R.id.img_clean02);
        this.cleanImage3 = (ImageView) findViewById(R.id.img_clean03);
        this.cleanImage4 = (ImageView) findViewById(R.id.img_clean04);
        this.cleanImage5 = (ImageView) findViewById(R.id.img_clean05);

        this.cleanNumText = (TextView) findViewById(R.id.txt_clen_num);

        this.memoryAdContent = (LinearLayout) findViewById(R.id.lin_memory_ad_content);
        this.adIconImage = (ImageView) findViewById(R.id.native_memory_ad_icon);
        this.adTitleText = (TextView) findViewById(R.id.native_memory_ad_title);
        this.adBodyText = (TextView) findViewById(R.id.native_memory_ad_body);
        this.adCoverImage = (ImageView) findViewById(R.id.native_memory_ad_img);
        this.adCallToActionButton = (Button) findViewById(R.id.native_memory_ad_call_to_action);

        // The ad is requested before clearing starts, so a result that arrives before the clear
        // finishes can be shown with the success tip. The 10-second close is armed whether or not
        // the clear ever finishes.
        loadAd();
        initClearWidget();
        startIconAnimations();
        scheduleLongFinish();
    }

    /**
     * Registers the callback before requesting the load. Each loaded ad is logged as cached or
     * fresh and then bound into the card; onError and onClicked do nothing.
     */
    private void loadAd() {
        FacebookAdManager.getInstance().setCleanMemoryListener(new FacebookAdManager.CleanMemoryAdCallback() {
            @Override
            public void onLoaded(NativeAd nativeAd, boolean isFromCache) {
                if (isFromCache) {
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("value", "AppLockCache");
                    FlurryAgent.logEvent(memoryAdEventName, parms);
                    EventLogger.logEventWithAttributes(memoryAdEventName, parms);

                } else {
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("value", "MemoryAd");
                    FlurryAgent.logEvent(memoryAdEventName, parms);
                    EventLogger.logEventWithAttributes(memoryAdEventName, parms);
                }
                bindAd(nativeAd);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onClicked() {

            }
        });
        // The load is made with the service's static instance as context, not with this activity.
        FacebookAdManager.getInstance().loadCleanMemoryAd(AppLockService.instance);
    }

    /**
     * Sizes the card, fills its text and images, and registers it for ad clicks. Any exception is
     * printed and leaves adLoaded false, so the card then stays hidden.
     */
    public void bindAd(NativeAd nativeAd) {
        try {
            // Clears both images first so a previously bound ad's pictures do not show while the
            // new ones load.
            this.adIconImage.setImageBitmap(null);
            this.adCoverImage.setImageBitmap(null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.adCoverImage.getLayoutParams();
            int screenWidth = DisplayUtils.getScreenWidth(this);
            int coverImageHeight = DisplayUtils.dip2px(this, 157);
            // Scales the 157 dp cover height by the ratio of (screen width minus 80 dp) to 300 dp,
            // multiplying before dividing so the integer division truncates only once. For
            // example, if dip2px gives 471, 240 and 900 px for 157, 80 and 300 on a 1080 px wide
            // screen, the height is (1080 - 240) * 471 / 900 = 439.
            coverImageHeight = (screenWidth - DisplayUtils.dip2px(this, 80)) * coverImageHeight / DisplayUtils.dip2px(this, 300);
            layoutParams.height = coverImageHeight;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            this.adCoverImage.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams adContentParams = (LinearLayout.LayoutParams) this.memoryAdContent.getLayoutParams();
            // The card height is the cover height plus 100 dp for the icon, title, body and
            // button.
            adContentParams.height = coverImageHeight + DisplayUtils.dip2px(this, 100);
            this.memoryAdContent.setLayoutParams(adContentParams);
            this.adCallToActionButton.setText(nativeAd.getAdCallToAction());
            this.adTitleText.setText(nativeAd.getAdTitle());
            this.adBodyText.setText(nativeAd.getAdBody());
            NativeAd.Image adIcon = nativeAd.getAdIcon();
            // An image is loaded asynchronously only when a non-empty URL exists; otherwise the
            // view stays blank after the reset above.
            if (adIcon != null && !TextUtils.isEmpty(adIcon.getUrl())) {
                ImageLoader.getInstance().displayImage(adIcon.getUrl(), this.adIconImage, DisplayOptions.getDefaultOptions(), null, null);
            }
            NativeAd.Image coverImage = nativeAd.getAdCoverImage();
            if (coverImage != null && !TextUtils.isEmpty(coverImage.getUrl())) {
                ImageLoader.getInstance().displayImage(coverImage.getUrl(), this.adCoverImage, DisplayOptions.getDefaultOptions(), null, null);
            }
            FlurryAgent.logEvent("AD_Memory_Register_注册广告点击事件");
            EventLogger.logEvent("AD_Memory_Register_注册广告点击事件");
            // Makes the whole card the clickable ad area; the flag below is set only after this
            // call succeeds.
            nativeAd.registerViewForInteraction(this.memoryAdContent);
            this.adLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the logo visible and spins it with a view animation, which clearAnimation can stop. It
     * then starts the five icon sets with staggered delays of 0 to 500 ms and pixel offsets from
     * dip2px.
     */
    private void startIconAnimations() {
        memoryLogoLayout.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnimation = AnimationFactory.createRotateAnimation(0f, 359.0f, 0.5f, 0.5f, 1000L, true, RotateAnimation.INFINITE);
        cleanLogoImage.startAnimation(rotateAnimation);

        this.createMoveAnimator(cleanImage1, 500, 1300, -DisplayUtils.dip2px(this, 95), DisplayUtils.dip2px(this, 75)).start();
        this.createMoveAnimator(cleanImage2, 0, 1200, -DisplayUtils.dip2px(this, 75), 0).start();
        this.createMoveAnimator(cleanImage3, 300, 1200, -DisplayUtils.dip2px(this, 75), -DisplayUtils.dip2px(this, 75)).start();
        this.createMoveAnimator(cleanImage4, 200, 1200, DisplayUtils.dip2px(this, 75), -DisplayUtils.dip2px(this, 65)).start();
        this.createMoveAnimator(cleanImage5, 500, 1200, DisplayUtils.dip2px(this, 75), -DisplayUtils.dip2px(this, 25)).start();
    }

    /**
     * Builds a set that moves the target to (moveX, moveY) while scaling it to zero and fading it
     * out, then restarts forever. Single-value ofFloat calls animate from the property's current
     * value, so each cycle jumps back to the icon's starting position. The set's duration
     * overrides each child's, and its accelerate interpolator applies to all of them. The set is
     * recorded in iconAnimators so that clearAnimations can cancel it.
     */
    private AnimatorSet createMoveAnimator(Object target, long startDelay, long duration, int moveX, int moveY) {

        AnimatorSet moveAnimatorSet = new AnimatorSet();

        ObjectAnimator moveXAnimator = ObjectAnimator.ofFloat(target, "TranslationX", moveX);
        moveXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        moveXAnimator.setRepeatMode(ValueAnimator.RESTART);
        moveXAnimator.setDuration(duration);
        ObjectAnimator moveYAnimator = ObjectAnimator.ofFloat(target, "TranslationY", moveY);
        moveYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        moveYAnimator.setRepeatMode(ValueAnimator.RESTART);
        moveYAnimator.setDuration(duration);
        ObjectAnimator shrinkXAnimator = ObjectAnimator.ofFloat(target, "ScaleX", 0f);
        shrinkXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shrinkXAnimator.setRepeatMode(ValueAnimator.RESTART);
        shrinkXAnimator.setDuration(duration);
        ObjectAnimator shrinkYAnimator = ObjectAnimator.ofFloat(target, "ScaleY", 0f);
        shrinkYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shrinkYAnimator.setRepeatMode(ValueAnimator.RESTART);
        shrinkYAnimator.setDuration(duration);
        ObjectAnimator disAppearAnimator = ObjectAnimator.ofFloat(target, "Alpha", 0.0f);
        disAppearAnimator.setRepeatCount(ValueAnimator.INFINITE);
        disAppearAnimator.setRepeatMode(ValueAnimator.RESTART);
        disAppearAnimator.setDuration(duration);
        moveAnimatorSet.setInterpolator(new AccelerateInterpolator());
        moveAnimatorSet.play(moveXAnimator).with(moveYAnimator).with(shrinkXAnimator).with(shrinkYAnimator).with(disAppearAnimator);
        moveAnimatorSet.setDuration(duration);
        moveAnimatorSet.setStartDelay(startDelay);
        iconAnimators.add(moveAnimatorSet);

        return moveAnimatorSet;
    }

    /**
     * One-shot counterpart of createMoveAnimator: it scales the target to zero and fades it over
     * the duration without repeating, and it is not recorded in iconAnimators.
     */
    private AnimatorSet createDisappearAnimator(Object target, long startDelay, long duration) {

        AnimatorSet disappearAnimatorSet = new AnimatorSet();

        ObjectAnimator shrinkXAnimator = ObjectAnimator.ofFloat(target, "ScaleX", 0f);
        shrinkXAnimator.setDuration(duration);
        ObjectAnimator shrinkYAnimator = ObjectAnimator.ofFloat(target, "ScaleY", 0f);
        shrinkYAnimator.setDuration(duration);
        ObjectAnimator disAppearAnimator = ObjectAnimator.ofFloat(target, "Alpha", 0.0f);
        disAppearAnimator.setDuration(duration);
        disappearAnimatorSet.setInterpolator(new AccelerateInterpolator());
        disappearAnimatorSet.play(shrinkXAnimator).with(shrinkYAnimator).with(disAppearAnimator);
        disappearAnimatorSet.setDuration(duration);
        disappearAnimatorSet.setStartDelay(startDelay);

        return disappearAnimatorSet;
    }

    /**
     * Places the logo a quarter of the screen height from the top, so a 1920 px screen gives 480
     * px. It then starts the widget through its click handler and listens for its finish.
     */
    private void initClearWidget() {
        RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) memoryLogoLayout.getLayoutParams();
        logoLayoutParams.topMargin = DisplayUtils.getScreenHeight(this) / 4;
        memoryLogoLayout.setLayoutParams(logoLayoutParams);

        memoryClearWidget.onClick(null);
        memoryClearWidget.setClearListener(new MemoryClearWidget.ClearListener() {
            @Override
            public void onClearFinished(long curProgress, long maxProgress) {
                try {
                    // The cleared amount is the gap between the widget's maximum and current
                    // progress. Above 10 it is shown as a number; otherwise the fixed "best"
                    // string is shown.
                    long clearedNum = maxProgress - curProgress;
                    if (clearedNum > 10L) {
                        String numString = getResources().getString(R.string.memory_clear_number);
                        // The resource must contain the placeholder "N". The styled span runs from
                        // where N was to the end of the text, so with 50 cleared, "50" and
                        // everything after it get the second style.
                        int startIndex = numString.indexOf("N");
                        String resultString = numString.replace("N", clearedNum + "");
                        SpannableString sp = new SpannableString(resultString);
                        sp.setSpan(new TextAppearanceSpan(AppCleanMemoryActivity.this, R.style.clear_memeory_number2), startIndex, resultString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cleanNumText.setText(sp);
                    } else {
                        cleanNumText.setText(getResources().getString(R.string.acceleration_best));
                    }
                    // Order: fade the logo, mark the clear finished, stop the icon loops, slide in
                    // the tip, then arm the 4-second close. The 10-second close stays armed as
                    // well.
                    hideMemoryLogo();
                    clearFinished = true;
                    clearAnimations();
                    showSuccessTip();
                    AppCleanMemoryActivity.this.scheduleShortFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Returns false so touches still reach child views; the finished flag does not change
        // that.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(clearFinished) {

                }
                return false;
            }
        });
    }

    /**
     * Shrinks and fades the logo block over 200 ms, then sets it GONE when the animation ends so
     * it no longer takes layout space.
     */
    private void hideMemoryLogo() {
        Animator hideLogoAnimator = createDisappearAnimator(memoryLogoLayout, 0, 200);
        hideLogoAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                memoryLogoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideLogoAnimator.start();
    }

    /**
     * Cancels any earlier task and timer, so repeated calls restart the 4-second countdown. A
     * cancelled Timer cannot schedule again, so a new one is created. The task runs on the Timer's
     * own thread and finishes the activity with a fade-out.
     */
    private void scheduleShortFinish() {
        if (shortFinishTask != null) {
            shortFinishTask.cancel();
            shortFinishTask = null;
        }
        shortFinishTask = new TimerTask() {
            @Override
            public void run() {
                AppCleanMemoryActivity.this.finish();
                AppCleanMemoryActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
            }
        };
        if (shortFinishTimer != null) {
            shortFinishTimer.cancel();
            shortFinishTimer = null;
        }
        shortFinishTimer = new Timer();
        shortFinishTimer.schedule(shortFinishTask, 4000L);
    }

    /**
     * Same pattern as scheduleShortFinish with a 10-second delay. It is armed from onCreate as a
     * close that does not depend on the clear finishing.
     */
    private void scheduleLongFinish() {
        if (longFinishTask != null) {
            longFinishTask.cancel();
            longFinishTask = null;
        }
        longFinishTask = new TimerTask() {
            @Override
            public void run() {
                AppCleanMemoryActivity.this.finish();
                AppCleanMemoryActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
            }
        };
        if (longFinishTimer != null) {
            longFinishTimer.cancel();
            longFinishTimer = null;
        }
        longFinishTimer = new Timer();
        longFinishTimer.schedule(longFinishTask, 10 * 1000L);
    }

    /**
     * The tip slides in over 500 ms. The ad card follows with a 200 ms offset, but only if
     * adLoaded was already true at this moment.
     */
    private void showSuccessTip() {
        TranslateAnimation animation = AnimationFactory.createTranslateAnimation(0f, 0f, DisplayUtils.getScreenHeight(this), 0f, 500, false);
        tipSuccessLayout.startAnimation(animation);
        tipSuccessLayout.setVisibility(View.VISIBLE);
        if(adLoaded) {
            memoryAdContent.setVisibility(View.VISIBLE);
            TranslateAnimation adAnimation = AnimationFactory.createTranslateAnimation(0f, 0f, DisplayUtils.getScreenHeight(this), 0f, 500, false);
            adAnimation.setStartOffset(200);
            memoryAdContent.startAnimation(adAnimation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animations and cancels both timers so no pending finish task runs after the
        // activity is destroyed.
        clearAnimations();
        try {
            if (shortFinishTask != null) {
                shortFinishTask.cancel();
                shortFinishTask = null;
            }
            if (longFinishTask != null) {
                longFinishTask.cancel();
                longFinishTask = null;
            }
            if (shortFinishTimer != null) {
                shortFinishTimer.cancel();
                shortFinishTimer = null;
            }
            if (longFinishTimer != null) {
                longFinishTimer.cancel();
                longFinishTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the view animations on the logo and the five icons, then cancels every recorded icon
     * set. Exceptions are swallowed.
     */
    private void clearAnimations() {
        try {
            cleanLogoImage.clearAnimation();
            cleanImage1.clearAnimation();
            cleanImage2.clearAnimation();
            cleanImage3.clearAnimation();
            cleanImage4.clearAnimation();
            cleanImage5.clearAnimation();
            // clearAnimation stops only the logo's view animation; the icon sets repeat until
            // cancelled.
            for (Animator iconAnimator : iconAnimators) {
                iconAnimator.cancel();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same hold and fade-out transition as the timed closes.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }
}

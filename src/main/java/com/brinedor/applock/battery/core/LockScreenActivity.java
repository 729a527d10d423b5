/*
 * A full-screen charging screen shown over the keyguard. It displays the battery level, a
 * four-step charging progress, a settings panel that slides in from the right, and an ad view that
 * appears once an event-bus message reports success. BatteryReceiver drives the display: each
 * battery change that reports charging or full updates the level and the step images, and
 * ACTION_CLOSE_SYSTEM_DIALOGS finishes the activity. onResume and onStop start and stop the clock
 * and the blinking unlock icon. onDestroy undoes what onCreate set up: the receiver, the event-bus
 * subscription and any pending countdown messages.
 */
package com.brinedor.applock.battery.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.applock.battery.view.BatterySettingView;
import com.brinedor.applock.battery.view.CustomClock;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.applock.views.Ad2VPChargView;
import com.brinedor.locker.Utils.EventLogger;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockScreenActivity extends Activity implements BatterySettingView.SettingListener {

    private BatteryState batteryState;
    private TextView levelText;
    private TextView percentText;
    private ProgressBar chargeSpeedBar;
    private ProgressBar chargeContinuousBar;
    private ProgressBar chargeTrickleBar;
    private ProgressBar progressSpeedBar;
    private ProgressBar progressContinuousBar;
    private ProgressBar progressTrickleBar;
    private CustomClock clock;
    private ImageView unlockIcon;
    private LinearLayout progressLayout;
    private LinearLayout noticeLayout;
    private BatterySettingView settingView;
    private boolean finished = false;
    private AlphaAnimation blinkAnimation;
    private ImageView finishIcon;
    private TextView step1Text;
    private TextView step2Text;
    private TextView step3Text;
    private BatteryReceiver batteryReceiver;
    /**
     * Starts at 10. Each countdown message lowers it by one until it reaches 0, which sets the
     * trickle bar's progress in steps of ten.
     */
    private int countdown = 10;
    /**
     * Because it is a final field with a constant initializer, messageType is a compile-time
     * constant and can serve as the case label in countdownHandler.
     */
    private final int messageType = 1;
    private Ad2VPChargView chargeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This session is ended by onEndSession in onDestroy.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        try {
            // A failed registration is swallowed; the activity still works but onMessageEvent is
            // never called, so the ad view stays hidden.
            EventBus.getDefault().register(this);
        } catch (Throwable ex) {
        }

        // The previous entry time is read before the current one is stored, so the preferences
        // always hold the time of the most recent onCreate. On the very first run the read returns
        // the default 0.
        long enterTime = BatterySettings.getTempLong("EnterTime", 0, this);
        long now = (new Date()).getTime();
        BatterySettings.putTempLong("EnterTime", now, this);

        long elapsed = now - enterTime;

        // The window type and flags are set before setContentView and before the window is added,
        // because a window's type cannot change once it is attached.
        setLockScreenWindow();
        setContentView(R.layout.activity_lock_screen);
        initViews();
        batteryState = BatteryState.getInstance(this.getApplicationContext());
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last battery
        // intent right away and the level is filled in without waiting for the next change.
        registerBatteryReceiver();
        Log.i("LockScreenActivity","onCreate"+this);

        try{
            FlurryAgent.logEvent("CreateChargeActivity");
            EventLogger.logEvent("CreateChargeActivity");

        }catch (Throwable ex){

        }
    }

    private void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, intentFilter);
    }


    private FrameLayout adContainer;

    private void initViews() {
        clock = (CustomClock) findViewById(R.id.custom_clock);
        RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.layout_bg);
        levelText = (TextView) findViewById(R.id.tv_level);
        percentText = (TextView) findViewById(R.id.tv_baifenhao);
        levelText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Helvetica_LT_33_Thin_Extended.ttf"));
        percentText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Helvetica_LT_33_Thin_Extended.ttf"));
        unlockIcon = (ImageView) findViewById(R.id.iv_unlock);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        chargeSpeedBar = (ProgressBar) findViewById(R.id.pb_charge_speed);
        chargeContinuousBar = (ProgressBar) findViewById(R.id.pb_charge_continuous);
        chargeTrickleBar = (ProgressBar) findViewById(R.id.pb_charge_trickle);
        progressSpeedBar = (ProgressBar) findViewById(R.id.pb_progress_speed);
        progressContinuousBar = (ProgressBar) findViewById(R.id.pb_progress_continuous);
        progressTrickleBar = (ProgressBar) findViewById(R.id.pb_progress_trickle);
        step1Text = (TextView) findViewById(R.id.txt_step1);
        step2Text = (TextView) findViewById(R.id.txt_step2);
        step3Text = (TextView) findViewById(R.id.txt_step3);
        finishIcon = (ImageView) findViewById(R.id.iv_charge_finish);
        chargeAd = (Ad2VPChargView) findViewById(R.id.ad_charg);

        // The icon fades between 0.8 and 0.2 alpha over 1500 ms each way, reversing forever, so
        // one full pulse takes 3 seconds. It is started in onResume and cleared in onStop.
        blinkAnimation = new AlphaAnimation(0.8f, 0.2f);
        blinkAnimation.setDuration(1500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        adContainer = (FrameLayout) findViewById(R.id.adViewContainer);
        FrameLayout btnBatterySetting = (FrameLayout) findViewById(R.id.btn_setting);
        btnBatterySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingView != null) {
                    // The view is made visible before animating because animateSlide does nothing
                    // to views that are not visible. It then slides in from one screen width to
                    // the right over 300 ms.
                    settingView.setVisibility(View.VISIBLE);
                    animateSlide(settingView, getScreenWidth(LockScreenActivity.this), 0, 300, true);
                }
            }
        });


        settingView = (BatterySettingView) findViewById(R.id.battersettingview);
        // Passing this activity as the listener lets the panel call slideOutSettingView to close
        // itself.
        settingView.setLisener(this);
        // The ad view is only made visible later, by onMessageEvent, when a success event
        // addressed to Ad2VPChargView arrives.
        chargeAd.loadAds();
    }


    @Override
    protected void onResume() {
        super.onResume();
        clock.startClock();
        unlockIcon.startAnimation(blinkAnimation);
        Log.i("LockScreenActivity","onResume"+this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The clock is stopped while the activity is not visible and restarted in onResume.
        clock.stopClock();
        Log.i("LockScreenActivity","onStop"+this);
        unlockIcon.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlurryAgent.onEndSession(this);

        if (batteryReceiver != null)
            unregisterReceiver(batteryReceiver);
        // Dropping pending countdown messages stops the handler from touching views after the
        // activity is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable ex) {
        }
    }

    public void setLockScreenWindow() {
        // With TYPE_KEYGUARD_DIALOG and FLAG_SHOW_WHEN_LOCKED the window can appear above the
        // keyguard, and FLAG_DISMISS_KEYGUARD dismisses the keyguard when it is not secure.
        getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    class BatteryReceiver extends BroadcastReceiver {

        private int lastLevel;
        /**
         * The name reads backwards. The field becomes true once a non-charging status is seen and
         * is cleared by the next charging or full status. As a result, setCharging runs once per
         * change between the two states, and not at all for the first update if charging was
         * already under way.
         */
        private boolean charging;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL) {

                    updateBatteryLevel(intent);
                    if (charging) {
                        setCharging(true);
                        charging = false;
                    }
                } else {
                    if (!charging) {
                        charging = true;
                        setCharging(false);
                    }
                }
            }else if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                closeActivity();
            }

        }

        public void updateBatteryLevel(Intent intent) {

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            // Repeated broadcasts at the same level below 100 are skipped, so the views are not
            // redrawn needlessly. Level 100 always passes, so a later change to
            // BATTERY_STATUS_FULL at the same level can still switch to the finished view. Since
            // lastLevel starts at 0, the first update is never skipped.
            if (level < 100 && lastLevel == level)
                return;

            lastLevel = level;

            levelText.setText(level + "");
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            // All three charge bars are hidden first, and then only the band below shows one. The
            // full branch shows none of them.
            chargeSpeedBar.setVisibility(View.GONE);
            chargeContinuousBar.setVisibility(View.GONE);
            chargeTrickleBar.setVisibility(View.GONE);



            // The bands are: below 25, nothing complete; 25 to 49, the speed stage fills; 50 to
            // 74, the continuous stage fills; 75 and up, either everything completes (if the
            // status is FULL) or the trickle stage fills.
            if (level < 25) {
                try {
                    chargeSpeedBar.setVisibility(View.VISIBLE);
                    step1Text.setBackgroundResource(R.drawable.charging_step1_no);
                    step2Text.setBackgroundResource(R.drawable.charging_step2_no);
                    step3Text.setBackgroundResource(R.drawable.charging_step3_no);
                    finishIcon.setBackgroundResource(R.drawable.charging_step4_no);
                } catch (Throwable e) {
                }

            } else if (level < 50) {
                try {
                    chargeSpeedBar.setVisibility(View.VISIBLE);
                    // This maps 25 to 49 onto a 0 to 96 percent bar using integer division. For
                    // example, level 37 gives 12 * 100 / 25 = 48.
                    progressSpeedBar.setProgress((level - 25) * 100 / 25);
                    step1Text.setBackgroundResource(R.drawable.charging_step1_yes);
                    step2Text.setBackgroundResource(R.drawable.charging_step2_no);
                    step3Text.setBackgroundResource(R.drawable.charging_step3_no);
                    finishIcon.setBackgroundResource(R.drawable.charging_step4_no);
                } catch (Throwable e) {
                }

            } else if (level < 75) {
                try {
                    chargeContinuousBar.setVisibility(View.VISIBLE);
                    progressSpeedBar.setProgress(100);
                    progressContinuousBar.setProgress((level - 50) * 100 / 25);
                    step1Text.setBackgroundResource(R.drawable.charging_step1_yes);
                    step2Text.setBackgroundResource(R.drawable.charging_step2_yes);
                    step3Text.setBackgroundResource(R.drawable.charging_step3_no);
                    finishIcon.setBackgroundResource(R.drawable.charging_step4_no);
                } catch (Throwable e) {
                }
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                try {
                    progressTrickleBar.setProgress(100);
                    progressSpeedBar.setProgress(100);
                    progressContinuousBar.setProgress(100);
                    // Once the battery is full, pending countdown messages are cancelled, so the
                    // trickle bar stays at the 100 set here.
                    countdownHandler.removeCallbacksAndMessages(null);
                    step1Text.setBackgroundResource(R.drawable.charging_step1_yes);
                    step2Text.setBackgroundResource(R.drawable.charging_step2_yes);
                    step3Text.setBackgroundResource(R.drawable.charging_step3_yes);
                    finishIcon.setBackgroundResource(R.drawable.charging_step4_yes);
                } catch (Throwable e) {
                }

            } else {
                try {
                    chargeTrickleBar.setVisibility(View.VISIBLE);
                    // At level 90 this gives 15 * 100 / 25 = 60. At level 100 without the FULL
                    // status it gives 100.
                    progressTrickleBar.setProgress((level - 75) * 100 / 25);
                    progressSpeedBar.setProgress(100);
                    progressContinuousBar.setProgress(100);
                    step1Text.setBackgroundResource(R.drawable.charging_step1_yes);
                    step2Text.setBackgroundResource(R.drawable.charging_step2_yes);
                    step3Text.setBackgroundResource(R.drawable.charging_step3_yes);
                    finishIcon.setBackgroundResource(R.drawable.charging_step4_no);
                } catch (Throwable e) {
                }
            }
        }

        private void setCharging(boolean charged) {
        }
    }

    @Override
    public void slideOutSettingView() {
        // The panel calls this through SettingListener. It slides from 0 to one screen width, and
        // animateSlide makes it invisible when the slide ends.
        if (settingView != null)
            animateSlide(settingView, 0, getScreenWidth(this), 300, false);
    }

    // 过渡动画
    private void animateSlide(final View view, int fromX, int toX, long duration, final boolean visible) {
        try {
            if (view == null || view.getVisibility() != View.VISIBLE) {
                return;
            }
            // TranslateAnimation only moves what is drawn, not the view's layout position. That is
            // why the final state is set by changing visibility in onAnimationEnd.
            Animation am = new TranslateAnimation(fromX, toX, 0, 0);
            am.setDuration(duration);
            am.setInterpolator(new DecelerateInterpolator());
            am.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (visible && view != null)
                        view.setVisibility(View.VISIBLE);
                    else {
                        // INVISIBLE keeps the panel's layout space, unlike GONE, and makes the
                        // next click's visibility check in animateSlide fail until the click
                        // handler sets it back to VISIBLE.
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            });
            view.startAnimation(am);
        } catch (Exception ex) {
        }

    }

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case messageType:
                    // With countdown starting at 10, successive messages set the bar to 0, 10, 20
                    // and so on up to 100. Each message while countdown is above 0 schedules the
                    // next one a minute later. The message that finds it at 0 sets 100 and
                    // schedules nothing, so a full run takes ten minutes.
                    progressTrickleBar.setProgress((10 - countdown) * 10);
                    if (countdown > 0) {
                        countdownHandler.sendEmptyMessageDelayed(messageType, 60000);
                        countdown--;
                    }
                    break;
            }
        }
    };

    private void closeActivity() {
        try {
            // finish is overridden below to remove the exit animation. Any error is printed rather
            // than thrown back into the receiver.
            finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations makes the screen vanish at once instead of playing the
        // default exit transition.
        overridePendingTransition(0, 0);
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The display width in pixels is used as the off-screen x position for sliding the
        // settings panel in and out.
        return windowManager.getDefaultDisplay().getWidth();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus event) {
        // Only events addressed to "Ad2VPChargView", compared ignoring case, are handled.
        // ThreadMode.MAIN delivers them on the main thread, so the view can be changed directly.
        if (!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("Ad2VPChargView")) {

            if (event.type == MessageEventBus.eventOK) {

                if (chargeAd != null && chargeAd.getVisibility()!= View.VISIBLE)
                    chargeAd.setVisibility(View.VISIBLE);
            }
        }
    }
}

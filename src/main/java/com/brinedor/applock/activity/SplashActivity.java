/*
 * Start screen that sets up crash reporting, RegistrationManager, app-event logging and the ad
 * managers, then sends the user on. onCreate reads the initSet preference once into setupDone and
 * starts AppLockNoticeService when it is false. A 200 ms animation on the welcome view ends in
 * goToNextScreen, which opens MainActivity when setup is done and the password setup guide
 * otherwise.
 */
package com.brinedor.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.AppLockNoticeService;
import com.brinedor.applock.ad.ThemeBackAdManager;
import com.brinedor.applock.ad.ThemeListAdManager;
import com.brinedor.applock.message.RegistrationManager;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.activity.FullscreenActivity;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class SplashActivity extends FullscreenActivity {

    private View welcomeView;
    private AlphaAnimation fadeAnimation;
    private boolean setupDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        welcomeView = View.inflate(this, R.layout.welcome, null);
        setContentView(welcomeView);

        // Registration failures are only printed, so the splash still goes on.
        try {
            RegistrationManager.getInstance(getApplicationContext()).start();
        } catch (Exception err) {
            err.printStackTrace();
        }

        // Read once here and reused by goToNextScreen, so the route is fixed by the value at
        // creation.
        setupDone = PrefsHelper.getBoolean(AppConstants.initSet, false);
        if (!setupDone) {
            AppLockNoticeService.start(this);
        }

        startWelcomeAnimation();
        trackCountryLanguage();

        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Throwable throwable) {
        }

        ThemeListAdManager.getInstance().refresh(LockerApplication.getAppContext());
        ThemeBackAdManager.getInstance().init(LockerApplication.getAppContext());
    }


    /**
     * Logs the user's country and language once, as one value joined with an underscore: "US" and
     * "en" give "US_en". The flag is written before the values are read and the event sent, and
     * any exception is swallowed.
     */
    private void trackCountryLanguage() {
        try {
            boolean isTrackCountryLanguage = PrefsHelper.getSysconfigBoolean(this, AppConstants.isSendUserCountryLanguage, false);
            if (!isTrackCountryLanguage) {
                PrefsHelper.putBoolean(AppConstants.isSendUserCountryLanguage, true);
                String countryCode = DisplayUtils.getCountryCode();
                String countryLanguage = DisplayUtils.getLanguage();

                if (!cn.trinea.android.common.util.c.a(countryCode) && !cn.trinea.android.common.util.c.a(countryLanguage)) {
                    HashMap<String, String> userInfo = new HashMap<>();
                    userInfo.put("country_language", String.format("%s_%s", countryCode, countryLanguage));
                    FlurryAgent.logEvent("Analysis_UserCountryAndLanguage_用户国家语言", userInfo);
                }
            }
        } catch (Exception e) {
        }
    }

    private void startWelcomeAnimation() {
        // The default password type and id are written only on the first launch, guarded by
        // firstInstallAppLock.
        boolean isFirstInitAppLock = PrefsHelper.getBoolean(AppConstants.firstInstallAppLock, false);
        if (!isFirstInitAppLock) {
            PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 1);
            PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, 4);
            PrefsHelper.putBoolean(AppConstants.firstInstallAppLock, true);
        }

        // Alpha stays at 1.0 from start to end, so nothing visibly changes; the animation only
        // delays goToNextScreen by its 200 ms duration.
        fadeAnimation = new AlphaAnimation(1.0f, 1.0f);
        fadeAnimation.setDuration(200);
        welcomeView.startAnimation(fadeAnimation);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goToNextScreen();
            }
        });
    }

    private void goToNextScreen() {
        if (setupDone) {
            LockerApplication.passwordAsked = false;
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        } else {
            // The sendInitStepOne flag makes the guide-entry event log on the first visit only.
            if (!PrefsHelper.getBoolean(AppConstants.sendInitStepOne, false)) {
                PrefsHelper.putBoolean(AppConstants.sendInitStepOne, true);
                try {
                    FlurryAgent.logEvent("User_goto_guide_用户进入导览页");
                } catch (Exception err) {
                }
            }

            startActivity(new Intent(SplashActivity.this, GuideSetupPasswordActivity.class));
            overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
            // finish is delayed by 200 ms, so the splash stays behind the guide while the guide's
            // scale-in transition runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Activation here and deactivation in onPause are paired across the resume/pause
            // cycle; any error is swallowed.
            AppEventsLogger.activateApp(this);
        } catch (Throwable throwable) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            AppEventsLogger.deactivateApp(this);
        } catch (Throwable throwable) {
        }
    }

}

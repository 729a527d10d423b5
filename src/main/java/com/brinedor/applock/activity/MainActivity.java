/*
 * Runs the app-lock home screen. It sizes the header image and the setup area from screen metrics,
 * wires three navigation tiles that start AppLockThemesActivity, AppLockedActivity and
 * AppLockSetUpActivity, and fills three ad buttons through the TAdButtonGroup instance. Each
 * creation increments a stored open counter, and that counter together with a one-time flag
 * decides when the five-star rating dialog appears. When the usage stats API exists but access is
 * not granted, a tip offers the usage access settings. EventBus messages, handled on the main
 * thread, swap the ad walls, and homeWallShown records that the paged home wall has taken over.
 */
package com.brinedor.applock.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.AdButtonInfo;
import com.brinedor.adbuttonlib.TAdButton;
import com.brinedor.adbuttonlib.TAdButtonGroup;
import com.brinedor.adbuttonlib.THomewallView;
import com.brinedor.adbuttonlib.model.FotoAdStrategy;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.applock.views.Ad2VPMainView;
import com.brinedor.applock.views.MainWallAdView;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.DeviceUtils;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.activity.AccessTipActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.views.FiveRateDialog;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FullscreenNeedPasswordActivity {

    private RelativeLayout tipLayout;
    private RelativeLayout themeLayout, appsLayout, settingLayout;// nav layouts
    private TextView cancelView, okView;
    private NavClickListener navClickListener;
    private TAdButton firstAdButton, secondAdButton, thirdAdButton;
    private TextView firstAdName, secondAdName, thirdAdName;
    private TextView lockerTitle;
    private ImageView topLockerImage;
    private LinearLayout setUpContainer;
    private MainWallAdView mainWallAdView;
    private THomewallView homeWallView;
    private Ad2VPMainView vpMainAdView;
    /**
     * Built once in setUpRateDialog, and maybeShowRateDialog needs it to be set first.
     */
    private FiveRateDialog.Builder rateDialogBuilder;
    /**
     * Non-null only when maybeShowRateDialog showed the dialog during this instance, and onDestroy
     * dismisses it.
     */
    private FiveRateDialog rateDialog;
    /**
     * Set once the paged ad view has been placed in homeWallView. After that, MainWallAd events
     * are ignored and onRestart refreshes the current page, and nothing in this class resets it.
     */
    private boolean homeWallShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failures here are swallowed so the screen still opens. If registration fails,
        // onMessageEvent receives nothing and both walls keep their declared layout.
        try {
            Fabric.with(this, new Crashlytics());
            EventBus.getDefault().register(this);
        } catch (Throwable e) {
        }
        setContentView(R.layout.activity_applock_main);
        tipLayout = (RelativeLayout) findViewById(R.id.rel_tip);
        firstAdButton = (TAdButton) findViewById(R.id.tadbutton);
        firstAdName = (TextView) findViewById(R.id.txt_ad_name);
        secondAdButton = (TAdButton) findViewById(R.id.tadbutton2);
        secondAdName = (TextView) findViewById(R.id.txt_ad_name2);
        thirdAdButton = (TAdButton) findViewById(R.id.tadbutton3);
        thirdAdName = (TextView) findViewById(R.id.txt_ad_name3);
        lockerTitle = (TextView) findViewById(R.id.txtlocker);
        topLockerImage = (ImageView) findViewById(R.id.top_locker);
        setUpContainer = (LinearLayout) findViewById(R.id.lin_set_up);
        mainWallAdView = (MainWallAdView) findViewById(R.id.local_ad_view);
        homeWallView = (THomewallView) findViewById(R.id.thome_wall_view);
        homeWallView.setAdPosition(1);

        // Order matters because adjustSetUpMargin reads the image height that resizeLockerImage
        // just wrote, and maybeShowRateDialog needs the builder from setUpRateDialog.
        resizeLockerImage();
        adjustSetUpMargin();
        setUpRateDialog();
        setUpNavigation();

        // The tip shows only when the usage stats API exists and access is still missing, and
        // setUpAccessTip binds its buttons only in that case.
        if (DeviceUtils.isUsageStatsAvailable(MainActivity.this)) {
            if (!DeviceUtils.hasUsageAccess(MainActivity.this)) {
                setUpAccessTip();
                tipLayout.setVisibility(View.VISIBLE);
            }
        }

        setUpAdButtons();
        // countOpening runs before maybeShowRateDialog, so the check sees the incremented count.
        // Stored values 0, 1 and 2 become 1, 2 and 3, so the dialog first becomes eligible on the
        // third creation.
        countOpening();
        maybeShowRateDialog();

        // Loading starts now, but this view is attached to homeWallView only when an Ad2VPMainView
        // event of type 1 arrives.
        vpMainAdView = new Ad2VPMainView(this);
        vpMainAdView.loadAds();
    }

    /**
     * Only configures the builder and shows nothing. Both handlers log a FiveRate event whose
     * Value is Cancel or Go, and they swallow any Throwable so analytics errors do not reach the
     * user.
     */
    private void setUpRateDialog() {
        rateDialogBuilder = new FiveRateDialog.Builder(this);
        rateDialogBuilder.setLaterButton(0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    HashMap<String, String> mapStr = new HashMap<String, String>();
                    mapStr.put("Value", "Cancel");
                    FlurryAgent.logEvent("FiveRate", mapStr);
                    EventLogger.logEventWithAttributes("FiveRate", mapStr);
                } catch (Throwable thr) {

                }
            }
        });

        rateDialogBuilder.setRateButton(1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The market is opened before logging, so if opening throws, the Go event is
                    // not logged either.
                    DisplayUtils.openMarket(DisplayUtils.getAppPackageName(MainActivity.this), MainActivity.this);
                    HashMap<String, String> mapStr = new HashMap<String, String>();
                    mapStr.put("Value", "Go");
                    FlurryAgent.logEvent("FiveRate", mapStr);
                    EventLogger.logEventWithAttributes("FiveRate", mapStr);
                } catch (Throwable thr) {

                }
            }
        });
    }

    private void maybeShowRateDialog() {

        // The flag is set only after the dialog is actually shown. On devices without the Play
        // Store, the count check passes on every later creation but nothing is shown.
        boolean hasShowFiveRate = PrefsHelper.getBoolean(AppConstants.hasShowFiveRate, false);
        if (!hasShowFiveRate) {
            int openMainActivityNumber = PrefsHelper.getInt(AppConstants.openMainActivityNumber, 0);
            if (openMainActivityNumber >= 3) {
                if (isPlayStoreInstalled()) {
                    rateDialog = rateDialogBuilder.showDialog();
                    PrefsHelper.putBoolean(AppConstants.hasShowFiveRate, true);
                }
            }
        }
    }

    private boolean isPlayStoreInstalled() {
        return DisplayUtils.isAppInstalled(this, "com.android.vending");
    }

    /**
     * 打开MainActivity的次数
     */
    public void countOpening() {
        // The logged value is the count before this opening. Logging and the increment share one
        // try block, so if a logging call throws, this opening is not counted.
        try {
            //判断打开MainActivity的次数
            HashMap<String, String> mapStr = new HashMap<String, String>();
            mapStr.put("OpenMainActivityNum", String.valueOf(PrefsHelper.getInt(AppConstants.openMainActivityNumber, 0)));
            FlurryAgent.logEvent("OpenMainActivityNum_打开MainActivity的次数", mapStr);
            EventLogger.logEventWithAttributes("OpenMainActivityNum_打开MainActivity的次数", mapStr);
            int openMainActivityNumber = PrefsHelper.getInt(AppConstants.openMainActivityNumber, 0);
            PrefsHelper.putInt(AppConstants.openMainActivityNumber, openMainActivityNumber + 1);
        } catch (Throwable thr) {

        }
    }

    /**
     * Each listener is registered with the same index its button gets in addAdButton (0, 1, 2) and
     * ignores callbacks carrying another type. A null name shows as empty text.
     */
    private void setUpAdButtons() {

        firstAdButton.setOnAdDataListener(0, new TAdButton.OnAdDataListener() {

            @Override
            public void onAdDataLoaded(int adButtonType, AdButtonInfo buttonData) {
                if (adButtonType == 0) {
                    firstAdName.setText(buttonData.getName() == null ? "" : buttonData.getName());
                }
            }
        });

        secondAdButton.setOnAdDataListener(1, new TAdButton.OnAdDataListener() {

            @Override
            public void onAdDataLoaded(int adButtonType, AdButtonInfo buttonData) {
                if (adButtonType == 1) {
                    secondAdName.setText(buttonData.getName() == null ? "" : buttonData.getName());
                }
            }
        });

        thirdAdButton.setOnAdDataListener(2, new TAdButton.OnAdDataListener() {

            @Override
            public void onAdDataLoaded(int adButtonType, AdButtonInfo buttonData) {
                if (adButtonType == 2) {
                    thirdAdName.setText(buttonData.getName() == null ? "" : buttonData.getName());
                }
            }
        });

        // The group is obtained through getInstance with the application context and is
        // initialized before the three buttons are added at indices that match their listeners.
        TAdButtonGroup.getInstance(LockerApplication.getAppContext()).initialize(LockerApplication.getAppContext());

        TAdButtonGroup.getInstance(LockerApplication.getAppContext()).addAdButton(firstAdButton, 0);
        TAdButtonGroup.getInstance(LockerApplication.getAppContext()).addAdButton(secondAdButton, 1);
        TAdButtonGroup.getInstance(LockerApplication.getAppContext()).addAdButton(thirdAdButton, 2);

        FotoAdStrategy.loadStrategyOnceOnStartRemoved(getApplicationContext());
    }

    private void setUpAccessTip() {
        cancelView = (TextView) findViewById(R.id.txt_cacel);
        okView = (TextView) findViewById(R.id.txt_ok);

        // Cancel only hides the tip, and it reappears on the next creation while access is still
        // missing.
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                // startActivity comes first. If the settings screen cannot be started it throws,
                // the catch prints the trace, and neither the delayed AccessTipActivity launch nor
                // the hiding of the tip happens.
                try {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                    Handler handler = new Handler();
                    // AccessTipActivity is launched with the openUsageAccess tag 500 ms after the
                    // settings screen was started.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AccessTipActivity.startAccessTip(MainActivity.this, "openUsageAccess");
                        }
                    }, 500);
                    tipLayout.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void setUpNavigation() {
        themeLayout = (RelativeLayout) findViewById(R.id.lin_click_theme);
        appsLayout = (RelativeLayout) findViewById(R.id.lin_click_apps);
        settingLayout = (RelativeLayout) findViewById(R.id.lin_click_setting);

        navClickListener = new NavClickListener();
        themeLayout.setOnClickListener(navClickListener);
        appsLayout.setOnClickListener(navClickListener);
        settingLayout.setOnClickListener(navClickListener);
    }


    /**
     * Routes each tile click by view id and posts the matching launch 100 ms later on a new
     * Handler bound to the main thread where clicks arrive. Any other id is ignored.
     */
    public class NavClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.lin_click_theme:
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            openThemes();
                        }
                    }, 100);
                    break;
                case R.id.lin_click_apps:
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            openAppLocked();
                        }
                    }, 100);
                    break;
                case R.id.lin_click_setting:
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            openSetUp();
                        }
                    }, 100);

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Starts the screen first and logs afterwards. The analytics calls are wrapped so a logging
     * failure is swallowed after navigation has begun, and openAppLocked and openSetUp follow the
     * same pattern.
     */
    private void openThemes() {
        Intent intent = new Intent(MainActivity.this, AppLockThemesActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
        try {
            FlurryAgent.logEvent("MainActivityThemeClick_点击主题");
            EventLogger.logEvent("MainActivityThemeClick_点击主题");
        } catch (Throwable e1) {

        }
    }

    private void openAppLocked() {
        Intent intent = new Intent(MainActivity.this, AppLockedActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
        try {
            FlurryAgent.logEvent("MainActivityAppsClick_点击Apps");
            EventLogger.logEvent("MainActivityAppsClick_点击Apps");
        } catch (Throwable e1) {

        }

    }

    private void openSetUp() {
        Intent intent = new Intent(MainActivity.this, AppLockSetUpActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
        try {
            FlurryAgent.logEvent("MainActivitySettingClick_点击设置");
            EventLogger.logEvent("MainActivitySettingClick_点击设置");
        } catch (Throwable e1) {

        }
    }

    /**
     * Keeps the image height proportional to screen width. With a 1080 px screen the height is
     * 1080 * 566 / 720f = 849 px, and the int cast truncates any fraction.
     */
    private void resizeLockerImage() {
        int screenWidth = DisplayUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLockerImage.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) (screenWidth * 566 / 720f);
        topLockerImage.setLayoutParams(params);
    }

    /**
     * Centers the setup block in the space below the image and title by setting its bottom margin.
     * Heights come from layout params, because views are not measured during onCreate. For
     * example, screen 1920, image 849 and title 100 leave 971; if dip2px(270) gives 810, the
     * margin is (971 - 810) / 2 = 80. When the block needs more room than is left, the margin is
     * zero or negative and the declared layout stays.
     */
    private void adjustSetUpMargin() {
        int imgHeight = topLockerImage.getLayoutParams().height;
        int titleHeight = lockerTitle.getLayoutParams().height;
        int topHeight = imgHeight + titleHeight;

        int screenHeight = DisplayUtils.getScreenHeight(this);
        int leftHeight = screenHeight - topHeight;
        int setUpHeight = DisplayUtils.dip2px(this, 270);
        int bottomMargin = (leftHeight - setUpHeight) / 2;

        if (bottomMargin > 0 && bottomMargin < leftHeight) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) setUpContainer.getLayoutParams();
            params.bottomMargin = bottomMargin;
            setUpContainer.setLayoutParams(params);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus messageEvent) {
        if (!TextUtils.isEmpty(messageEvent.receiveName) && messageEvent.receiveName.equalsIgnoreCase("Ad2VPMainView"))
            if (messageEvent.type == 1) {
                if (vpMainAdView != null) {
                    try {
                        // The 210 dp height change has its own try, so a failed layout-params cast
                        // does not stop the view swap below.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) homeWallView.getLayoutParams();
                        layoutParams.height = DisplayUtils.dip2px(this, 210);
                        homeWallView.setLayoutParams(layoutParams);
                    } catch (Throwable e) {
                    }
                    homeWallShown = true;
                    homeWallView.clearAdViews();
                    homeWallView.addAdView(vpMainAdView);
                    if (homeWallView.getVisibility() != View.VISIBLE)
                        homeWallView.setVisibility(View.VISIBLE);
                    if (mainWallAdView.getVisibility() == View.VISIBLE)
                        mainWallAdView.setVisibility(View.GONE);

                }
            }
        if (!TextUtils.isEmpty(messageEvent.receiveName) && messageEvent.receiveName.equalsIgnoreCase("MainWallAd"))
            if (messageEvent.type == 4) {
                // Type 4 shows the local MainWallAdView and hides the home wall.
                if (!homeWallShown) {
                    if (homeWallView.getVisibility() == View.VISIBLE)
                        homeWallView.setVisibility(View.GONE);
                    mainWallAdView.setVisibility(View.VISIBLE);
                }
            }
        if (!TextUtils.isEmpty(messageEvent.receiveName) && messageEvent.receiveName.equalsIgnoreCase("MainWallAd"))
            if (messageEvent.type == 5) {
                // Type 5 calls onAdInReterund(true) and shows the home wall instead of the local
                // view.
                if (!homeWallShown) {
                    homeWallView.onAdInReterund(true);
                    if (homeWallView.getVisibility() != View.VISIBLE)
                        homeWallView.setVisibility(View.VISIBLE);
                    if (mainWallAdView.getVisibility() == View.VISIBLE)
                        mainWallAdView.setVisibility(View.GONE);
                }

            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The click listener is set again on every resume, so ad clicks start
        // TWebRedirectViewActivity from this activity, and an empty url does nothing. Failures are
        // printed and sent to Crashlytics instead of propagating.
        try {
            TAdButtonGroup.getInstance(LockerApplication.getAppContext()).setOnAdClickListener(
                    new TAdButtonGroup.OnAdClickListener() {

                        @Override
                        public void onAdClick(String url) {
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    Intent intent = new Intent(MainActivity.this, TWebRedirectViewActivity.class);
                                    intent.putExtra("webUriString", url);
                                    startActivity(intent);
                                } catch (Throwable e) {

                                }
                            }
                        }
                    });
            TAdButtonGroup.getInstance(LockerApplication.getAppContext()).refreshAdButtons();
            // Animations started here are stopped in onPause.
            TAdButtonGroup.getInstance(LockerApplication.getAppContext()).startAnimations();
        } catch (Throwable e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            TAdButtonGroup.getInstance(LockerApplication.getAppContext()).stopAnimations();
        } catch (Exception e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another screen, the paged ad view shows its current page again, but only after
        // it has been placed in the home wall.
        if (homeWallShown && vpMainAdView != null) {
            vpMainAdView.showCurrentPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check skips every case where the dialog was not shown during this instance. The
        // unregister is wrapped because registration in onCreate may have failed.
        if (rateDialog != null) {
            rateDialog.dismiss();
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {

        }
    }
}

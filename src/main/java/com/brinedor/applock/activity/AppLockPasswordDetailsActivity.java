package com.brinedor.applock.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.THomewallView;
import com.brinedor.applock.AppLockThemeManager;
import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockCusotmViewInfo;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.applock.views.Ad2WithViewpagerView;
import com.brinedor.applock.views.AppLockCommWallpaperView;
import com.brinedor.applock.views.AppLockCustomTotalView;
import com.brinedor.applock.views.AppLockNumberTotalView;
import com.brinedor.applock.views.AppLockPatternTotalView;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.BlurUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.Utils.FontUtil;
import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.LockTimerUtil;
import com.brinedor.locker.config.PrefsHelper;

import java.util.HashMap;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a number, pattern or custom lock view for one theme, either to check the stored password
 * (validate mode) or to set a new one, and reports the outcome as the activity result. It also
 * hosts an optional ad wall and a countdown that runs after too many failed attempts.
 */
public class AppLockPasswordDetailsActivity extends FullscreenActivity {
    private int passwordStyleId;//0:number,1:pattern,2:customize
    private ImageView backgroundImage;

    private TextView promptText;
    private FrameLayout contentContainer;

    private Context context;

    private AppLockNumberTotalView numberTotalView;
    private AppLockPatternTotalView patternTotalView;
    private AppLockCustomTotalView customTotalView;


    /**
     * Stays -1 until read from the extras.
     */
    private int showThemeId = -1;
    private boolean fromAssets = false;
    private boolean goHome = false;
    private int themeFromType = 0;
    private boolean validateMode =false;
    private AppLockNumThemeInfo numThemeInfo = null;
    private AppLockPatternThemeInfo patternThemeInfo = null;
    private AppLockCustomThemeInfo customThemeInfo = null;

    private boolean showAd = false;

    THomewallView homewallView;
    Ad2WithViewpagerView adView;
    FrameLayout adContainer;
    /**
     * adEventHandled is set once a fallback ad event has run, and adAttached once the loaded ad
     * view is in the wall. The two LayoutDone flags make native-ad sizing happen only once.
     */
    private boolean adEventHandled = false;
    boolean adAttached = false;
    boolean baiduLayoutDone = false;
    boolean fbLayoutDone = false;
    boolean extraFlag  = false;

    private LinearLayout forgetPasswordLayout;
    private LinearLayout menuLayout;
    private RelativeLayout rootLayout;
    private ImageView menuButton;

    private RelativeLayout titleBar;

    boolean menuExpanded = false;
    /**
     * For both backgroundColor and foreMaskColor, 0 means no colour is set.
     */
    private int backgroundColor = 0;
    private int foreMaskColor = 0;
    boolean spareFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_lock_password_detail);

        try {
            // Registered before the ads are requested so their events reach onMessageEvent; a
            // failure here only leaves ad events unhandled.
            EventBus.getDefault().register(this);
        } catch (Throwable e) {
        }

        AppLockCommWallpaperView blurImview = (AppLockCommWallpaperView) findViewById(R.id.blur_bg);
        backgroundImage = (ImageView) findViewById(R.id.img_bg);
        contentContainer = (FrameLayout) findViewById(R.id.fra_content);
        promptText = (TextView) findViewById(R.id.information_prompt);

        homewallView = (THomewallView) findViewById(R.id.thome_wall_view);
        homewallView.setAdPosition(2);
        adContainer = (FrameLayout) findViewById(R.id.fra_ad);


        context = this;
        // These keys must match the ones written by launch().
        Bundle bundle = getIntent().getExtras();
        passwordStyleId = bundle.getInt("PASSWORD_STYLE_ID");
        showAd = bundle.getBoolean("SHOW_AD");
        Logger.log("AppLockPasswordDetailsActivity", "passwordStyleId:" + passwordStyleId);
        showThemeId = bundle.getInt("PASSWORD_SHOW_THEME_ID");
        fromAssets = bundle.getBoolean("FROM_ASSETS");
        goHome = bundle.getBoolean("IS_GO_HOME");
        validateMode = bundle.getBoolean("PASSWORD_VALIDATEMODE");

        // Each branch takes the theme's from-type and colours; a missing theme leaves
        // backgroundColor and foreMaskColor at 0.
        if (passwordStyleId == 1) {

            // 验证模式则显示内容，否则去绘制页面
            patternThemeInfo = ThemeManager.getInstance().getPatternThemeInfo(showThemeId);
            if (patternThemeInfo != null) {
                themeFromType = patternThemeInfo.fromType;
                backgroundColor = patternThemeInfo.colorbg;
                foreMaskColor = patternThemeInfo.foreMaskColor;
            }

            setupPatternView(validateMode);
        } else if (passwordStyleId == 0) {

            numThemeInfo = ThemeManager.getInstance().getNumTheme(showThemeId);
            if (numThemeInfo != null){

                themeFromType = numThemeInfo.fromType;
                backgroundColor = numThemeInfo.colorbg;
                foreMaskColor = numThemeInfo.foreMaskColor;
            }
            setupNumberView(validateMode);
        } else if (passwordStyleId == 2){

            customThemeInfo = ThemeManager.getInstance().getCustomThemeInfo(showThemeId);

            if (customThemeInfo != null) {
                backgroundColor = customThemeInfo.colorbg;
                themeFromType = customThemeInfo.fromType;
                foreMaskColor = customThemeInfo.foreMaskColor;
            }
            setupCustomView(validateMode);
        }


        // A backgroundColor of 0 means no solid colour. Validate mode then falls back to the
        // default wallpaper, and setup mode to the theme's own wallpaper by id and from-type.
        if(validateMode){
            if (backgroundColor !=0){
                blurImview.setWallpaperBackground(backgroundColor);
            }else {
                blurImview.loadDefaultWallpaper();
            }
        } else {

            if (backgroundColor != 0){
                blurImview.setWallpaperBackground(backgroundColor);
            } else {
                blurImview.loadNumThemeWallpaper(showThemeId,themeFromType);
            }
        }
        // The mask is layered over whichever background was chosen above.
        if (foreMaskColor != 0){
            blurImview.addForeMaskView(foreMaskColor);
        }

        // finish() does not end onCreate, so these steps still run after pattern setup has been
        // handed off.
        initViews();
        setupListeners();
        loadBlurredBackground();

        // openTimer is persisted, so a lockout that was running when the screen closed resumes
        // when it opens again.
        if (PrefsHelper.getBoolean(AppConstants.openTimer, false)) {
            startCountdown();
        }

        // The carousel ad is requested only with a network connection; without one, adView stays
        // null and layoutAds does nothing.
        if (showAd && TCommUtil.checkNetWorkConnection(this)) {
            adView = new Ad2WithViewpagerView(this);
            adView.loadAds();
        }

    }





    /**
     * Runs on the main thread, so views can be touched directly. Type 1 from Ad2WithViewpagerView
     * attaches the loaded ad; types 4 and 5 from LockViewAd_FB show the wall's local or server ad.
     * All events are ignored unless the screen was launched with showAd.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus messageEventBus) {
        if (showAd && !TextUtils.isEmpty(messageEventBus.receiveName) && messageEventBus.receiveName.equalsIgnoreCase("Ad2WithViewpagerView") && messageEventBus.type == 1) {
            // adAttached stops the ad view from being added twice. adEventHandled is set only by
            // the fallback branches, so once one of them has run, the loaded ad is no longer
            // attached.
            if (!adEventHandled) {
                if (!adAttached) {
                    adAttached = true;
                    homewallView.addAdView(adView);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutAds(false);
                    }
                }, 500);
            }
        }

        if (showAd && !TextUtils.isEmpty(messageEventBus.receiveName) && messageEventBus.receiveName.equalsIgnoreCase("LockViewAd_FB") && messageEventBus.type == 4) {
            // The first fallback event wins, and only if no loaded ad is attached yet;
            // adEventHandled makes types 4 and 5 exclusive.
            if (!adEventHandled && !adAttached) {
                adEventHandled=true;
                homewallView.showLocalAd();
                // layoutAds returns early while adView is null, so without a loaded ad view the
                // wall stays as it is.
                if(homewallView.getVisibility()!=View.VISIBLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutAds(true);
                        }
                    }, 500);
                }

                // Analytics failures are swallowed so they cannot interrupt ad display.
                try{
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("value","local");
                    FlurryAgent.logEvent("LockWallAdType", parameters);
                    EventLogger.logEventWithAttributes("LockWallAdType",parameters);
                }catch (Throwable e){
                }
            }
        }

        if (showAd && !TextUtils.isEmpty(messageEventBus.receiveName) && messageEventBus .receiveName.equalsIgnoreCase("LockViewAd_FB") && messageEventBus.type == 5) {
            if (!adEventHandled && !adAttached) {
                adEventHandled=true;
                homewallView.onAdInReterund(true);
                if(homewallView.getVisibility()!=View.VISIBLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutAds(true);
                        }
                    }, 500);
                }

                try{
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("value","server");
                    FlurryAgent.logEvent("LockWallAdType", parameters);
                    EventLogger.logEventWithAttributes("LockWallAdType",parameters);
                }catch (Throwable e){
                }
            }
        }
    }

    /**
     * Sizes the ad wall and any native ad views to the ad container's height. fallback is true for the
     * fallback (local or server) ads, where the wall width is also set, and false for the loaded
     * carousel ad. Any exception, such as a LayoutParams cast, is logged and the layout stops
     * where it failed.
     */
    private void layoutAds(boolean fallback){
        try {
            if( homewallView==null||adView==null){
                return;
            }

            int w = DisplayUtils.getScreenWidth(this);
            int leftMargin_wall = (w- DisplayUtils.dip2px(this,282))/2;
            // Callers run this 500 ms after the ad event so the container has been measured;
            // before its first layout pass getHeight() returns 0.
            int h = adContainer.getHeight();
            if(fallback){
                FrameLayout.LayoutParams parmas = (FrameLayout.LayoutParams) homewallView.getLayoutParams();
                parmas.width = DisplayUtils.dip2px(this,282);
                homewallView.setLayoutParams(parmas);
            }

            int targetHeight = h- DisplayUtils.dip2px(this,50);
            // Keeps the ad image at a 300:157 aspect ratio in the height left after a 50 dp
            // reserve. Multiplying before dividing avoids integer truncation. If dip2px scales by 2
            // and the container is 728 px: targetHeight = 728 − 100 = 628, width = 600 × 628 / 314
            // = 1200.
            int targeWidth = DisplayUtils.dip2px(this,300)*targetHeight/ DisplayUtils.dip2px(this,157);
            // Each native view is sized only once; later calls, such as those from repeated type-1
            // events, leave it as it is.
            if (!fbLayoutDone && adView.fbAdView !=null) {
                fbLayoutDone = true;
                RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) adView.fbAdView.getNativeAdImg().getLayoutParams();
                parmas.height=targetHeight;
                parmas.width=targeWidth;
                adView.fbAdView.getNativeAdImg().setLayoutParams(parmas);

                FrameLayout.LayoutParams adViewParams = (FrameLayout.LayoutParams) adView.fbAdView.getLayoutParams();
                adViewParams.height=h;
                adViewParams.width=targeWidth+ DisplayUtils.dip2px(this,14);
                adViewParams.gravity=Gravity.CENTER_HORIZONTAL;
                adView.fbAdView.setLayoutParams(adViewParams);
            }
            if (!baiduLayoutDone && adView.baiduAdView !=null) {
                baiduLayoutDone = true;
                RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) adView.baiduAdView.getNativeAdImg().getLayoutParams();
                parmas.height=targetHeight;
                parmas.width=targeWidth;
                adView.baiduAdView.getNativeAdImg().setLayoutParams(parmas);

                FrameLayout.LayoutParams adViewParams = (FrameLayout.LayoutParams) adView.baiduAdView.getLayoutParams();
                adViewParams.height=h;
                adViewParams.width=targeWidth+ DisplayUtils.dip2px(this,14);
                adViewParams.gravity=Gravity.CENTER_HORIZONTAL;
                adView.baiduAdView.setLayoutParams(adViewParams);

            }


            int w2 = (w-(targeWidth+DisplayUtils.dip2px(this,14)))/2;
            // This is the same LayoutParams object as in the first branch, so when fallback is true the
            // final width is targeWidth + 14 dp, matching the native ad view, not 282 dp.
            FrameLayout.LayoutParams wallParams = (FrameLayout.LayoutParams) homewallView.getLayoutParams();
            wallParams.height=h;
            if(fallback){
                wallParams.width= targeWidth+ DisplayUtils.dip2px(this,14);
            }
            wallParams.gravity=Gravity.CENTER_HORIZONTAL;
            homewallView.setLayoutParams(wallParams);

            // The wall is made visible only here; the fallback handlers check this visibility to
            // decide whether a layout pass is still due.
            homewallView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only themes 0 and 4 get the blurred icon background. The work is posted, so it runs after
     * onCreate returns.
     */
    public void loadBlurredBackground() {
        if (showThemeId == 0 || showThemeId == 4) {
            backgroundImage.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        Bitmap bitmapRes = BitmapFactory.decodeResource(getResources(), R.drawable.icon_locker);
                        if (bitmapRes != null) {
                            // Blur radius 50. A null bitmap at either step skips the update
                            // entirely.
                            Bitmap bitmapBlurred = BlurUtil.blur(AppLockPasswordDetailsActivity.this, bitmapRes, 50);
                            if (bitmapBlurred != null) {
                                int screenWidth = TCommUtil.screenWidth(AppLockPasswordDetailsActivity.this);
                                int screenHeight = TCommUtil.screenHeight(AppLockPasswordDetailsActivity.this);
                                // The negative margins grow the image into a 3h × 3h square
                                // centred on the screen: width w + 2(1.5h − 0.5w) = 3h, height h +
                                // 2h = 3h. On a 1080×1920 screen, offset = 2880 − 540 = 2340,
                                // giving a 5760×5760 view, so the centre-cropped blurred icon
                                // covers the whole screen.
                                int offset = (int) (1.5 * screenHeight - 0.5 * screenWidth);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
                                layoutParams.leftMargin = -offset;
                                layoutParams.rightMargin = -offset;
                                layoutParams.topMargin = -screenHeight;
                                layoutParams.bottomMargin = -screenHeight;
                                backgroundImage.setLayoutParams(layoutParams);
                                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                backgroundImage.setImageBitmap(bitmapBlurred);
                                backgroundImage.setVisibility(View.VISIBLE);

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    private void initViews(){
        forgetPasswordLayout = (LinearLayout) findViewById(R.id.lin_forget_password);
        menuLayout = (LinearLayout) findViewById(R.id.lin_menu);
        rootLayout = (RelativeLayout) findViewById(R.id.ly_root);
        menuButton = (ImageView) findViewById(R.id.img_menu);

        titleBar = (RelativeLayout) findViewById(R.id.title_bar);

        // The menu button is hidden in both modes; only the title bar differs, shown in validate
        // mode. Pattern prompts stay empty because the pattern view shows its own tips.
        if (!validateMode) {
            menuButton.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            if (passwordStyleId == 1){
                promptText.setText("");
            } else {
                promptText.setText(R.string.enter_password);
            }
        } else {
            menuButton.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            if (passwordStyleId == 1) {
                promptText.setText("");
            } else {
                promptText.setText(R.string.present_password);
            }
        }
    }

    private void setupListeners(){
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuExpanded) {
                    animateView(false, menuLayout);
                    menuExpanded = false;
                } else {
                    animateView(true, menuLayout);
                    menuExpanded = true;
                }
            }
        });

        // Any tap on the background collapses the menu, replaying the collapse animation even when
        // it is already closed.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateView(false, menuLayout);
                menuExpanded = false;
            }
        });
    }

    /**
     * Expanding scales the view from 0 to 1 while moving it from (screen width − 90 dp, 25 dp) to
     * (screen width − 160 dp, 50 dp); collapsing runs the reverse. The collapse X and Y animators
     * keep ObjectAnimator's default 300 ms duration, matching the explicit 300 ms elsewhere. After
     * collapsing, the view is left VISIBLE at scale 0.
     */
    private void animateView(boolean show,final View view) {

        try {
            if (show) {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
                objectAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimatorX.setDuration(300);
                objectAnimatorX.start();

                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);
                objectAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimatorY.setDuration(300);
                objectAnimatorY.start();

                int width = DisplayUtils.getScreenWidth(this.getApplicationContext());
                ObjectAnimator objectAnimatorLeft = ObjectAnimator.ofFloat(view, "X", width-DisplayUtils.dip2px(this.getApplicationContext(),90) , width-DisplayUtils.dip2px(this.getApplicationContext(),160) );
                objectAnimatorLeft.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimatorLeft.setDuration(300);
                objectAnimatorLeft.start();

                ObjectAnimator objectAnimatorTop = ObjectAnimator.ofFloat(view, "Y", DisplayUtils.dip2px(this.getApplicationContext(),25) , DisplayUtils.dip2px(this.getApplicationContext(),50) );
                objectAnimatorTop.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimatorTop.setDuration(300);
                objectAnimatorTop.start();

            } else {
                ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f);
                objectAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimatorX.setDuration(300);
                objectAnimatorX.start();

                ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f);
                objectAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimatorY.setDuration(300);
                objectAnimatorY.start();

                int width = DisplayUtils.getScreenWidth(this.getApplicationContext());
                ObjectAnimator objectAnimatorLeft = ObjectAnimator.ofFloat(view, "X", width-DisplayUtils.dip2px(this.getApplicationContext(),160) , width-DisplayUtils.dip2px(this.getApplicationContext(),90) );
                objectAnimatorLeft.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimatorLeft.start();

                ObjectAnimator objectAnimatorTop = ObjectAnimator.ofFloat(view, "Y", DisplayUtils.dip2px(this.getApplicationContext(),50) , DisplayUtils.dip2px(this.getApplicationContext(),25) );
                objectAnimatorTop.setInterpolator(new AccelerateDecelerateInterpolator());
                objectAnimatorTop.start();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts this screen for a result: RESULT_OK after a successful check or a newly saved
     * password. showThemeId selects the theme for the given style.
     */
    public static void launch(final Activity activity, final int passwordStyleId, boolean validateMode, int requestCode, final int showThemeId, final boolean fromAssets, final boolean goHome, boolean showAd) {
        Intent intent = new Intent(activity, AppLockPasswordDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("PASSWORD_STYLE_ID", passwordStyleId);
        bundle.putInt("PASSWORD_SHOW_THEME_ID", showThemeId);
        bundle.putBoolean("PASSWORD_VALIDATEMODE",validateMode);
        bundle.putBoolean("FROM_ASSETS", fromAssets);
        bundle.putBoolean("IS_GO_HOME", goHome);
        bundle.putBoolean("SHOW_AD",showAd);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.center_scale_in,R.anim.hold);

    }


    private void setupCustomView(boolean validateMode){

        customTotalView = new AppLockCustomTotalView(context);
        AppLockCusotmViewInfo themeNumberInfo = AppLockThemeManager.getInstance().getCustomViewInfo(showThemeId);
        customTotalView.setThemeNumberInfo(themeNumberInfo);

        customTotalView.setClickable(true);
        contentContainer.addView(customTotalView);

        // In validate mode the view checks input against the stored password (empty when none is
        // stored); otherwise no password is given to it and onPasswordSet records a new one.
        if (validateMode) {
            customTotalView.setValidatePassWord(PrefsHelper.getString(AppConstants.appLockCurrentPassword, ""));
        }

        customTotalView.setListener(new AppLockCustomTotalView.CustomLockListener() {
            @Override
            public void onVerifyResult(boolean verifySuccess) {
                if (verifySuccess) {
                    AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
                    AppLockPasswordDetailsActivity.this.finish();
                    AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                } else {
                    AppLockPasswordDetailsActivity.this.setResult(RESULT_CANCELED);
                    AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                }
            }

            @Override
            public void onPasswordSet(String password) {
                // Compared before the new id is stored below; moving the store above this check
                // would suppress the broadcast. The broadcast goes out only when the chosen theme
                // differs from the current one, or when none is stored (-1).
                if (PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1) != showThemeId) {
                    Intent intent = new Intent();
                    intent.setAction(AppConstants.usePasswordThemeDone);
                    sendBroadcast(intent);
                }
                PrefsHelper.putString(AppConstants.appLockCurrentPassword, password);
                PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, passwordStyleId);

                PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, showThemeId);
                ThemeFileUtils.copyThemeWallpaper();
                // The message is chosen by passwordStyleId, so all three style ids are handled
                // even though this listener belongs to the custom view.
                if (passwordStyleId == 0) {
                    Toast.makeText(context, getResources().getString(R.string.set_number_password_success), Toast.LENGTH_SHORT).show();
                } else if (passwordStyleId == 1) {
                    Toast.makeText(context, getResources().getString(R.string.set_pattern_password_success), Toast.LENGTH_SHORT).show();
                } else if (passwordStyleId == 2){
                    Toast.makeText(context, getResources().getString(R.string.set_custom_password_success), Toast.LENGTH_SHORT).show();
                }
                AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
                AppLockPasswordDetailsActivity.this.finish();
                AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
            }

            @Override
            public void onTipsChanged(String hint) {
                if (!TextUtils.isEmpty(hint)) {
                    promptText.setText(hint);
                }
            }

            @Override
            public void onTooManyFailures() {
                // The flag is stored before the countdown starts so the lockout survives a
                // relaunch; LockTimerUtil.clear runs before the new timer is scheduled.
                PrefsHelper.putBoolean(AppConstants.openTimer, true);
                LockTimerUtil.clear();
                startCountdown();
            }
        });

    }

    private void setupNumberView(boolean validateMode){
        numberTotalView = new AppLockNumberTotalView(context);
        if (numThemeInfo != null && numThemeInfo.numberInfo != null) {
            promptText.setTextColor(numThemeInfo.numberInfo.tipTextColor);
            promptText.setTypeface(FontUtil.getTypeface(this));
        }
        numberTotalView.setThemeNumberInfo(numThemeInfo != null ? numThemeInfo.numberInfo : null);
        numberTotalView.setClickable(true);
        contentContainer.addView(numberTotalView);
        if (validateMode) {
            numberTotalView.setValidatePassWord(PrefsHelper.getString(AppConstants.appLockCurrentPassword, ""));
        }
        numberTotalView.setListener(new AppLockNumberTotalView.NumberLockListener() {
            @Override
            public void onVerifyResult(boolean verifySuccess) {
                if (verifySuccess) {
                    AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
                    AppLockPasswordDetailsActivity.this.finish();
                    AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                } else {
                    AppLockPasswordDetailsActivity.this.setResult(RESULT_CANCELED);
                    AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                }
            }

            @Override
            public void onPasswordSet(String password) {
                if (PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1) != showThemeId) {
                    Intent intent = new Intent();
                    intent.setAction(AppConstants.usePasswordThemeDone);
                    sendBroadcast(intent);
                }
                PrefsHelper.putString(AppConstants.appLockCurrentPassword, password);
                PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, passwordStyleId);

                PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, showThemeId);
                ThemeFileUtils.copyThemeWallpaper();
                Toast.makeText(context, getResources().getString(R.string.set_number_password_success), Toast.LENGTH_SHORT).show();

                AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
                AppLockPasswordDetailsActivity.this.finish();
                AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
            }

            @Override
            public void onTipsChanged(String hint) {
                if (!TextUtils.isEmpty(hint)) {
                    promptText.setText(hint);
                }
            }

            @Override
            public void onTooManyFailures() {
                PrefsHelper.putBoolean(AppConstants.openTimer, true);
                LockTimerUtil.clear();
                startCountdown();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The text target follows the stored password type, not passwordStyleId. For pattern
            // (1), the countdown goes to the pattern view's own tips text, consistent with
            // initViews leaving promptText empty for patterns.
            int passwordType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1);
            // msg.what is the remaining count shown to the user; any value of 0 or less ends the
            // lockout.
            if (msg.what > 0)
            {
                String countdownText = String.format(AppLockPasswordDetailsActivity.this.getResources().getString(R.string.after_to_enter), new Object[] {
                        String.valueOf(msg.what)
                });
                if (passwordType == 1)
                {
                    if (patternTotalView != null) {
                        patternTotalView.tipsView.setText(countdownText);
                    }
                } else {
                    promptText.setText(countdownText);
                }
            }
            else
            {
                if (passwordType == 1)
                {
                    if (patternTotalView != null) {
                        patternTotalView.tipsView.setText(AppLockPasswordDetailsActivity.this.getResources().getString(R.string.draw_password));
                    }
                } else {
                    promptText.setText(AppLockPasswordDetailsActivity.this.getResources().getString(R.string.present_password));
                }

                // Clearing openTimer stops the next onCreate from restarting the countdown.
                PrefsHelper.putBoolean(AppConstants.openTimer, false);
                cancelTimer();
            }
        }
    };


    private Timer timer;
    private void startCountdown(){
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        LockTimerUtil.schedule(timer, countdownHandler);
    }
    /**
     * Called only from countdownHandler.
     */
    private void cancelTimer(){
        timer.cancel();
    }


    private void setupPatternView(boolean validateMode){
        if (validateMode) {
            patternTotalView =  new AppLockPatternTotalView(context);
            patternTotalView.setStyleByThemeId(showThemeId);
            patternTotalView.setTipsColorByThemeId(showThemeId);
            contentContainer.addView(patternTotalView);
            patternTotalView.setClickable(true);
            if (validateMode) {
                patternTotalView.setValidatePassWord(PrefsHelper.getString(AppConstants.appLockCurrentPassword, ""));
            }
            if (patternThemeInfo != null && patternThemeInfo.numberInfo != null) {
                promptText.setTextColor(patternThemeInfo.numberInfo.tipTextColor);
                promptText.setTypeface(FontUtil.getTypeface(this));
            }
            patternTotalView.setListener(new AppLockPatternTotalView.ValidateListener() {

                @Override
                public void onVerifyResult(boolean verifySuccess) {

                    if (verifySuccess) {
                        AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
                        AppLockPasswordDetailsActivity.this.finish();
                        AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                    } else {
                        AppLockPasswordDetailsActivity.this.setResult(RESULT_CANCELED);
                    }
                }

                @Override
                public void onPasswordSet(String password) {
                    if (PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1) != showThemeId) {
                        Intent intent = new Intent();
                        intent.setAction(AppConstants.usePasswordThemeDone);
                        sendBroadcast(intent);
                    }
                    PrefsHelper.putString(AppConstants.appLockCurrentPassword, password);
                    PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, passwordStyleId);

                    PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, showThemeId);
                    ThemeFileUtils.copyThemeWallpaper();
                    Toast.makeText(context, getResources().getString(R.string.set_pattern_password_success), Toast.LENGTH_SHORT).show();


                    AppLockPasswordDetailsActivity.this.setResult(RESULT_OK);
                    AppLockPasswordDetailsActivity.this.finish();
                    AppLockPasswordDetailsActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);

                }

                @Override
                public void onTooManyFailures() {
                    PrefsHelper.putBoolean(AppConstants.openTimer, true);
                    LockTimerUtil.clear();
                    startCountdown();
                }
            });



        } else {
            // Pattern setup is handed to PatternThemeDrawActivity with request code 1, and this
            // screen finishes at once. Its caller therefore gets RESULT_CANCELED.
            PatternThemeDrawActivity.launchForResult(AppLockPasswordDetailsActivity.this, 1, false, 1, showThemeId, themeFromType == 1);
            finish();
        }
    }






    /**
     * With goHome, the launcher is shown instead of returning. No result is set here, so the
     * caller gets RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (goHome) {
            goToHome();
        }else {
            finish();
        }
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }


    private void goToHome() {
        try {
            LockerApplication.passwordAsked = false;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Only the number view has release() called; the other views and the ad view are just dropped.
     */
    public void releaseViews(){
        try {
            if (numberTotalView !=null){
                numberTotalView.release();
                numberTotalView = null;
            }

            if (patternTotalView != null) {
                patternTotalView = null;
            }

            if (customTotalView != null) {
                customTotalView = null;
            }

            if (adView !=null){
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A lockout still running resumes from openTimer when the screen opens again.
        if (timer != null) {
            timer.cancel();
        }
        // Unregistering and releasing share one catch, so if unregister throws, releaseViews is
        // skipped.
        try {
            EventBus.getDefault().unregister(this);
            releaseViews();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}

/*
 * Builds the full-screen lock overlay shown over a protected app. It inflates the lock layout,
 * picks a number, pattern or custom password view from the stored password type and theme, and
 * reports results through LockViewListener. Theme colours drive the wallpaper view, and a
 * preference-held lockout flag starts a countdown Timer whose ticks arrive on timerHandler and
 * rewrite the tip text. Ads arrive asynchronously over EventBus, switching the header from the
 * app-icon mode set by showAppInfo to logo mode and sizing the ad views. Detaching from the window
 * unregisters the broadcast receiver and the EventBus subscription, while release frees the
 * password view and the background bitmap.
 */
package com.brinedor.applock.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.adbuttonlib.THomewallView;
import com.brinedor.applock.AppLockThemeManager;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.a.AppLockConfigManager;
import com.brinedor.applock.activity.GiftThemesActivity;
import com.brinedor.applock.model.AppLockConfigInfo;
import com.brinedor.applock.model.AppLockCusotmViewInfo;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockNumberViewInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.BlurUtil;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.LockTimerUtil;
import com.brinedor.locker.config.PrefsHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both constructors run init, so every instance reads preferences, registers with EventBus and a
 * broadcast receiver, and builds its password view during construction.
 */
public class AppLockView extends FrameLayout {


    LinearLayout forgetPasswordLayout;
    AppLockNumberTotalView numberView;
    AppLockPatternTotalView patternView;
    AppLockCustomTotalView customView;

    FrameLayout passwordContainer;
    RelativeLayout rootLayout;
    ImageView appIconView;
    TextView tipText;
    TextView nextTipText;
    THomewallView homeWallView;

    ImageView logoView;
    TextView appNameText;

    FrameLayout adContainer;
    LinearLayout menuLayout;
    ImageView menuButton;

    /**
     * Registered in init and unregistered in onDetachedFromWindow; it turns a home-key
     * close-system-dialogs broadcast into onExit.
     */
    SystemDialogReceiver receiver;

    /**
     * Holds the last drawable passed to setWallpaper. The posted blur task reads this field rather
     * than its argument, so a later call made before the post runs blurs the newer drawable.
     */
    Drawable wallpaperDrawable;

    /**
     * Wall-clock millis captured in init; onDetachedFromWindow logs the difference in whole
     * seconds.
     */
    long startTime = 0;
    /**
     * Tracks whether the popup menu is expanded; the menu button toggles it and any click on the
     * root layout collapses it.
     */
    boolean menuOpen = false;


    /**
     * Both colours are copied from the active theme, and 0 is treated as no colour when the
     * wallpaper view is set up in init.
     */
    int bgColor = 0;
    private int foreMaskColor = 0;;

    /**
     * Set only through setAppLockerViewListener, so it is still null while the constructors run
     * init.
     */
    LockViewListener viewListener;

    AppLockCustomThemeInfo customThemeInfo;
    AppLockNumThemeInfo numThemeInfo;
    AppLockPatternThemeInfo patternThemeInfo;

    AppLockCommWallpaperView commWallpaperView;

    Drawable iconDrawable;
    String appName;
    /**
     * Created in showAppInfo only when a network connection exists; layoutAdView returns early and
     * the pager branch of onMessageEvent is skipped while it is null.
     */
    Ad2WithViewpagerView adViewPager;
    /**
     * adShown is set when the local or server fallback ad is shown, adInitialized when the pager
     * ad is attached; the fallback branches of onMessageEvent need both false, the pager branch
     * needs adShown false.
     */
    boolean adShown = false;
    boolean adInitialized = false;
    Button goSetButton;
    TextView titleText;
    FrameLayout updateLayout;
    ImageView giftButton;
    /**
     * Chosen at random in setupGiftIcon and read when the gift button is clicked.
     */
    String giftUrl = "";
    /**
     * Each flag lets layoutAdView size its ad view only once, even though layoutAdView runs again
     * after every pager success event.
     */
    boolean secondAdLaidOut =false;
    boolean firstAdLaidOut = false;
    View redCircleView;
    TextView themeText;
    /**
     * Filled by checkUpdate from the config; both update buttons store it as the ignored version,
     * so it stays empty when the config had no latest version.
     */
    String latestVersion = "";
    public AppLockView(Context context) {
        super(context);
        init(context);
    }

    public void setAppLockerViewListener(LockViewListener listener) {
        viewListener = listener;
    }

    public AppLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Wires the overlay in a fixed order: analytics and EventBus, layout inflation and view
     * lookup, theme and password view, wallpaper colours, receiver, click handlers, usage events,
     * the lockout timer and the update check. The lookups must follow inflate, and addLockView
     * relies on passwordContainer and tipText already being found.
     */
    private void init(Context context) {
        try {
            // Failures here are swallowed so the view is still built; if the session start throws,
            // startTime stays 0 and EventBus registration is skipped.
            FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
            startTime = Calendar.getInstance().getTimeInMillis();
            EventBus.getDefault().register(this);
        } catch (Exception ex) {

        }
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout directly to this FrameLayout (attachToRoot true), so the
        // findViewById calls below search this view's own subtree.
        inflater.inflate(R.layout.view_app_lock, this, true);
        menuLayout = (LinearLayout) findViewById(R.id.lin_menu);
        menuButton = (ImageView) findViewById(R.id.img_menu);
        forgetPasswordLayout = (LinearLayout) findViewById(R.id.lin_forget_password);
        rootLayout = (RelativeLayout) findViewById(R.id.rel_root);
        appIconView = (ImageView) findViewById(R.id.img_app_icon);
        tipText = (TextView) findViewById(R.id.txt_tip);
        passwordContainer = (FrameLayout) findViewById(R.id.fra_password);
        logoView = (ImageView) findViewById(R.id.img_logo);
        appNameText = (TextView) findViewById(R.id.txt_app_name);
        commWallpaperView = (AppLockCommWallpaperView) findViewById(R.id.view_comm_bg);
        redCircleView = findViewById(R.id.red_circle_theme);
        giftButton = (ImageView) findViewById(R.id.img_gift);
        updateLayout = (FrameLayout) findViewById(R.id.fra_update_show);
        titleText = (TextView) findViewById(R.id.txt_title);
        nextTipText = (TextView) findViewById(R.id.txt_next_tip);
        goSetButton = (Button) findViewById(R.id.btn_go_set);
        homeWallView = (THomewallView) findViewById(R.id.thome_wall_view);
        adContainer = (FrameLayout) findViewById(R.id.fra_ad);
        themeText = (TextView) findViewById(R.id.tvTheme);

        tipText.setTextColor(Color.WHITE);
        homeWallView.setAdPosition(2);
        // The type selects the password view: 0 number, 1 pattern, 2 custom, matching the switch
        // in addLockView. The default -1, or any other value, adds no password view and leaves
        // both colours 0.
        int currentType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1);

        int currentId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);

        // When the theme lookup returns null the colours stay 0 and addLockView still runs, so a
        // password view is added in its unthemed form.
        if (currentType == 2) {
            customThemeInfo = ThemeManager.getInstance().getCustomThemeInfo(currentId);
            if (customThemeInfo == null) {
                if (viewListener != null) {
                    viewListener.onExit(true);
                }
            } else {
                bgColor = customThemeInfo.colorbg;
                foreMaskColor = customThemeInfo.foreMaskColor;
            }
            addLockView();

        } else if (currentType == 0) {
            numThemeInfo = ThemeManager.getInstance().getNumTheme(currentId);
            if (numThemeInfo == null) {

                if (viewListener != null) {
                    viewListener.onExit(true);
                }

            } else {
                bgColor = numThemeInfo.colorbg;
                foreMaskColor = numThemeInfo.foreMaskColor;
            }
            addLockView();
        } else if (currentType == 1) {
            patternThemeInfo = ThemeManager.getInstance().getPatternThemeInfo(currentId);
            if (patternThemeInfo == null) {

                if (viewListener != null) {
                    viewListener.onExit(true);
                }

            } else {
                bgColor = patternThemeInfo.colorbg;
                foreMaskColor = patternThemeInfo.foreMaskColor;
            }
            addLockView();
            // Only the pattern branch clears the shared tip text; for this type timerHandler
            // writes its messages to the pattern view's own tipsView instead.
            tipText.setText("");
        }

        // A colour of 0 means the theme set none, and the wallpaper view falls back to its own
        // loadDefaultWallpaper().
        if (bgColor != 0) {
            commWallpaperView.setWallpaperBackground(bgColor);
        } else {
            commWallpaperView.loadDefaultWallpaper();
        }

        // A nonzero mask colour adds a foreground mask on top of whichever background was chosen
        // above.
        if (foreMaskColor != 0) {
            commWallpaperView.addForeMaskView(foreMaskColor);
        }
        // The matching unregisterReceiver call is in onDetachedFromWindow.
        receiver = new SystemDialogReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getContext().registerReceiver(receiver, filter);

        setupRootClick();
        setupMenuClick();

        setupForgetPasswordClick();
        setupThemeEntry();

        setupGiftIcon();


        try {
            HashMap<String, String> mapParams = new HashMap<>();
            // Integer.valueOf then String.valueOf only turns the stored lock mode into text, so
            // mode 1 is logged as "1".
            mapParams.put("lockType", String.valueOf((Integer.valueOf(PrefsHelper.getInt(AppConstants.appLockMode, 0)))));
            mapParams.put("themeType", String.valueOf(currentType));
            mapParams.put("themeId", String.valueOf(currentId));
            FlurryAgent.logEvent("UsingTheme_使用模板_锁屏界面", mapParams);


            String selectedApps = PrefsHelper.getString(AppConstants.selectedToLocked, "");
            // Empty pieces (an empty preference, the leading ";" of ";a;b;") are not apps.
            String[] selectedAppsArray = selectedApps.split(";");
            // Example: a stored "a;;b;" splits into ["a", "", "b"], because split drops trailing
            // empty strings, and counting only non-empty pieces gives 2.
            int lockAppCount = 0;
            for (String selectedApp : selectedAppsArray) {
                lockAppCount += selectedApp.isEmpty() ? 0 : 1;
            }
            HashMap<String, String> appCount = new HashMap<>();
            appCount.put("lockAppCount", String.valueOf(lockAppCount));
            FlurryAgent.logEvent("UsingAppLock_AppCount_锁屏界面", appCount);

            HashMap<String, String> versionMap = new HashMap<>();
            versionMap.put("version", TCommUtil.getVersion(getContext()));
            EventLogger.logEventWithAttributes("version", versionMap);
        } catch (Exception ex) {

        }

        // openTimer is set by the onTooManyFailures handlers and cleared when the countdown
        // reaches zero, so a flag still true here means an unfinished lockout and the countdown is
        // started again.
        if (PrefsHelper.getBoolean(AppConstants.openTimer, false)) {
            startTimer();
        }
        checkUpdate();
    }

    /**
     * Attaches both update-banner buttons, which record latestVersion as ignored and hide the
     * banner, then decides whether the banner is made visible.
     */
    private void checkUpdate() {
        String version = DisplayUtils.getVersionName(getContext());
        goSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packName = DisplayUtils.getAppPackageName(getContext());
                // When the store package is missing the market is not opened, but the banner is
                // still hidden and the version still recorded as ignored.
                boolean has = DisplayUtils.isAppInstalled(getContext(), "com.android.vending");
                if (has) {
                    DisplayUtils.openMarket(packName, getContext());
                }
                updateLayout.setVisibility(GONE);
                PrefsHelper.putString(AppConstants.ignoreVersion, latestVersion);
                try {
                    FlurryAgent.logEvent("CLickUpdateVersion");
                    EventLogger.logEvent("CLickUpdateVersion");
                } catch (Throwable ex) {

                }
            }
        });
        nextTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.putString(AppConstants.ignoreVersion, latestVersion);
                updateLayout.setVisibility(GONE);
                try {
                    FlurryAgent.logEvent("CancelUpdateVersion");
                    EventLogger.logEvent("CancelUpdateVersion");
                } catch (Throwable ex) {

                }
            }
        });
        // Both listeners are attached before this check, so the buttons work whenever the layout
        // is visible. The prompt appears only when isNewerVersion(latest, local) returns true
        // and the latest version differs, ignoring case, from the version already dismissed or
        // acted on.
        if (DisplayUtils.isNetworkAvailable(getContext()) && !TextUtils.isEmpty(version)) {
            // An empty ignoreVersion means no version was ever dismissed, so any version that
            // isNewerVersion accepts shows the banner.
            String ignoreVersion = PrefsHelper.getString(AppConstants.ignoreVersion, "");
            AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
            // Returning here leaves latestVersion empty, since checkUpdate runs once from init,
            // and the banner is not made visible.
            if (configInfo == null || TextUtils.isEmpty(configInfo.getLatestVersion())) {
                return;
            }
            // Stored before the newer-version test, so the buttons record the config's latest
            // version even when the banner stays hidden. With latest "1.3" and ignoreVersion "1.3"
            // the second clause is false and no banner appears, whatever isNewerVersion returns.
            latestVersion = configInfo.getLatestVersion();
            if (DisplayUtils.isNewerVersion(configInfo.getLatestVersion(), version) &&  (TextUtils.isEmpty(ignoreVersion) || !ignoreVersion.equalsIgnoreCase(configInfo.getLatestVersion()))) {
                // The title is the app name resource followed by a space and the latest version
                // string.
                titleText.setText(getResources().getString(R.string.my_app_name) + " " + configInfo.getLatestVersion());

                updateLayout.setVisibility(VISIBLE);
                try {
                    FlurryAgent.logEvent("ShowUpdateVersionView");
                    EventLogger.logEvent("ShowUpdateVersionView");
                } catch (Throwable ex) {

                }
            }
        }
    }

    /**
     * Picks one of two icons with equal chance, since nextInt(2) returns 0 or 1, and pairs it with
     * its link; the click opens whichever link this call chose.
     */
    private void setupGiftIcon() {
        Random random = new Random();
        if (random.nextInt(2) == 0) {
            giftButton.setBackgroundResource(R.drawable.antivirus_smallicon);
            giftUrl = "https://ad.apps.fm/Q9IenNnw2b529ERMkFpyN7o7QfypaP0Jq7Agnq0HDYnD8QvtBCzBKTDQLwzxrtdxb2tP1Zmfn6DaRMnZRbm36kOm--IUxACUXrwKk9bKxW24McmHjUudoJu6BViPOeYX";
        } else {
            giftButton.setBackgroundResource(R.drawable.pip_lock_icon);
            giftUrl = "https://ad.apps.fm/L-Nr0kNLidTy35q1PFDjG65px440Px0vtrw1ww5B54wtdAsw-GY6ti0wRsRb2mj60QRGtB9V76UGwlX4cGlm8E1GHDpdxTViXC-BnsyBK-A";
        }
        giftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayUtils.openUrl(getContext(),giftUrl);
            }
        });
    }

    /**
     * Shows the red dot when the config's theme number exceeds the number last stored as seen. The
     * defaults settle the missing cases: no config gives -1 and no stored value gives -2, so with
     * neither present the dot still shows because -1 > -2.
     */
    private void setupThemeEntry() {
        final int version;
        AppLockConfigInfo configInfo = AppLockConfigManager.getInstance().getConfigInfo();
        if (configInfo == null) {
            version = -1;
        } else {
            version = configInfo.getaThemeNumber();
        }
        int localVersion = PrefsHelper.getInt(AppConstants.localThemeNumber, -2);
        if (version > localVersion) {
            redCircleView.setVisibility(VISIBLE);
        } else {
            redCircleView.setVisibility(INVISIBLE);
        }
        themeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), GiftThemesActivity.class);
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // CLEAR_TASK together with it clears any existing task for that activity
                    // before it starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getContext().startActivity(intent);
                    // version and localVersion were captured when setupThemeEntry ran, not re-read
                    // on click. Storing version makes the next comparison equal, which hides the
                    // dot, and it is stored only if startActivity returned without throwing, since
                    // both share this try.
                    if (version > localVersion) {
                        redCircleView.setVisibility(INVISIBLE);
                        PrefsHelper.putInt(AppConstants.localThemeNumber, version);
                    }
                } catch (Throwable ex) {

                }
                try {
                    FlurryAgent.logEvent("ClickTheme");
                    EventLogger.logEvent("ClickTheme");
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * A click on the root background collapses the menu if it is open; menuOpen is reset to false
     * either way.
     */
    private void setupRootClick() {
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (menuOpen) {
                    animateMenu(false, menuLayout);
                }
                menuOpen = false;
            }
        });
    }


    /**
     * The menu button toggles. animateMenu runs before the flag flips, and both paths leave
     * menuOpen equal to the state just requested.
     */
    private void setupMenuClick() {
        menuButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!menuOpen) {
                    animateMenu(true, menuLayout);
                    menuOpen = true;
                } else {
                    animateMenu(false, menuLayout);
                    menuOpen = false;
                }
            }
        });
    }

    /**
     * Forgot-password only asks the listener to exit, without reporting an unlock; while
     * viewListener is null the click does nothing.
     */
    private void setupForgetPasswordClick() {
        forgetPasswordLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewListener != null) {
                    viewListener.onExit(true);
                }
            }
        });
    }

    /**
     * Scales the menu between 0 and 1 on both axes and slides it between two points, each with its
     * own animator started at once so they run together. Opening moves X from screenWidth-90dp to
     * screenWidth-160dp and Y from 35dp to 60dp; closing reverses both. Example: on a 1080 px wide
     * screen where dip2px gives 270 and 480 px for 90 and 160 dp, X goes from 810 to 600 px.
     */
    private void animateMenu(boolean open, View view) {

        try {
            if (open) {
                // Made visible before growing so the animation is seen; the close path never hides
                // it again, leaving the menu visible at scale 0.
                view.setVisibility(VISIBLE);
                ObjectAnimator animatorx = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);

                animatorx.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorx.setDuration(300);

                animatorx.start();
                ObjectAnimator animatory = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);
                animatory.setInterpolator(new AccelerateDecelerateInterpolator());
                animatory.setDuration(300);

                animatory.start();
                int width = DisplayUtils.getScreenWidth(getContext());

                ObjectAnimator animatorPosX =
                        ObjectAnimator.ofFloat(view, "X", width - DisplayUtils.dip2px(getContext(), 90.0f), width - DisplayUtils.dip2px(getContext(), 160.0f));
                animatorPosX.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorPosX.setDuration(300);

                animatorPosX.start();
                ObjectAnimator animatorPosY =
                        ObjectAnimator.ofFloat(view, "Y", DisplayUtils.dip2px(getContext(), 35.0f), DisplayUtils.dip2px(getContext(), 60.0f));
                animatorPosY.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorPosY.setDuration(300);

                animatorPosY.start();
            } else {

                ObjectAnimator animatorx = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.0f);

                animatorx.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorx.setDuration(300);
                animatorx.start();
                ObjectAnimator animatory = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.0f);
                animatory.setInterpolator(new AccelerateDecelerateInterpolator());
                animatory.setDuration(300);
                animatory.start();

                int width = DisplayUtils.getScreenWidth(getContext());

                ObjectAnimator animatorPosX =
                        ObjectAnimator.ofFloat(view, "X", width - DisplayUtils.dip2px(getContext(), 160.0f), width - DisplayUtils.dip2px(getContext(), 90.0f));
                animatorPosX.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorPosX.start();
                ObjectAnimator animatorPosY =
                        ObjectAnimator.ofFloat(view, "Y", DisplayUtils.dip2px(getContext(), 60.0f), DisplayUtils.dip2px(getContext(), 35.0f));
                animatorPosY.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorPosY.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Applies only when the stored theme id is 0 or 4; for any other theme the drawable is
     * ignored. The blur runs in a Runnable posted to the background image view, so it executes
     * later on the UI thread.
     */
    public void setWallpaper(final Drawable drawable) {

        if (commWallpaperView == null) {
            return;
        }

        int currentId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);
        if (currentId != 0 && currentId != 4) {
            return;
        }

        wallpaperDrawable = drawable;
        commWallpaperView.getBgImageView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bmp = DisplayUtils.drawableToBitmap(wallpaperDrawable);
                    if (bmp == null) {
                        return;
                    }
                    // The radius 50 goes to BlurUtil; a null from either the bitmap conversion or
                    // the blur leaves the current background untouched.
                    Bitmap blurBmp = BlurUtil.blur(getContext(), bmp, 50);
                    if (blurBmp == null) {

                        return;
                    }
                    int width = TCommUtil.screenWidth(getContext());
                    int height = TCommUtil.screenHeight(getContext());
                    // Enlarge the blurred background beyond the screen edges
                    int topMargin = (int) (height * 0.2f);
                    // Example for a 1080x1920 screen: topMargin = 384, centerY = 960 + 384 = 1344,
                    // leftMargin = 1344 - 540 = 804, so the image reaches 804 px past each side
                    // and 384 px past the top and bottom.
                    float centerY = height / 2.0f + topMargin;
                    int leftMargin = (int) (centerY - width * 0.5);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) commWallpaperView.getBgImageView().getLayoutParams();
                    // Negative margins let this FrameLayout child extend outside its parent's
                    // bounds, and CENTER_CROP then fills the enlarged area.
                    params.leftMargin = -leftMargin;
                    params.rightMargin = -leftMargin;
                    params.topMargin = -topMargin;
                    params.bottomMargin = -topMargin;
                    commWallpaperView.getBgImageView().setLayoutParams(params);
                    commWallpaperView.getBgImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                    commWallpaperView.getBgImageView().setImageBitmap(blurBmp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


    }


    /**
     * Stores the protected app's icon and name and shows them in icon mode; a null drawable or an
     * empty name returns before anything, including the ad load. With a connection it creates the
     * ad pager, starts loading, whose result returns through onMessageEvent, and asks the config
     * manager to refresh.
     */
    public void showAppInfo(Drawable drawable, String name) {

        if (drawable == null || TextUtils.isEmpty(name)) {
            return;
        }
        appName = name;
        iconDrawable = drawable;
        showAppIconMode();

        if (TCommUtil.checkNetWorkConnection(getContext())) {

            adViewPager = new Ad2WithViewpagerView(getContext());
            adViewPager.loadAds();

            AppLockConfigManager.getInstance().refresh();
        }


    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so it may touch views directly. Three
     * events are handled: a success from the pager ad, and types 4 and 5 from the "LockViewAd_FB"
     * sender, which show a local or a server ad. The last two fire at most once, and only while no
     * ad has been shown or initialised.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEventBus messageBus) {
        if (!TextUtils.isEmpty(messageBus.receiveName) && messageBus.receiveName.equalsIgnoreCase("Ad2WithViewpagerView") && messageBus.type == MessageEventBus.eventOK) {
            if (!adShown && adViewPager != null) {
                // The first success switches to logo mode and hands the pager to the wall view;
                // later successes skip this but still run layoutAdView, whose flags keep each ad
                // view sized once.
                if (!adInitialized) {

                    adInitialized = true;
                    showLogoMode();


                    homeWallView.setAdViewPager(adViewPager);
                }
                // The 200 ms delay gives the ad container time to be laid out, because
                // layoutAdView reads adContainer.getHeight(), which stays 0 until layout has run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutAdView(false);
                    }
                }, 200);
            }

        }

        if (!TextUtils.isEmpty(messageBus.receiveName) && messageBus.receiveName.equalsIgnoreCase("LockViewAd_FB") && messageBus.type == 4) {
            if (!adShown && !adInitialized) {

                // Setting adShown here also stops the pager branch above from taking over later.
                adShown = true;
                showLogoMode();
                homeWallView.showLocalAd();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutAdView(true);
                    }
                }, 200);
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", "local");
                    FlurryAgent.logEvent("LockWallAdType", map);
                    EventLogger.logEventWithAttributes("LockWallAdType", map);
                } catch (Throwable ex) {

                }
            }


        }

        if (!TextUtils.isEmpty(messageBus.receiveName) && messageBus.receiveName.equalsIgnoreCase("LockViewAd_FB") && messageBus.type == 5) {
            if (!adShown && !adInitialized) {

                adShown = true;
                showLogoMode();


                homeWallView.onAdInReterund(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutAdView(true);
                    }
                }, 200);
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", "server");
                    FlurryAgent.logEvent("LockWallAdType", map);
                    EventLogger.logEventWithAttributes("LockWallAdType", map);
                } catch (Throwable ex) {

                }
            }


        }
    }

    /**
     * Hides the ad wall, shows the protected app's icon in its own view and puts this app's logo
     * and name in the header. On API 16 and later the icon is set as the background, earlier as
     * the image; setBackground needs API 16, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    private void showAppIconMode() {


        if (homeWallView != null) {
            homeWallView.setVisibility(GONE);
        }
        if (appIconView != null && iconDrawable != null) {
            appIconView.setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                appIconView.setBackground(iconDrawable);
            } else {
                appIconView.setImageDrawable(iconDrawable);
            }


        }
        if (logoView != null && appNameText != null) {
            logoView.setBackgroundResource(R.drawable.icon_locker);
            appNameText.setText(R.string.my_app_name);
        }

    }

    /**
     * Used when an ad appears: hides the separate icon view and moves the protected app's icon and
     * name into the header. A missing icon or name leaves the header as showAppIconMode set it.
     */
    @SuppressLint("NewApi")
    private void showLogoMode() {

        if (appIconView != null) {
            appIconView.setVisibility(GONE);
        }
        if (logoView == null || appNameText == null || iconDrawable == null || TextUtils.isEmpty(appName)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            logoView.setBackground(iconDrawable);
        } else {
            logoView.setImageDrawable(iconDrawable);
        }
        appNameText.setText(appName);

    }

    /**
     * Reads the type again with default 0, but init calls this only after reading 0, 1 or 2 under
     * the same key, so both reads agree. Each case creates its password view, applies theme data,
     * attaches the verify listener and adds the view to passwordContainer.
     */
    private void addLockView() {

        int mode = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, 0);
        // A stored theme id that matches no theme leaves its info null; the lock is then shown in
        // the password views' plain style, by the stored id.
        int themeId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);

        switch (mode) {
            case 2:
                customView = new AppLockCustomTotalView(getContext());
                AppLockCusotmViewInfo info = AppLockThemeManager.getInstance().getCustomViewInfo(themeId);
                customView.setThemeNumberInfo(info);
                setupCustomListener(customView);
                passwordContainer.addView(customView);
                break;
            case 0:

                numberView = new AppLockNumberTotalView(getContext());
                AppLockNumberViewInfo numInfo = numThemeInfo == null ? null : numThemeInfo.numberInfo;
                numberView.setThemeNumberInfo(numInfo);
                setupNumberListener(numberView);
                // A tip colour of 0 counts as unset and keeps the white set in init.
                if (numInfo != null && numInfo.tipTextColor != 0) {
                    tipText.setTextColor(numInfo.tipTextColor);
                }
                passwordContainer.addView(numberView);
                break;
            case 1:
                patternView = new AppLockPatternTotalView(getContext());
                // The pattern view is styled by the raw stored id, not by patternThemeInfo.
                patternView.setStyleByThemeId(themeId);
                patternView.setTipsColorByThemeId(themeId);
                setupPatternListener(patternView);
                passwordContainer.addView(patternView);
                break;
        }

    }

    /**
     * Gives the view the stored password to compare against, empty when none is stored. Success
     * calls onUnlock then onExit in that order; a failed attempt gives no callback here.
     */
    private void setupCustomListener(AppLockCustomTotalView lockView) {

        String currentPwd = PrefsHelper.getString(
                AppConstants.appLockCurrentPassword, "");

        lockView.setValidatePassWord(currentPwd);
        lockView.setListener(new AppLockCustomTotalView.CustomLockListener() {
            @Override
            public void onVerifyResult(boolean result) {
                // Without a listener a correct password changes nothing on screen.
                if (result) {
                    if (viewListener != null) {
                        viewListener.onUnlock(true);
                        viewListener.onExit(true);
                    }
                }
            }

            @Override
            public void onPasswordSet(String pwd) {

            }

            @Override
            public void onPasswordChanged(String pwd) {

            }

            @Override
            public void onTooManyFailures() {
                PrefsHelper.putBoolean(AppConstants.openTimer, true);
                // LockTimerUtil.clear runs before startTimer, so its shared state is reset before
                // the new schedule begins.
                LockTimerUtil.clear();
                startTimer();
            }

        });
    }

    private Timer countdownTimer; // 倒计时定时器

    /**
     * Cancels any running Timer before creating another, so this view feeds timerHandler from at
     * most one countdown; LockTimerUtil.schedule drives the ticks.
     */
    private void startTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        LockTimerUtil.schedule(countdownTimer, timerHandler);
    }

    /**
     * A second call finds the field null and does nothing.
     */
    private void stopTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The type is reread on every tick, so it follows the stored type at that moment
            // rather than the view built in init.
            int themeType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1);

            if (msg.what > 0){
                String currentTip = String.format(getResources().getString(R.string.after_to_enter), String.valueOf(msg.what));
                if (themeType == 1){
                    if (patternView != null){
                        patternView.tipsView.setText(currentTip);
                    }
                } else {
                    tipText.setText(currentTip);
                }
            }else {
                if (themeType == 1){
                    if (patternView != null){
                        patternView.tipsView.setText(getResources().getString(R.string.draw_password));
                    }
                } else {
                    tipText.setText(getResources().getString(R.string.present_password));
                }
                PrefsHelper.putBoolean(AppConstants.openTimer, false);
                stopTimer();
            }
        }
    };
    /**
     * Number-pad counterpart of setupCustomListener with the same outcomes: unlock then exit on
     * success, a fresh lockout countdown on too many failures.
     */
    private void setupNumberListener(AppLockNumberTotalView lockView) {

        String currentPwd = PrefsHelper.getString(
                AppConstants.appLockCurrentPassword, "");

        lockView.setValidatePassWord(currentPwd);
        lockView.setListener(new AppLockNumberTotalView.NumberLockListener() {

            @Override
            public void onVerifyResult(boolean result) {
                if (result) {
                    if (viewListener != null) {
                        viewListener.onUnlock(true);
                        viewListener.onExit(true);
                    }
                }
            }

            @Override
            public void onPasswordSet(String pwd) {

            }

            @Override
            public void onPasswordChanged(String pwd) {

            }

            @Override
            public void onTooManyFailures() {
                PrefsHelper.putBoolean(AppConstants.openTimer, true);
                LockTimerUtil.clear();
                startTimer();
            }
        });
    }

    /**
     * Pattern counterpart; its listener has no onPasswordChanged, and otherwise it behaves the
     * same.
     */
    private void setupPatternListener(AppLockPatternTotalView lockView) {

        String currentPwd = PrefsHelper.getString(
                AppConstants.appLockCurrentPassword, "");

        lockView.setValidatePassWord(currentPwd);
        lockView.setListener(new AppLockPatternTotalView.ValidateListener() {
            @Override
            public void onVerifyResult(boolean result) {
                if (result) {
                    if (viewListener != null) {
                        viewListener.onUnlock(true);
                        viewListener.onExit(true);
                    }
                }
            }

            @Override
            public void onPasswordSet(String pwd) {

            }

            @Override
            public void onTooManyFailures() {
                PrefsHelper.putBoolean(AppConstants.openTimer, true);
                LockTimerUtil.clear();
                startTimer();
            }
        });
    }

    /**
     * Turns a close-system-dialogs broadcast into onExit when its reason extra is "homekey";
     * "recentapps", other reasons and a missing reason do nothing.
     */
    class SystemDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String reason = intent.getStringExtra("reason");

                if (reason != null) {
                    if (reason.equals("homekey")) {

                        if (viewListener != null) {
                            viewListener.onExit(true);
                        }

                    } else if (reason.equals("recentapps")) {

                    }
                }
            }

        }

    }

    /**
     * Sizes the ad views to the current height of adContainer. The image height is the container
     * height minus 50 dp, its width keeps a 300:157 ratio, and each ad view is 14 dp wider than
     * its image and as tall as the container. Example: a 600 px container where dip2px gives 150,
     * 900, 471 and 42 px for 50, 300, 157 and 14 dp gives adHeight 450, adWidth 405000 / 471 =
     * 859, and views 901 px wide.
     */
    private void layoutAdView(boolean isFbAd) {

        try {
            if (homeWallView == null || adViewPager == null) {

                return;
            }

            int width = DisplayUtils.getScreenWidth(getContext());


            int adContainerHeight = adContainer.getHeight();

            FrameLayout.LayoutParams wallParams = null;
            // For a fallback ad the wall is first set to 282 dp wide and later overwritten with
            // adWidth plus 14 dp; for the pager ad the wall keeps its own width.
            if (isFbAd) {
                wallParams = (FrameLayout.LayoutParams) homeWallView.getLayoutParams();
                wallParams.width = DisplayUtils.dip2px(getContext(), 282.0f);
                homeWallView.setLayoutParams(wallParams);
            }

            int adHeight = adContainerHeight - DisplayUtils.dip2px(getContext(), 50.0f);
            // Multiplying before dividing keeps integer precision; dividing first would truncate
            // 900 / 471 to 1.
            int adWidth = adHeight * DisplayUtils.dip2px(getContext(), 300.0f) / DisplayUtils.dip2px(getContext(), 157.0f);
            if (!firstAdLaidOut && adViewPager.fbAdView != null) {
                firstAdLaidOut = true;
                RelativeLayout.LayoutParams icomParams = (RelativeLayout.LayoutParams) adViewPager.fbAdView.getNativeAdImg().getLayoutParams();
                icomParams.height = adHeight;
                icomParams.width = adWidth;
                adViewPager.fbAdView.getNativeAdImg().setLayoutParams(icomParams);
                FrameLayout.LayoutParams adViewParams = (FrameLayout.LayoutParams) adViewPager.fbAdView.getLayoutParams();
                adViewParams.height = adContainerHeight;
                adViewParams.width = adWidth + DisplayUtils.dip2px(getContext(), 14.0f);
                // The first ad view is centred on both axes, the second only horizontally.
                adViewParams.gravity = Gravity.CENTER;
                adViewPager.fbAdView.setLayoutParams(adViewParams);
            }
            if (!secondAdLaidOut && adViewPager.baiduAdView != null) {
                secondAdLaidOut = true;
                RelativeLayout.LayoutParams baiduIomParams = (RelativeLayout.LayoutParams) adViewPager.baiduAdView.getNativeAdImg().getLayoutParams();
                baiduIomParams.height = adHeight;
                baiduIomParams.width = adWidth;
                adViewPager.baiduAdView.getNativeAdImg().setLayoutParams(baiduIomParams);
                FrameLayout.LayoutParams baiduMainParams = (FrameLayout.LayoutParams) adViewPager.baiduAdView.getLayoutParams();
                baiduMainParams.height = adContainerHeight;
                baiduMainParams.width = adWidth + DisplayUtils.dip2px(getContext(), 14.0f);
                baiduMainParams.gravity = Gravity.CENTER_HORIZONTAL;
                adViewPager.baiduAdView.setLayoutParams(baiduMainParams);
            }

            wallParams = (FrameLayout.LayoutParams) homeWallView.getLayoutParams();
            wallParams.height = adContainerHeight;
            if (isFbAd) {
                wallParams.width = DisplayUtils.dip2px(getContext(), 14.0f) + adWidth;
            }

            wallParams.gravity = Gravity.CENTER_HORIZONTAL;
            homeWallView.setLayoutParams(wallParams);
            homeWallView.setVisibility(VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends the user to the home screen and reports onUnlock(false) then onExit(true), so the
     * protected app stays locked. An exception from startActivity skips both listener calls, since
     * they share the try.
     */
    private void goHome() {
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            getContext().startActivity(homeIntent);
            if (viewListener != null) {
                viewListener.onUnlock(false);
                viewListener.onExit(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Back is consumed on key release and leads home instead of back into the protected app; the
     * key-down event and every other key go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            goHome();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }


    /**
     * onUnlock carries whether the password was accepted, false from goHome; in every place both
     * are called, onExit follows onUnlock.
     */
    public interface LockViewListener {
        public void onUnlock(boolean bunlock);

        public void onExit(boolean bExit);

    }

    /**
     * Logs time on screen in whole seconds, e.g. 65,400 ms gives 65, then unregisters the
     * receiver, ends the analytics session and leaves EventBus. All steps share one try, so a
     * failure while logging skips the unregister calls after it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            long endTime = Calendar.getInstance().getTimeInMillis();
            long inSeconds = (endTime - startTime) / 1000;
            HashMap<String, String> map = new HashMap<>();
            map.put("value", String.valueOf(inSeconds));
            FlurryAgent.logEvent("ResidenceTime_停留时间", map);
            EventLogger.logEventWithAttributes("ResidenceTime_停留时间", map);
            getContext().unregisterReceiver(receiver);
            FlurryAgent.onEndSession(getContext());
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Recycles the bitmap shown in the background, so the view must not be drawn after this. The
     * lockout timer stops (the next overlay restarts it from the seconds left). Only the number
     * view gets its own release(); the pattern and custom views are just dropped, and
     * removeAllViews detaches every child.
     */
    public void release() {

        try {
            stopTimer();
            if (numberView != null) {
                numberView.release();
                numberView = null;
            }
            if (patternView != null) {
                patternView = null;
            }
            if (customView != null) {
                customView = null;
            }

            // Recycles whatever bitmap the background view holds, such as the blurred one from
            // setWallpaper; the isRecycled check stops a second release from recycling it again.
            if (commWallpaperView != null) {
                Drawable drawable = commWallpaperView.getBgImageView().getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            if (wallpaperDrawable != null) {
                // Clearing the callback stops the wallpaper drawable from calling back into a view
                // after this point.
                wallpaperDrawable.setCallback(null);
            }
            this.removeAllViews();

            // The theme data is dropped last; nothing rebuilds it, since only init reads the
            // themes.
            numThemeInfo = null;
            customThemeInfo = null;
            patternThemeInfo = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

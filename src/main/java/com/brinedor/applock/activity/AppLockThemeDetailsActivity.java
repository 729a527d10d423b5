/*
 * Shows one app-lock theme, picked by the "type" and "themeId" intent extras, as a full-height
 * preview, and lets the user download or apply it with a single action button. onCreate looks the
 * theme up in ThemeManager and then builds the preview and button state for that type. A click
 * either starts a download through ThemeDownloadManager or PatternThemeDownloader, whose listener
 * callbacks drive the progress bar and button text, or stores the theme as the current password
 * theme and broadcasts the change. An ad panel sits above the screen with a negative top margin;
 * EventBus messages reveal it, hide it or arm it for dragging, and touch gestures then move it
 * until the finger lifts, when it animates fully in or out. On back, a pending back ad may be
 * shown, and onDestroy unregisters from EventBus and releases whichever back ad was shown.
 */
package com.brinedor.applock.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.flurry.android.FlurryAgent;
import com.brinedor.applock.AppLockThemeManager;
import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.a.PatternThemeDownloader;
import com.brinedor.applock.a.ThemeDownloadManager;
import com.brinedor.applock.ad.ThemeBackAdManager;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.applock.model.MessageEventBus;
import com.brinedor.applock.views.AdView;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.EventLogger;
import com.brinedor.locker.Utils.Logger;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.custom.PasswordPhotoSelectorActivity;
import com.brinedor.locker.switchbutton.SwitchButton;
import com.brinedor.locker.views.CustomStyleDialog;
import com.instamag.model.TPhotoComposeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockThemeDetailsActivity extends FullscreenNeedPasswordActivity {
    private ImageView cancelButton;
    private RelativeLayout menuLayout;
    private ImageView menuImage;
    private RelativeLayout contentLayout;
    private RoundCornerProgressBar progressBar;
    private Button actionButton;
    private AppLockNumThemeInfo numTheme;
    private AppLockCustomThemeInfo customTheme;
    private AppLockPatternThemeInfo patternTheme;
    private ImageView previewImage;
    private CustomStyleDialog downloadDialog = null;
    private boolean isInitialized = false;
    private SwitchButton blurSwitch;
    private FrameLayout rootLayout;
    private FrameLayout buttonBackground;
    /**
     * Theme kind chosen by the "type" extra: 0 is a number theme, 1 a pattern theme, 2 a custom
     * theme. The default -1 matches none of the branches, so no theme is looked up and no preview
     * is built.
     */
    private int themeType = -1;
    private int themeId = -1;
    /**
     * When set, a downloaded custom theme opens GiftThemeToDIYPasswordActivity instead of the
     * photo selector.
     */
    private boolean fromGift;
    private int requestCode = 1001;

    private GestureDetector       gestureDetector;
    /**
     * Set by a "DragAd" event of type 6 and cleared on the next finger release. Only while it is
     * set do scroll gestures move the ad panel, and only then does a release animate it.
     */
    private boolean dragAdReady = false;
    private AdView adView;
    /**
     * Lets registerAdView run once, on the first pull that brings the panel fully into view.
     */
    private boolean adFirstShow = true;
    /**
     * True from the start to the end of an in or out animation. toggleAd, animateAdIn and
     * animateAdOut return early while it is set, so only one animation runs at a time.
     */
    private boolean adAnimating = false;
    /**
     * Tells the next finger release which way to animate: true hides the panel and false pulls it
     * in. Scroll direction sets it during a drag, and the end of each animation sets it too.
     */
    private boolean adPulled    = false;
    /**
     * Pixels the panel is pushed above the top edge when hidden. The panel's topMargin is kept
     * between -adOffset (hidden) and 0 (fully shown).
     */
    private int     adOffset;
    /**
     * This flag and the next record which back ad onBackPressed showed, so onDestroy releases only
     * that one.
     */
    private boolean adMobAdShown        = false;
    private boolean facebookAdShown   = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_lock_theme_details);
        // Registration must happen before onMessageEvent can receive anything. A failure here is
        // swallowed, which leaves the ad panel without its show and drag messages. onDestroy
        // unregisters.
        try {EventBus.getDefault().register(this);} catch (Throwable e) {}

        progressBar = (RoundCornerProgressBar) findViewById(R.id.round_corner_progressbar);

        actionButton = (Button) findViewById(R.id.btn_down_or_use);
        menuLayout = (RelativeLayout) findViewById(R.id.rel_menu);
        menuImage = (ImageView) findViewById(R.id.img_menu);
        rootLayout = (FrameLayout) findViewById(R.id.ly_root);
        buttonBackground = (FrameLayout) findViewById(R.id.fl_button_bg);

        blurSwitch = (SwitchButton) findViewById(R.id.switch_blur_view);
        // Shared static helper; the switch starts from the saved blur preference and writes it
        // back on every change.
        setupBlurSwitch(blurSwitch);

        adView = (AdView)findViewById(R.id.adview);
        Intent intent = getIntent();
        // Exactly one of numTheme, patternTheme and customTheme gets filled, depending on the
        // type. The preview and click code read only the field that matches themeType.
        themeType = intent.getIntExtra("type", -1);
        themeId = intent.getIntExtra("themeId", -1);
        fromGift = intent.getBooleanExtra("isFromGift", false);
        if (themeType == 0) {//num
            numTheme = ThemeManager.getInstance().getNumTheme(themeId);
        } else if (themeType == 1) {//pattern
            patternTheme = ThemeManager.getInstance().getPatternThemeInfo(themeId);
        } else if (themeType == 2) {//custom
            customTheme = ThemeManager.getInstance().getCustomThemeInfo(themeId);
        }
        // Only installs the click listener; the theme fields read by it are looked up just above.
        setupActionButton();

        // Must run after the theme lookup, because each preview builder reads the chosen theme's
        // id, iconUrl and fromType.
        setupPreview();

        setupCancelButton();

        initGestureDetector();
        // Needs adView, which is found above, and starts the ad load before the panel is ever
        // shown.
        initAdView();
    }

    private void initAdView() {
        adView.loadAd();
        // Scales a 300x157 dp ad to the screen width minus 20 dp. For example, at 3x density the
        // values 471, 900 and 60 px on a 1080 px screen give 471 * 1020 / 900 = 533 px, using
        // integer division.
        int    screenWidth  = DisplayUtils.getScreenWidth(this);
        int    normalHeight = DisplayUtils.dip2px(this, 157.0F);
        int    normalWidth  = DisplayUtils.dip2px(this, 300.0F);
        int    adRealHeight = normalHeight * (screenWidth - DisplayUtils.dip2px(this, 20.0F)) / normalWidth;

        // With the example above, adOffset = 150 + 533 = 683 px. The panel's top margin becomes
        // -683 px, which hides it above the screen.
        adOffset = DisplayUtils.dip2px(this, 50.0F) + adRealHeight;

        // The panel is taller than the hidden offset by 210 dp, so part of it (1313 - 683 = 630 px
        // in the example) is still on screen once it is made visible.
        int adOnScreen = DisplayUtils.dip2px(this, 260.0F) + adRealHeight;
        // Stays hidden until a "ThemeDetails_FB" event of type 1 arrives.
        adView.setVisibility(View.GONE);
        try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
            lp.height = adOnScreen;
            // Starting at -adOffset is the hidden position that scrollAd, animateAdOut and
            // toggleAd measure against.
            lp.topMargin = -adOffset;
            adView.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventBus event) {
        // Events are matched by receiveName, ignoring case. Type 1 shows the panel with a shake,
        // type 3 hides it, and a "DragAd" event of type 6 arms dragging. Any other combination is
        // ignored.
        if(!TextUtils.isEmpty(event.receiveName)&&event.receiveName.equalsIgnoreCase("ThemeDetails_FB"))
        {
            if(event.type == 1)
            {
                adView.setVisibility(View.VISIBLE);
                adView.playShakeAnimation();
                return;
            }
        }
        if(!TextUtils.isEmpty(event.receiveName)&&event.receiveName.equalsIgnoreCase("ThemeDetails_FB"))
        {
            if(event.type == 3)
            {
                try{
                    // Passing true takes the hide path of toggleAd, animating the panel from its
                    // current margin up to -adOffset.
                    toggleAd(true);
                }catch (Throwable ignore){}

                return;
            }
        }
        if(!TextUtils.isEmpty(event.receiveName) && event.receiveName.equalsIgnoreCase("DragAd")) {
            if (event.type == 6) {
                // Arms the next drag. dispatchTouchEvent clears the flag on finger release, so
                // each "DragAd" event enables a single drag.
                dragAdReady = true;
            }
        }
    }

    //region setup views.
    private void setupActionButton() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For number and pattern themes the same button either downloads or applies,
                // depending on whether ThemeManager already holds the files.
                if (themeType == 0) {//num theme
                    if (!ThemeManager.getInstance().isNumThemeDownloaded(themeId)) {
                        downloadNumTheme();
                    } else {
                        // The stored password id and type are read on every click, so a change
                        // made elsewhere is seen here.
                        int passwordId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);
                        int currentPasswordType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1);

                        // If the current password is not a number password, the user is sent to
                        // set one up with this theme instead of switching directly.
                        if (currentPasswordType != 0) {
                            AppLockPasswordDetailsActivity.launch(AppLockThemeDetailsActivity.this, 0, false, 1, numTheme.themeId, numTheme.fromType == 1, false , false);
                        } else {
                            if (numTheme != null) {
                                // Only a different theme id is saved, broadcast and given its
                                // wallpaper. Re-applying the current theme still shows the success
                                // toast.
                                if (passwordId != numTheme.themeId) {
                                    PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, numTheme.themeId);
                                    Intent intent = new Intent();
                                    intent.setAction(AppConstants.usePasswordThemeDone);
                                    sendBroadcast(intent);

                                    // Runs after the new id is saved, so the wallpaper copied is
                                    // the one for this theme.
                                    ThemeFileUtils.copyThemeWallpaper();
                                }

                                Toast.makeText(AppLockThemeDetailsActivity.this, R.string.succ_use_pass_theme, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (themeType == 1) {//pattern theme
                    if (!ThemeManager.getInstance().isPatternThemeDownloaded(themeId)) {
                        downloadPatternTheme();
                    } else {
                        int patternPasswordId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);
                        int patternCurrentPasswordType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1);

                        // Mirrors the number branch: a current password type other than 1 means a
                        // pattern has to be drawn first, so the draw screen is opened for a
                        // result.
                        if (patternCurrentPasswordType != 1) {
                            PatternThemeDrawActivity.launchForResult(AppLockThemeDetailsActivity.this,
                                                                     1,
                                                                     false,
                                                                     1,
                                                                     patternTheme.themeId,
                                                                     patternTheme.fromType == 1);
                        } else {
                            if (patternTheme != null) {
                                if (patternPasswordId != patternTheme.themeId) {
                                    PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, patternTheme.themeId);
                                    Intent intent = new Intent();
                                    intent.setAction(AppConstants.usePasswordThemeDone);
                                    sendBroadcast(intent);

                                    ThemeFileUtils.copyThemeWallpaper();
                                }

                                Toast.makeText(AppLockThemeDetailsActivity.this, R.string.succ_use_pass_theme, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else if (themeType == 2) {//custom theme
                    // Only a downloaded custom theme reacts here. A gift theme goes to the gift
                    // flow; otherwise the theme's compose info supplies how many photos the
                    // selector asks for.
                    if (ThemeManager.getInstance().isCustomThemeDownloaded(themeId)) {
                        if (fromGift) {
                            Intent intent = new Intent(AppLockThemeDetailsActivity.this, GiftThemeToDIYPasswordActivity.class);
                            intent.putExtra("themeId", themeId);
                            startActivity(intent);
                        } else {
                            TPhotoComposeInfo photoComposeInfo = AppLockThemeManager.getInstance().getComposeInfo(customTheme.themeId);
                            // With no compose info for the theme id, the click does nothing.
                            if (photoComposeInfo != null) {
                                Intent intent = new Intent(AppLockThemeDetailsActivity.this, PasswordPhotoSelectorActivity.class);
                                intent.putExtra("SelectedComposeInfoImageCount", photoComposeInfo.imageCount);
                                intent.putExtra("SelectedStyleId", customTheme.themeId);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
    }

    private void setupPreview() {
        contentLayout = (RelativeLayout) findViewById(R.id.linearLayout);
        // Picks the builder that matches the theme kind. With themeType -1 nothing is added to
        // contentLayout.
        if (themeType == 0) {
            setupNumPreview();
        } else if (themeType == 1) {
            setupPatternPreview();
        } else if (themeType == 2) {
            setupCustomPreview();
        }
    }

    private void setupCustomPreview() {
        // The preview fills the screen height less 150 dp and the status bar, at a 9:16 aspect
        // ratio. For example, 1920 - 450 - 72 = 1398 px high gives 1398 / 16 * 9 = 786 px wide.
        int height = getResources().getDisplayMetrics().heightPixels;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        int previewViewHeight = height - DisplayUtils.dip2px(this, 150.0F) - statusBarHeight;
        int previewViewWidth = (int) ((float) previewViewHeight / 16 * 9);
        // A theme that is not downloaded is previewed from its remote iconUrl, and the button
        // offers a download.
        if (!ThemeManager.getInstance().isCustomThemeDownloaded(customTheme.themeId)) {
            previewImage = new ImageView(this);
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewViewWidth, previewViewHeight);
            previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            previewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            previewImage.setLayoutParams(previewParams);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

            loadImage(previewImage, customTheme.iconUrl);

            contentLayout.addView(previewImage);
            actionButton.setText(getResources().getString(R.string.download));
        } else {
            previewImage = new ImageView(this);
            try {
                String fullPath = "";
                if (!TextUtils.isEmpty(customTheme.iconUrl)) {
                    // A downloaded theme's icon is read as a local file inside the theme's folder.
                    // With fromType 1, iconUrl is used as given instead.
                    fullPath = "file:///" + ThemeFileUtils.getThemePath(AppLockCustomThemeInfo.getFolderName(customTheme.themeId)) + "/" + customTheme.iconUrl;
                    if (customTheme.fromType == 1) {
                        fullPath = customTheme.iconUrl;
                    }
                }

                // An empty iconUrl leaves fullPath empty, so no preview view is added; the button
                // still changes to "make".
                if (!TextUtils.isEmpty(fullPath)) {
                    loadImage(previewImage, fullPath);

                    RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewViewWidth, previewViewHeight);
                    previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    previewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    previewImage.setLayoutParams(previewParams);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    contentLayout.addView(previewImage);
                }
                // Any exception in this branch is swallowed, which can leave the preview missing
                // and the button text unchanged.
                actionButton.setText(getResources().getString(R.string.make));
            } catch (Exception e) {
            }
        }
    }

    private void setupNumPreview() {
        int height = getResources().getDisplayMetrics().heightPixels;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        int previewViewHeight = height - DisplayUtils.dip2px(this, 150.0F) - statusBarHeight;
        int previewViewWidth = (int) ((float) previewViewHeight / 16 * 9);
        // Downloaded themes show the local icon and the use-state button. Otherwise the remote
        // icon is shown with a download button.
        if (numTheme == null || ThemeManager.getInstance().isNumThemeDownloaded(numTheme.themeId)) {
            previewImage = new ImageView(this);
            try {
                String fullPath = "";
                if (!TextUtils.isEmpty(numTheme.iconUrl)) {
                    // Same path rule as for custom themes: theme folder plus iconUrl, unless
                    // fromType is 1, in which case iconUrl is used directly.
                    fullPath = "file:///" + ThemeFileUtils.getThemePath(AppLockNumThemeInfo.getFolderName(numTheme.themeId)) + "/" + numTheme.iconUrl;
                    if (numTheme.fromType == 1) {
                        fullPath = numTheme.iconUrl;
                    }
                }

                if (!TextUtils.isEmpty(fullPath)) {
                    loadImage(previewImage, fullPath);

                    RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewViewWidth, previewViewHeight);
                    previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    previewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    previewImage.setLayoutParams(previewParams);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    contentLayout.addView(previewImage);
                }

                // Runs even when no preview image was added, so a downloaded theme always gets the
                // use-state button unless an exception occurs earlier.
                showUseState();
            } catch (Exception e) {
            }
        } else {
            previewImage = new ImageView(this);
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewViewWidth, previewViewHeight);
            previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            previewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            previewImage.setLayoutParams(previewParams);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

            // Before download, iconUrl is handed to the image loader as is, since no local file
            // exists yet.
            loadImage(previewImage, numTheme.iconUrl);

            contentLayout.addView(previewImage);
            actionButton.setText(getResources().getString(R.string.download));
        }
    }

    private void setupPatternPreview() {
        int height = getResources().getDisplayMetrics().heightPixels;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        int previewViewHeight = height - DisplayUtils.dip2px(this, 150.0F) - statusBarHeight;
        int previewViewWidth = (int) ((float) previewViewHeight / 16 * 9);

        // Same layout and path rules as the number preview, applied to the pattern theme.
        if (patternTheme == null || ThemeManager.getInstance().isPatternThemeDownloaded(patternTheme.themeId)) {
            previewImage = new ImageView(this);
            try {
                String fullPath = "";
                if (!TextUtils.isEmpty(patternTheme.iconUrl)) {
                    // Local file inside the pattern theme's folder, or iconUrl unchanged when
                    // fromType is 1.
                    fullPath = "file:///" + ThemeFileUtils.getThemePath(AppLockPatternThemeInfo.getFolderName(patternTheme.themeId)) + "/" + patternTheme.iconUrl;
                    if (patternTheme.fromType == 1) {
                        fullPath = patternTheme.iconUrl;
                    }
                }

                if (!TextUtils.isEmpty(fullPath)) {
                    loadImage(previewImage, fullPath);

                    RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewViewWidth, previewViewHeight);
                    previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    previewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    previewImage.setLayoutParams(previewParams);
                    previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    contentLayout.addView(previewImage);
                }

                showUseState();
            } catch (Exception e) {
            }
        } else {
            previewImage = new ImageView(this);
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewViewWidth, previewViewHeight);
            previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            previewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            previewImage.setLayoutParams(previewParams);
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);

            loadImage(previewImage, patternTheme.iconUrl);

            contentLayout.addView(previewImage);
            actionButton.setText(getResources().getString(R.string.download));
        }
    }

    private void setupCancelButton() {
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the close button through onBackPressed, so it gets the same exit
                // animation and back-ad handling as the system back key.
                onBackPressed();
            }
        });
    }

    //endregion

    @Override
    public void onBackPressed() {
        // finish runs before the ad calls, so the transition is applied and the ad shown while the
        // activity is already closing.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);

        try{
            // The back ad is offered only while LockerApplication.themeBackAdPending is set. Facebook is
            // tried first and AdMob only if Facebook showed nothing. Clearing the flag after
            // either one shows stops further back presses from showing another ad until the flag
            // is set again.
            if (LockerApplication.themeBackAdPending) {
                facebookAdShown = ThemeBackAdManager.getInstance().showFacebook();
                if (!facebookAdShown&&LockerApplication.themeBackAdPending)
                    adMobAdShown = ThemeBackAdManager.getInstance().showAdMob();
                if (facebookAdShown || adMobAdShown)
                    LockerApplication.themeBackAdPending = false;
            }
        }catch (Throwable ignore){}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Unregistering is wrapped with the ad release, so an exception from it skips the
            // release calls that follow.
            EventBus.getDefault().unregister(this);
            // Only the provider that showed an ad in onBackPressed is released.
            if (facebookAdShown) {
                ThemeBackAdManager.getInstance().destroyFacebook();
            }
            if (adMobAdShown) {
                ThemeBackAdManager.getInstance().releaseAdMob();
            }
        }catch (Throwable er){}
    }

    private void downloadNumTheme() {
        // Without a connection only a toast is shown; nothing is logged and nothing is downloaded.
        if (!TCommUtil.checkNetWorkConnection(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The analytics calls are wrapped so that a failure in either logger cannot stop
                // the download below.
                HashMap<String, String> param = new HashMap<>();
                param.put("value", "THEME_TYPE_NUM");
                param.put("ThemeID", String.valueOf(numTheme.themeId));
                FlurryAgent.logEvent("DLoadTheme", param);

                EventLogger.logEventWithAttributes("DLoadTheme", param);
            } catch (Throwable exce) {
            }

            // A visible progress bar means a download is already running, so the user is only
            // asked whether to cancel it.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                showCancelDownloadDialog();
                return;
            }

            // The listener callbacks update the progress bar and button of this activity instance.
            ThemeDownloadManager.getInstance().download(numTheme, new ThemeDownloadManager.ThemeDownloadListener() {

                @Override
                public void onStart(AppLockNumThemeInfo theme) {
                    actionButton.setText(R.string.downloading);
                    progressBar.setVisibility(View.VISIBLE);
                    // The bar is reset to 0 of 100 at start, so a previous run's progress is not
                    // shown.
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                }

                @Override
                public void onProgress(AppLockNumThemeInfo theme, float progress) {
                    // Progress arrives as a fraction and is scaled to the bar's 100-step range;
                    // for example 0.42 shows as 42.
                    progressBar.setProgress(100 * progress);
                }

                @Override
                public void onSuccess(AppLockNumThemeInfo theme) {
                    Logger.log("AppLockThemeDetailsActivity", "AppLockThemeDetailsActivity downloadFinished");

                    if (theme != null) {
                        // The theme is registered with ThemeManager first, so later
                        // isNumThemeDownloaded checks and the broadcast's receivers see it as
                        // downloaded.
                        ThemeManager.getInstance().addNumTheme(theme);

                        Intent intent = new Intent();
                        intent.putExtra("downloadThemeId", theme.themeId);
                        intent.setAction(AppConstants.passwordThemeDownloadDone);
                        // Broadcasts the finished theme id under passwordThemeDownloadDone so
                        // other screens can refresh.
                        sendBroadcast(intent);

                        actionButton.setText(getResources().getString(R.string.use_it));

                        showUseState();
                    } else {
                        Logger.log("AppLockThemeDetailsActivity", "AppLockThemeDetailsActivity downloadFinished getComposeInfo is null");
                        actionButton.setText(R.string.download);
                    }

                    // Hiding the bar also matters for the next click: a visible bar means a
                    // download is in progress and shows the cancel dialog instead.
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(AppLockNumThemeInfo theme) {
                    // On failure the bar is hidden and the button reverts, so the next click
                    // starts a new download.
                    progressBar.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.download);
                }
            });
        }
    }

    private void downloadPatternTheme() {
        // Same flow as downloadNumTheme, using the pattern downloader and ThemeManager's pattern
        // list.
        if (!TCommUtil.checkNetWorkConnection(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
        } else {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("value", "THEME_TYPE_PATTERN");
                param.put("ThemeID", String.valueOf(patternTheme.themeId));
                FlurryAgent.logEvent("DLoadTheme", param);

                EventLogger.logEventWithAttributes("DLoadTheme", param);
            } catch (Throwable exce) {
            }

            // A visible progress bar means a download is running, so the click only offers to
            // cancel it.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                showCancelDownloadDialog();
                return;
            }

            PatternThemeDownloader.getInstance().download(patternTheme, new PatternThemeDownloader.PatternDownloadListener() {

                @Override
                public void onStart(AppLockPatternThemeInfo theme) {
                    actionButton.setText(R.string.downloading);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    progressBar.setMax(100);
                }

                @Override
                public void onProgress(AppLockPatternThemeInfo theme, float progress) {
                    // The fraction is scaled to the 0–100 range set in onStart.
                    progressBar.setProgress(100 * progress);
                }

                @Override
                public void onSuccess(AppLockPatternThemeInfo theme) {
                    Logger.log("AppLockThemeDetailsActivity", "AppLockThemeDetailsActivity downloadFinished");

                    if (theme != null) {
                        // Registering before the broadcast lets receivers find the theme as
                        // downloaded.
                        ThemeManager.getInstance().addPatternTheme(theme);

                        Intent intent = new Intent();
                        intent.putExtra("downloadThemeId", theme.themeId);
                        intent.setAction(AppConstants.passwordThemeDownloadDone);
                        sendBroadcast(intent);

                        actionButton.setText(getResources().getString(R.string.use_it));

                        showUseState();
                    } else {
                        Logger.log("AppLockThemeDetailsActivity", "AppLockThemeDetailsActivity downloadFinished getComposeInfo is null");
                        actionButton.setText(R.string.download);
                    }

                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(AppLockPatternThemeInfo theme) {
                    // The bar is hidden so a later click can start a new download rather than the
                    // cancel dialog.
                    progressBar.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.download);
                }
            });
        }
    }

    private void showCancelDownloadDialog() {
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.confirm_cancel));
        // Declining only closes the dialog and leaves the download running.
        builder.setNegativeButton(getResources().getString(R.string.cance), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Confirming cancels every download held by either downloader, not just
                    // this theme's.
                    ThemeDownloadManager.getInstance().cancelAll();
                    PatternThemeDownloader.getInstance().cancelAll();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        downloadDialog = builder.create();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }

    private static void loadImage(ImageView imageView, String imageUrl) {
        // A null or empty URL clears the view's bitmap instead of starting a load.
        if (imageView != null && imageUrl != null && imageUrl.length() > 0) {
            // The image loader loads the URL asynchronously into the view using the shared default
            // display options.
            ImageLoader.getInstance().displayImage(imageUrl, imageView, DisplayOptions.getDefaultOptions(), null, null);
        } else {
            imageView.setImageBitmap(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the preview's bitmap when the window detaches; previewImage is the view the
        // preview builder last created.
        recycleImage(previewImage);
    }

    /**
     * Shows the blurBackground setting; a change saves it and copies the current theme's
     * wallpaper again, blurred or not.
     */
    public static void setupBlurSwitch(SwitchButton blurSwitch) {
        // The switch shows false when the preference has never been saved.
        blurSwitch.setChecked(PrefsHelper.getBoolean(AppConstants.blurBackground, false));
        blurSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(AppConstants.blurBackground, isChecked);
                // The wallpaper copy runs right after the preference is written, so the copy sees
                // the new blur value.
                ThemeFileUtils.copyThemeWallpaper();
            }
        });
    }

    public static void recycleImage(ImageView imageView) {
        // Recycles only a bitmap held by a BitmapDrawable that is not already recycled. Other
        // drawables and a null view are left untouched.
        if (imageView == null)
            return;

        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Used when a theme is or becomes downloaded: the button text switches to "use it" and the
     * button background to the use shape.
     */
    private void showUseState() {
        actionButton.setText(getResources().getString(R.string.use_it));

        buttonBackground.setBackgroundResource(R.drawable.shape_button_use);
    }

    /**
     * The parameter shadows the adPulled field; dispatchTouchEvent passes the field, and the type
     * 3 event passes true. Each animation measures its distance from the current margin so that it
     * ends exactly at -adOffset or 0.
     */
    private void toggleAd(boolean adPulled) {
        if (adAnimating || adView == null) {
            return;
        }
        int offset = adOffset;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
        if (lp != null) {
            try {
                int curTopMargin = lp.topMargin;
                // Hiding from margin -120 with adOffset 683 passes 563, so animateAdOut moves from
                // -120 to -683.
                if (adPulled) {
                    //藏回去
                    animateAdOut(curTopMargin + offset);
                } else {
                    //拉出来
                    animateAdIn(curTopMargin);
                }
            } catch (Exception ignore) {}
        }
    }

    private void animateAdIn(final int adTotalOffsetY) {
        if (adAnimating || adView == null) {
            return;
        }
        adView.clearAnimation();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
        final int startMargin = lp.topMargin;
        ValueAnimator va;
        // Animates a positive distance. Each frame adds the animated value to the starting margin,
        // moving the panel downward.
        va = ValueAnimator.ofFloat(0, Math.abs(adTotalOffsetY));
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (adView != null) {
                    Float value = (Float) animation.getAnimatedValue();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
                    lp.topMargin = (int) (startMargin + value);
                    adView.setLayoutParams(lp);
                }
            }
        });

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Set at start and cleared at end; toggleAd and both animate methods return early
                // while it is set.
                adAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                adAnimating = false;
                adPulled = true;
                if (adView != null) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
                    // The end state is forced to 0, which is fully shown, so rounding of the
                    // animated values cannot leave a gap.
                    lp.topMargin = 0;
                    adView.setLayoutParams(lp);

                    // The ad view is registered only the first time a pull reaches the fully shown
                    // position.
                    if (adFirstShow) {
                        adView.registerAdView();
                        adFirstShow = false;
                    }
                }

                try {
                    FlurryAgent.logEvent("ThemeDetailAdPullShow_拉下广告");
                } catch (Exception ignore) {}
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        va.setDuration(200);
        va.start();
    }

    private void animateAdOut(final int adTotalOffsetY) {
        if (adAnimating || adView == null) {
            return;
        }
        adView.clearAnimation();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
        final int startMargin = lp.topMargin;
        ValueAnimator va;
        // Same animation as animateAdIn, but the value is subtracted, so the panel moves upward.
        va = ValueAnimator.ofFloat(0, Math.abs(adTotalOffsetY));
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (adView != null) {
                    Float value = (Float) animation.getAnimatedValue();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
                    lp.topMargin = (int) (startMargin - value);
                    adView.setLayoutParams(lp);
                }
            }
        });

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                adAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                adAnimating = false;
                adPulled = false;
                if (adView != null) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
                    // Snaps to exactly -adOffset, the hidden position that initAdView set.
                    lp.topMargin = -adOffset;
                    adView.setLayoutParams(lp);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        va.setDuration(200);
        va.start();
    }

    /**
     * GestureDetector's distanceY is positive when the finger moves up, so subtracting it makes
     * the panel follow the finger. The margin is clamped to the range from -adOffset to 0; for
     * example, a margin of -683 with distanceY -50 becomes -633.
     */
    private void scrollAd(float offsetY) {
        try {
            if (adView != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
                int topMargin = lp.topMargin;
                float curAdOffsetY = topMargin;
                curAdOffsetY += (int) -offsetY;
                if (curAdOffsetY <= -adOffset) {
                    curAdOffsetY = -adOffset;
                }
                // A positive margin is capped at 0, so the panel never slides below its fully
                // shown position.
                lp.topMargin = (int) (curAdOffsetY > 0 ? 0 : curAdOffsetY);
                adView.setLayoutParams(lp);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private void initGestureDetector() {
        if (gestureDetector == null) {
            // Created once; dispatchTouchEvent falls back to the plain dispatch when the detector
            // is null.
            gestureDetector = new GestureDetector(this, new GestureScrollListener());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev != null) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    // On finger release after an armed drag, the panel animates in or out
                    // according to the last scroll direction, and the drag is disarmed.
                    if (dragAdReady) {
                        toggleAd(adPulled);
                        dragAdReady = false;
                    }
            }
        }
        if (gestureDetector != null) {
            try {
                // Every event goes to the detector first. When onScroll moves the panel it returns
                // true, and the short-circuit keeps those move events from the views below; all
                // other events still reach them.
                return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from either dispatch reports the event as unhandled.
                return false;
            }
        } else {
            boolean handled = false;
            try {
                handled = super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return handled;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Handles only scrolls: while dragAdReady is set, each scroll moves the panel and records the
     * direction. Every other callback returns false, so taps, presses and flings pass to the
     * normal view dispatch.
     */
    public class GestureScrollListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false for down events lets them reach the views through
            // super.dispatchTouchEvent.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll missing either its starting or current event is ignored.
            if (e1 == null || e2 == null) {
                return false;
            }

            if (dragAdReady) {
                // Dragging up sets adPulled to true, so the release hides the panel; dragging down
                // sets it to false, so the release pulls the panel in.
                if (distanceY > 0) {
                    adPulled = true;
                } else {
                    adPulled = false;
                }
                scrollAd(distanceY);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}

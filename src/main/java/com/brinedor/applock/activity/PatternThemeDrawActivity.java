/*
 * Lets the user draw an unlock pattern styled by the theme id passed in the intent and saves it as
 * the app-lock password. launchForResult packs the extras, then onCreate binds and sizes the
 * views, reads the extras, chooses a wallpaper and installs the listener built in
 * readIntentExtras. In setting mode, two matching drawings of at least four cells are turned into
 * digit strings, encrypted with the stored key and handed to savePattern, which writes the
 * preferences, returns RESULT_OK and finishes. The other branch encrypts the drawing and compares
 * it with savedPassword through checkPattern. drawStep and firstDraw carry state between
 * successive drawings.
 */
package com.brinedor.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.applock.views.AppLockCommWallpaperView;
import com.brinedor.applock.views.AppLockPatternView;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.LockerKeyStore;
import com.brinedor.locker.Utils.BlurUtil;
import com.brinedor.locker.Utils.EncryptUtils;
import com.brinedor.locker.Utils.FontUtil;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.activity.FullscreenActivity;

import java.util.List;

/**
 * 显示PatternView视图的界面
 */
public class PatternThemeDrawActivity extends FullscreenActivity {
    private AppLockCommWallpaperView wallpaperView;
    private AppLockPatternView patternView;
    private TextView tipsText;
    private ImageView cancelButton;
    /**
     * Replaced by readIntentExtras, where a missing extra reads as 0.
     */
    private int themeId = -1;
    private int themeSource = 0;
    private boolean validateMode = false;
    private ImageView backgroundImage;
    private int backgroundColor = 0;
    /**
     * Null when ThemeManager has no pattern theme for themeId, and then the background colour and
     * source stay 0.
     */
    private AppLockPatternThemeInfo themeInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_app_lock_theme_pattern);
        // Used for the success toast in savePattern, which is shown just before finish.
        appContext = getApplicationContext();
        // Views must be bound before readIntentExtras, whose listener writes to tipsText. The
        // lines below use the theme values that readIntentExtras sets.
        bindViewsAndSize();
        readIntentExtras();

        // A non-zero theme colour takes priority in every mode. Otherwise validate mode uses the
        // default wallpaper and setting mode loads the theme's own wallpaper from themeSource.
        if (backgroundColor != 0)
            wallpaperView.setWallpaperBackground(backgroundColor);
        else if (validateMode)
            wallpaperView.loadDefaultWallpaper();
        else
            wallpaperView.loadPatternThemeWallpaper(themeId, themeSource);

        patternView.setPatternStyleByThemeId(themeId);
        // Touch vibration follows the ClickPasswordVibrate preference and is on when the
        // preference is unset.
        patternView.setTactileFeedbackEnabled(PrefsHelper
                .getBoolean("ClickPasswordVibrate", true));
        setUpListeners();
        // Only theme id 4 gets the blurred background, which hides the wallpaper view once it
        // loads.
        if (themeId == 4) {
            loadBlurredBackground();
        }

        // A colour of 0 counts as unset and falls back to white, so fully transparent black cannot
        // be used as the tip colour.
        int tipTextColor = themeInfo != null ? themeInfo.numberInfo.tipTextColor : 0;
        if (tipTextColor != 0) {
            tipsText.setTextColor(tipTextColor);
        } else {
            tipsText.setTextColor(Color.WHITE);
        }
        tipsText.setTypeface(FontUtil.getTypeface(PatternThemeDrawActivity.this));
    }

    private void setUpListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        patternView.setOnPatternListener(patternListener);
    }

    /**
     * Requires the extras bundle that launchForResult builds, because without one getExtras
     * returns null and the first read throws. Missing keys read as 0 or false.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        styleId = extras.getInt("PASSWORD_STYLE_ID");
        themeId = extras.getInt("PASSWORD_SHOW_THEME_ID");
        validateMode = extras.getBoolean("PASSWORD_VALIDATEMODE");
        themeInfo = ThemeManager.getInstance().getPatternThemeInfo(themeId);
        if (themeInfo != null) {
            backgroundColor = themeInfo.colorbg;
            themeSource = themeInfo.fromType;
        }
        // Kept in a field so setUpListeners, which onCreate calls after this method, can hand it
        // to the pattern view.
        patternListener = new AppLockPatternView.OnPatternListener() {

            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternDetected(List<AppLockPatternView.Cell> pattern) {
                // In the setting flow, drawStep 0 records the first drawing and drawStep 1
                // compares the second. A drawing of fewer than 4 cells only shows a hint and
                // leaves the step unchanged.
                if (settingMode) {
                    if (pattern.size() < 4) {
                        if (patternListener != null) {
                            tipsText.setText(getResources().getString(R.string.least_four));
                        }
                    } else {
                        if (drawStep == 0) {
                            firstDraw = patternToString(pattern);
                            if (patternListener != null) {

                                tipsText.setText(getResources().getString(R.string.again_draw));

                            }
                            drawStep++;
                        } else if (drawStep == 1) {
                            // Drawings are compared as digit strings, so the same three diagonal
                            // cells give "048" both times. A match is encrypted, stripped of
                            // spaces and newlines just as checkPattern strips its input, and
                            // saved, and savePattern then finishes the activity.
                            if (firstDraw.equals(patternToString(pattern))) {
                                if (patternListener != null) {
                                    tipsText.setText(getResources().getString(R.string.draw_password_success));
                                    String toSave = patternToString(pattern);
                                    String key = loadStoredKey();
                                    String result = EncryptUtils.encrypt(key, toSave);
                                    result = result.replace(" ", "");
                                    result = result.replace("\n", "");
                                    savePattern(result);
                                }
                                drawStep = 0;
                            } else {
                                if (patternListener != null) {

                                    tipsText.setText(getResources().getString(R.string.diff_again_draw));

                                }
                                // A mismatch keeps step 1, so the next drawing is compared with
                                // the same first drawing instead of starting over.
                                drawStep = 1;
                            }
                        }
                    }
                } else {
                    // In the checking flow, patternCorrect records the result, and a mismatch also
                    // shows the failure hint.
                    String checkPattern = patternToString(pattern);
                    if (checkPattern(checkPattern)) {
                        if (patternListener != null) {
                            patternCorrect = true;
                        }
                    } else {
                        if (patternListener != null) {

                            tipsText.setText(getResources().getString(R.string.draw_password_unsuccess));
                        }
                        if (patternListener != null) {
                            patternCorrect = false;
                        }
                    }

                }
                // Every detected drawing is cleared, whether it was accepted, rejected or too
                // short.
                patternView.clearPattern();
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<AppLockPatternView.Cell> pattern) {

            }
        };
    }

    /**
     * The pattern grid is square. Its side starts at 260 dp, becomes 300 dp on screens wider than
     * 720 px, and becomes 3/5 of the screen width when the screen is more than twice that side.
     * For example, at 1440 px with 300 dp giving 600 px, 1440 > 1200, so the side is 864 px.
     */
    private void bindViewsAndSize() {
        wallpaperView = (AppLockCommWallpaperView) findViewById(R.id.view_comm_bg);
        patternView = (AppLockPatternView) findViewById(R.id.lockPatternView);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        cancelButton = (ImageView) findViewById(R.id.iv_cancle);
        backgroundImage = (ImageView) findViewById(R.id.img_bg);

        int w = TCommUtil.dip2px(this, 260);
        int sw = TCommUtil.screenWidth(this);
        if (sw > 720) {
            w = TCommUtil.dip2px(this, 300);
        }
        if (sw > w * 2) {
            w = sw * 3 / 5;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) patternView.getLayoutParams();
        params.width = w;
        params.height = w;
        params.bottomMargin = TCommUtil.dip2px(this, 70);
        patternView.setLayoutParams(params);
    }

    private AppLockPatternView.OnPatternListener patternListener;
    // =========================Password==================================
    private int styleId, drawStep = 0;
    private boolean settingMode = true;
    /**
     * firstDraw holds the first drawing's digit string between the two callbacks.
     */
    private String firstDraw = "", savedPassword = "";
    private boolean patternCorrect = false;
    private Context appContext;

    /**
     * Stores the arguments under the keys readIntentExtras reads and starts the activity for a
     * result, so the caller receives RESULT_OK after a pattern is saved.
     */
    public static void launchForResult(Activity context, int passwordStyleId,
                                       boolean validMode, int requestCode, int themeId, boolean fromAssets) {
        Intent intent = new Intent(context, PatternThemeDrawActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("PASSWORD_STYLE_ID", passwordStyleId);
        bundle.putInt("PASSWORD_SHOW_THEME_ID", themeId);
        bundle.putBoolean("PASSWORD_VALIDATEMODE", validMode);
        bundle.putBoolean("FROM_ASSETS", fromAssets);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
    }

    /**
     * Maps each cell of the 3 x 3 grid to row * 3 + column, a single digit from 0 to 8, so the
     * string length equals the cell count. For example, cells (0,0), (1,1), (2,2) give "048", and
     * a null list gives an empty string.
     */
    public static String patternToString(List<AppLockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();
        StringBuilder res = new StringBuilder(patternSize);
        for (int i = 0; i < patternSize; i++) {
            AppLockPatternView.Cell dot = pattern.get(i);
            res.append(dot.getRow() * 3 + dot.getColumn());
        }
        return res.toString();
    }

    private String loadStoredKey() {

        return LockerKeyStore.getKey("PASSWORD_KEY");
    }

    private void savePattern(String encryptedPattern) {

        // This check must run before the theme id is stored below, because afterwards it would
        // compare the id with itself. With no stored id, the default -1 makes the first save
        // broadcast for any themeId other than -1.
        if (PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1) != themeId) {
            Intent intent = new Intent();
            intent.setAction(AppConstants.usePasswordThemeDone);
            sendBroadcast(intent);
        }
        PrefsHelper.putString(AppConstants.appLockCurrentPassword, encryptedPattern);
        // password type of a pattern
        styleId = 1;
        PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, styleId);
        PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, themeId);
        ThemeFileUtils.copyThemeWallpaper();
        Toast.makeText(appContext, getResources().getString(R.string.set_pattern_password_success), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    /**
     * Compares in encrypted form, using the same key and whitespace stripping as saving. An empty
     * pattern or an empty savedPassword returns false without encrypting.
     */
    private boolean checkPattern(String pattern) {

        if (!TextUtils.isEmpty(savedPassword) && !TextUtils.isEmpty(pattern)) {
            String key = loadStoredKey();
            String encrypted = EncryptUtils.encrypt(key, pattern);
            encrypted = encrypted.replace(" ", "");
            encrypted = encrypted.replace("\n", "");
            if (encrypted.equals(savedPassword)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Uses the same fade-out exit as savePattern.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    private void loadBlurredBackground() {
        // Posted to the image view, so decoding and blurring run later from the main thread's
        // queue instead of inside onCreate.
        backgroundImage.post(new Runnable() {

            @Override
            public void run() {
                try {
                    Bitmap srcBmp = BitmapFactory.decodeResource(
                            getResources(), R.drawable.icon_locker);
                    // If decoding or blurring yields null or throws, nothing changes and the
                    // wallpaper view stays visible.
                    if (srcBmp != null) {
                        Bitmap blurBmp = BlurUtil.blur(
                                PatternThemeDrawActivity.this, srcBmp, 50);
                        if (blurBmp != null) {
                            int sw = TCommUtil
                                    .screenWidth(PatternThemeDrawActivity.this);
                            int sh = TCommUtil
                                    .screenHeight(PatternThemeDrawActivity.this);
                            // The negative margins turn the image into a 3 * sh square centered on
                            // the screen. For example, with sw 1080 and sh 1920, offset = 2880 - 540
                            // = 2340, so the width is 1080 + 4680 = 5760 and the height is 3 * 1920
                            // = 5760.
                            int offset = (int) (1.5 * sh - 0.5 * sw);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundImage
                                    .getLayoutParams();
                            params.leftMargin = -offset;
                            params.rightMargin = -offset;
                            params.topMargin = -sh;
                            params.bottomMargin = -sh;
                            backgroundImage.setLayoutParams(params);
                            backgroundImage
                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);
                            backgroundImage.setImageBitmap(blurBmp);
                            wallpaperView.setVisibility(View.GONE);
                            backgroundImage.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}

/*
 * The main menu screen. onCreate sets the layout, blurs the background and sets the title font,
 * then places the set-up block and the second row by screen height, wires six menu tiles to one
 * click listener, and clears some cached theme images on the first run. A tile click plays its
 * button's animation, then opens a screen 100 ms later. The password tile opens the password
 * screen in verify mode when a password is stored, and onActivityResult then opens set mode.
 * Pressing back twice within two seconds finishes the activity and releases the wallpaper,
 * location and image-cache state.
 */
package com.brinedor.locker.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.brinedor.applock.activity.AppLockPasswordDetailsActivity;
import com.brinedor.applock.activity.AppLockSetUpActivity;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.FontUtil;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.location.LocationManager;
import com.brinedor.locker.theme.ThemeManager;
import com.brinedor.locker.views.CustomButtonView;
import com.brinedor.locker.wallpaper.WallpaperActivity;
import com.brinedor.locker.wallpaper.WallpaperCleaner;
import com.brinedor.locker.wallpaper.views.WallPaperBlurView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MainActivity extends FullscreenActivity {

    private RelativeLayout themeLayout, wallpaperLayout, passwordLayout, settingLayout, helpLayout, informLayout;
    private CustomButtonView themeButton, wallpaperButton, passwordButton, settingButton, helpButton, informButton;
    private MenuClickListener clickListener;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast instead of exiting.
     */
    private long lastBackPressTime;


    private LinearLayout setUpLayout;
    private LinearLayout row2Layout;

    /**
     * Request code for the password check. onActivityResult must compare against
     * this.requestCode, because its parameter has the same name and hides this field.
     */
    final private int requestCode = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_main);

        WallPaperBlurView mBlurView = (WallPaperBlurView) findViewById(R.id.blur_bg);
        mBlurView.applyBlur();

        TextView txtLocker = (TextView) findViewById(R.id.txtlocker);
        Typeface mHelveticaNeue = FontUtil.getTypeface(this, "fonts/Helvetica_LT_23_Ultra_Light_Extended.ttf");
        txtLocker.setTypeface(mHelveticaNeue);

        // These steps run after the layout is set, because each one looks up views in it.
        layoutSetUp();
        layoutRowTwo();
        bindMenuViews();
        initPlaceholder();

        warmUpThemeImages();

    }

    /**
     * Counts app opens. On the first run it also removes the disk-cache entries for the icon and
     * wallpaper of themes 0, 2 and 4, so the next load of those asset URIs does not come from the
     * old cache.
     */
    private void warmUpThemeImages() {
        // The stored count defaults to 0, so the first open stores 1. The value is read and then
        // written back, and it grows by one on each onCreate.
        int openAppCount = PrefsHelper.getInt("appOpenedTimesLocker", 0) + 1;
        PrefsHelper.putInt("appOpenedTimesLocker", openAppCount);
        int refreshKey = PrefsHelper.getInt("refreshNewThemeKey", 0);
        // The key goes from 0 to 1 on the first pass, so this block runs only once for a given set
        // of stored preferences.
        if (refreshKey < 1) {
            refreshKey++;
            PrefsHelper.putInt("refreshNewThemeKey", refreshKey);

            //theme 0
            ImageLoader.getInstance().getDiskCache().remove("assets://theme_0/theme_0_icon.jpg");
            ImageLoader.getInstance().getDiskCache().remove("assets://theme_0/wallpaper.jpg");

            //theme 2
            ImageLoader.getInstance().getDiskCache().remove("assets://theme_2/theme_2_icon.jpg");
            ImageLoader.getInstance().getDiskCache().remove("assets://theme_2/wallpaper.jpg");

            //theme 4
            ImageLoader.getInstance().getDiskCache().remove("assets://theme_4/theme_4_icon.jpg");
            ImageLoader.getInstance().getDiskCache().remove("assets://theme_4/wallpaper.jpg");
        }
    }

    private void initPlaceholder() {

    }

    /**
     * The listener is set on the tile layouts, so their ids drive the switch in MenuClickListener.
     * The buttons are kept only so their click animation can be played.
     */
    private void bindMenuViews() {
        themeLayout = (RelativeLayout) findViewById(R.id.lin_click_theme);
        wallpaperLayout = (RelativeLayout) findViewById(R.id.lin_click_wallpaper);
        passwordLayout = (RelativeLayout) findViewById(R.id.lin_click_password);
        settingLayout = (RelativeLayout) findViewById(R.id.lin_click_setting);
        helpLayout = (RelativeLayout) findViewById(R.id.lin_click_help);
        informLayout = (RelativeLayout) findViewById(R.id.lin_click_inform);
        themeButton = (CustomButtonView) findViewById(R.id.btn_theme);
        wallpaperButton = (CustomButtonView) findViewById(R.id.btn_wallpaper);
        passwordButton = (CustomButtonView) findViewById(R.id.btn_password);
        settingButton = (CustomButtonView) findViewById(R.id.btn_setting);
        helpButton = (CustomButtonView) findViewById(R.id.btn_help);
        informButton = (CustomButtonView) findViewById(R.id.btn_inform);

        clickListener = new MenuClickListener();

        themeLayout.setOnClickListener(clickListener);
        wallpaperLayout.setOnClickListener(clickListener);
        passwordLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        helpLayout.setOnClickListener(clickListener);
        informLayout.setOnClickListener(clickListener);
    }

    private void openThemes() {
        Intent i = new Intent(this, ThemesActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
    }

    private void openWallpaper() {
        Intent i = new Intent(this, WallpaperActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
    }

    private void openPassword() {
        // With no current theme the user only sees a toast, and the password screen is not opened.
        if (ThemeManager.getInstance().getCurrentThemeInfo() == null) {
            Toast.makeText(this, getResources().getString(R.string.choose_a_theme), Toast.LENGTH_SHORT).show();
        } else {
            // With no password stored the password screen opens in set mode directly. A stored
            // password of any type is first checked in verify mode for a result.
            if (PrefsHelper.getString(AppConstants.appLockCurrentPassword, "").isEmpty()) {
                launchPasswordDetails(false, 101);
            } else {
                launchPasswordDetails(true, requestCode);
            }
        }
    }

    /**
     * The password screen for the current password type and id, in verify or set mode.
     */
    private void launchPasswordDetails(boolean validateMode, int code) {
        // The stored password type and id are passed with defaults of 0. Set mode always uses
        // request code 101, and verify mode uses the requestCode field.
        AppLockPasswordDetailsActivity.launch(this, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, 0), validateMode, code, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, 0), true, false, false);
    }

    private void openSetUp() {
        Intent i = new Intent(this, AppLockSetUpActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.center_scale_in, R.anim.hold);

    }

    private void openHelp() {
        Intent i = new Intent(this, HelpActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
    }

    private void openNotificationSet() {
        Intent i = new Intent(this, NotificationSetActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the verify request leads on to the set mode. A cancel leaves the
        // user on this screen.
        if (resultCode == RESULT_OK) {
            // The field is 100 and set mode is launched with 101. A result from set mode therefore
            // fails this test, and set mode is not reopened in a loop.
            if (requestCode == this.requestCode) {
                launchPasswordDetails(false, 101);
            }
        }
    }

    /**
     * Picks the action from the id of the tapped tile. It animates the matching button, then posts
     * the screen change on a new Handler, which uses the looper of the UI thread that calls
     * onClick. This gives the animation 100 ms before the next screen starts.
     */
    public class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lin_click_theme:
                    themeButton.playClickAnimation();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openThemes();
                        }
                    }, 100);
                    break;
                case R.id.lin_click_wallpaper:
                    wallpaperButton.playClickAnimation();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openWallpaper();
                        }
                    }, 100);
                    break;
                case R.id.lin_click_password:
                    passwordButton.playClickAnimation();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openPassword();
                        }
                    }, 100);
                    break;
                case R.id.lin_click_setting:
                    settingButton.playClickAnimation();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openSetUp();
                        }
                    }, 100);
                    break;
                case R.id.lin_click_help:
                    helpButton.playClickAnimation();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openHelp();
                        }
                    }, 100);
                    break;
                case R.id.lin_click_inform:
                    informButton.playClickAnimation();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openNotificationSet();
                        }
                    }, 100);
                    break;
                // Ids that are not tiles are ignored.
                default:
                    break;
            }

        }
    }

    /**
     * Places the second row below the set-up block, with a top margin of a quarter of the space
     * left in the lower half after two 120 dp items. For example, a 1920 px screen at density 3
     * gives (960 - 2*360) / 4 = 60 px. Integer division drops any remainder, and the margin
     * becomes negative if two items are taller than half the screen.
     */
    private void layoutRowTwo() {
        row2Layout = (LinearLayout) findViewById(R.id.lin_row2);
        int screenHeight = DisplayUtils.getScreenHeight(this);
        float itemSize = 120; //dp
        int topMargin = (screenHeight / 2 - DisplayUtils.dip2px(this, itemSize) * 2) / 4;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        int sideMargin = DisplayUtils.dip2px(this, 20);
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;

        row2Layout.setLayoutParams(params);

    }

    /**
     * Starts the set-up block at half the screen height, for example 960 px on a 1920 px screen.
     * The params class has to match the type of the parent layout.
     */
    private void layoutSetUp() {
        setUpLayout = (LinearLayout) findViewById(R.id.lin_set_up);
        int screenHeight = DisplayUtils.getScreenHeight(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = screenHeight / 2;
        setUpLayout.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        Log.v("MainActivity", "MainActivity    onDestroy");
        super.onDestroy();

    }

    /**
     * Finishes the activity first, then releases the wallpaper, location and in-memory image-cache
     * state. Any exception is printed and ignored, so the closing transition below is still
     * applied.
     */
    private void exitApp() {
        finish();
        try {
            WallpaperCleaner.clean();
            LocationManager.destroyInstance();
            ImageLoader.getInstance().clearMemoryCache();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at 10000 ms shows the toast and records 10000. A press at 11500
            // ms is only 1500 ms later, so it exits. A press at 12500 ms is 2500 ms later, so it
            // shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}

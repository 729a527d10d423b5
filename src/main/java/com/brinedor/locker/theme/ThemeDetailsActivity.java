/*
 * Shows a full-screen preview of one theme and applies it. onCreate reads the ThemeInfo extra and
 * builds the face through ThemeViewFactory at screen width. It loads the wallpaper under it,
 * because nothing else sits behind the preview here. Pressing use records the theme, stores it as
 * current, tells listeners by broadcast, starts the lock screen and closes with a fade.
 */
package com.brinedor.locker.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cm.security.smart.applock.R;

import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.service.LockerService;
import com.brinedor.locker.theme.views.ThemeBaseView;
import com.brinedor.locker.theme.views.ThemeViewFactory;
import com.brinedor.locker.theme.views.model.ThemeInfo;

/**
 * Preview of one lock-screen theme (Serializable extra "ThemeInfo") with a button to use it.
 */
public class ThemeDetailsActivity extends FullscreenActivity {

    private ThemeInfo themeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_theme_details);

        themeInfo = (ThemeInfo) getIntent().getSerializableExtra("ThemeInfo");
        // Without a theme there is nothing to preview or apply, so the activity ends before any
        // view is looked up.
        if (themeInfo == null) {
            finish();
            return;
        }

        FrameLayout themeLayout = (FrameLayout) findViewById(R.id.theme_layout);
        ThemeBaseView preview = ThemeViewFactory.createThemeView(this, themeInfo,
                getResources().getDisplayMetrics().widthPixels);
        // createThemeView only returns null for a null theme, which was already ruled out above.
        // The check still guards the wallpaper load and the addView.
        if (preview != null) {
            ThemeViewFactory.loadWallpaper(preview, themeInfo, getResources().getDisplayMetrics().widthPixels);
            themeLayout.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        Button useButton = (Button) findViewById(R.id.btn_use);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useTheme();
            }
        });

        ImageView cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void useTheme() {
        // Recorded before the pref is set, so ThemeManager.getCurrentThemeInfo can find an online
        // theme by the new ID. Bundled or already-known themes are left as they are.
        ThemeManager.getInstance().addTheme(themeInfo);
        PrefsHelper.putInt(AppConstants.currentThemeId, themeInfo.themeId);
        sendBroadcast(new Intent(AppConstants.themeUseAction));
        // Nothing else starts the lock screen; it stops itself while LOCKER_OPEN_KEY is off.
        LockerService.startLocker(this);
        finish();
        // Called after finish so the closing uses these animations instead of the default ones.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Gives the cancel icon and the system back key the same fade-out.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }
}

/*
 * Final onboarding step that asks for usage access and, on some device brands, window access
 * before turning the lock on. The go button treats permission as granted when the device lacks
 * usage stats support; otherwise it requires usage access and shows the permission dialog again
 * without it. On success it starts the lock service, stops the notice service, stores the setup
 * flags, opens MainActivity and finishes the earlier guide screens and itself. The two setting
 * rows open system or vendor permission screens, then start a tip screen 500 ms later.
 */
package com.brinedor.applock.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.flurry.android.FlurryAgent;
import com.brinedor.applock.AppLockNoticeService;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.views.Step3Dialog;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.Utils.DeviceUtils;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.ViewUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.activity.AccessTipActivity;
import com.brinedor.locker.activity.FullscreenActivity;

import java.util.HashMap;

public class AppLockNotificationActivity extends FullscreenActivity {

    private RelativeLayout windowSettingLayout;
    private RelativeLayout usageSettingLayout;
    private Button goButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_notification);
        setupGoButton();
        setupWindowSettingLayout();
        setupUsageSettingLayout();
    }

    private void setupGoButton() {
        goButton = (Button) findViewById(R.id.btn_go_covermain);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean permissionGranted;
                // Usage access is required only where usage stats exist; elsewhere the check
                // passes.
                if (DeviceUtils.isUsageStatsAvailable(AppLockNotificationActivity.this)) {
                    permissionGranted = DeviceUtils.hasUsageAccess(AppLockNotificationActivity.this);
                } else {
                    permissionGranted = true;
                }

                if (permissionGranted) {
                    int selectedCount = 0;
                    // Reads the lock count from the selection screen's live instance if it still
                    // exists, and logs 0 otherwise. Logging failures are swallowed so they cannot
                    // stop the setup below.
                    try {
                        if (DefaultToSelectActivity.activeInstance != null)
                            selectedCount = DefaultToSelectActivity.activeInstance.selectedCount;
                        HashMap<String, String> parms = new HashMap<String, String>();
                        parms.put("LockAppCount", String.valueOf(selectedCount));
                        parms.put("authority", "true");
                        FlurryAgent.logEvent("User_finish_guide_完成导览页", parms);
                        FlurryAgent.logEvent("User_guide_authority_finish_导览页第三步_授权完成");
                    } catch (Exception e) {
                    }

                    // These steps switch the lock on. The flag and both prefs are written before
                    // MainActivity is started.
                    LockerApplication.passwordAsked = true;
                    AppLockService.start(AppLockNotificationActivity.this);
                    AppLockNoticeService.stop(AppLockNotificationActivity.this);
                    PrefsHelper.putBoolean(AppConstants.initSet, true);
                    PrefsHelper.putBoolean(AppConstants.lockerOpenKey, true);

                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    // Earlier guide screens are closed through their static instances so they are
                    // not left on the back stack behind MainActivity.
                    if (GuideSetupPasswordActivity.instance != null) {
                        GuideSetupPasswordActivity.instance.finish();
                    }

                    if (DefaultToSelectActivity.activeInstance != null) {
                        DefaultToSelectActivity.activeInstance.finish();
                    }

                    AppLockNotificationActivity.this.finish();
                    AppLockNotificationActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

                } else {
                    showPermissionDialog();
                }
            }
        });
    }

    /**
     * The row is hidden unless needsWindowPermission matches, but its click listener is set either
     * way.
     */
    private void setupWindowSettingLayout() {
        this.windowSettingLayout = (RelativeLayout) findViewById(R.id.rel_set_window);
        if (!needsWindowPermission()) {
            windowSettingLayout.setVisibility(View.GONE);
        }
        windowSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String brand = Build.BRAND;
                // First brand: opens its window-access screen, then starts the tip screen 500 ms
                // later so that it launches after the settings screen.
                if (brand.toLowerCase().contains("xiaomi")) {
                    try {
                        ViewUtils.openWindowAccess(view);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AccessTipActivity.startAccessTip(AppLockNotificationActivity.this, "openWindowAccess");
                            }
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The second brand also needs the display string prefix. It starts the vendor
                // security screen with this app's package name as an extra.
                if (brand.toLowerCase().contains("meizu") && Build.DISPLAY.startsWith("Flyme OS 4")) {
                    // open the flyme manager permission dialog
                    Intent localIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                    localIntent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
                    localIntent.putExtra("packageName", AppLockNotificationActivity.this.getPackageName());
                    AppLockNotificationActivity.this.startActivity(localIntent);
                }
            }
        });
    }

    /**
     * Same two checks as the click handler: brand matching ignores case, but the display prefix
     * match is case-sensitive.
     */
    private boolean needsWindowPermission() {
        String brand = Build.BRAND;
        return (brand.toLowerCase().contains("xiaomi")) || (brand.toLowerCase().contains("meizu") && Build.DISPLAY.startsWith("Flyme OS 4"));
    }

    private void setupUsageSettingLayout() {
        usageSettingLayout = (RelativeLayout) findViewById(R.id.rel_set_notification);

        // Where usage stats exist, the dialog is shown at once on creation, before the user
        // touches anything.
        if (!DeviceUtils.isUsageStatsAvailable(this)) {
            usageSettingLayout.setVisibility(View.GONE);
        } else {
            showPermissionDialog();
        }
        usageSettingLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    AppLockNotificationActivity.this.startActivity(intent);
                    // Delayed so the tip screen starts after the usage settings screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AccessTipActivity.startAccessTip(AppLockNotificationActivity.this, "openUsageAccess");
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through its two buttons. It is sized to
     * 85% of the screen width (918 px on a 1080 px screen) and wraps its content height; the
     * window attributes are applied before show.
     */
    private void showPermissionDialog() {
        Step3Dialog.Builder builder = new Step3Dialog.Builder(this);

        String setStr = getResources().getString(R.string.set_now);
        String notSetStr = getResources().getString(R.string.not_set);
        builder.setPositiveButton(setStr, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    AppLockNotificationActivity.this.startActivity(intent);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AccessTipActivity.startAccessTip(AppLockNotificationActivity.this, "openUsageAccess");
                        }
                    }, 500);
                    // Dismissed only after the settings launch succeeds. If startActivity throws,
                    // the exception is printed and the dialog stays open.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        builder.setNegativeButton(notSetStr, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Step3Dialog permissionDialog = builder.create();
        permissionDialog.setCancelable(false);
        getWindowManager();
        Window dialogWindow = permissionDialog.getWindow();
        WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
        dialogParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogParams.width = (int) (DisplayUtils.getScreenWidth(this) * 0.85);
        dialogWindow.setAttributes(dialogParams);
        permissionDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides in the opposite direction to the transition used when setup completes.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}

/*
 * Builds the app-lock settings screen, where onCreate wires each row to a stored preference, a
 * battery setting, the device-admin state or another screen. Most toggles follow one pattern. The
 * switch is seeded from stored state. Tapping its row flips the switch, with animation, based on
 * the stored value. Only the switch's change listener writes the new value back, so a row tap and
 * a direct drag both pass through that listener. The uninstall-prevention switch instead mirrors
 * whether the admin component is active, and a flag set before the admin request lets onRestart
 * resync it on return.
 */
package com.brinedor.applock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.applock.AppLockNoticeService;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.AppLockUnistalledService;
import com.brinedor.applock.battery.core.BatterySettings;
import com.brinedor.comlib.TCommUtil;
import com.brinedor.locker.Utils.CustomToast;
import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.Utils.ViewUtils;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.activity.AccessTipActivity;
import com.brinedor.locker.service.LockerService;
import com.brinedor.locker.switchbutton.SwitchButton;
import com.brinedor.locker.views.CustomStyleDialog;

public class AppLockSetUpActivity extends FullscreenNeedPasswordActivity {


    /**
     * Request code handed to the password-details screen when the password row is tapped.
     */
    public static int PASSWORD_REQUEST_CODE = 102;
    private ImageView cancelButton;
    private SwitchButton showLineSwitch;


    /**
     * Stored password kind: 0, 1 and 2 each pick a label in initPasswordType. The default -1, used
     * when nothing is stored, leaves the label untouched.
     */
    private int passwordType;

    /**
     * Theme id of the current password, defaulting to 0. It is passed unchanged to the
     * password-details screen.
     */
    private int passwordThemeId;

    private SwitchButton randomKeyboardSwitch;

    private RelativeLayout facebookLayout;

    private RelativeLayout chargeLayout;//充电锁屏 总
    private SwitchButton chargeSwitch;///充电锁屏switch

    private RelativeLayout randomKeyboardLayout;//随机键盘总 layout




    /**
     * Every init runs here before onActivityResult or onRestart can fire. Those callbacks rely on
     * switchView, devicePolicyManager and adminComponent being assigned by initAppLockSwitch and
     * initUninstallPrevention.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockapp_set_up);

        initCancelButton();
        initPasswordType();
        initSpecialAccess();
        initAppLockSwitch();
        initVibrationSwitch();
        initInstalledNotify();
        initUninstallPrevention();
        initInstallUninstall();
        initReputation();
        initCharge();
        initVersionInfo();
        initLockModeLayout();
        initShowLine();
        initFacebookLink();
        initRandomKeyboard();

    }

    /**
     * Opens a fixed external web page in whichever app handles ACTION_VIEW for it.
     */
    private void initFacebookLink(){
        facebookLayout = (RelativeLayout)findViewById(R.id.rel_facebook);
        facebookLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                 // Any failure to start the viewer, such as no app handling the link, is
                 // swallowed, so the tap just does nothing.
                 try{
                     Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/ads/ad_choices"));
                     startActivity(browserIntent);
                }catch (Exception e){
                }

            }
        });
    }

    /**
     * Random keyboard toggle, stored under AppConstants.randomKeyboard and off (false) when never
     * set.
     */
    private void initRandomKeyboard(){
        randomKeyboardSwitch = (SwitchButton)findViewById(R.id.switch_random_keyboard);
        randomKeyboardLayout = (RelativeLayout)findViewById(R.id.rl_random_keyboard);

        final boolean isRandom = PrefsHelper.getBoolean(AppConstants.randomKeyboard,false);

        randomKeyboardSwitch.setChecked(isRandom);

        randomKeyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the preference again instead of the captured value, so the row flips
                // whatever the listener last saved rather than the state at creation.
                final boolean isRandom = PrefsHelper.getBoolean(AppConstants.randomKeyboard,false);
                randomKeyboardSwitch.setCheckedAnimated(!isRandom);
            }
        });

        randomKeyboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The only place the random-keyboard preference is written; it runs for both row
                // taps and direct switch drags.
                PrefsHelper.putBoolean(AppConstants.randomKeyboard, isChecked);
            }
        });


    }

    /**
     * Pattern-line toggle, stored under AppConstants.showPatternLine, which defaults to true, so
     * the line is shown until switched off.
     */
    private void initShowLine(){
        showLineSwitch = (SwitchButton) findViewById(R.id.switch_show_line);
        showLineLayout= (RelativeLayout) findViewById(R.id.rl_show_line);

        final boolean isShowLine = PrefsHelper.getBoolean(AppConstants.showPatternLine, true);

        showLineSwitch.setChecked(isShowLine);

        showLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isShowLine = PrefsHelper.getBoolean(AppConstants.showPatternLine, true);
                showLineSwitch.setCheckedAnimated(!isShowLine);
            }
        });
        showLineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean(AppConstants.showPatternLine, isChecked);
            }
        });
    }

    private RelativeLayout lockModeLayout;
    private RelativeLayout showLineLayout;

    /**
     * Opens the lock-timing screen with a scale-in animation while this screen holds in place.
     */
    private void initLockModeLayout() {
        lockModeLayout = (RelativeLayout)findViewById(R.id.app_lock_mode_layout);
        lockModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lockIntent = new Intent(AppLockSetUpActivity.this,AppLockSettingLockActivity.class);
                startActivity(lockIntent);
                overridePendingTransition(R.anim.center_scale_in,R.anim.hold);
            }
        });
    }


    /**
     * Handles only request code 101. A result other than RESULT_OK puts the app-lock switch back
     * on. RESULT_OK turns locking off: it stores false, unchecks the switch, broadcasts and
     * restarts LockerService.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (resultCode != Activity.RESULT_OK) {
                switchView.setCheckedAnimated(true);
            } else {
                PrefsHelper.putBoolean(AppConstants.lockerOpenKey,false);
                switchView.setCheckedAnimated(false);
                // The broadcast action is the preference key string itself.
                sendBroadcast(new Intent(AppConstants.lockerOpenKey));
                LockerService.restart(AppLockSetUpActivity.this);
            }
        }
    }

    /**
     * Set only just before the add-admin screen is launched. onRestart clears it on the next
     * return, so the switch is resynced once with the real admin state, whether the user accepted
     * or declined.
     */
    private boolean awaitingAdminActivation = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        // The admin request is started with startActivity, not for a result, so returning to this
        // screen is the only point where the outcome is read.
        if (awaitingAdminActivation){
            awaitingAdminActivation = false;
            boolean active = devicePolicyManager.isAdminActive(adminComponent);
            uninstallPreventionSwitch.setChecked(active);
        }
        // The password type and theme may have changed elsewhere (a theme screen) meanwhile.
        initPasswordType();
    }

    private void initCancelButton() {
        cancelButton = (ImageView)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Replaces the default back handling with finish() plus a fade-out, and the cancel button
     * routes here too.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }


    /**
     * 特定机型特殊权限处理
     */
    private LinearLayout specialLayout;
    private RelativeLayout openWindowLayout;
    private RelativeLayout bootStartLayout;

    /**
     * Picks which permission screen the window row opens. It is true only when the first brand
     * check matched and the second did not.
     */
    private boolean useXiaomiAccess = false;
    @SuppressLint("DefaultLocale")
    private void initSpecialAccess() {
        specialLayout = (LinearLayout)findViewById(R.id.special_total_layout);
        openWindowLayout = (RelativeLayout)findViewById(R.id.special_open_window_layout);
        bootStartLayout = (RelativeLayout)findViewById(R.id.special_boot_start_layout);

        // Build.BRAND is lowercased before both checks. The second check runs after the first, so
        // a brand matching both, with a display string starting "Flyme OS 4", ends with
        // useXiaomiAccess false. When neither matches, the section keeps the visibility the layout
        // gives it.
        String manufacturer = Build.BRAND;
        if (manufacturer.toLowerCase().contains("xiaomi")) {
            specialLayout.setVisibility(View.VISIBLE);
            useXiaomiAccess = true;
        }

        // Under this match only the window row is offered; the boot-start row is hidden.
        if (manufacturer.toLowerCase().contains("meizu") && Build.DISPLAY.startsWith("Flyme OS 4")) {
            specialLayout.setVisibility(View.VISIBLE);
            bootStartLayout.setVisibility(View.GONE);
            useXiaomiAccess = false;
        }
        openWindowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (useXiaomiAccess) {
                        ViewUtils.openWindowAccess(v);
                    } else {
                        // Targets an explicit component of a vendor security app and passes this
                        // package's name. If that app is missing, startActivity throws and the
                        // catch below logs it, so no tip is shown.
                        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                        intent.setComponent(new ComponentName("com.meizu.safe","com.meizu.safe.security.AppSecActivity"));
                        intent.putExtra("packageName", getPackageName());
                        startActivity(intent);
                    }

                    // The tip screen is posted 500 ms later, after the settings screen has
                    // started, and is skipped if opening settings threw.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AccessTipActivity.startAccessTip(AppLockSetUpActivity.this,"openWindowAccess");
                        }
                    },500);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bootStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewUtils.openBootStartAccess(AppLockSetUpActivity.this);
                    // Same 500 ms delayed tip as the window row, tagged "bootStartAccess" so the
                    // tip screen knows which permission it describes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AccessTipActivity.startAccessTip(AppLockSetUpActivity.this,"bootStartAccess");
                        }
                    },500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 密码设置
     */
    private TextView passwordTypeText;
    private RelativeLayout updatePasswordLayout;

    /**
     * Runs from onCreate and again from every onRestart. Each run re-reads both prefs, refreshes
     * the label and replaces the row's click listener.
     */
    private void initPasswordType(){
        passwordType = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1);
        // Both values are read here, again on every return (onRestart), and passed on each tap.
        passwordThemeId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, 0);

        passwordTypeText = (TextView)findViewById(R.id.tv_password_type);
        // Only the values 0, 1 and 2 set the label. Any other value, including the default -1,
        // keeps whatever text the view already shows.
        if (passwordType == 0) {
            passwordTypeText.setText(AppLockSetUpActivity.this.getResources().getString(R.string.code_password));
        } else if (passwordType == 1) {
            passwordTypeText.setText(AppLockSetUpActivity.this.getResources().getString(R.string.unlock_pattern));
        } else if (passwordType == 2) {
            passwordTypeText.setText(AppLockSetUpActivity.this.getResources().getString(R.string.custom_password));
        }

        updatePasswordLayout = (RelativeLayout)findViewById(R.id.update_password_layout);
        updatePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the field values as of the latest initPasswordType call, so a change made
                // elsewhere is picked up after returning here.
                AppLockPasswordDetailsActivity.launch(AppLockSetUpActivity.this, passwordType, false, PASSWORD_REQUEST_CODE, passwordThemeId, true, false, false);
            }
        });

    }

    /**
     * 应用锁开关
     */
    private RelativeLayout switchLayout;
    private SwitchButton switchView;

    /**
     * Master app-lock switch, stored under AppConstants.lockerOpenKey and on (true) by default.
     */
    private void initAppLockSwitch() {
        switchView = (SwitchButton) findViewById(R.id.switch_view);
        switchLayout = (RelativeLayout) findViewById(R.id.switch_layout);

        final boolean isLock = PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true);
        switchView.setChecked(isLock);
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isLock = PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true);
                switchView.setCheckedAnimated(!isLock);
            }
        });

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning off stores false, stops the lock service and starts the notice service.
                // The preference is written before the services are touched.
                if (!isChecked) {
                    PrefsHelper.putBoolean(AppConstants.lockerOpenKey, isChecked);
                    AppLockService.stop(AppLockSetUpActivity.this);
                    AppLockNoticeService.start(AppLockSetUpActivity.this);
                } else {
                    // Turning on stores true, stops and then starts the lock service, and stops
                    // the notice service.
                    PrefsHelper.putBoolean(AppConstants.lockerOpenKey, isChecked);
                    AppLockService.stop(AppLockSetUpActivity.this);
                    AppLockService.start(AppLockSetUpActivity.this);
                    AppLockNoticeService.stop(AppLockSetUpActivity.this);
                }
            }
        });
    }

    /**
     * 震动反馈处理
     */
    private RelativeLayout vibrationLayout;
    private SwitchButton vibrationSwitch;
    private void initVibrationSwitch() {
        vibrationSwitch = (SwitchButton) findViewById(R.id.vibration_switch_view);
        vibrationLayout = (RelativeLayout) findViewById(R.id.vibration_layout);


        // Keypress vibration uses the literal key "ClickPasswordVibrate" and is on (true) by
        // default.
        final boolean isVibrationOn = PrefsHelper.getBoolean("ClickPasswordVibrate", true);

        vibrationSwitch.setChecked(isVibrationOn);


        vibrationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isVibrationOn = PrefsHelper.getBoolean("ClickPasswordVibrate", true);
                vibrationSwitch.setCheckedAnimated(!isVibrationOn);
            }
        });

        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean("ClickPasswordVibrate", isChecked);
                if (isChecked) {
                    // The two ignore flags make the confirmation buzz play even when the system or
                    // view haptic setting is off. It fires only when switching on.
                    vibrationSwitch.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING|HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                }
            }
        });
    }

    /**
     * 已安装apk 提示处理
     */
    private RelativeLayout installedNotifyLayout;
    private SwitchButton installedNotifySwitch;
    private void initInstalledNotify() {
        installedNotifySwitch = (SwitchButton) findViewById(R.id.installed_notify_view);
        installedNotifyLayout = (RelativeLayout) findViewById(R.id.installed_notify_layout);

        // Notice for newly installed apps, stored under "OPEN_INSTALLED_NOTIFY" and off (false) by
        // default.
        final boolean isInstallNotify = PrefsHelper.getBoolean("OPEN_INSTALLED_NOTIFY", false);

        installedNotifySwitch.setChecked(isInstallNotify);

        installedNotifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isInstallNotify = PrefsHelper.getBoolean("OPEN_INSTALLED_NOTIFY", false);
                installedNotifySwitch.setCheckedAnimated(!isInstallNotify);
            }
        });

        installedNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean("OPEN_INSTALLED_NOTIFY", isChecked);
            }
        });
    }

    /**
     * 防止卸载
     */
    private RelativeLayout uninstallPreventionLayout;
    private SwitchButton uninstallPreventionSwitch;


    /**
     * Set in initUninstallPrevention and later used by onRestart and the deactivate dialog, so
     * neither may run before onCreate.
     */
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    private void initUninstallPrevention() {
        uninstallPreventionSwitch = (SwitchButton) findViewById(R.id.uninstall_prevention_view);
        uninstallPreventionLayout = (RelativeLayout)findViewById(R.id.uninstall_prevention_layout);

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AppLockUnistalledService.class);

        // The switch starts from the live admin state, not from a preference.
        boolean active = devicePolicyManager.isAdminActive(adminComponent);
        uninstallPreventionSwitch.setChecked(active);

        uninstallPreventionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch from its own current state, since no preference backs this
                // toggle.
                boolean isUninstall = uninstallPreventionSwitch.isChecked();
                uninstallPreventionSwitch.setCheckedAnimated(!isUninstall);
            }
        });


        uninstallPreventionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SuppressLint("NewApi")
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When checking while admin is inactive, the flag is raised and the system
                // add-admin screen opens. The switch stays checked until onRestart replaces it
                // with the real state. Checking while admin is already active does nothing.
                if (isChecked) {
                    if (!devicePolicyManager.isAdminActive(adminComponent)) {
                        awaitingAdminActivation = true;
                        startAdminRequest(adminComponent);
                    }
                }else {
                    if (devicePolicyManager.isAdminActive(adminComponent)) {
                        showDeactivateAdminDialog();
                    }
                }
            }
        });
    }

    /**
     * 防止安装卸载
     */
    private RelativeLayout installUninstallLayout;
    private SwitchButton installUninstallSwitch;
    private void initInstallUninstall() {
        installUninstallSwitch = (SwitchButton) findViewById(R.id.install_uninstall_view);
        installUninstallLayout = (RelativeLayout)findViewById(R.id.install_uninstall_layout);

        // Install/uninstall prevention, stored under "PREVENT_INSTALL_UNINSTALL" and off (false)
        // by default.
        final boolean open = PrefsHelper.getBoolean("PREVENT_INSTALL_UNINSTALL", false);
        
        installUninstallSwitch.setChecked(open);

        installUninstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean open = PrefsHelper.getBoolean("PREVENT_INSTALL_UNINSTALL", false);
                installUninstallSwitch.setCheckedAnimated(!open);
            }
        });

        installUninstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.putBoolean("PREVENT_INSTALL_UNINSTALL", isChecked);
            }
        });
    }

    /**
     * Launches the system add-admin screen for the given component. The user's answer is learned
     * only through isAdminActive in onRestart.
     */
    private void startAdminRequest(ComponentName adminComponent) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        startActivity(intent);
    }

    /**
     * 版本信息
     */
    private RelativeLayout versionLayout;
    /**
     * Shows the version with a "v" prefix placed into the localized version_information format
     * string.
     */
    private void initVersionInfo(){
        versionLayout = (RelativeLayout)findViewById(R.id.version_number_layout);
        TextView versionText = (TextView)findViewById(R.id.version_number);
        String versionStr = String.format(AppLockSetUpActivity.this.getResources().getString(R.string.version_information), "v" + TCommUtil.getVersion(this));
        if (!TextUtils.isEmpty(versionStr))
            versionText.setText(versionStr);

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url  = DisplayUtils.getAppStoreLink(AppLockSetUpActivity.this);
                // The row reacts only when the store app is installed; otherwise the tap does
                // nothing.
                if (isPlayStoreInstalled()) {
                    DisplayUtils.openMarket(url,AppLockSetUpActivity.this);
                }
            }
        });
    }

    /**
     * reputation
     */
    private RelativeLayout bestReputationLayout;
    /**
     * When the store app is present, the store page opens and the toast is shown only if
     * openMarket reports success. Without the store app, the same link opens as a URL and the
     * toast is always shown.
     */
    private void initReputation() {
        bestReputationLayout = (RelativeLayout) findViewById(R.id.best_reputation);
        bestReputationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url  = DisplayUtils.getAppStoreLink(AppLockSetUpActivity.this);
                if (isPlayStoreInstalled()) {
                    if (DisplayUtils.openMarket(url, AppLockSetUpActivity.this)) {
                        showDelayedToast(AppLockSetUpActivity.this);
                    }
                } else {
                    DisplayUtils.openUrl(AppLockSetUpActivity.this, url);
                    showDelayedToast(AppLockSetUpActivity.this);
                }
            }
        });
    }

    /**
     * True when the package "com.android.vending" is installed. It decides between the store and
     * the web link.
     */
    private boolean isPlayStoreInstalled() {
        return DisplayUtils.isAppInstalled(this, "com.android.vending");
    }


    /**
     * Shows the custom toast 1000 ms later. The Handler is created on the calling thread, which is
     * the UI thread for the click listeners that call this.
     */
    private void showDelayedToast(final Context context){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new CustomToast(context).show();
            }
        },1000);
    }

    /**
     * 取消激活管理员弹出框
     */
    private CustomStyleDialog dialog = null;
    /**
     * Non-cancelable confirmation before removing device admin, so the user must pick a button,
     * and each button settles the switch state.
     */
    private void showDeactivateAdminDialog(){
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
        builder.setTitle(AppLockSetUpActivity.this.getResources().getString(R.string.device_administrator));
        builder.setMessage(AppLockSetUpActivity.this.getResources().getString(R.string.deactivated_administrator));
        builder.setNegativeButton(AppLockSetUpActivity.this.getResources().getString(R.string.cance), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel puts the switch back on, because admin is still active.
                uninstallPreventionSwitch.setChecked(true);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppLockSetUpActivity.this.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Re-checks the admin state before removal, since it may have changed while
                    // the dialog was open. Errors from removal are logged and the dialog still
                    // closes.
                    if (devicePolicyManager.isAdminActive(adminComponent)) {
                        devicePolicyManager.removeActiveAdmin(adminComponent);
                        uninstallPreventionSwitch.setChecked(false);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Charging lock-screen toggle, stored through BatterySettings under "showLockScreen" instead
     * of PrefsHelper.
     */
    private void initCharge() {
        chargeLayout = (RelativeLayout)findViewById(R.id.re_charge);
        chargeSwitch = (SwitchButton) findViewById(R.id.switch_charge);
        try {
            // If reading the flag throws, the switch keeps its layout default and the screen still
            // opens.
            chargeSwitch.setChecked(BatterySettings.getSettingFlag(AppLockSetUpActivity.this, "showLockScreen"));
        } catch (Throwable e) { }
        chargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isCharge = BatterySettings.getSettingFlag(AppLockSetUpActivity.this, "showLockScreen");
                chargeSwitch.setCheckedAnimated(!isCharge);
            }
        });
        chargeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // A failed save is logged only, so the switch can then disagree with the
                    // stored flag.
                    BatterySettings.saveSettingFlag(AppLockSetUpActivity.this, "showLockScreen", isChecked);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

/*
 * Exercises AppLockSetUpActivity through clicks, using an ActivityController to imitate leaving
 * for another screen and coming back. Uninstall protection is followed through the whole
 * device-admin round trip: the request intent, a decline, an acceptance, then removal after
 * confirmation. Acceptance is simulated by marking the admin active in the shadow
 * DevicePolicyManager and handing the enabled broadcast to the receiver the manifest declares.
 * Another test changes the stored password while the screen is stopped and expects the row to
 * follow on resume. The last clicks each settings row once and checks the preference or service
 * change it makes.
 */
package com.brinedor.applock.activity;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brinedor.applock.AppLockNoticeService;
import com.brinedor.applock.AppLockService;
import com.brinedor.applock.AppLockUnistalledService;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LockInput.chooseCodeInGuide;
import static com.brinedor.applock.LockInput.choosePatternInGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uninstall protection and the settings rows on the app lock's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSetUpActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uninstallProtectionAsksForDeviceAdminAndRemovesIt() throws Exception {
        ActivityController<AppLockSetUpActivity> controller =
                Robolectric.buildActivity(AppLockSetUpActivity.class).setup();
        AppLockSetUpActivity activity = controller.get();
        CompoundButton uninstallSwitch = activity.findViewById(R.id.uninstall_prevention_view);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The admin component is AppLockUnistalledService; the request intent must carry exactly
        // this component as its extra.
        ComponentName admin = new ComponentName(app, AppLockUnistalledService.class);
        assertFalse(uninstallSwitch.isChecked());

        // Declined at the system screen: the switch goes back off on return.
        activity.findViewById(R.id.uninstall_prevention_layout).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Running the return path with no admin activated checks that resume itself turns the
        // switch back off, with no activity result delivered.
        controller.pause().stop().restart().start().resume();
        assertFalse(uninstallSwitch.isChecked());

        // Accepted: the system makes the receiver an admin and tells it so.
        activity.findViewById(R.id.uninstall_prevention_layout).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());
        // The admin is marked active and the enabled broadcast delivered before resume, the order
        // a real acceptance produces; the switch and deviceAdminExtra are then checked together.
        shadowOf(dpm).setActiveAdmin(admin);
        deliverToAdminReceiver(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        controller.pause().stop().restart().start().resume();
        assertTrue(uninstallSwitch.isChecked());
        assertTrue(PrefsHelper.getBoolean(AppConstants.deviceAdminExtra, false));

        // Switched off and confirmed: the admin is removed.
        activity.findViewById(R.id.uninstall_prevention_layout).performClick();
        // With the admin active, the same row asks for confirmation instead of starting the
        // request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Turn off the device administrator?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        // Confirming removes the admin and unchecks the switch at once, without a lifecycle pass.
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(uninstallSwitch.isChecked());
        assertFalse(dialog.isShowing());
        deliverToAdminReceiver(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        // The default of true means this passes only if the disabled broadcast actually stored
        // false.
        assertFalse(PrefsHelper.getBoolean(AppConstants.deviceAdminExtra, true));
    }

    @Test
    public void passwordRowFollowsAPasswordChosenWhileAway() {
        // A code password exists before the screen is built, so the first setup shows the code
        // label.
        chooseCodeInGuide("1397");
        ActivityController<AppLockSetUpActivity> controller =
                Robolectric.buildActivity(AppLockSetUpActivity.class).setup();
        AppLockSetUpActivity activity = controller.get();
        TextView type = activity.findViewById(R.id.tv_password_type);
        assertEquals(activity.getString(R.string.code_password), type.getText().toString());

        // Meanwhile a pattern on theme 4 becomes the password (as the theme screens set one).
        controller.pause().stop();
        // Changing the password between stop and restart checks that the row is refreshed on
        // resume, not only when the screen is created.
        choosePatternInGuide(2, 4, 6, 7);
        controller.restart().start().resume();
        assertEquals(activity.getString(R.string.unlock_pattern), type.getText().toString());
        activity.findViewById(R.id.update_password_layout).performClick();
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The extras come from the stored choice: style 1 for the pattern and theme 4 as chosen
        // above.
        assertEquals(1, details.getIntExtra("PASSWORD_STYLE_ID", -1));
        assertEquals(4, details.getIntExtra("PASSWORD_SHOW_THEME_ID", -1));
    }

    /** Hands the broadcast to the device-admin receiver the manifest declares, as the system does. */
    private void deliverToAdminReceiver(String action) throws Exception {
        // The query always uses the enabled action, whatever action is delivered, to find the one
        // receiver declared for device-admin intents; its class is then built by reflection and
        // onReceive called directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, receivers.size());
        // The receiver must be guarded by BIND_DEVICE_ADMIN, the permission Android requires of
        // device-admin receivers.
        assertEquals("android.permission.BIND_DEVICE_ADMIN", receivers.get(0).activityInfo.permission);
        DeviceAdminReceiver receiver = (DeviceAdminReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, new Intent(action).setComponent(
                new ComponentName(app, receivers.get(0).activityInfo.name)));
    }

    @Test
    public void eachSettingsRowSetsItsPrefOrStartsItsAction() {
        AppLockSetUpActivity activity = Robolectric.buildActivity(AppLockSetUpActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.switch_layout).performClick();
        // Reading with a default of true means this passes only if false was really stored.
        assertFalse(PrefsHelper.getBoolean(AppConstants.lockerOpenKey, true));
        // Turning the lock off stops AppLockService and starts AppLockNoticeService; turning it on
        // below does the reverse.
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AppLockNoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        activity.findViewById(R.id.switch_layout).performClick();
        assertTrue(PrefsHelper.getBoolean(AppConstants.lockerOpenKey, false));
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This stopped-service entry is popped without a check so that the next one can be
        // compared with AppLockNoticeService.
        shadowOf(app).getNextStoppedService();
        assertEquals(AppLockNoticeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        activity.findViewById(R.id.update_password_layout).performClick();
        ShadowActivity.IntentForResult password = shadow.getNextStartedActivityForResult();
        assertEquals(AppLockPasswordDetailsActivity.class.getName(), password.intent.getComponent().getClassName());
        assertEquals(AppLockSetUpActivity.PASSWORD_REQUEST_CODE, password.requestCode);

        activity.findViewById(R.id.app_lock_mode_layout).performClick();
        assertEquals(AppLockSettingLockActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Each row below is clicked once, so every expected value is the opposite of that row's
        // starting state: vibration and the pattern line start on, the others off.
        activity.findViewById(R.id.vibration_layout).performClick();
        assertFalse(PrefsHelper.getBoolean("ClickPasswordVibrate", true));
        activity.findViewById(R.id.installed_notify_layout).performClick();
        assertTrue(PrefsHelper.getBoolean("OPEN_INSTALLED_NOTIFY", false));
        activity.findViewById(R.id.install_uninstall_layout).performClick();
        assertTrue(PrefsHelper.getBoolean("PREVENT_INSTALL_UNINSTALL", false));
        activity.findViewById(R.id.re_charge).performClick();
        // The recharge row writes to its own battery_setting preferences file, not through
        // PrefsHelper.
        assertTrue(app.getSharedPreferences("battery_setting", Context.MODE_PRIVATE).getBoolean("showLockScreen", false));
        activity.findViewById(R.id.rl_random_keyboard).performClick();
        assertTrue(PrefsHelper.getBoolean(AppConstants.randomKeyboard, false));
        activity.findViewById(R.id.rl_show_line).performClick();
        assertFalse(PrefsHelper.getBoolean(AppConstants.showPatternLine, true));
    }
}

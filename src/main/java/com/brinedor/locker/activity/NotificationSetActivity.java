/*
 * The privacy switch reads its start state from the shared preference and writes every change
 * straight back, so the screen has no separate save step. The access row hands off to
 * AppIconLoader, and both the close icon and the back key leave with the same hold/fade-out
 * transition.
 */
package com.brinedor.locker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.AppIconLoader;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.switchbutton.SwitchButton;

/**
 * Lock-screen notification settings: privacy mode (pref PrivacyProtection: the notification
 * lists show only the app and a count) and a row opening the notification-access settings.
 */
public class NotificationSetActivity extends FullscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_set);

        SwitchButton privacySwitch = (SwitchButton) findViewById(R.id.switch_privacy);
        // Defaults to off when the preference was never written.
        privacySwitch.setChecked(PrefsHelper.getBoolean(AppConstants.privacyProtection, false));
        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on each toggle, so code reading the preference sees the change without
                // this screen being closed.
                PrefsHelper.putBoolean(AppConstants.privacyProtection, isChecked);
            }
        });

        RelativeLayout accessLayout = (RelativeLayout) findViewById(R.id.rel_notification_access);
        accessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppIconLoader.requestNotificationAccess(NotificationSetActivity.this);
            }
        });

        ImageView cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the close icon gets the same exit animation as
                // the back key.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must come after super.onBackPressed, which finishes the activity, to replace the default
        // exit animation.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }
}

/*
 * Lets the user toggle the charging screen's lock-screen and notification options. On inflation
 * each switch is set from its saved flag. Each later toggle writes the flag first and then
 * broadcasts it, so a receiver reading the settings on that broadcast sees the new value. The back
 * button only asks the registered SettingListener to slide the panel out; the view never removes
 * itself.
 */
package com.brinedor.applock.battery.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cm.security.smart.applock.R;

import com.brinedor.applock.battery.core.BatterySettings;
import com.brinedor.locker.switchbutton.SwitchButton;

/**
 * Settings panel of the charging screen. Each switch saves its flag in BatterySettings and
 * broadcasts the change, which BatteryCoreService's ConfigReceiver picks up.
 */
public class BatterySettingView extends FrameLayout {

    /**
     * Implemented by the host that owns the slide-out animation.
     */
    public interface SettingListener {
        void slideOutSettingView();
    }

    private SettingListener listener;

    public BatterySettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * May be set after inflation; a back tap with no listener does nothing.
     */
    public void setLisener(SettingListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_battery_setting, this, true);

        SwitchButton lockScreenSwitch = (SwitchButton) findViewById(R.id.switch_lock_screen);
        SwitchButton notifySwitch = (SwitchButton) findViewById(R.id.switch_notify);
        ImageView backButton = (ImageView) findViewById(R.id.btn_back);

        // setChecked runs before the listeners are attached, so restoring the saved state does not
        // save or broadcast again.
        lockScreenSwitch.setChecked(BatterySettings.getSettingFlag(getContext(), "showLockScreen"));
        notifySwitch.setChecked(BatterySettings.getSettingFlag(getContext(), "showNotify"));

        lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAndBroadcast("showLockScreen", "com.brinedor.battery.lockscreen", isChecked);
            }
        });
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAndBroadcast("showNotify", "com.brinedor.battery.show.notifycation", isChecked);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.slideOutSettingView();
                }
            }
        });
    }

    private void saveAndBroadcast(String key, String action, boolean value) {
        BatterySettings.saveSettingFlag(getContext(), key, value);
        Intent intent = new Intent(action);
        // The extra uses the same key as the saved flag, so a receiver can read the value without
        // querying BatterySettings.
        intent.putExtra(key, value);
        getContext().sendBroadcast(intent);
    }
}

/*
 * Shows the current time and date and keeps them current through the system's once-a-minute
 * ACTION_TIME_TICK broadcast. The text is filled at construction, and startClock and stopClock
 * bracket the time the receiver is registered. The host must call stopClock before the view's
 * context goes away, because the receiver is registered on that context.
 */
package com.brinedor.applock.battery.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.security.smart.applock.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time (HH:mm) and date of the charging screen, refreshed every minute while started.
 */
public class CustomClock extends LinearLayout {

    private TextView timeText;
    private TextView dateText;
    /**
     * Non-null exactly while registered; this makes startClock idempotent and stopClock safe to
     * call twice.
     */
    private BroadcastReceiver tickReceiver;

    public CustomClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_clock, this, true);
        timeText = (TextView) findViewById(R.id.txt_time);
        dateText = (TextView) findViewById(R.id.txt_date);
        updateTime();
    }

    public void startClock() {
        // Refreshed before the early return, so a restart after a pause shows the current minute
        // at once instead of after the next tick.
        updateTime();
        if (tickReceiver != null) {
            return;
        }
        tickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTime();
            }
        };
        getContext().registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public void stopClock() {
        if (tickReceiver != null) {
            getContext().unregisterReceiver(tickReceiver);
            tickReceiver = null;
        }
    }

    private void updateTime() {
        Date now = new Date();
        // Always 24-hour, whatever the device's 12/24-hour setting. Day and month names follow the
        // default locale.
        timeText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
        dateText.setText(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now));
    }
}
